/*
 * Checks player block actions (placing, igniting, breaking, damaging and sign editing) and cancels
 * any action that fails a reach test or a location test. Each handler reads its on/off switches
 * and logging switches from the shared plugin instance. A test is skipped when the plugin's
 * permission lookup returns true for the matching bypass node. Otherwise the reach test runs first
 * and the location test second. Both tests only ever set the event to cancelled, so a pass in the
 * second test never undoes a failure in the first, and one action can log two warnings.
 */
package nl.dorvovik.AntiHack;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;

public class AntiHackBlockListener extends BlockListener {
    /**
     * Static, so every listener instance shares the plugin passed to the most recent constructor
     * call. The handlers use it without a null check, so a listener must be constructed before any
     * event reaches it.
     */
    public static AntiHack plugin;
    
    public AntiHackBlockListener(final AntiHack instance) {
        plugin = instance;
    }
    
    /**
     * For a placed block, the reach test measures to the new block and the location test looks at
     * the block it was placed against.
     */
    public void onBlockPlace(BlockPlaceEvent event) {
        // CAN'T TOO FAR?
        if(plugin.antihacktoofarcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.cantoofar", false)) {
            // For each axis this subtracts the block coordinate from the player coordinate. On X,
            // -8 and 8 are both accepted; on Y and Z, -8 is accepted but exactly 8 is rejected.
            // Example: player X 10.0 and block X 2 give 8.0, which passes; player Y 74.0 and block
            // Y 66 also give 8.0, which fails and cancels the event.
            if(!(event.getPlayer().getLocation().getX() - event.getBlockPlaced().getLocation().getX() >= -8.0 && 
                    event.getPlayer().getLocation().getY() - event.getBlockPlaced().getLocation().getY() >= -8.0 && 
                    event.getPlayer().getLocation().getZ() - event.getBlockPlaced().getLocation().getZ() >= -8.0 && 
                    event.getPlayer().getLocation().getX() - event.getBlockPlaced().getLocation().getX() <= 8.0 && 
                    event.getPlayer().getLocation().getY() - event.getBlockPlaced().getLocation().getY() < 8.0 && 
                    event.getPlayer().getLocation().getZ() - event.getBlockPlaced().getLocation().getZ() < 8.0)) {
                // Cancellation is always set, never cleared, so the location test below runs even
                // after a reach failure and cannot reverse it.
                event.setCancelled(true);
                // Logging has its own switch, separate from the check switch, so a check can
                // cancel events without writing anything.
                if(plugin.antihacktoofarlog) {
                    AntiHack.log.warning(event.getPlayer().getName() + " tried to place a block too far away!");
                }
            }
        }
        // UNPLACEABLE?
        if(plugin.antihackblockinvalidlocationcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.canblockinvalidlocation", false)) {
            // Only the type id of the clicked-against block decides this test; the type of the
            // block being placed is not consulted.
            if(!plugin.canPlacedNext(event.getBlockAgainst().getTypeId())) {
                event.setCancelled(true);
                if(plugin.antihackblockinvalidlocationlog) {
                    AntiHack.log.warning(event.getPlayer().getName() + " tried to place a block on a invalid location!");
                }
            }
        }
    }
    
    public void onBlockIgnite(BlockIgniteEvent event) {
        // An ignition that has no player returns null here. Every check below calls methods on the
        // player, so ignitions without a player pass unchecked.
        if(event.getPlayer() != null) {
            // CAN'T TOO FAR?
            if(plugin.antihacktoofarcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.cantoofar", false)) {
                if(!(event.getPlayer().getLocation().getX() - event.getBlock().getLocation().getX() >= -8.0 && 
                        event.getPlayer().getLocation().getY() - event.getBlock().getLocation().getY() >= -8.0 && 
                        event.getPlayer().getLocation().getZ() - event.getBlock().getLocation().getZ() >= -8.0 && 
                        event.getPlayer().getLocation().getX() - event.getBlock().getLocation().getX() <= 8.0 && 
                        event.getPlayer().getLocation().getY() - event.getBlock().getLocation().getY() < 8.0 && 
                        event.getPlayer().getLocation().getZ() - event.getBlock().getLocation().getZ() < 8.0)) {
                    event.setCancelled(true);
                    if(plugin.antihacktoofarlog) {
                        AntiHack.log.warning(event.getPlayer().getName() + " tried to ignite a block too far away!");
                    }
                }
            }
            // UNPLACEABLE?
            if(plugin.antihackblockinvalidlocationcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.canblockinvalidlocation", false)) {
                // Starts by assuming the target is enclosed; the flag stays true only if all six
                // neighbours test solid.
                boolean unplaceable = true;
                // The six face neighbours are up, down and the four horizontal directions;
                // diagonal neighbours are not examined.
                Block[] blocks = { event.getBlock().getRelative(BlockFace.UP), event.getBlock().getRelative(BlockFace.DOWN), event.getBlock().getRelative(BlockFace.NORTH), event.getBlock().getRelative(BlockFace.EAST), event.getBlock().getRelative(BlockFace.SOUTH), event.getBlock().getRelative(BlockFace.WEST) };
                for(Block block : blocks) {
                    // A single non-solid neighbour clears the flag. The loop does not stop early,
                    // but that does not change the result. Example: five solid neighbours with air
                    // above leaves the flag false, so the ignition is allowed.
                    if(!plugin.isSolid(block.getTypeId())) {
                        unplaceable = false;
                    }
                }
                // The action is cancelled only when no face was open, meaning the block was fully
                // walled in by solid neighbours.
                if(unplaceable) {
                    event.setCancelled(true);
                    if(plugin.antihackblockinvalidlocationlog) {
                        AntiHack.log.warning(event.getPlayer().getName() + " tried to ignite a block on a invalid location!");
                    }
                }
            }
        }
    }
    
    /**
     * Applies the same reach test and six-neighbour enclosure test to a broken block. Unlike
     * ignition, there is no null guard on the player here.
     */
    public void onBlockBreak(BlockBreakEvent event) {
        // CAN'T TOO FAR?
        if(plugin.antihacktoofarcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.cantoofar", false)) {
            if(!(event.getPlayer().getLocation().getX() - event.getBlock().getLocation().getX() >= -8.0 && 
                    event.getPlayer().getLocation().getY() - event.getBlock().getLocation().getY() >= -8.0 && 
                    event.getPlayer().getLocation().getZ() - event.getBlock().getLocation().getZ() >= -8.0 && 
                    event.getPlayer().getLocation().getX() - event.getBlock().getLocation().getX() <= 8.0 && 
                    event.getPlayer().getLocation().getY() - event.getBlock().getLocation().getY() < 8.0 && 
                    event.getPlayer().getLocation().getZ() - event.getBlock().getLocation().getZ() < 8.0)) {
                event.setCancelled(true);
                if(plugin.antihacktoofarlog) {
                    AntiHack.log.warning(event.getPlayer().getName() + " tried to break a block too far away!");
                }
            }
        }
        // UNPLACEABLE?
        if(plugin.antihackblockinvalidlocationcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.canblockinvalidlocation", false)) {
            boolean unplaceable = true;
            // The neighbours are those of the block being broken, not of the player's position.
            Block[] blocks = { event.getBlock().getRelative(BlockFace.UP), event.getBlock().getRelative(BlockFace.DOWN), event.getBlock().getRelative(BlockFace.NORTH), event.getBlock().getRelative(BlockFace.EAST), event.getBlock().getRelative(BlockFace.SOUTH), event.getBlock().getRelative(BlockFace.WEST) };
            for(Block block : blocks) {
                if(!plugin.isSolid(block.getTypeId())) {
                    unplaceable = false;
                }
            }
            if(unplaceable) {
                event.setCancelled(true);
                if(plugin.antihackblockinvalidlocationlog) {
                    AntiHack.log.warning(event.getPlayer().getName() + " tried to break a block on a invalid location!");
                }
            }
        }
    }
    
    /**
     * Damage events get the same two tests as breaking, measured from the block being hit, so an
     * out-of-reach or enclosed block is refused already at the damage stage.
     */
    public void onBlockDamage(BlockDamageEvent event) {
        // CAN'T TOO FAR?
        if(plugin.antihacktoofarcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.cantoofar", false)) {
            if(!(event.getPlayer().getLocation().getX() - event.getBlock().getLocation().getX() >= -8.0 && 
                    event.getPlayer().getLocation().getY() - event.getBlock().getLocation().getY() >= -8.0 && 
                    event.getPlayer().getLocation().getZ() - event.getBlock().getLocation().getZ() >= -8.0 && 
                    event.getPlayer().getLocation().getX() - event.getBlock().getLocation().getX() <= 8.0 && 
                    event.getPlayer().getLocation().getY() - event.getBlock().getLocation().getY() < 8.0 && 
                    event.getPlayer().getLocation().getZ() - event.getBlock().getLocation().getZ() < 8.0)) {
                event.setCancelled(true);
                if(plugin.antihacktoofarlog) {
                    AntiHack.log.warning(event.getPlayer().getName() + " tried to damage a block too far away!");
                }
            }
        }
        // UNPLACEABLE?
        if(plugin.antihackblockinvalidlocationcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.canblockinvalidlocation", false)) {
            // The enclosure logic matches the break and ignite handlers: cancel only if all six
            // face neighbours are solid.
            boolean unplaceable = true;
            Block[] blocks = { event.getBlock().getRelative(BlockFace.UP), event.getBlock().getRelative(BlockFace.DOWN), event.getBlock().getRelative(BlockFace.NORTH), event.getBlock().getRelative(BlockFace.EAST), event.getBlock().getRelative(BlockFace.SOUTH), event.getBlock().getRelative(BlockFace.WEST) };
            for(Block block : blocks) {
                if(!plugin.isSolid(block.getTypeId())) {
                    unplaceable = false;
                }
            }
            if(unplaceable) {
                event.setCancelled(true);
                if(plugin.antihackblockinvalidlocationlog) {
                    AntiHack.log.warning(event.getPlayer().getName() + " tried to damage a block on a invalid location!");
                }
            }
        }
    }
    
    /**
     * Sign text edits get the same reach and enclosure tests, measured from the sign block itself.
     */
    public void onSignChange(SignChangeEvent event) {
        // CAN'T TOO FAR?
        if(plugin.antihacktoofarcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.cantoofar", false)) {
            // The same asymmetric bounds apply as elsewhere: X accepts a difference of exactly 8,
            // while Y and Z reject it.
            if(!(event.getPlayer().getLocation().getX() - event.getBlock().getLocation().getX() >= -8.0 && 
                    event.getPlayer().getLocation().getY() - event.getBlock().getLocation().getY() >= -8.0 && 
                    event.getPlayer().getLocation().getZ() - event.getBlock().getLocation().getZ() >= -8.0 && 
                    event.getPlayer().getLocation().getX() - event.getBlock().getLocation().getX() <= 8.0 && 
                    event.getPlayer().getLocation().getY() - event.getBlock().getLocation().getY() < 8.0 && 
                    event.getPlayer().getLocation().getZ() - event.getBlock().getLocation().getZ() < 8.0)) {
                event.setCancelled(true);
                if(plugin.antihacktoofarlog) {
                    AntiHack.log.warning(event.getPlayer().getName() + " tried to change a sign too far away!");
                }
            }
        }
        // UNPLACEABLE?
        if(plugin.antihackblockinvalidlocationcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.canblockinvalidlocation", false)) {
            boolean unplaceable = true;
            // Neighbours are taken around the sign block, so a sign with at least one non-solid
            // face neighbour passes the location test.
            Block[] blocks = { event.getBlock().getRelative(BlockFace.UP), event.getBlock().getRelative(BlockFace.DOWN), event.getBlock().getRelative(BlockFace.NORTH), event.getBlock().getRelative(BlockFace.EAST), event.getBlock().getRelative(BlockFace.SOUTH), event.getBlock().getRelative(BlockFace.WEST) };
            for(Block block : blocks) {
                if(!plugin.isSolid(block.getTypeId())) {
                    unplaceable = false;
                }
            }
            // As in the other handlers, a cancellation from the reach test above stays in effect
            // even when this test passes.
            if(unplaceable) {
                event.setCancelled(true);
                if(plugin.antihackblockinvalidlocationlog) {
                    AntiHack.log.warning(event.getPlayer().getName() + " tried to change a sign on a invalid location!");
                }
            }
        }
    }
}
