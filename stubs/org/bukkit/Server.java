// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/** Worlds in load order, online players and the plugin manager. */
public class Server {
    private final List<World> worlds = new ArrayList<World>();
    private final List<Player> players = new ArrayList<Player>();
    private final PluginManager pluginManager = new PluginManager();

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(String name) {
        for (World w : worlds)
            if (w.getName().equals(name))
                return w;
        return null;
    }

    public Player[] getOnlinePlayers() {
        return players.toArray(new Player[0]);
    }

    /** The online player of that name, ignoring case, or null. */
    public Player getPlayer(String name) {
        for (Player p : players)
            if (p.getName().equalsIgnoreCase(name))
                return p;
        return null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void addPlayer(Player p) {
        players.add(p);
        p.getWorld().addEntity(p);
    }

    public void removePlayer(Player p) {
        players.remove(p);
        p.remove();
    }
}
