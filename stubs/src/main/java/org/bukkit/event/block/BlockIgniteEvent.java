package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Stand-in for the server's API: a block is set on fire, by a player or (null) by none.
 */
public class BlockIgniteEvent extends BlockEvent {
    public BlockIgniteEvent(Block block, Player player) {
        super(Type.BLOCK_IGNITE, block, player);
    }
}
