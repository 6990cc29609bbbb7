// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.enchantments;

/** The enchantments GuildEra puts on dungeon loot. */
public final class Enchantment {
    public static final Enchantment DAMAGE_ALL = new Enchantment();
    public static final Enchantment KNOCKBACK = new Enchantment();
    public static final Enchantment FIRE_ASPECT = new Enchantment();
    public static final Enchantment LOOT_BONUS_MOBS = new Enchantment();
    public static final Enchantment ARROW_DAMAGE = new Enchantment();
    public static final Enchantment ARROW_KNOCKBACK = new Enchantment();
    public static final Enchantment ARROW_FIRE = new Enchantment();
    public static final Enchantment ARROW_INFINITE = new Enchantment();

    private Enchantment() {
    }
}
