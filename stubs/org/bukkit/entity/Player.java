// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player: name, op flag, inventory, compass target and the messages it was sent. */
public class Player extends LivingEntity {
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<String>();
    private Location compassTarget;

    public Player(String name, boolean op, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void setItemInHand(ItemStack stack) {
        inventory.setItem(inventory.getHeldItemSlot(), stack);
    }

    public void setCompassTarget(Location l) {
        compassTarget = l;
    }

    public Location getCompassTarget() {
        return compassTarget;
    }

    /** Prints the message as the player's screen would show it, and keeps it. */
    public void sendMessage(String msg) {
        messages.add(msg);
        System.out.println("[" + name + "] " + msg);
    }

    public List<String> getMessages() {
        return messages;
    }

    /**
     * The first block that is not air along the look direction from the eyes, 1.62 above the
     * feet, within maxDistance; else the last block looked through.
     */
    public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
        Location l = getLocation();
        double yaw = Math.toRadians(l.getYaw());
        double pitch = Math.toRadians(l.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch);
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * Math.cos(pitch);
        Block b = null;
        for (double d = 0; d <= maxDistance; d += 0.05) {
            b = getWorld().getBlockAt((int) Math.floor(l.getX() + dx * d), (int) Math.floor(l.getY() + 1.62 + dy * d),
                    (int) Math.floor(l.getZ() + dz * d));
            if (b.getTypeId() != 0)
                return b;
        }
        return b;
    }
}
