// The start: this example does the server's part, standing in for a real server. It loads
// target/AntiHack.jar, hands the plug-in a few of one player's actions and prints what came back.
import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class Start {
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        PluginManager pm = server.getPluginManager();
        Plugin plugin = pm.loadPlugin(new File("target/AntiHack.jar"));
        pm.enablePlugin(plugin);

        World world = new World();
        for(int x = -10; x <= 10; x++) {
            for(int z = -10; z <= 10; z++) {
                world.getBlockAt(x, 63, z).setTypeId(Material.STONE.getId());
            }
        }
        Player player = new Player("Steve", new Location(world, 0.5, 64, 0.5));

        move(pm, player, "walks on the ground", new Location(world, 0.5, 64, 0.5), new Location(world, 1.5, 64, 0.5));
        move(pm, player, "rises in the air", new Location(world, 0.5, 70, 0.5), new Location(world, 0.5, 71, 0.5, 90, 10));
        breakBlock(pm, player, "breaks the stone under him", world.getBlockAt(0, 63, 0));
        breakBlock(pm, player, "breaks a stone 9 blocks away", world.getBlockAt(9, 63, 0));

        pm.disablePlugin(plugin);
    }

    private static void move(PluginManager pm, Player player, String what, Location from, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        pm.callEvent(event);
        Location end = event.getTo();
        System.out.println(player.getName() + " " + what + ": the move ends at " + end.getX() + ", " + end.getY() + ", " + end.getZ() + " (yaw " + end.getYaw() + ")");
    }

    private static void breakBlock(PluginManager pm, Player player, String what, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pm.callEvent(event);
        System.out.println(player.getName() + " " + what + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
    }
}
