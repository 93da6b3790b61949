/*
 * Applies several anti-cheat checks to player events on a Bukkit server through the PlayerListener
 * callbacks. Each check first reads its feature switch on the shared plugin and skips players for
 * whom plugin.checkpermissions grants the matching bypass node. When a check trips, it cancels or
 * reverts the event and, if that check's log switch is on, writes a warning. Movement is tested
 * for flying and a height cap; drops, pickups and interactions are tested for unknown item types
 * and stacks with zero or negative amounts; and block and entity clicks are tested for reach and,
 * for blocks, full enclosure.
 */
package nl.dorvovik.AntiHack;

import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class AntiHackPlayerListener extends PlayerListener {
    /**
     * Static, so every instance shares the plugin set by the most recent constructor call; all
     * settings, isSolid, the logger and the lastfly map are read through it.
     */
    public static AntiHack plugin;

    public AntiHackPlayerListener(AntiHack instance) {
        plugin = instance;
    }

    /**
     * Each move is tested against its destination (event.getTo()). A move that is not explained by
     * liquid, a half block, a ladder, falling or solid ground is reverted in place.
     */
    public void onPlayerMove(PlayerMoveEvent event) {
        // ANTIHACKFLYCHECK
        if(plugin.antihackflycheck && !plugin.checkpermissions(event.getPlayer(), "antihack.canfly", false)) {
            // Height cap: this tests the player's current location, not the destination. At or
            // above 129, both ends of the move are pinned to the origin's X and Z at Y 129.
            if(event.getPlayer().getLocation().getY() >= 129) {
                // Yaw and pitch come from the destination, so the player can still turn their view
                // while held at the cap.
                Location l = new Location(event.getFrom().getWorld(), event.getFrom().getX(), 129, event.getFrom().getZ(), event.getTo().getYaw(), event.getTo().getPitch()); 
                event.setFrom(l);
                event.setTo(l);
            }
            // These flags exempt the move from the fly check. Each starts false and is only ever
            // set to true by the scans below.
            boolean ladder = false;
            boolean liquid = false;
            boolean halfblock = false;
            boolean isblock = false;
            // Eighteen blocks: the destination block, its eight horizontal neighbours, the block
            // above it and that block's eight neighbours. Touching any water or lava here counts
            // as swimming.
            Block[] liquids = {
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.NORTH),
                    event.getTo().getBlock().getRelative(BlockFace.NORTH_EAST),
                    event.getTo().getBlock().getRelative(BlockFace.EAST),
                    event.getTo().getBlock().getRelative(BlockFace.SOUTH_EAST),
                    event.getTo().getBlock().getRelative(BlockFace.SOUTH),
                    event.getTo().getBlock().getRelative(BlockFace.SOUTH_WEST),
                    event.getTo().getBlock().getRelative(BlockFace.WEST),
                    event.getTo().getBlock().getRelative(BlockFace.NORTH_WEST),
                    event.getTo().getBlock().getRelative(BlockFace.UP),
                    event.getTo().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.NORTH),
                    event.getTo().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.NORTH_EAST),
                    event.getTo().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.EAST),
                    event.getTo().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.SOUTH_EAST),
                    event.getTo().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.SOUTH),
                    event.getTo().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.SOUTH_WEST),
                    event.getTo().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.WEST),
                    event.getTo().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.NORTH_WEST)
            };
            // Both flowing and stationary variants are checked, because either type can fill a
            // block the player is in.
            for(Block b : liquids) {
                if(b.getType().equals(Material.WATER) || b.getType().equals(Material.STATIONARY_WATER)) {
                    liquid = true;
                }
                if(b.getType().equals(Material.LAVA) || b.getType().equals(Material.STATIONARY_LAVA)) {
                    liquid = true;
                }
            }
            // Standing in or directly on one of these blocks puts the feet above a whole-block
            // boundary, so that Y would otherwise look like hovering.
            Material[] halfblocks = {
                    Material.STEP,
                    Material.SOIL,
                    Material.COBBLESTONE_STAIRS,
                    Material.WOOD_STAIRS
            };
            // For each listed material, the destination block and the block beneath it are both
            // compared, so either match sets halfblock.
            for(Material m : halfblocks) {
                if(event.getTo().getBlock().getType().equals(m)) {
                    halfblock = true;
                }
                if(event.getTo().getBlock().getRelative(BlockFace.DOWN).getType().equals(m)) {
                    halfblock = true;
                }
            }
            // Ladder climbing only counts when the destination and the block above it are both
            // ladders. A single ladder block does not exempt the move.
            if(event.getTo().getBlock().getType().equals(Material.LADDER)) {
                if(event.getTo().getBlock().getRelative(BlockFace.UP).getType().equals(Material.LADDER)) {
                    ladder = true;
                }
            }
            // solid blocks at and up to two layers below the destination
            Block[] isblocks = {
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.NORTH),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.NORTH_EAST),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.EAST),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.SOUTH_EAST),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.SOUTH),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.SOUTH_WEST),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.WEST),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.NORTH_WEST),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getRelative(BlockFace.NORTH),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getRelative(BlockFace.NORTH_EAST),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getRelative(BlockFace.EAST),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getRelative(BlockFace.SOUTH_EAST),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getRelative(BlockFace.SOUTH),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getRelative(BlockFace.SOUTH_WEST),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getRelative(BlockFace.WEST),
                    event.getTo().getBlock(),
                    event.getTo().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getRelative(BlockFace.NORTH_WEST),
            };
            // The destination block is repeated between entries, but the loop only ever sets the
            // flag, so the result depends on 19 distinct blocks: the destination, the layer below
            // and its eight neighbours, and the layer two below and its eight neighbours.
            for(Block b : isblocks) {
                if(plugin.isSolid(b.getTypeId())) {
                    isblock = true;
                }
            }
            // The move is flagged only when none of these exemptions apply: liquid, a half block,
            // a ladder, a descent, a rise with solid blocks near the feet, no change in position,
            // or a level move with solid blocks near the feet. For example, going from Y 70 to Y
            // 70.4 with only air within two layers below is flagged, while the same rise with
            // stone underneath passes.
            if(!liquid && !halfblock && !ladder && !(event.getFrom().getY() > event.getTo().getY()) && !(event.getFrom().getY() < event.getTo().getY() && isblock) && !(event.getFrom().getX() == event.getTo().getX() && event.getFrom().getY() == event.getTo().getY() && event.getFrom().getZ() == event.getTo().getZ()) && !(event.getFrom().getY() == event.getTo().getY() && isblock)) {
                // The key is the lower-cased player name. A missing entry is seeded with 0 seconds
                // so that the first offence is always logged.
                if(plugin.lastfly.get(event.getPlayer().getName().toLowerCase()) == null){
                    plugin.lastfly.put(event.getPlayer().getName().toLowerCase(), 0L);
                }
                // The times are whole seconds. A warning is issued only if the last one was more
                // than 15 seconds ago. With a stored value of 1000, the log fires at 1016 (1000 <
                // 1001) but not at 1015 (1000 < 1000 is false). The timestamp is refreshed only
                // when the log fires.
                if(plugin.lastfly.get(event.getPlayer().getName().toLowerCase()) < System.currentTimeMillis() / 1000 - 15) {
                    plugin.lastfly.put(event.getPlayer().getName().toLowerCase(), (System.currentTimeMillis() / 1000));
                    if(plugin.antihackflylog) {
                        plugin.log.warning(event.getPlayer().getName() + " tried to fly!");
                    }
                }
                // The revert happens on every flagged move, whatever the log throttle decided.
                // Setting both ends to the origin with the new yaw and pitch leaves the player in
                // place while still letting them look around.
                Location l = new Location(event.getFrom().getWorld(), event.getFrom().getX(), event.getFrom().getY(), event.getFrom().getZ(), event.getTo().getYaw(), event.getTo().getPitch());
                event.setFrom(l);
                event.setTo(l);
            }
        }
    }

    /**
     * The two checks run one after the other and independently, so a single drop can trip both and
     * log twice.
     */
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        //ANTIHACKUNKNOWNITEMCHECK
        if (plugin.antihackunknownitemcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.canunknownitem", false)) {
            // The item passes only if its type is one of the Material enum constants. Otherwise
            // the drop is cancelled and the spawned item entity is also removed from the world.
            if (!Arrays.asList(Material.values()).contains(event.getItemDrop().getItemStack().getType())) {
                if(plugin.antihackunknownitemlog) {
                    plugin.log.warning(event.getPlayer().getName() + " tried to drop an unknown item! (" + event.getItemDrop().getItemStack().getTypeId() + ")");
                }
                event.setCancelled(true);
                event.getItemDrop().remove();
            }
        }

        //ANTIHACKINFINITYITEMCHECK
        if (plugin.antihackinfinityitemcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.caninfinityitem", false)) {
            // Type id 0 is excluded by the ">= 1" test, so only an actual item with an amount of
            // zero or less counts as an infinity stack.
            if (event.getItemDrop().getItemStack().getTypeId() >= 1 && event.getItemDrop().getItemStack().getAmount() <= 0) {
                if(plugin.antihackinfinityitemlog) {
                    plugin.log.warning(event.getPlayer().getName() + " tried to drop an infinity item! (" + event.getItemDrop().getItemStack().getTypeId() + ")");
                }
                event.setCancelled(true);
                event.getItemDrop().remove();
            }
        }
    }

    /**
     * These are the same two checks as for drops, applied to the item entity being picked up.
     * Removing that entity keeps it from lying in the world for another attempt.
     */
    public void onPlayerPickupItem(PlayerPickupItemEvent event){
        //ANTIHACKUNKNOWNITEM
        if(plugin.antihackunknownitemcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.canunknownitem", false)) {
            if(!Arrays.asList(Material.values()).contains(event.getItem().getItemStack().getType())) {
                if(plugin.antihackunknownitemlog) {
                    plugin.log.warning(event.getPlayer().getName() + " tried to pickup an unknown item! (" + event.getItem().getItemStack().getTypeId() + ")");
                }
                event.setCancelled(true);
                event.getItem().remove();
            }
        }
        //ANTIHACKINFINITYITEM
        if(plugin.antihackinfinityitemcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.caninfinityitem", false)) {
            if (event.getItem().getItemStack().getTypeId() >= 1 && event.getItem().getItemStack().getAmount() <= 0) {
                if(plugin.antihackinfinityitemlog) {
                    plugin.log.warning(event.getPlayer().getName() + " tried to pickup an infinity item! (" + event.getItem().getItemStack().getTypeId() + ")");
                }
                event.setCancelled(true);
                event.getItem().remove();
            }
        }
    }

    /**
     * The item checks run for every action type. The reach and enclosure checks below run only for
     * block clicks, so getClickedBlock is populated there.
     */
    public void onPlayerInteract(PlayerInteractEvent event) {
        //ANTIHACK UNKNOWN & INFINITY ITEM
        if (event.getItem() != null) {
            // The held stack can be null, for example with an empty hand, which is why the outer
            // test guards both item checks.
            if(plugin.antihackunknownitemcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.canunknownitem", false)) {
                if(!Arrays.asList(Material.values()).contains(event.getItem().getType())) {
                    if (plugin.antihackunknownitemlog) {
                        plugin.log.warning(event.getPlayer().getName() + " tried to use an unknown item! (" + event.getItem().getTypeId() + ")");
                    }
                    event.setCancelled(true);
                    // Cancelling alone would leave the stack in the player's hand. Setting its
                    // type id to 0 also makes it fail the later ">= 1" test, so the infinity check
                    // right after does not fire again for the same stack.
                    event.getItem().setTypeId(0);
                }
            }
            if(plugin.antihackinfinityitemcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.caninfinityitem", false)) {
                if (event.getItem().getTypeId() >= 1 && event.getItem().getAmount() <= 0) {
                    if(plugin.antihackinfinityitemlog) {
                        plugin.log.warning(event.getPlayer().getName() + " tried to use an infinity item! (" + event.getItem().getTypeId() + ")");
                    }
                    event.setCancelled(true);
                    event.getItem().setTypeId(0);
                }
            }
        }
        //ANTIHACKTOOFARCHECK
        if(event.getAction().equals(Action.LEFT_CLICK_BLOCK) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            // The inner repeat of the action test always holds here, because the enclosing if
            // already required a block click.
            if(plugin.antihacktoofarcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.cantoofar", false)) {
                if(event.getAction().equals(Action.LEFT_CLICK_BLOCK) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
                    // Each difference is player minus block. X may range from -8 to 8 inclusive,
                    // while Y and Z must be at least -8 and strictly below 8. For example, a
                    // player at X 100 clicking a block at X 109 gives -9 and is cancelled, and a
                    // player at Y 70 clicking a block at Y 62 gives 8 and is also cancelled.
                    if(!(event.getPlayer().getLocation().getX() - event.getClickedBlock().getLocation().getX() >= -8 &&
                            (event.getPlayer().getLocation().getY() - event.getClickedBlock().getLocation().getY() >= -8) &&
                            (event.getPlayer().getLocation().getZ() - event.getClickedBlock().getLocation().getZ() >= -8) &&
                            (event.getPlayer().getLocation().getX() - event.getClickedBlock().getLocation().getX() <= 8) &&
                            (event.getPlayer().getLocation().getY() - event.getClickedBlock().getLocation().getY() < 8) &&
                            (event.getPlayer().getLocation().getZ() - event.getClickedBlock().getLocation().getZ() < 8))) {
                        // The event is cancelled before logging, so the cancellation does not
                        // depend on the log switch.
                        event.setCancelled(true);
                        if(plugin.antihacktoofarlog) {
                            plugin.log.warning(event.getPlayer().getName() + " tried to interact with a block too far away!");
                        }
                    }
                }
            }
            //ANTIHACKBLOCKINVALIDLOCATIONCHECK
            if(plugin.antihackblockinvalidlocationcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.canblockinvalidlocation", false)) {
                // a block enclosed by solid blocks on every side cannot be reached
                Block[] b = {event.getClickedBlock().getRelative(BlockFace.UP), event.getClickedBlock().getRelative(BlockFace.DOWN), event.getClickedBlock().getRelative(BlockFace.NORTH), event.getClickedBlock().getRelative(BlockFace.EAST), event.getClickedBlock().getRelative(BlockFace.SOUTH), event.getClickedBlock().getRelative(BlockFace.WEST)};
                // This check runs even if the reach check has already cancelled the event, so one
                // click can log both warnings.
                boolean blockhidden = true;
                for(Block bl : b) {
                    // Any single non-solid face neighbour, such as air or a non-solid block, is
                    // enough to treat the clicked block as reachable.
                    if(!plugin.isSolid(bl.getTypeId())) {
                        blockhidden = false;
                    }
                }
                // All six face neighbours (up, down, north, east, south, west) were solid, so no
                // open face exists to click through, and the interaction is cancelled.
                if(blockhidden) {
                    event.setCancelled(true);
                    if(plugin.antihackblockinvalidlocationlog) {
                        plugin.log.warning(event.getPlayer().getName() + " tried to interact with a block on a invalid location!");
                    }
                }
            }
        }
    }

    /**
     * These are the same item and reach rules as for block clicks, but the item is taken from the
     * player's hand and the distance is measured to the right-clicked entity.
     */
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        //ANTIHACK UNKNOWN & INFINITY ITEM
        if(plugin.antihackunknownitemcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.canunknownitem", false)) {
            // Unlike onPlayerInteract, this does not test the stack for null before reading its
            // type.
            if(!Arrays.asList(Material.values()).contains(event.getPlayer().getItemInHand().getType())) {
                if (plugin.antihackunknownitemlog) {
                    plugin.log.warning(event.getPlayer().getName() + " tried to use an unknown item on a entity! (" + event.getPlayer().getItemInHand().getTypeId() + ")");
                }
                event.setCancelled(true);
                event.getPlayer().getItemInHand().setTypeId(0);
            }
        }

        // If the unknown-item check above already set the type id to 0, this test fails on the ">=
        // 1" condition and does not fire again.
        if(plugin.antihackinfinityitemcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.caninfinityitem", false)) {
            if (event.getPlayer().getItemInHand().getTypeId() >= 1 && event.getPlayer().getItemInHand().getAmount() <= 0) {
                if(plugin.antihackinfinityitemlog) {
                    plugin.log.warning(event.getPlayer().getName() + " tried to use an infinity item on a entity! (" + event.getPlayer().getItemInHand().getTypeId() + ")");
                }
                event.setCancelled(true);
                event.getPlayer().getItemInHand().setTypeId(0);
            }
        }

        //ANTIHACKTOOFARCHECK
        if(plugin.antihacktoofarcheck && !plugin.checkpermissions(event.getPlayer(), "antihack.cantoofar", false)) {
            // This uses the same asymmetric box as the block reach check, measured from the
            // player's location to the entity's location: X from -8 to 8 inclusive, and Y and Z
            // from -8 up to but not including 8.
            if(!(event.getPlayer().getLocation().getX() - event.getRightClicked().getLocation().getX() >= -8 &&
                    (event.getPlayer().getLocation().getY() - event.getRightClicked().getLocation().getY() >= -8) &&
                    (event.getPlayer().getLocation().getZ() - event.getRightClicked().getLocation().getZ() >= -8) &&
                    (event.getPlayer().getLocation().getX() - event.getRightClicked().getLocation().getX() <= 8) &&
                    (event.getPlayer().getLocation().getY() - event.getRightClicked().getLocation().getY() < 8) &&
                    (event.getPlayer().getLocation().getZ() - event.getRightClicked().getLocation().getZ() < 8))) {
                event.setCancelled(true);
                if(plugin.antihacktoofarlog) {
                    plugin.log.warning(event.getPlayer().getName() + " tried to interact with a entity too far away!");
                }
            }
        }
    }
}
