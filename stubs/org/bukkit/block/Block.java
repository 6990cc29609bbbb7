// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** One block position of a world; type and data are read from and written to the world. */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public int getTypeId() {
        return world.getBlockTypeIdAt(x, y, z);
    }

    /** Null for an id that has no Material. */
    public Material getType() {
        return Material.getMaterial(getTypeId());
    }

    public void setTypeId(int id) {
        world.setBlockAt(x, y, z, id, (byte) 0);
    }

    public byte getData() {
        return world.getBlockDataAt(x, y, z);
    }

    public void setData(byte d) {
        world.setBlockAt(x, y, z, getTypeId(), d);
    }

    /** Water and lava, flowing or still. */
    public boolean isLiquid() {
        int id = getTypeId();
        return id >= 8 && id <= 11;
    }

    /** Full daylight where nothing but air is above the block, dark otherwise. */
    public byte getLightLevel() {
        for (int cy = y + 1; cy < 256; cy++)
            if (world.getBlockTypeIdAt(x, cy, z) != 0)
                return 0;
        return 15;
    }

    public BlockState getState() {
        return world.getStateAt(this);
    }
}
