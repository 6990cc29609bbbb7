// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.inventory;

/** Numbered slots; an empty slot holds null, and a stack of type 0 empties its slot. */
public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    /** A copy of the slots array, holding the stacks themselves. */
    public ItemStack[] getContents() {
        return slots.clone();
    }

    public ItemStack getItem(int i) {
        return slots[i];
    }

    public void setItem(int i, ItemStack stack) {
        slots[i] = stack == null || stack.getTypeId() == 0 ? null : stack;
    }

    public void clear() {
        for (int i = 0; i < slots.length; i++)
            slots[i] = null;
    }

    /** The first empty slot, or -1. */
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++)
            if (slots[i] == null)
                return i;
        return -1;
    }

    /** Puts each stack into the first empty slot; a stack finding none is left out. */
    public void addItem(ItemStack... stacks) {
        // Unlike Bukkit, stacks never merge into like stacks, and leftovers aren't returned.
        for (ItemStack s : stacks)
            if (firstEmpty() >= 0)
                setItem(firstEmpty(), s);
    }
}
