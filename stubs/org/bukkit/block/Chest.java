// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A chest (id 54) with its 27 slots. */
public class Chest extends BlockState implements InventoryHolder {
    private final Inventory inventory = new Inventory(27);

    public Inventory getInventory() {
        return inventory;
    }
}
