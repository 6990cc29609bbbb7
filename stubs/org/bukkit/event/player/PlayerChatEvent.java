// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A chat line; unless cancelled, every player sees it. */
public class PlayerChatEvent extends PlayerEvent {
    private final String message;

    public PlayerChatEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
