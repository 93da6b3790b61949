package org.bukkit.event.block;

import org.bukkit.event.Listener;

/**
 * Stand-in for the server's API: a listener for block events.
 */
public class BlockListener implements Listener {
}
