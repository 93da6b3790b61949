package org.bukkit.event.block;

/**
 * Stand-in for the server's API: what a player's click was aimed at.
 */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
