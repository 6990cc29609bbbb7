// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

/** A stack of items of one type id (0 is nothing), with its enchantments. */
public class ItemStack {
    private final int typeId;
    private int amount = 1;
    private final Map<Enchantment, Integer> enchantments = new HashMap<Enchantment, Integer>();

    public ItemStack(int typeId) {
        this.typeId = typeId;
    }

    public ItemStack(Material type) {
        this(type.getId());
    }

    public int getTypeId() {
        return typeId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Accepts any level or item, unlike Bukkit, which throws for unsuitable ones.
     */
    public void addEnchantment(Enchantment e, int level) {
        enchantments.put(e, level);
    }
}
