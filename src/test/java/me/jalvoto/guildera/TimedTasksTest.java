/*
 * Runs guildera's scheduled tasks once each against a fresh host world and checks their effects:
 * loot refill and founder release, compass targeting, guild saving, villager bread and experience,
 * and villager spawning. Each test calls start() first, builds its treasures, guilds, blocks or
 * creatures, then calls run() on the task object directly, so no scheduler timing is involved.
 */
package me.jalvoto.guildera;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.block.Chest;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Each task that guildera schedules, run once. */
class TimedTasksTest extends HostTest {

    /**
     * Centres a spot on block column x,z at height 65, one above World.GROUND; at(310, 310) gives
     * 310.5, 65, 310.5.
     */
    Location at(int x, int z) {
        return new Location(world(), x + 0.5, 65, z + 0.5);
    }

    @Test
    void refillFreesFoundersAndRefillsTheLoot() throws Exception {
        start();
        // Only the treasure at 500,70,500 gets a chest (id 54); the test expects one of the two
        // treasures to remain after the refill.
        world().getBlockAt(500, 70, 500).setTypeId(54);
        plugin.treasures.add(new Treasure(500, 70, 500, 10));
        plugin.treasures.add(new Treasure(600, 70, 600, 10));
        plugin.restricted_founders.add("alice");
        new dt_refill(plugin).run();
        assertTrue(plugin.restricted_founders.isEmpty());
        // The world keeps a chest's state per position, so this inventory is the one the task
        // filled; 267 is IRON_SWORD.
        ItemStack loot = ((Chest) world().getBlockAt(500, 70, 500).getState()).getInventory().getItem(0);
        assertEquals(267, loot.getTypeId());
        assertEquals(1, plugin.treasures.size());
    }

    @Test
    void compassPointsAtTheNearestTreasure() throws Exception {
        start();
        plugin.treasures.add(new Treasure(500, 70, 500, 1));
        plugin.treasures.add(new Treasure(-90, 30, 40, 1));
        // From 10,65,10 the treasure at -90,30,40 is about 110 blocks away and the other about
        // 490, so the nearer one must win.
        run("join alice", "tp alice 10 65 10", "hold alice 0 345");
        new dt_compass(plugin).run();
        assertEquals(new Location(world(), -90, 30, 40), player("alice").getCompassTarget());
    }

    @Test
    void autosaveWritesEveryGuild() throws Exception {
        start();
        guild g = found("alice", "Foo", 300, 300);
        g.addEp(3);
        new gt_guild_save(plugin).run();
        // Reloading the guild by name must give the same value as the in-memory guild after
        // addEp(3).
        assertEquals(g.getEpToNextlevel(), new guild("Foo", plugin).getEpToNextlevel());
    }

    @Test
    void villagersInAGuildDropBreadAndGiveExperience() throws Exception {
        start("villager_drop_bread_chance=1");
        guild g = found("alice", "Foo", 300, 300);
        world().spawnCreature(at(310, 310), EntityType.VILLAGER);
        world().spawnCreature(at(311, 310), EntityType.VILLAGER);
        // This third villager stands far outside the guild, so only two bread drops and two
        // experience points are expected.
        world().spawnCreature(at(1000, 1000), EntityType.VILLAGER);
        new gt_villager_drop(plugin).run();
        assertEquals(2, world().getEntities().stream()
                .filter(e -> e instanceof Item && ((Item) e).getItemStack().getTypeId() == 297).count());
        int ep = g.getEpToNextlevel();
        new gt_villager_exp(plugin).run();
        assertEquals(ep - 2, g.getEpToNextlevel());
    }

    @Test
    void villagersSpawnAtTheReturnPointOfAGuildWithRoofedBeds() throws Exception {
        start("guild_size=5", "max_villager_factor=0.1");
        guild g = found("alice", "Foo", 300, 300);
        new gt_villager_spawn(plugin).run();
        assertEquals(0, world().getEntities().stream().filter(e -> e.getType() == EntityType.VILLAGER).count());
        // Puts beds (id 26) at x 296, 300 and 304, each with wood (id 5) four blocks above; before
        // this, no villager spawns.
        for (int x = 296; x <= 304; x += 4) {
            world().getBlockAt(x, 65, 304).setTypeId(26);
            world().getBlockAt(x, 69, 304).setTypeId(5);
        }
        new gt_villager_spawn(plugin).run();
        assertEquals(1, world().getEntities().stream()
                .filter(e -> e.getType() == EntityType.VILLAGER && e.getLocation().equals(g.getTeleport())).count());
    }
}
