// Stand-in for a Paper server's own part: loads, enables and drives plug-ins, with worlds and players but no game.
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {

    /** Every line the server printed, in order: what players received, wake-ups and log lines. */
    public final List<String> output = new ArrayList<>();
    public final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(Component message) {
            print("[CONSOLE] " + plain(message));
        }
    };

    private final File folder;
    private final PrintStream out;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<Registration> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Logger logger = logger("Server");
    private long currentTick;

    /** Becomes the running server; plug-ins keep their files in {@code folder}/plugins. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Creates the plug-in that plugin.yml on the class path names, with its commands. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(Objects.requireNonNull(in, "plugin.yml is not on the class path"));
        }
        // Only each command's usage is read, and the description, aliases, permission and
        // permission-message keys that Paper also reads from plugin.yml are ignored.
        Map<String, PluginCommand> commands = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach(
                (name, command) -> commands.put(name, new PluginCommand(String.valueOf(command.get("usage")))));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        return add(plugin, (String) description.get("name"), String.valueOf(description.get("version")), commands);
    }

    public JavaPlugin add(JavaPlugin plugin, String name, String version, Map<String, PluginCommand> commands) {
        plugin.init(this, new Meta(name, version), new File(folder, "plugins/" + name), commands, logger(name));
        plugins.put(name, plugin);
        return plugin;
    }

    /** isEnabled is true while onEnable runs; a failing onEnable is logged and the plug-in disabled. */
    public void enable(String name) {
        JavaPlugin plugin = plugins.get(name);
        if (plugin == null || plugin.isEnabled()) {
            return;
        }
        plugin.setEnabled(true);
        // Only RuntimeException and LinkageError are caught, so other Errors pass out of enable,
        // whereas Paper catches any Throwable from onEnable.
        try {
            plugin.onEnable();
        } catch (RuntimeException | LinkageError failure) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + name, failure);
            disable(name);
            return;
        }
        callEvent(new PluginEnableEvent(plugin));
    }

    /** Runs onDisable, then drops the plug-in's listeners and tasks. */
    public void disable(String name) {
        JavaPlugin plugin = plugins.get(name);
        if (plugin == null || !plugin.isEnabled()) {
            return;
        }
        plugin.setEnabled(false);
        try {
            plugin.onDisable();
        } catch (RuntimeException failure) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + name, failure);
        }
        callEvent(new PluginDisableEvent(plugin));
        handlers.removeIf(registration -> registration.plugin() == plugin);
        tasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
    }

    /** Disables every plug-in, the last loaded first. */
    public void stop() {
        List<String> names = new ArrayList<>(plugins.keySet());
        for (int i = names.size() - 1; i >= 0; i--) {
            disable(names.get(i));
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plug-in is not checked for being enabled, whereas Paper throws
        // IllegalPluginAccessException; also, only public methods, inherited ones included, are
        // scanned, whereas Paper also registers non-public @EventHandler methods declared by the
        // listener's own class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Registration(plugin, listener, method, handler));
            }
        }
    }

    public void unregisterAll(Listener listener) {
        handlers.removeIf(registration -> registration.listener() == listener);
    }

    /** Hands the event to its handlers from LOWEST to MONITOR; ignoreCancelled ones skip a cancelled event. */
    public <T extends Event> T callEvent(T event) {
        List<Registration> ordered = handlers.stream()
                .filter(registration -> registration.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(registration -> registration.handler().priority()))
                .toList();
        for (Registration registration : ordered) {
            if (registration.handler().ignoreCancelled() && event instanceof Cancellable && event.isCancelled()) {
                continue;
            }
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException failure) {
                logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), failure.getCause());
            } catch (IllegalAccessException failure) {
                throw new IllegalStateException(failure);
            }
        }
        return event;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1L, 0L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period below 1 becomes 1 here, so the task repeats every tick, whereas Paper runs the
        // task only once for a negative period; a delay of 0 or less still means the next tick, as
        // in Paper.
        return schedule(plugin, task, Math.max(1L, delay), Math.max(1L, period));
    }

    /**
     * The plug-in is not checked for being enabled, whereas Paper's scheduler throws
     * IllegalPluginAccessException for a disabled one.
     */
    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    /** One tick: each world's time and sleepers, then the due tasks in the order they were scheduled. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            List.copyOf(worlds.values()).forEach(StandInWorld::tick);
            for (Task task : List.copyOf(tasks)) {
                if (task.cancelled || task.due > currentTick) {
                    continue;
                }
                if (task.period == 0L) {
                    task.cancel();
                }
                task.due += task.period;
                try {
                    task.runnable.run();
                } catch (RuntimeException failure) {
                    logger.log(Level.SEVERE, "Task of " + task.plugin.getName() + " failed", failure);
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    /** Hands a command line to the enabled plug-in command with that label. */
    public void dispatch(CommandSender sender, String line) {
        // Runs of whitespace count as one separator, so no argument is empty, whereas Paper splits
        // on each single space and keeps the empty arguments between doubled spaces.
        String[] words = line.trim().split("\\s+");
        PluginCommand command = command(words[0]);
        if (command == null) {
            print("Unknown command: " + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().split(" ", -1);
        PluginCommand command = command(words[0]);
        return command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String label) {
        // Labels match exactly here, with no aliases, whereas Paper's command map ignores case and
        // also resolves aliases and plugin:label forms.
        return plugins.values().stream().filter(Plugin::isEnabled).map(plugin -> plugin.getCommand(label))
                .filter(Objects::nonNull).findFirst().orElse(null);
    }

    /** The world of that name, made at time 0 on first use. */
    public StandInWorld world(String name) {
        return worlds.computeIfAbsent(name, key -> new StandInWorld(this, key));
    }

    public Collection<StandInWorld> worlds() {
        return worlds.values();
    }

    /** The player joins the world, leaving any other. */
    public StandInPlayer join(String name, String worldName) {
        StandInPlayer player = players.computeIfAbsent(name, key -> new StandInPlayer(this, key));
        player.moveTo(world(worldName));
        return player;
    }

    /** The joined player of that name, or null. */
    public StandInPlayer player(String name) {
        return players.get(name);
    }

    /** Unloads the world unless a WorldUnloadEvent handler cancels; its players leave with it. */
    public void unload(String name) {
        StandInWorld world = worlds.get(name);
        // Paper's unloadWorld refuses the main world or a world that still has players, before any
        // event fires; here any world can go, and its players leave the server with it.
        if (world != null && !callEvent(new WorldUnloadEvent(world)).isCancelled()) {
            worlds.remove(name);
            players.values().removeIf(player -> player.getWorld() == world);
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public World getWorld(UUID id) {
        return worlds.values().stream().filter(world -> world.getUID().equals(id)).findFirst().orElse(null);
    }

    public void print(String line) {
        output.add(line);
        out.println(line);
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** A logger that prints "[LEVEL] [name] message" and the cause, if any. */
    private Logger logger(String name) {
        Logger named = Logger.getAnonymousLogger();
        named.setUseParentHandlers(false);
        named.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                StringBuilder line = new StringBuilder("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
                for (Throwable cause = record.getThrown(); cause != null; cause = cause.getCause()) {
                    line.append(" | ").append(cause);
                }
                print(line.toString());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return named;
    }

    private record Meta(String getName, String getVersion) implements PluginMeta {
    }

    private record Registration(Plugin plugin, Listener listener, Method method, EventHandler handler) {
    }

    private static final class Task implements BukkitTask {

        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        private Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
