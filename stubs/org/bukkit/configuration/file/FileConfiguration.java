// Stand-in for Paper's FileConfiguration: values by dotted path, with defaults under them.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration implements Configuration {

    protected Map<?, ?> root = Map.of();
    private Configuration defaults;

    /** Replaces every value with those of the text. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    /** The file's value at the path, else the defaults' one. */
    @Override
    public Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(part) : null;
        }
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    /** The value, else 0. */
    public int getInt(String path) {
        // Only an Integer counts here, so a number that YAML parsed as a Long or Double gives 0,
        // whereas Paper's getInt converts any Number.
        return get(path) instanceof Integer value ? value : 0;
    }

    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    public boolean getBoolean(String path, boolean fallback) {
        // The defaults are tried before the fallback here, whereas Paper's two-argument getters
        // skip the defaults and return the fallback.
        return get(path) instanceof Boolean value ? value : fallback;
    }

    /** The value, else false. */
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    /** The value as text, else null. */
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }
}
