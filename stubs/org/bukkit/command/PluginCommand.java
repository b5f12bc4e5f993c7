// Stand-in for Paper's PluginCommand: a plugin.yml command handed to its executor and tab completer.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;

public final class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String usage) {
        super(usage);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /** Runs the executor; a false return sends the sender the usage. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Paper's PluginCommand checks permission and whether the plugin is enabled; this skips
        // both.
        boolean handled = executor != null && executor.onCommand(sender, this, label, args);
        if (!handled) {
            sender.sendMessage(Component.text(getUsage()));
        }
        return handled;
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        List<String> offered = tabCompleter == null ? null : tabCompleter.onTabComplete(sender, this, label, args);
        return offered == null ? List.of() : offered;
    }
}
