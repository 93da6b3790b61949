package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Stand-in for the server's API: a player changes the text of a sign.
 */
public class SignChangeEvent extends BlockEvent {
    public SignChangeEvent(Block block, Player player) {
        super(Type.SIGN_CHANGE, block, player);
    }
}
