// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player switches to another hotbar slot; sent before the switch. */
public class PlayerItemHeldEvent extends PlayerEvent {
    private final int newSlot;

    public PlayerItemHeldEvent(Player player, int newSlot) {
        super(player);
        this.newSlot = newSlot;
    }

    public int getNewSlot() {
        return newSlot;
    }
}
