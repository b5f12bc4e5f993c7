// Stand-in for Paper's GameRule: a game rule known by its key name.
package org.bukkit;

public abstract class GameRule<T> {

    private final String name;

    protected GameRule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
