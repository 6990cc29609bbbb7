// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.inventory;

/** 36 slots, the held one among the first nine, and four armour slots. */
public class PlayerInventory extends Inventory {
    private int held;
    private ItemStack helmet;
    private ItemStack chestplate;
    private ItemStack leggings;
    private ItemStack boots;

    public PlayerInventory() {
        super(36);
    }

    public int getHeldItemSlot() {
        return held;
    }

    /**
     * Any slot is accepted; Bukkit throws IllegalArgumentException outside 0 to 8.
     */
    public void setHeldItemSlot(int slot) {
        held = slot;
    }

    /** The held stack, or a stack of type 0 for an empty hand. */
    public ItemStack getItemInHand() {
        ItemStack s = getItem(held);
        return s == null ? new ItemStack(0) : s;
    }

    public ItemStack getHelmet() {
        return helmet;
    }

    public ItemStack getChestplate() {
        return chestplate;
    }

    public ItemStack getLeggings() {
        return leggings;
    }

    public ItemStack getBoots() {
        return boots;
    }

    public void setHelmet(ItemStack s) {
        helmet = empty(s);
    }

    public void setChestplate(ItemStack s) {
        chestplate = empty(s);
    }

    public void setLeggings(ItemStack s) {
        leggings = empty(s);
    }

    public void setBoots(ItemStack s) {
        boots = empty(s);
    }

    private static ItemStack empty(ItemStack s) {
        return s == null || s.getTypeId() == 0 ? null : s;
    }
}
