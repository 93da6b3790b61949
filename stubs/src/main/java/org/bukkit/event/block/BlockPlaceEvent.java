package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Stand-in for the server's API: a player places a block against another.
 */
public class BlockPlaceEvent extends BlockEvent {
    private final Block against;

    public BlockPlaceEvent(Block placed, Block against, Player player) {
        super(Type.BLOCK_PLACE, placed, player);
        this.against = against;
    }

    public Block getBlockPlaced() {
        return getBlock();
    }

    public Block getBlockAgainst() {
        return against;
    }
}
