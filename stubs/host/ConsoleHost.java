// Console host: plays the server's part for GuildEra here, on the stand-in of the Bukkit API.
// It is not a Minecraft server.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Usage: java -jar guildera-host.jar PLUGIN.jar, then one action per line until "stop":
 * join NAME [op] | quit NAME | tp NAME X Y Z [YAW PITCH] [WORLD] | hold NAME SLOT ITEMID |
 * chat NAME TEXT... | place NAME X Y Z BLOCKID | break NAME X Y Z
 */
public class ConsoleHost {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%5$s%6$s%n");
        System.setErr(System.out);
        Server server = newServer();
        JavaPlugin plugin = load(server, new File(args[0]), new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            try {
                run(server, line.trim());
            } catch (RuntimeException ex) {
                System.out.println("Can't do \"" + line + "\": " + ex);
            }
        }
        plugin.setEnabled(false);
        System.exit(0);
    }

    /** A server with an overworld, "world", and a second world, "world_nether". */
    public static Server newServer() {
        Server server = new Server();
        server.getWorlds().add(new World("world"));
        server.getWorlds().add(new World("world_nether"));
        Bukkit.setServer(server);
        return server;
    }

    /**
     * Loads a plug-in jar (or class folder) as a server does: plugin.yml names the main class,
     * the data folder is pluginsDir/NAME, then it is enabled.
     */
    public static JavaPlugin load(Server server, File pluginFile, File pluginsDir) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] { pluginFile.toURI().toURL() },
                ConsoleHost.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null)
            throw new IllegalArgumentException(pluginFile + " holds no plugin.yml");
        PluginDescriptionFile description;
        try (InputStream s = yml.openStream()) {
            description = new PluginDescriptionFile(s);
        }
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.initialize(server, description, new File(pluginsDir, description.getName()));
        plugin.setEnabled(true);
        return plugin;
    }

    /** Turns one line into the player's action and its event. */
    public static void run(Server server, String line) {
        String[] a = line.split(" ");
        if (a[0].equals("join")) {
            Player p = new Player(a[1], a.length > 2 && a[2].equals("op"), server.getWorlds().get(0).getSpawnLocation());
            server.addPlayer(p);
            server.getPluginManager().callEvent(new PlayerJoinEvent(p));
            return;
        }
        Player p = server.getPlayer(a[1]);
        if (p == null)
            throw new IllegalArgumentException("nobody called " + a[1] + " is online");
        if (a[0].equals("quit")) {
            server.removePlayer(p);
        } else if (a[0].equals("tp")) {
            World w = a.length == 6 || a.length == 8 ? server.getWorld(a[a.length - 1]) : p.getWorld();
            float yaw = a.length >= 7 ? Float.parseFloat(a[5]) : 0f;
            float pitch = a.length >= 7 ? Float.parseFloat(a[6]) : 0f;
            p.teleport(new Location(w, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), yaw, pitch));
        } else if (a[0].equals("hold")) {
            int slot = Integer.parseInt(a[2]);
            p.getInventory().setItem(slot, new ItemStack(Integer.parseInt(a[3])));
            server.getPluginManager().callEvent(new PlayerItemHeldEvent(p, slot));
            p.getInventory().setHeldItemSlot(slot);
        } else if (a[0].equals("chat")) {
            String text = String.join(" ", Arrays.copyOfRange(a, 2, a.length));
            PlayerChatEvent e = new PlayerChatEvent(p, text);
            server.getPluginManager().callEvent(e);
            if (!e.isCancelled())
                for (Player to : server.getOnlinePlayers())
                    to.sendMessage("<" + p.getName() + "> " + text);
        } else if (a[0].equals("place")) {
            Block b = block(p, a);
            int oldId = b.getTypeId();
            byte oldData = b.getData();
            b.setTypeId(Integer.parseInt(a[5]));
            BlockPlaceEvent e = new BlockPlaceEvent(b, p);
            server.getPluginManager().callEvent(e);
            if (e.isCancelled() || !e.canBuild()) {
                b.setTypeId(oldId);
                b.setData(oldData);
            }
        } else if (a[0].equals("break")) {
            // Breaking only sets the block to air here; a Minecraft server also drops the block's
            // item.
            Block b = block(p, a);
            BlockBreakEvent e = new BlockBreakEvent(b, p);
            server.getPluginManager().callEvent(e);
            if (!e.isCancelled())
                b.setTypeId(0);
        } else {
            throw new IllegalArgumentException("unknown action " + a[0]);
        }
    }

    private static Block block(Player p, String[] a) {
        return p.getWorld().getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
    }
}
