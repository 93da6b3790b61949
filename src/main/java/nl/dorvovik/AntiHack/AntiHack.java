/*
 * Loads ten on/off switches from AntiHack.properties and registers two listener objects with the
 * server for ten event types. onEnable calls loadSettings before it builds the listeners, so the
 * public switch fields are filled before any event can reach them. Each listener is given this
 * instance, and through it the switches, the shared lastfly map and the helpers checkpermissions,
 * isSolid and canPlacedNext.
 */
package nl.dorvovik.AntiHack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class that the server creates: reads the switches from AntiHack.properties and registers
 * both listeners for the events that they check.
 */
public class AntiHack extends JavaPlugin {
    /**
     * Static and shared by every part that logs; the tests attach a handler to it to read the
     * messages.
     */
    public static Logger log = Logger.getLogger("Minecraft");
    
    /**
     * Ten switches in check/log pairs, each set only by loadSettings from the key of the same
     * name; a key that is absent from the file gives true.
     */
    public boolean antihackflycheck;
    public boolean antihackflylog;
    public boolean antihacktoofarcheck;
    public boolean antihacktoofarlog;
    public boolean antihackblockinvalidlocationcheck;
    public boolean antihackblockinvalidlocationlog;
    public boolean antihackunknownitemcheck;
    public boolean antihackunknownitemlog;
    public boolean antihackinfinityitemcheck;
    public boolean antihackinfinityitemlog;
    
    /**
     * Lower-cased player name to the second of the last fly warning.
     */
    public HashMap<String, Long> lastfly = new HashMap<String, Long>();
    
    /**
     * The order matters: the switches must be loaded before the listeners are created and
     * registered.
     */
    public void onEnable() {
        loadSettings();
        // One instance of each listener serves all of its event types: five player types and five
        // block types, all at Normal priority.
        AntiHackPlayerListener playerListener = new AntiHackPlayerListener(this);
        AntiHackBlockListener blockListener = new AntiHackBlockListener(this);
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvent(Event.Type.PLAYER_MOVE, playerListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.PLAYER_DROP_ITEM, playerListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.PLAYER_PICKUP_ITEM, playerListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.PLAYER_INTERACT, playerListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.PLAYER_INTERACT_ENTITY, playerListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.BLOCK_PLACE, blockListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.BLOCK_IGNITE, blockListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.BLOCK_BREAK, blockListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.BLOCK_DAMAGE, blockListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.SIGN_CHANGE, blockListener, Event.Priority.Normal, this);
        log.info("[AntiHack] enabled");
    }
    
    public void onDisable() {
        log.info("[AntiHack] disabled");
    }
    
    /**
     * Reads each switch from AntiHack.properties in the data folder. A missing key, or the whole
     * file on first start, counts as true and is written back.
     */
    private void loadSettings() {
        File file = new File(getDataFolder(), "AntiHack.properties");
        Properties settings = new Properties();
        // With no file, settings stays empty and every switch falls back to true.
        if(file.exists()) {
            try(InputStream in = new FileInputStream(file)) {
                settings.load(in);
            } catch(IOException e) {
                log.warning("[AntiHack] could not read " + file + ": " + e.getMessage());
            }
        }
        // The count is taken before setting() adds defaults, so a larger size afterwards means
        // that at least one key was missing. For example, a file with two keys gives known 2 and
        // size 10 after the calls, so the file is rewritten; a file with all ten keys is left
        // untouched.
        int known = settings.size();
        antihackflycheck = setting(settings, "antihackflycheck");
        antihackflylog = setting(settings, "antihackflylog");
        antihacktoofarcheck = setting(settings, "antihacktoofarcheck");
        antihacktoofarlog = setting(settings, "antihacktoofarlog");
        antihackblockinvalidlocationcheck = setting(settings, "antihackblockinvalidlocationcheck");
        antihackblockinvalidlocationlog = setting(settings, "antihackblockinvalidlocationlog");
        antihackunknownitemcheck = setting(settings, "antihackunknownitemcheck");
        antihackunknownitemlog = setting(settings, "antihackunknownitemlog");
        antihackinfinityitemcheck = setting(settings, "antihackinfinityitemcheck");
        antihackinfinityitemlog = setting(settings, "antihackinfinityitemlog");
        if(settings.size() > known) {
            // The data folder may not exist yet on first start.
            getDataFolder().mkdirs();
            try(OutputStream out = new FileOutputStream(file)) {
                // store writes every entry, so keys already in the file, including unknown ones,
                // are kept; comments written by hand are not.
                settings.store(out, "AntiHack: set a check or its warning to false to turn it off");
            } catch(IOException e) {
                log.warning("[AntiHack] could not write " + file + ": " + e.getMessage());
            }
        }
    }
    
    private boolean setting(Properties settings, String key) {
        // The default is stored in settings so that the rewrite in loadSettings puts it into the
        // file.
        if(settings.getProperty(key) == null) {
            settings.setProperty(key, "true");
        }
        // trim allows spaces around the value; parseBoolean ignores case and gives false for
        // anything but true, so "TRUE" is on and "yes" is off.
        return Boolean.parseBoolean(settings.getProperty(key).trim());
    }
    
    /**
     * Whether the player holds the node; the default where the node was never set for them.
     */
    public boolean checkpermissions(Player player, String node, boolean def) {
        // An explicit deny wins over the default: a node set to false returns false even when def
        // is true, and only an unset node returns def.
        if(player.isPermissionSet(node)) {
            return player.hasPermission(node);
        }
        return def;
    }
    
    /**
     * False for the types that a player passes through or that are no full block.
     */
    public boolean isSolid(int typeId) {
        // getMaterial gives null for an id without a type, and the list holds no null, so such an
        // id counts as solid.
        Material[] nonsolid = {
                Material.AIR, Material.SAPLING, Material.WATER, Material.STATIONARY_WATER, Material.LAVA,
                Material.STATIONARY_LAVA, Material.YELLOW_FLOWER, Material.RED_ROSE, Material.BROWN_MUSHROOM,
                Material.RED_MUSHROOM, Material.TORCH, Material.FIRE, Material.REDSTONE_WIRE, Material.CROPS,
                Material.SIGN_POST, Material.WOODEN_DOOR, Material.LADDER, Material.RAILS, Material.WALL_SIGN,
                Material.LEVER, Material.STONE_PLATE, Material.IRON_DOOR_BLOCK, Material.WOOD_PLATE,
                Material.REDSTONE_TORCH_OFF, Material.REDSTONE_TORCH_ON, Material.STONE_BUTTON, Material.SNOW,
                Material.SUGAR_CANE_BLOCK, Material.PORTAL
        };
        return !Arrays.asList(nonsolid).contains(Material.getMaterial(typeId));
    }
    
    /**
     * Whether a block may be placed against this type: not against air, liquids or fire.
     */
    public boolean canPlacedNext(int typeId) {
        // As in isSolid, an id that has no Material is not in the list and so allows placing.
        Material[] unplaceable = {
                Material.AIR, Material.WATER, Material.STATIONARY_WATER, Material.LAVA, Material.STATIONARY_LAVA, Material.FIRE
        };
        return !Arrays.asList(unplaceable).contains(Material.getMaterial(typeId));
    }
}
