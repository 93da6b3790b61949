package org.bukkit;

/**
 * Stand-in for the server's API: the block and item types that the plug-in, the start and the
 * tests name, each with its type id.
 */
public enum Material {
    AIR(0), STONE(1), DIRT(3), SAPLING(6), WATER(8), STATIONARY_WATER(9), LAVA(10), STATIONARY_LAVA(11),
    YELLOW_FLOWER(37), RED_ROSE(38), BROWN_MUSHROOM(39), RED_MUSHROOM(40), STEP(44), TORCH(50), FIRE(51),
    WOOD_STAIRS(53), REDSTONE_WIRE(55), CROPS(59), SOIL(60), SIGN_POST(63), WOODEN_DOOR(64), LADDER(65),
    RAILS(66), COBBLESTONE_STAIRS(67), WALL_SIGN(68), LEVER(69), STONE_PLATE(70), IRON_DOOR_BLOCK(71),
    WOOD_PLATE(72), REDSTONE_TORCH_OFF(75), REDSTONE_TORCH_ON(76), STONE_BUTTON(77), SNOW(78),
    SUGAR_CANE_BLOCK(83), PORTAL(90);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The type with this id, or null for an id that the server does not know.
     */
    public static Material getMaterial(int id) {
        for(Material material : values()) {
            if(material.id == id) {
                return material;
            }
        }
        return null;
    }
}
