package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for the server's API: an action of a player.
 */
public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Type type, Player player) {
        super(type);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
