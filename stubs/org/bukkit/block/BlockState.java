// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.block;

/** The state of a block; chests and spawners keep theirs in the world. */
public class BlockState {
}
