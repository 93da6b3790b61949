package org.bukkit.event;

/**
 * Stand-in for the server's API: something that happened in the world, which a listener can
 * cancel.
 */
public abstract class Event {
    public enum Type {
        PLAYER_MOVE, PLAYER_DROP_ITEM, PLAYER_PICKUP_ITEM, PLAYER_INTERACT, PLAYER_INTERACT_ENTITY,
        BLOCK_PLACE, BLOCK_IGNITE, BLOCK_BREAK, BLOCK_DAMAGE, SIGN_CHANGE
    }

    public enum Priority {
        Normal
    }

    private final Type type;
    private boolean cancelled;

    protected Event(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
