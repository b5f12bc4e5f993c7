// Stand-in for the PlaceholderAPI plug-in: keeps the registered expansions while it is enabled.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPIPlugin extends JavaPlugin {

    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    /** The running server's PlaceholderAPI, or null while it is absent or disabled. */
    public static PlaceholderAPIPlugin enabledInstance() {
        return Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin plugin
                && plugin.isEnabled() ? plugin : null;
    }

    /**
     * In this stub registration sits on the plugin itself, while PlaceholderAPI keeps it in its
     * local expansion manager.
     */
    public boolean register(PlaceholderExpansion expansion) {
        return expansions.putIfAbsent(key(expansion.getIdentifier()), expansion) == null;
    }

    public void unregister(PlaceholderExpansion expansion) {
        expansions.remove(key(expansion.getIdentifier()), expansion);
    }

    public PlaceholderExpansion expansion(String identifier) {
        return expansions.get(key(identifier));
    }

    @Override
    public void onDisable() {
        expansions.clear();
    }

    private static String key(String identifier) {
        return identifier.toLowerCase(Locale.ROOT);
    }
}
