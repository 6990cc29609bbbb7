// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit;

/** The one running server, set by the host at start. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * A second call replaces the server here, whereas Bukkit throws once a server is set.
     */
    public static void setServer(Server s) {
        server = s;
    }
}
