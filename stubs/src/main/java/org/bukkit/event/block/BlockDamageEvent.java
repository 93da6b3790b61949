package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Stand-in for the server's API: a player starts hitting a block.
 */
public class BlockDamageEvent extends BlockEvent {
    public BlockDamageEvent(Player player, Block block) {
        super(Type.BLOCK_DAMAGE, block, player);
    }
}
