// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** An item stack lying in the world. */
public class Item extends Entity {
    private final ItemStack stack;
    private Vector velocity = new Vector(0, 0, 0);

    public Item(Location location, ItemStack stack) {
        super(EntityType.DROPPED_ITEM, location);
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public void setVelocity(Vector v) {
        velocity = v;
    }
}
