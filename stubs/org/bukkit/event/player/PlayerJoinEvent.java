// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player came online. */
public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
