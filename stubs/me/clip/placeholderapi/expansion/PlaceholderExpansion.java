// Stand-in for PlaceholderAPI's PlaceholderExpansion: fills %identifier_params% placeholders.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** False while PlaceholderAPI is not enabled or the identifier is taken. */
    public boolean register() {
        PlaceholderAPIPlugin placeholderApi = PlaceholderAPIPlugin.enabledInstance();
        return placeholderApi != null && placeholderApi.register(this);
    }

    public void unregister() {
        PlaceholderAPIPlugin placeholderApi = PlaceholderAPIPlugin.enabledInstance();
        if (placeholderApi != null) {
            placeholderApi.unregister(this);
        }
    }
}
