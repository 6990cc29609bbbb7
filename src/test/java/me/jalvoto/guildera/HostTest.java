package me.jalvoto.guildera;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.junit.jupiter.api.io.TempDir;

import host.ConsoleHost;

/**
 * Runs GuildEra as the console host does: a new server, the plug-in loaded from the built classes
 * through the host's loader with its data folder in a fresh plugins folder, and each action sent
 * as the host sends it.
 */
abstract class HostTest {
    /**
     * JUnit gives each test a new empty folder, so no data leaks between tests.
     */
    @TempDir
    Path plugins;
    Server server;
    guildera plugin;

    /** Enables the plug-in, first writing the default config.cfg with the given key=value lines. */
    guildera start(String... settings) throws Exception {
        // Only given keys are overridden: each one replaces its whole "key=..." line in the
        // default file. The file is written before loading, so the plug-in reads it instead of
        // creating its own.
        if (settings.length > 0) {
            String cfg = Files.readString(Path.of("src/main/resources/config.cfg"));
            for (String s : settings)
                cfg = cfg.replaceAll("(?m)^" + s.split("=")[0] + "=.*$", s);
            Files.createDirectories(data());
            Files.writeString(data().resolve("config.cfg"), cfg);
        }
        // The server is made once per test and reused by later start calls, so worlds and players
        // outlast a reload.
        if (server == null)
            server = ConsoleHost.newServer();
        plugin = (guildera) ConsoleHost.load(server, new File("target/classes"), plugins.toFile());
        return plugin;
    }

    Path data() {
        return plugins.resolve("GuildEra");
    }

    void run(String... lines) {
        for (String line : lines)
            ConsoleHost.run(server, line);
    }

    void fire(Event e) {
        server.getPluginManager().callEvent(e);
    }

    World world() {
        return server.getWorlds().get(0);
    }

    Player player(String name) {
        return server.getPlayer(name);
    }

    List<String> told(String name) {
        return player(name).getMessages();
    }

    String lastTold(String name) {
        List<String> m = told(name);
        // Null when the player has been told nothing yet.
        return m.isEmpty() ? null : m.get(m.size() - 1);
    }

    /** The player joins, goes to x 65 z (on the ground) and founds the guild there. */
    guild found(String leader, String name, int x, int z) {
        run("join " + leader, "tp " + leader + " " + x + ".5 65 " + z + ".5 world", "chat " + leader + " .guild create " + name);
        return guild(name);
    }

    guild guild(String name) {
        for (guild g : plugin.guilds)
            if (g.getName().equals(name))
                return g;
        return null;
    }

    /** Sends the player to stand on block x 65 z and look at the middle of block tx ty tz. */
    void lookAt(String name, int x, int z, int tx, int ty, int tz) {
        // The eye is 1.62 above feet at y 65. The target is the middle of the block, 0.5 above its
        // base.
        double dx = tx - x, dy = ty + 0.5 - 66.62, dz = tz - z;
        // Yaw 0 faces +z and grows turning towards -x. Pitch is positive when looking down.
        double yaw = Math.toDegrees(-Math.atan2(dx, dz));
        double pitch = Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        run("tp " + name + " " + x + ".5 65 " + z + ".5 " + yaw + " " + pitch);
    }
}
