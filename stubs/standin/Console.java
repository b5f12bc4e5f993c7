// Stand-in for a Paper server's console: runs the stand-in server with DratariaSleep and PlaceholderAPI from typed lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.event.world.ClockTimeSkipEvent.SkipReason;

public final class Console {

    public final StandInServer server;

    /** Loads PlaceholderAPI and the plug-in of plugin.yml; neither is enabled yet. */
    public Console(File folder, PrintStream out) throws IOException, ReflectiveOperationException {
        server = new StandInServer(folder, out);
        server.add(new PlaceholderAPIPlugin(), "PlaceholderAPI", "stand-in", Map.of());
        server.loadPlugin();
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Console console = new Console(new File("target/server"), System.out);
        console.run("enable PlaceholderAPI");
        console.run("enable DratariaSleep");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                try {
                    console.run(line);
                } catch (RuntimeException failure) {
                    console.server.print("Cannot run '" + line + "': " + failure);
                }
            }
        }
        console.server.stop();
    }

    /** Runs one console line; see the README for what each does. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        String worldName = words.length > 2 ? words[2] : "world";
        String settingWorld = words.length > 3 ? words[3] : "world";
        switch (words[0]) {
            case "join" -> server.join(words[1], worldName);
            case "sleep" -> server.player(words[1]).lieDown();
            case "wake" -> server.player(words[1]).wakeup(false);
            case "tick" -> {
                server.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                server.worlds().forEach(world -> server.print(world.toString()));
            }
            case "time" -> server.world(settingWorld).skip(SkipReason.COMMAND, Long.parseLong(words[2]));
            case "weather" -> {
                StandInWorld world = server.world(worldName);
                // Only the word storm starts rain, and it always brings thunder with it; any other
                // word, including rain or thunder, clears both, unlike the game's weather command.
                world.storm = words[1].equals("storm");
                world.thundering = world.storm;
            }
            // The rule name is not read, so any gamerule line sets the world's advanceTime flag
            // from the value, whereas the game changes only the rule it names.
            case "gamerule" -> server.world(settingWorld).advanceTime = Boolean.parseBoolean(words[2]);
            case "unload" -> server.unload(words[1]);
            case "enable" -> server.enable(words[1]);
            case "disable" -> server.disable(words[1]);
            case "papi" -> server.print(PlaceholderAPI.setPlaceholders(
                    server.player(words[1]), line.trim().split("\\s+", 3)[2]));
            case "tab" -> server.print(
                    server.tabComplete(server.console, line.stripLeading().substring(3).stripLeading()).toString());
            default -> server.dispatch(server.console, line);
        }
    }
}
