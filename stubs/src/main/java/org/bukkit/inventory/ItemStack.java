package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for the server's API: an amount of items of one type id.
 */
public class ItemStack {
    private int typeId;
    private final int amount;

    public ItemStack(int typeId, int amount) {
        this.typeId = typeId;
        this.amount = amount;
    }

    /**
     * The type of this stack, or null when the server does not know its id.
     */
    public Material getType() {
        return Material.getMaterial(typeId);
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getAmount() {
        return amount;
    }
}
