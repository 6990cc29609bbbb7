// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** A player has placed a block; it is undone when cancelled or when it may not be built. */
public class BlockPlaceEvent extends Event {
    private final Block placed;
    private final Player player;
    private boolean canBuild = true;

    public BlockPlaceEvent(Block placed, Player player) {
        this.placed = placed;
        this.player = player;
    }

    public Block getBlockPlaced() {
        return placed;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean canBuild() {
        return canBuild;
    }

    public void setBuild(boolean canBuild) {
        this.canBuild = canBuild;
    }
}
