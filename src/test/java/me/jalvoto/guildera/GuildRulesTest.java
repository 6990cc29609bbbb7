/*
 * Checks the rules around guild areas. Attacks on a foreign guild need one of its members online.
 * The guild level limits which blocks, armor and tools members may use. Members' mining, smelting
 * and experience feed guild exp, and iron golems target whoever harms the guild. Each test enables
 * the plugin, founds Foo with alice at 300 300 and places bob, who is not a member, at 320 320
 * inside it.
 */
package me.jalvoto.guildera;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** War, level restrictions, guild experience and iron golems. */
class GuildRulesTest extends HostTest {
    guild foo;

    @BeforeEach
    void foundFoo() throws Exception {
        start();
        foo = found("alice", "Foo", 300, 300);
        run("join bob", "tp bob 320.5 65 320.5");
    }

    /**
     * Centre of block column x z at height 65, where players stand on the ground in these tests.
     */
    Location at(int x, int z) {
        return new Location(world(), x + 0.5, 65, z + 0.5);
    }

    /**
     * True when the damage event was not cancelled, that is, when the hit is allowed.
     */
    boolean hurt(Entity by, Entity victim) {
        EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(by, victim, 4);
        fire(e);
        return !e.isCancelled();
    }

    /**
     * Spawns a creeper above b's column and fires an explosion over b alone; true when it is not
     * cancelled.
     */
    boolean explode(Block b) {
        EntityExplodeEvent e = new EntityExplodeEvent(world().spawnCreature(at(b.getX(), b.getZ()), EntityType.CREEPER),
                new ArrayList<Block>(List.of(b)));
        fire(e);
        return !e.isCancelled();
    }

    @Test
    void foreignGuildsCanOnlyBeAttackedWhileAMemberIsOnline() {
        LivingEntity villager = world().spawnCreature(at(330, 330), EntityType.VILLAGER);
        // With alice offline no member of Foo is online, so bob's break inside Foo is refused and
        // the block keeps its type.
        run("quit alice", "break bob 320 64 321");
        assertEquals(2, world().getBlockTypeIdAt(320, 64, 321));
        assertEquals("You can only attack other guilds when someone of this guild is online.", lastTold("bob"));
        assertFalse(hurt(player("bob"), villager));
        assertFalse(explode(world().getBlockAt(330, 64, 330)));
        // 400 400 is outside Foo's area, whose east edge is 360, so that explosion is unaffected.
        assertTrue(explode(world().getBlockAt(400, 64, 400)));
        // Holding type 268 in slot 0 while no member of Foo is online removes it from the
        // inventory.
        run("hold bob 0 268");
        assertNull(player("bob").getInventory().getItem(0));
        assertEquals("You can only attack other guilds when someone of that guild is online.", lastTold("bob"));

        // Once alice is back, the same break succeeds and she is warned.
        run("join alice", "break bob 320 64 321");
        assertEquals(0, world().getBlockTypeIdAt(320, 64, 321));
        assertEquals("bob is attacking your guild!", lastTold("alice"));
        assertTrue(hurt(player("bob"), villager));
        assertTrue(explode(world().getBlockAt(330, 64, 330)));

        // In an enemy guild bob may not place type 4, while type 65 is let through.
        run("place bob 321 65 321 4", "place bob 322 65 321 65");
        assertEquals("You cant place blocks in enemy guilds.", lastTold("bob"));
        assertEquals(0, world().getBlockTypeIdAt(321, 65, 321));
        assertEquals(65, world().getBlockTypeIdAt(322, 65, 321));

        // Of the held items, type 4 is taken away with the weapons-only message, while 268 and 297
        // stay.
        run("hold bob 3 4");
        assertNull(player("bob").getInventory().getItem(3));
        assertEquals("You can only use weapons in enemy guilds.", lastTold("bob"));
        run("hold bob 1 268", "hold bob 2 297");
        assertEquals(268, player("bob").getInventory().getItem(1).getTypeId());
        assertEquals(297, player("bob").getInventory().getItem(2).getTypeId());
    }

    @Test
    void guildLevelLimitsBlocksArmorAndTools() {
        // Foo is level 25: type 20 is allowed, while type 47 needs level 32 and is refused with
        // both levels in the message.
        run("tp alice 301.5 65 301.5", "place alice 302 65 302 20", "place alice 303 65 302 47");
        assertEquals(20, world().getBlockTypeIdAt(302, 65, 302));
        assertEquals(0, world().getBlockTypeIdAt(303, 65, 302));
        assertEquals("Your guild needs to be level 32 to use this material. Your current guild level is 25.", lastTold("alice"));
        // Outside any guild, bob, who has no guild, may place type 4 but not 20.
        run("tp bob 1000 65 1000", "place bob 1000 65 1001 4", "place bob 1000 65 1002 20");
        assertEquals(4, world().getBlockTypeIdAt(1000, 65, 1001));
        assertEquals(0, world().getBlockTypeIdAt(1000, 65, 1002));
        assertEquals("You need to be in a guild to use this material.", lastTold("bob"));
        List<String> severe = new ArrayList<String>();
        // Collects SEVERE log records so the type 126 placements below can be shown to log no
        // exception.
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                if (r.getLevel() == Level.SEVERE)
                    severe.add(String.valueOf(r.getThrown()));
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger.getLogger("Minecraft").addHandler(h);
        run("place bob 1000 65 1003 126", "place alice 302 66 302 126");
        Logger.getLogger("Minecraft").removeHandler(h);
        assertEquals(List.of(), severe);
        assertEquals(126, world().getBlockTypeIdAt(1000, 65, 1003));

        Player alice = player("alice");
        alice.getInventory().setChestplate(new ItemStack(307));
        alice.getInventory().setItem(0, new ItemStack(278));
        // Closing the crafting view checks what alice wears and holds. The chestplate needs level
        // 40 and moves to slot 1, the first free slot because slot 0 holds the tool. The tool
        // needs level 50, so it is taken and dropped into the world. The armor message comes
        // second to last and the tool message last.
        fire(new InventoryCloseEvent(new InventoryView(alice, InventoryType.CRAFTING)));
        assertNull(alice.getInventory().getChestplate());
        assertEquals(307, alice.getInventory().getItem(1).getTypeId());
        assertEquals("Your guild needs to be level 40 if you want to wear this armor.", told("alice").get(told("alice").size() - 2));
        assertEquals("Your guild needs to be level 50 to use this tool.", lastTold("alice"));
        assertNull(alice.getInventory().getItem(0));
        assertTrue(world().getEntities().stream().anyMatch(e -> e instanceof Item && ((Item) e).getItemStack().getTypeId() == 278));

        Player bob = player("bob");
        bob.getInventory().setBoots(new ItemStack(317));
        // On join, guildless bob's boots are moved from the armor slot into slot 0.
        fire(new PlayerJoinEvent(bob));
        assertEquals(317, bob.getInventory().getItem(0).getTypeId());
        assertEquals("You need to be in a guild to wear armor.", lastTold("bob"));
        // The tool in slot 4 is simply removed, and slot 0 still holds the boots.
        run("hold bob 4 277");
        assertNull(bob.getInventory().getItem(4));
        assertEquals(317, bob.getInventory().getItem(0).getTypeId());
        assertEquals("You need to be in a guild to use this tool.", lastTold("bob"));

        // The pickup is cancelled, yet the same stack ends up in slot 35 and the item entity is
        // gone from the world.
        Item pick = world().dropItem(bob.getLocation(), new ItemStack(278));
        PlayerPickupItemEvent e = new PlayerPickupItemEvent(bob, pick);
        fire(e);
        assertTrue(e.isCancelled());
        assertSame(pick.getItemStack(), bob.getInventory().getItem(35));
        assertFalse(world().getEntities().contains(pick));
    }

    @Test
    void membersEarnGuildExperience() {
        int ep = foo.getEpToNextlevel();
        // Type 16 mined by alice inside Foo gives 5 exp.
        world().getBlockAt(301, 60, 301).setTypeId(16);
        run("break alice 301 60 301");
        assertEquals("Your guild got 5 exp for mining coal.", lastTold("alice"));
        fire(new FurnaceSmeltEvent(world().getBlockAt(305, 65, 305), new ItemStack(265)));
        assertEquals("Guild got 10 exp for melting iron.", lastTold("alice"));
        fire(new FurnaceSmeltEvent(world().getBlockAt(305, 65, 305), new ItemStack(266)));
        // The expected drop of 52 is 5 + 10 + 30 + 7; one gold smelt is at 5 5, outside any guild,
        // and bob belongs to no guild.
        fire(new FurnaceSmeltEvent(world().getBlockAt(5, 65, 5), new ItemStack(266)));
        fire(new PlayerExpChangeEvent(player("alice"), 7));
        fire(new PlayerExpChangeEvent(player("bob"), 7));
        assertEquals(ep - 5 - 10 - 30 - 7, foo.getEpToNextlevel());

        // Brewing inside Foo spawns three experience orbs.
        fire(new BrewEvent(world().getBlockAt(305, 65, 305)));
        assertEquals(3, world().getEntities().stream().filter(e -> e.getType() == EntityType.EXPERIENCE_ORB).count());

        // On death the player drops no experience and keeps the total of 20.
        PlayerDeathEvent death = new PlayerDeathEvent(player("alice"), 20);
        fire(death);
        assertEquals(0, death.getDroppedExp());
        assertEquals(20, death.getNewTotalExp());
    }

    @Test
    void ironGolemsTurnOnWhoeverHurtsTheGuild() {
        IronGolem golem = (IronGolem) world().spawnCreature(at(330, 330), EntityType.IRON_GOLEM);
        IronGolem far = (IronGolem) world().spawnCreature(at(400, 400), EntityType.IRON_GOLEM);
        LivingEntity villager = world().spawnCreature(at(310, 310), EntityType.VILLAGER);
        run("join carol", "tp carol 1000 65 1000");
        // The arrow's shooter counts: carol, standing outside at 1000 1000, becomes the target of
        // the golem inside Foo.
        hurt(new Arrow(at(305, 305), player("carol")), villager);
        assertSame(player("carol"), golem.getTarget());
        // A later attacker replaces the target, and the golem at 400 400, outside Foo, never
        // reacts.
        hurt(player("bob"), villager);
        assertSame(player("bob"), golem.getTarget());
        assertNull(far.getTarget());
        // Breaking a block inside Foo also draws the golem onto carol, while alice's break as a
        // member leaves the target as it is.
        run("tp carol 331.5 65 331.5", "break carol 331 64 331");
        assertSame(player("carol"), golem.getTarget());
        run("break alice 332 64 332");
        assertSame(player("carol"), golem.getTarget());
    }
}
