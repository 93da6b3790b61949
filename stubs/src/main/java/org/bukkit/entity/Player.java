package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the server's API: a player with the stack in hand and the permission nodes that
 * were set for them.
 */
public class Player extends Entity {
    private final String name;
    private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
    private ItemStack itemInHand = new ItemStack(0, 0);

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public void setItemInHand(ItemStack item) {
        itemInHand = item;
    }

    public boolean isPermissionSet(String node) {
        return permissions.containsKey(node);
    }

    public boolean hasPermission(String node) {
        return permissions.getOrDefault(node, false);
    }

    /**
     * Grants (true) or denies (false) a permission node.
     */
    public void addAttachment(Plugin plugin, String node, boolean value) {
        permissions.put(node, value);
    }
}
