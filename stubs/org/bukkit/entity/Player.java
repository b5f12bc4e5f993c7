// Stand-in for Paper's Player interface.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {
    World getWorld();

    boolean isSleeping();

    void wakeup(boolean setSpawnLocation);

    void sendActionBar(Component message);
}
