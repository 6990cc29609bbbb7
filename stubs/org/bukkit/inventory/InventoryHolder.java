// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.inventory;

/** Something that has an inventory, such as a chest. */
public interface InventoryHolder {
    Inventory getInventory();
}
