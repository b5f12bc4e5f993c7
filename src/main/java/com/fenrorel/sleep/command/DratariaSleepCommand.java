/*
 * Runs the reload subcommand and offers it in tab completion. onCommand accepts exactly one
 * argument equal to reload in any case, asks the plugin to reload its sleep settings, and answers
 * the sender in MiniMessage-coloured text. onTabComplete suggests reload while the typed first
 * argument is a prefix of it.
 */
package com.fenrorel.sleep.command;

import com.fenrorel.sleep.DratariaSleepPlugin;

import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Handles /dratariasleep reload and its tab completion.
 */
public final class DratariaSleepCommand implements CommandExecutor, TabCompleter {

    private static final String RELOAD = "reload";

    /**
     * One parser, built once per command object, turns the tagged reply strings into chat
     * components.
     */
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private final DratariaSleepPlugin plugin;

    public DratariaSleepCommand(DratariaSleepPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns false for anything but reload, so the server prints the usage.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any other shape, such as no argument or reload followed by more words, returns false;
        // case is ignored, so RELOAD and Reload both pass.
        if (args.length != 1 || !args[0].equalsIgnoreCase(RELOAD)) {
            return false;
        }
        try {
            // Only RuntimeException is caught, such as the IllegalStateException an unparsable
            // config.yml gives.
            plugin.reloadSleepConfiguration();
        } catch (RuntimeException exception) {
            // The reload throws before anything changes, so the previous settings stay in force.
            plugin.getLogger().log(Level.WARNING, "Could not reload config.yml.", exception);
            sender.sendMessage(miniMessage.deserialize(
                    "<red>DratariaSleep reload failed; the previous settings stay active."
                            + " See the console for the cause.</red>"));
            // True means handled, so no usage line follows the error reply.
            return true;
        }
        sender.sendMessage(miniMessage.deserialize("<green>DratariaSleep configuration reloaded.</green>"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Lowering with Locale.ROOT keeps the match independent of the server's default locale, so
        // r, RE and an empty argument all offer reload, while x or a second argument offers
        // nothing.
        if (args.length == 1 && RELOAD.startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of(RELOAD);
        }
        return List.of();
    }
}
