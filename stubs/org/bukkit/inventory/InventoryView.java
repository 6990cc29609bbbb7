// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

/** An inventory window a player has open. */
public class InventoryView {
    private final Player player;
    private final InventoryType type;

    public InventoryView(Player player, InventoryType type) {
        this.player = player;
        this.type = type;
    }

    public Player getPlayer() {
        return player;
    }

    public InventoryType getType() {
        return type;
    }
}
