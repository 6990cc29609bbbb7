// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** A furnace smelted something into its result. */
public class FurnaceSmeltEvent extends Event {
    private final Block block;
    private final ItemStack result;

    public FurnaceSmeltEvent(Block block, ItemStack result) {
        this.block = block;
        this.result = result;
    }

    public Block getBlock() {
        return block;
    }

    public ItemStack getResult() {
        return result;
    }
}
