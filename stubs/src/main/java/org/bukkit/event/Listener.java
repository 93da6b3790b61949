package org.bukkit.event;

/**
 * Stand-in for the server's API: an object that handles events; the server calls its method named
 * "on" and the event's name, such as onPlayerMove for a PlayerMoveEvent.
 */
public interface Listener {
}
