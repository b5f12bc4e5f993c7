// Stand-in for a Paper server's player: lies down, sleeps and prints what it receives.
package standin;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;

public final class StandInPlayer implements Player {

    private static final long NIGHT_START = 12_542L;
    private static final long NIGHT_END = 23_459L;

    int sleepTicks;
    private final StandInServer server;
    private final String name;
    /**
     * Each StandInPlayer object gets a fresh random UUID, so a player dropped with an unloaded
     * world rejoins with another one, whereas Paper keeps a player's UUID fixed.
     */
    private final UUID id = UUID.randomUUID();
    private StandInWorld world;
    private boolean sleeping;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    void moveTo(StandInWorld destination) {
        if (world != null) {
            world.players.remove(this);
        }
        world = destination;
        destination.players.add(this);
    }

    /** Only at night or in a thunderstorm, and unless a PlayerBedEnterEvent handler cancels. */
    public boolean lieDown() {
        long timeOfDay = Math.floorMod(world.getFullTime(), StandInWorld.DAY);
        if (sleeping || !world.thundering && (timeOfDay < NIGHT_START || timeOfDay > NIGHT_END)
                || server.callEvent(new PlayerBedEnterEvent(this)).isCancelled()) {
            server.print(name + " cannot sleep now");
            return false;
        }
        sleeping = true;
        sleepTicks = 0;
        server.print(name + " lies down in bed");
        return true;
    }

    @Override
    public void wakeup(boolean setSpawnLocation) {
        // A player who is not sleeping is passed over quietly here, whereas Paper's wakeup throws
        // IllegalStateException.
        if (!sleeping) {
            return;
        }
        sleeping = false;
        server.print(name + " woke up (spawn set: " + setSpawnLocation + ")");
        server.callEvent(new PlayerBedLeaveEvent(this));
    }

    @Override
    public boolean isSleeping() {
        return sleeping;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + StandInServer.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        server.print("[" + name + " action bar] " + StandInServer.plain(message));
    }
}
