// Stand-in for Paper's Configuration interface.
package org.bukkit.configuration;

public interface Configuration {
    /** The value at a dotted path, or null when none is set. */
    Object get(String path);
}
