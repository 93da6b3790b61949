package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Stand-in for the server's API: one block of a world, read and written through that world.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getTypeId() {
        return world.getBlockTypeIdAt(x, y, z);
    }

    public Material getType() {
        return Material.getMaterial(getTypeId());
    }

    public void setTypeId(int type) {
        world.setBlockTypeIdAt(x, y, z, type);
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    /**
     * The block's corner with the lowest x, y and z.
     */
    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
