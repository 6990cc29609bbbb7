// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

/**
 * A flat world, heights 0 to 255: bedrock at 0, stone, three layers of dirt and grass at
 * GROUND, air above. Changed blocks are kept per 16x16 column chunk with their type id and data;
 * chests and spawners keep their state.
 */
public class World {
    public static final int GROUND = 64;
    private static final int HEIGHT = 256;

    private final String name;
    private final Map<Long, short[]> ids = new HashMap<Long, short[]>();
    private final Map<Long, byte[]> data = new HashMap<Long, byte[]>();
    private final Map<List<Integer>, BlockState> states = new HashMap<List<Integer>, BlockState>();
    private final List<Entity> entities = new ArrayList<Entity>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The spawn is always 0.5 65 0.5 here, whereas a server keeps a spawn point per world that can
     * be changed.
     */
    public Location getSpawnLocation() {
        return new Location(this, 0.5, GROUND + 1, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location l) {
        return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
    }

    public int getBlockTypeIdAt(int x, int y, int z) {
        if (y < 0 || y >= HEIGHT)
            return 0;
        short[] c = ids.get(chunkKey(x, z));
        return c == null ? groundId(y) : c[index(x, y, z)];
    }

    public byte getBlockDataAt(int x, int y, int z) {
        byte[] c = data.get(chunkKey(x, z));
        return c == null || y < 0 || y >= HEIGHT ? 0 : c[index(x, y, z)];
    }

    /** Sets type and data; a block outside 0..255 stays air. A changed type drops its state. */
    public void setBlockAt(int x, int y, int z, int id, byte d) {
        if (y < 0 || y >= HEIGHT)
            return;
        long key = chunkKey(x, z);
        short[] c = ids.get(key);
        if (c == null) {
            c = new short[16 * 16 * HEIGHT];
            for (int i = 0; i < c.length; i++)
                c[i] = (short) groundId(i / 256);
            ids.put(key, c);
            data.put(key, new byte[c.length]);
        }
        int i = index(x, y, z);
        if (c[i] != id)
            states.remove(List.of(x, y, z));
        c[i] = (short) id;
        data.get(key)[i] = d;
    }

    /** The kept state of a chest or spawner, or a plain state for any other block. */
    public BlockState getStateAt(Block b) {
        List<Integer> key = List.of(b.getX(), b.getY(), b.getZ());
        if (b.getTypeId() == Material.MOB_SPAWNER.getId())
            return states.computeIfAbsent(key, k -> new CreatureSpawner());
        if (b.getTypeId() == 54)
            return states.computeIfAbsent(key, k -> new Chest());
        return new BlockState();
    }

    public List<Entity> getEntities() {
        return new ArrayList<Entity>(entities);
    }

    public void addEntity(Entity e) {
        entities.add(e);
    }

    public void removeEntity(Entity e) {
        entities.remove(e);
    }

    public <T extends Entity> T spawn(Location l, Class<T> type) {
        try {
            T e = type.getConstructor(Location.class).newInstance(l);
            addEntity(e);
            return e;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException(type + " can't be spawned", ex);
        }
    }

    public LivingEntity spawnCreature(Location l, EntityType type) {
        LivingEntity e = type == EntityType.IRON_GOLEM ? new IronGolem(l) : new LivingEntity(type, l);
        addEntity(e);
        return e;
    }

    public Item dropItem(Location l, ItemStack stack) {
        Item i = new Item(l, stack);
        addEntity(i);
        return i;
    }

    /** Drops the item at a random point of the block that holds l. */
    public Item dropItemNaturally(Location l, ItemStack stack) {
        return dropItem(new Location(this, l.getBlockX() + Math.random(), l.getY(), l.getBlockZ() + Math.random()), stack);
    }

    private static int groundId(int y) {
        if (y == 0)
            return 7;
        if (y < GROUND - 3)
            return 1;
        if (y < GROUND)
            return 3;
        return y == GROUND ? 2 : 0;
    }

    private static long chunkKey(int x, int z) {
        return ((long) (x >> 4) << 32) | ((z >> 4) & 0xffffffffL);
    }

    private static int index(int x, int y, int z) {
        return y * 256 + (z & 15) * 16 + (x & 15);
    }
}
