package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Stand-in for the server's API: a player breaks a block.
 */
public class BlockBreakEvent extends BlockEvent {
    public BlockBreakEvent(Block block, Player player) {
        super(Type.BLOCK_BREAK, block, player);
    }
}
