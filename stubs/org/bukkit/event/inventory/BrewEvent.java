// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/** A brewing stand finished brewing. */
public class BrewEvent extends Event {
    private final Block block;

    public BrewEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
