/*
 * Runs the compiled plug-in inside a Server object and checks how it answers a player's actions.
 * Each test deletes the settings file, calls start() to load and enable the plug-in, then builds
 * events on an empty world and sends them through call(). Results come from the cancelled flag,
 * from the end location of a move and from the log lines that handler copies into messages. The
 * player field can be replaced in the middle of a test, and only events built after that carry the
 * new player.
 */
package nl.dorvovik.AntiHack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Loads the plug-in from target/classes into the server stand-in and hands it a player's actions.
 */
public class AntiHackTest {
    /**
     * Deleted before each test so that each start begins from defaults; tests read it back to see
     * what loadSettings wrote.
     */
    private final File settings = new File("target/AntiHack/AntiHack.properties");
    private final List<String> messages = new ArrayList<String>();
    /**
     * Keeps the raw message text of each record, so tests compare exact strings such as "Steve
     * tried to fly!".
     */
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            messages.add(record.getMessage());
        }
        public void flush() {
        }
        public void close() {
        }
    };
    private final Server server = new Server();
    private final World world = new World();
    /**
     * Stands at 0.5, 64, 0.5 over an empty world, so by default there is only air around and below
     * them.
     */
    private Player player = new Player("Steve", at(0.5, 64, 0.5));
    private AntiHack plugin;

    @Before
    public void setUp() {
        settings.delete();
        AntiHack.log.addHandler(handler);
    }

    @After
    public void tearDown() {
        // The logger is static, so the handler must be removed or it would go on collecting for
        // later tests.
        AntiHack.log.removeHandler(handler);
    }

    private void start() throws Exception {
        // Enabling runs onEnable, so the settings are read and the listeners registered before any
        // test sends an event.
        plugin = (AntiHack) server.getPluginManager().loadPlugin(new File("target/classes"));
        server.getPluginManager().enablePlugin(plugin);
    }

    private Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    /**
     * Returns the event so that the caller can read isCancelled or getTo after the listeners have
     * run.
     */
    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** The end of a move of the player, which looks east (yaw 90) on the way. */
    private Location move(Location from, double toX, double toY) {
        // The target keeps the start z and carries yaw 90, so a test can tell whether the end
        // location it gets back still has that yaw.
        return call(new PlayerMoveEvent(player, from, new Location(world, toX, toY, from.getZ(), 90, 0))).getTo();
    }

    /** Igniting, breaking, damaging, changing as a sign and clicking the block. */
    private Event[] blockActions(Block block) {
        // All five go to one block with the current player, so every one of them is expected to
        // get the same outcome.
        return new Event[] { new BlockIgniteEvent(block, player), new BlockBreakEvent(block, player), new BlockDamageEvent(player, block),
                new SignChangeEvent(block, player), new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, null, block) };
    }

    private void assertAllCancelled(boolean cancelled, Event... events) {
        for(Event event : events) {
            // The event's class name becomes the failure message, so a failure names the event
            // that went wrong.
            assertEquals(event.getClass().getSimpleName(), cancelled, call(event).isCancelled());
        }
    }

    @Test
    public void startWritesTheSettingsAndRegistersTheTenEvents() throws Exception {
        start();
        Properties written = new Properties();
        try(InputStream in = new FileInputStream(settings)) {
            written.load(in);
        }
        // One key per setting() call, all written as true because the file did not exist.
        assertEquals(10, written.size());
        assertFalse(written.containsValue("false"));
        assertEquals("[AntiHack] enabled", messages.get(0));

        // Twenty blocks east of the player and in air; 2000 is an id that no Material has, so the
        // item counts as unknown.
        Block far = world.getBlockAt(20, 64, 0);
        Item unknown = world.dropItem(player.getLocation(), new ItemStack(2000, 1));
        assertAllCancelled(true, blockActions(far));
        assertAllCancelled(true, new BlockPlaceEvent(far, far.getRelative(BlockFace.DOWN), player),
                new PlayerInteractEntityEvent(player, new Entity(far.getLocation())),
                new PlayerDropItemEvent(player, unknown), new PlayerPickupItemEvent(player, unknown));
        // With only air below, the rise from 64 to 65 is expected to end back at 64.
        assertEquals(64, move(at(0.5, 64, 0.5), 0.5, 65).getY(), 0);

        server.getPluginManager().disablePlugin(plugin);
        assertEquals("[AntiHack] disabled", messages.get(messages.size() - 1));
    }

    @Test
    public void aSwitchSetToFalseTurnsItsPartOff() throws Exception {
        settings.getParentFile().mkdirs();
        try(Writer out = new FileWriter(settings)) {
            // Only two keys are given; the other eight must be added as true when the file is
            // rewritten.
            out.write("antihacktoofarcheck=false\nantihackflylog=false\n");
        }
        start();
        // With the too-far check off, breaking the distant block is allowed.
        assertAllCancelled(false, new BlockBreakEvent(world.getBlockAt(20, 64, 0), player));
        // The fly check is still on, so the move is pinned back, but with its log switch off
        // nothing is written.
        assertEquals(64, move(at(0.5, 64, 0.5), 0.5, 65).getY(), 0);
        assertFalse(messages.contains("Steve tried to fly!"));

        Properties written = new Properties();
        try(InputStream in = new FileInputStream(settings)) {
            written.load(in);
        }
        assertEquals(10, written.size());
        assertEquals("false", written.getProperty("antihacktoofarcheck"));
    }

    @Test
    public void aFlightIsPinnedBackAndLoggedOncePer15Seconds() throws Exception {
        start();
        Location end = move(at(0.5, 64, 0.5), 0.5, 65);
        assertEquals(64, end.getY(), 0);
        assertEquals(90, end.getYaw(), 0);
        // A second flight straight after the first is still pinned but must not log again.
        move(at(0.5, 64, 0.5), 0.5, 65);
        assertEquals(1, messages.stream().filter(m -> m.equals("Steve tried to fly!")).count());
        // Backdates the last warning for the lower-cased name to 16 seconds ago, in seconds since
        // the epoch, so the next flight logs again.
        plugin.lastfly.put("steve", System.currentTimeMillis() / 1000 - 16);
        move(at(0.5, 64, 0.5), 0.5, 65);
        assertEquals(2, messages.stream().filter(m -> m.equals("Steve tried to fly!")).count());
    }

    @Test
    public void groundWaterLaddersAndFallsAreNoFlight() throws Exception {
        start();
        // Stone under the target block lets a walk at height 64 through unchanged.
        world.getBlockAt(1, 63, 0).setTypeId(Material.STONE.getId());
        assertEquals(1.5, move(at(0.5, 64, 0.5), 1.5, 64).getX(), 0);
        // The water sits diagonally next to the target block (10, 65, 0), and the rise to 65 is
        // still allowed.
        world.getBlockAt(11, 65, 1).setTypeId(Material.WATER.getId());
        assertEquals(65, move(at(10.5, 64, 0.5), 10.5, 65).getY(), 0);
        // A ladder in the target block itself does not allow the rise, while one in the block
        // above it at 66 does.
        world.getBlockAt(20, 65, 0).setTypeId(Material.LADDER.getId());
        assertEquals(64, move(at(20.5, 64, 0.5), 20.5, 65).getY(), 0);
        world.getBlockAt(20, 66, 0).setTypeId(Material.LADDER.getId());
        assertEquals(65, move(at(20.5, 64, 0.5), 20.5, 65).getY(), 0);
        // A drop from 70 to 69 is expected to pass unchanged.
        assertEquals(69, move(at(30.5, 70, 0.5), 30.5, 69).getY(), 0);
    }

    @Test
    public void aPlayerAtY129IsHeldThere() throws Exception {
        // The player must be replaced before start so that every event carries this position.
        player = new Player("Steve", at(0.5, 129, 0.5));
        start();
        // A rise from 129 is held at 129, keeps yaw 90 and is not logged as a flight.
        Location end = move(at(0.5, 129, 0.5), 0.5, 131);
        assertEquals(129, end.getY(), 0);
        assertEquals(90, end.getYaw(), 0);
        assertFalse(messages.contains("Steve tried to fly!"));
    }

    @Test
    public void reachEndsAtTheEdgesOfTheBox() throws Exception {
        start();
        Block block = world.getBlockAt(0, 64, 0);
        // An ignite with no player is never cancelled.
        assertAllCancelled(false, new BlockIgniteEvent(block, null));
        // Eight blocks east of the block's corner at 0, 64, 0 is still in reach; eight blocks
        // above it, at 72, is not.
        player = new Player("Steve", at(8, 64, 0));
        assertAllCancelled(false, blockActions(block));
        player = new Player("Steve", at(0, 72, 0));
        assertAllCancelled(true, blockActions(block));
        assertTrue(messages.contains("Steve tried to break a block too far away!"));
    }

    @Test
    public void anEnclosedBlockAndPlacingAgainstAirAreInvalid() throws Exception {
        start();
        Block block = world.getBlockAt(0, 64, 0);
        // Stone on all six faces encloses the block, so every action on it is cancelled.
        for(BlockFace face : new BlockFace[] { BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST }) {
            block.getRelative(face).setTypeId(Material.STONE.getId());
        }
        assertAllCancelled(true, blockActions(block));
        assertTrue(messages.contains("Steve tried to damage a block on a invalid location!"));
        // A torch is not solid by isSolid, so it opens the top face and the actions pass.
        block.getRelative(BlockFace.UP).setTypeId(Material.TORCH.getId());
        assertAllCancelled(false, blockActions(block));

        Block placed = world.getBlockAt(3, 64, 0);
        // Placing against air below is refused; once stone is below, the same placement passes.
        assertAllCancelled(true, new BlockPlaceEvent(placed, placed.getRelative(BlockFace.DOWN), player));
        placed.getRelative(BlockFace.DOWN).setTypeId(Material.STONE.getId());
        assertAllCancelled(false, new BlockPlaceEvent(placed, placed.getRelative(BlockFace.DOWN), player));
    }

    /** Dropping, picking up and using a stack of this type and amount, in the air and on an entity. */
    private void assertItemStopped(int typeId, int amount) {
        // Two separate items of the same stack, one dropped and one picked up; both must be
        // cancelled and removed from the world.
        Item dropped = world.dropItem(player.getLocation(), new ItemStack(typeId, amount));
        Item lying = world.dropItem(player.getLocation(), new ItemStack(typeId, amount));
        assertAllCancelled(true, new PlayerDropItemEvent(player, dropped), new PlayerPickupItemEvent(player, lying));
        assertTrue(dropped.isDead() && lying.isDead());
        player.setItemInHand(new ItemStack(typeId, amount));
        assertAllCancelled(true, new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.getItemInHand(), null));
        // Using the stack must also empty the hand, seen as type id 0.
        assertEquals(0, player.getItemInHand().getTypeId());
        player.setItemInHand(new ItemStack(typeId, amount));
        assertAllCancelled(true, new PlayerInteractEntityEvent(player, new Entity(player.getLocation())));
        assertEquals(0, player.getItemInHand().getTypeId());
    }

    @Test
    public void anUnknownItemIsTakenAway() throws Exception {
        start();
        assertItemStopped(2000, 1);
        assertTrue(messages.contains("Steve tried to drop an unknown item! (2000)"));
    }

    @Test
    public void anInfinityItemIsTakenAwayAndAStackOfOnePasses() throws Exception {
        start();
        // A stack of amount 0 counts as an infinity item; the logged message ends with the type
        // id, 1 for stone.
        assertItemStopped(Material.STONE.getId(), 0);
        assertTrue(messages.contains("Steve tried to use an infinity item on a entity! (1)"));
        Item one = world.dropItem(player.getLocation(), new ItemStack(Material.STONE.getId(), 1));
        // A normal stack of one must pass and stay in the world.
        assertAllCancelled(false, new PlayerDropItemEvent(player, one));
        assertFalse(one.isDead());
    }

    @Test
    public void aGrantedNodeExemptsAndADeniedOneDoesNot() throws Exception {
        start();
        // An explicit deny gives false rather than the default, so the far break is still
        // cancelled.
        player.addAttachment(plugin, "antihack.cantoofar", false);
        assertAllCancelled(true, new BlockBreakEvent(world.getBlockAt(20, 64, 0), player));

        for(String node : new String[] { "antihack.canfly", "antihack.cantoofar", "antihack.canblockinvalidlocation", "antihack.canunknownitem", "antihack.caninfinityitem" }) {
            // Granting all five nodes lets the flight, the far break, the placement against air
            // and both bad drops through.
            player.addAttachment(plugin, node, true);
        }
        assertEquals(65, move(at(0.5, 64, 0.5), 0.5, 65).getY(), 0);
        Block air = world.getBlockAt(20, 64, 0);
        assertAllCancelled(false, new BlockBreakEvent(air, player), new BlockPlaceEvent(air, air.getRelative(BlockFace.DOWN), player),
                new PlayerDropItemEvent(player, world.dropItem(player.getLocation(), new ItemStack(2000, 1))),
                new PlayerDropItemEvent(player, world.dropItem(player.getLocation(), new ItemStack(Material.STONE.getId(), 0))));
    }
}
