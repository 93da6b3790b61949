package org.bukkit.block;

/**
 * Stand-in for the server's API: the step from a block to its neighbour on each face; each
 * diagonal is the sum of its two sides.
 */
public enum BlockFace {
    UP(0, 1, 0), DOWN(0, -1, 0), NORTH(0, 0, -1), EAST(1, 0, 0), SOUTH(0, 0, 1), WEST(-1, 0, 0),
    NORTH_EAST(1, 0, -1), SOUTH_EAST(1, 0, 1), SOUTH_WEST(-1, 0, 1), NORTH_WEST(-1, 0, -1);

    private final int modX;
    private final int modY;
    private final int modZ;

    BlockFace(int modX, int modY, int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }

    public int getModX() {
        return modX;
    }

    public int getModY() {
        return modY;
    }

    public int getModZ() {
        return modZ;
    }
}
