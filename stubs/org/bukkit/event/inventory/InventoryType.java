// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.event.inventory;

/** Kinds of inventory windows; CRAFTING is the player's own. */
public enum InventoryType {
    CRAFTING, ENCHANTING, BREWING, DISPENSER
}
