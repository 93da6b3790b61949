package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the server's API: a world that keeps one block type id per x, y, z (air where
 * nothing was set).
 */
public class World {
    private final Map<List<Integer>, Integer> types = new HashMap<List<Integer>, Integer>();

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Item dropItem(Location location, ItemStack item) {
        return new Item(location, item);
    }

    public int getBlockTypeIdAt(int x, int y, int z) {
        return types.getOrDefault(Arrays.asList(x, y, z), 0);
    }

    public void setBlockTypeIdAt(int x, int y, int z, int type) {
        types.put(Arrays.asList(x, y, z), type);
    }
}
