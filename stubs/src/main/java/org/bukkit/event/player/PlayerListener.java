package org.bukkit.event.player;

import org.bukkit.event.Listener;

/**
 * Stand-in for the server's API: a listener for player events.
 */
public class PlayerListener implements Listener {
}
