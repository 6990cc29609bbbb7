// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit;

/** The block and item type ids that GuildEra names; other ids have no Material. */
public enum Material {
    AIR(0), COBBLESTONE(4), WOOD(5), COAL_ORE(16), GLASS(20), LAPIS_ORE(21), LAPIS_BLOCK(22), DISPENSER(23),
    NOTE_BLOCK(25), TORCH(50), MOB_SPAWNER(52), DIAMOND_ORE(56), REDSTONE_ORE(73), GLOWING_REDSTONE_ORE(74),
    JUKEBOX(84), FENCE(85), SMOOTH_BRICK(98), IRON_FENCE(101), THIN_GLASS(102), BOW(261), GOLD_INGOT(266),
    IRON_SWORD(267), DIAMOND_SWORD(276), GOLD_SWORD(283);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static Material getMaterial(int id) {
        for (Material m : values())
            if (m.id == id)
                return m;
        return null;
    }
}
