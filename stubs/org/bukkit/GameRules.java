// Stand-in for Paper's GameRules: the one rule the plug-in reads.
package org.bukkit;

public final class GameRules {

    public static final GameRule<Boolean> ADVANCE_TIME = new GameRule<>("advance_time") {
    };

    private GameRules() {
    }
}
