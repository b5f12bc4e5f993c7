// Stand-in for Paper's YamlConfiguration: parses with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    /** Reads the text; an error is logged and leaves the configuration empty. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(new BufferedReader(reader).lines().collect(Collectors.joining("\n")));
        } catch (UncheckedIOException | InvalidConfigurationException exception) {
            Logger.getLogger("YamlConfiguration").log(Level.SEVERE, "Cannot load configuration", exception);
        }
        return config;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = new Yaml().load(contents);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException("Invalid YAML", exception);
        }
        if (loaded != null && !(loaded instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a mapping", null);
        }
        // Keys keep the types SnakeYAML gave them, so no dotted path reaches a key such as 5 or
        // true, whereas Paper turns every key into text.
        root = loaded == null ? Map.of() : (Map<?, ?>) loaded;
    }
}
