// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.entity;

/** The entity kinds GuildEra spawns, counts or checks. */
public enum EntityType {
    PLAYER, VILLAGER, IRON_GOLEM, ZOMBIE, SKELETON, CAVE_SPIDER, SILVERFISH, BLAZE, GHAST, MAGMA_CUBE,
    PIG_ZOMBIE, CREEPER, ARROW, DROPPED_ITEM, EXPERIENCE_ORB;

    /**
     * This gives the constant's name, such as PIG_ZOMBIE, whereas Bukkit gives the game's entity
     * name.
     */
    public String getName() {
        return name();
    }
}
