// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.enchantments;

/** The enchantments GuildEra puts on dungeon loot. */
public final class Enchantment {
    public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL");
    public static final Enchantment KNOCKBACK = new Enchantment("KNOCKBACK");
    public static final Enchantment FIRE_ASPECT = new Enchantment("FIRE_ASPECT");
    public static final Enchantment LOOT_BONUS_MOBS = new Enchantment("LOOT_BONUS_MOBS");
    public static final Enchantment ARROW_DAMAGE = new Enchantment("ARROW_DAMAGE");
    public static final Enchantment ARROW_KNOCKBACK = new Enchantment("ARROW_KNOCKBACK");
    public static final Enchantment ARROW_FIRE = new Enchantment("ARROW_FIRE");
    public static final Enchantment ARROW_INFINITE = new Enchantment("ARROW_INFINITE");

    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
