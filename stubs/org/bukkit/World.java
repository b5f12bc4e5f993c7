// Stand-in for Paper's World interface.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

public interface World {
    UUID getUID();

    String getName();

    long getFullTime();

    /** Moves forward to the next time of day {@code time}. */
    void setTime(long time);

    <T> T getGameRuleValue(GameRule<T> rule);

    List<Player> getPlayers();

    void setStorm(boolean storm);

    void setThundering(boolean thundering);
}
