package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for the server's API: an event on a block, caused by a player (null where none did).
 */
public abstract class BlockEvent extends Event {
    private final Block block;
    private final Player player;

    protected BlockEvent(Type type, Block block, Player player) {
        super(type);
        this.block = block;
        this.player = player;
    }

    public Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }
}
