// Stand-in for Paper's Bukkit: static access to the running stand-in server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** Replaces the server, so each test runs on a fresh one. */
    public static void setServer(Server server) {
        // Bukkit refuses to replace a server already set; this replaces it every time.
        Bukkit.server = server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static World getWorld(UUID id) {
        return server.getWorld(id);
    }
}
