// Stand-in for Paper's OfflinePlayer interface.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
}
