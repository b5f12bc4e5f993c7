/*
 * Checks the plugin through the console: enabling writes config.yml and logs the 30-second
 * duration, reload replies to the console, a bare command prints the usage line, and tab
 * completion offers reload for r and nothing for x.
 */
package com.fenrorel.sleep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class DratariaSleepPluginTest extends ConsoleTest {

    @Test
    void startsFromPluginYmlWritesItsConfigAndAnswersItsCommand() {
        run("enable DratariaSleep", "dratariasleep reload", "dratariasleep", "tab dratariasleep r", "tab dratariasleep x");

        assertTrue(Files.isRegularFile(folder.resolve("plugins/DratariaSleep/config.yml")));
        assertEquals(List.of(
                "[INFO] [DratariaSleep] DratariaSleep 1.0.0 enabled. DreamCycle duration: 30 seconds.",
                "[CONSOLE] DratariaSleep configuration reloaded.",
                "[CONSOLE] /dratariasleep reload",
                "[reload]",
                "[]"), output());
    }
}
