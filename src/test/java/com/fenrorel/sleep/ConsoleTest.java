package com.fenrorel.sleep;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Drives the stand-in server as its console does: PlaceholderAPI and DratariaSleep are loaded,
 * neither is enabled until a test says so.
 */
public abstract class ConsoleTest {

    /**
     * Alex's copy of the bundled morning message, used to check whether morning was announced.
     */
    protected static final String MORNING = "[Alex] The sun rises. Good morning!";

    @TempDir
    protected Path folder;
    protected Console console;

    @BeforeEach
    protected void load() throws Exception {
        // Console output is discarded. Assertions read the server's own line list, which output()
        // returns.
        console = new Console(folder.toFile(), new PrintStream(OutputStream.nullOutputStream()));
    }

    protected void run(String... lines) {
        for (String line : lines) {
            console.run(line);
        }
    }

    /** Writes the operator's config.yml, for the next enable or reload. */
    protected void config(String yaml) throws IOException {
        // Each test's temporary folder is the server root, so this file is the plugin's data
        // folder config.yml.
        Path dataFolder = Files.createDirectories(folder.resolve("plugins/DratariaSleep"));
        Files.writeString(dataFolder.resolve("config.yml"), yaml);
    }

    /** Every line printed since the last clear. */
    protected List<String> output() {
        return console.server.output;
    }

    protected long count(String line) {
        // Counts exact matches of the whole line, not substrings.
        return output().stream().filter(line::equals).count();
    }

    protected long fullTime(String world) {
        return console.server.world(world).getFullTime();
    }
}
