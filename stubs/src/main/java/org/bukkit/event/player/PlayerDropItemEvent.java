package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

/**
 * Stand-in for the server's API: a player drops an item into the world.
 */
public class PlayerDropItemEvent extends PlayerEvent {
    private final Item drop;

    public PlayerDropItemEvent(Player player, Item drop) {
        super(Type.PLAYER_DROP_ITEM, player);
        this.drop = drop;
    }

    public Item getItemDrop() {
        return drop;
    }
}
