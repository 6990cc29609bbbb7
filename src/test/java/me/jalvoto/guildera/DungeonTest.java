/*
 * Checks dungeons through the console host. Ops create tower and nether dungeons, and each one
 * claims a 51 by 51 square of columns in rA and adds one chest to treasures. A refill restocks
 * their chests. Columns in rA stop non-ops from placing or breaking blocks, and explosions that
 * touch them are cancelled. Each test starts from a fresh enable with carol joined as op and dave
 * as a plain player.
 */
package me.jalvoto.guildera;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Building dungeons and protecting them. */
class DungeonTest extends HostTest {

    @BeforeEach
    void enable() throws Exception {
        start();
        run("join carol op", "join dave");
    }

    Inventory chest(Treasure t) {
        return ((Chest) world().getBlockAt(t.getX(), t.getY(), t.getZ()).getState()).getInventory();
    }

    @Test
    void opsBuildTowerAndNetherDungeonsAndRefillTheirLoot() {
        // Carol stands at -500 -500, so the square runs 25 columns each way, from -525 to -475 on
        // both axes, 51 columns wide; that is why the corner (-525, -475) must be in rA.
        run("tp carol -500 65 -500", "chat carol .dungeon create tower 1");
        assertEquals(51 * 51, plugin.rA.size());
        assertEquals(1, plugin.treasures.size());
        assertTrue(plugin.rA.stream().anyMatch(l -> l.equal(new Location2d(-525, -475))));
        assertTrue(plugin.treasures.get(0).getY() > 80);

        // This spot is far from the tower, so the two squares don't overlap and rA holds exactly
        // twice 2601 columns; 925 30 875 is offset +25, -25 from carol, a corner of the new
        // square.
        run("tp carol 900 65 900", "chat carol .dungeon create nether 1");
        assertEquals(2 * 51 * 51, plugin.rA.size());
        assertEquals(2, plugin.treasures.size());
        assertEquals(87, world().getBlockTypeIdAt(925, 30, 875));
        assertEquals(49, world().getBlockTypeIdAt(900, 66, 900));

        for (Treasure t : plugin.treasures) {
            assertEquals(54, world().getBlockTypeIdAt(t.getX(), t.getY(), t.getZ()));
            // Emptying each chest first means a non-null slot 0 after the refill shows that the
            // refill put loot there.
            chest(t).clear();
        }
        run("chat carol .dungeon refill");
        for (Treasure t : plugin.treasures)
            assertNotNull(chest(t).getItem(0));

        // Dave isn't op, so both commands are refused and the treasure count stays at 2.
        run("chat dave .dungeon create tower 1", "chat dave .dungeon refill");
        assertEquals("You don't have the permission to use this command.", lastTold("dave"));
        assertEquals(2, plugin.treasures.size());
        run("tp carol 0 65 0 world_nether", "chat carol .dungeon create nether 2");
        assertEquals("You can't create a dungeon in this world.", lastTold("carol"));
    }

    @Test
    void nonOpsCannotChangeTheDungeonAreaAndExplosionsThereAreCancelled() {
        // Only column (10, 10) is dungeon area; (11, 10) next to it is free ground, so the same
        // actions there succeed.
        plugin.rA.add(new Location2d(10, 10));
        run("place dave 10 65 10 4", "break dave 10 64 10");
        assertEquals(0, world().getBlockTypeIdAt(10, 65, 10));
        assertEquals(2, world().getBlockTypeIdAt(10, 64, 10));
        assertEquals("You can't break blocks in this area.", lastTold("dave"));
        run("place dave 11 65 10 4", "break dave 11 64 10");
        assertEquals(4, world().getBlockTypeIdAt(11, 65, 10));
        assertEquals(0, world().getBlockTypeIdAt(11, 64, 10));

        run("place carol 10 65 10 4", "break carol 10 64 10");
        assertEquals(4, world().getBlockTypeIdAt(10, 65, 10));
        assertEquals(0, world().getBlockTypeIdAt(10, 64, 10));

        // The blast holds one block outside the area and one inside; a single protected block
        // cancels the whole event, while the second event, with only the outside block, goes
        // through.
        List<Block> blast = new ArrayList<Block>(List.of(world().getBlockAt(12, 64, 10), world().getBlockAt(10, 63, 10)));
        EntityExplodeEvent e = new EntityExplodeEvent(world().spawnCreature(world().getSpawnLocation(), EntityType.CREEPER), blast);
        fire(e);
        assertTrue(e.isCancelled());
        e = new EntityExplodeEvent(e.getEntity(), new ArrayList<Block>(List.of(world().getBlockAt(12, 64, 10))));
        fire(e);
        assertFalse(e.isCancelled());
    }
}
