// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.event;

/** An object whose @EventHandler methods receive events. */
public interface Listener {
}
