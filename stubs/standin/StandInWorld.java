// Stand-in for a Paper server's world: a clock, weather, the advance_time rule and its players.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.GameRule;
import org.bukkit.GameRules;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ClockTimeSkipEvent.SkipReason;
import org.bukkit.event.world.TimeSkipEvent;

public final class StandInWorld implements World {

    public static final long DAY = 24_000L;
    private static final int SLEEP_TICKS_TO_SKIP = 100;

    public boolean storm;
    public boolean thundering;
    public boolean advanceTime = true;
    final List<StandInPlayer> players = new ArrayList<>();
    private final StandInServer server;
    private final String name;
    private final UUID id = UUID.randomUUID();
    private long fullTime;

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    /** The clock moves one tick; once everyone has slept 100 ticks, the game's own night skip. */
    void tick() {
        if (advanceTime) {
            fullTime++;
        }
        players.stream().filter(StandInPlayer::isSleeping).forEach(player -> player.sleepTicks++);
        if (!players.isEmpty() && players.stream().allMatch(
                player -> player.isSleeping() && player.sleepTicks >= SLEEP_TICKS_TO_SKIP)
                && skip(SkipReason.NIGHT_SKIP, 0L)) {
            List.copyOf(players).forEach(player -> player.wakeup(true));
        }
    }

    /** Moves forward to the next time of day {@code timeOfDay} unless a handler cancels the TimeSkipEvent. */
    public boolean skip(SkipReason reason, long timeOfDay) {
        TimeSkipEvent event = server.callEvent(new TimeSkipEvent(this, reason, Math.floorMod(timeOfDay - fullTime, DAY)));
        if (!event.isCancelled()) {
            fullTime += event.getSkipAmount();
        }
        return !event.isCancelled();
    }

    @Override
    public void setTime(long time) {
        skip(SkipReason.CUSTOM, time);
    }

    @Override
    public UUID getUID() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getFullTime() {
        return fullTime;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        // Any game rule other than advance_time gives null in this stub, unlike a Paper server's
        // world, which returns that world's current value for each game rule.
        return rule == GameRules.ADVANCE_TIME ? (T) Boolean.valueOf(advanceTime) : null;
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    @Override
    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    @Override
    public String toString() {
        return name + ": full time " + fullTime + ", time of day " + Math.floorMod(fullTime, DAY)
                + (thundering ? ", thunder" : storm ? ", storm" : ", clear");
    }
}
