package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Stand-in for the server's API: something that stands in a world, until it is removed.
 */
public class Entity {
    private final Location location;
    private boolean dead;

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public void remove() {
        dead = true;
    }

    public boolean isDead() {
        return dead;
    }
}
