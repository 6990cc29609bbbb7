// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.event;

/** The order handlers are called in: LOWEST first. */
public enum EventPriority {
    /**
     * Bukkit also has LOW, HIGH, HIGHEST and MONITOR.
     */
    LOWEST, NORMAL
}
