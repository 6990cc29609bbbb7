/*
 * Checks smaller parts directly rather than through chat commands: guild level thresholds,
 * configParser reading config.cfg, saving and loading a guild whose teleport file is missing,
 * removing a guild, and worldLib.getSurface.
 */
package me.jalvoto.guildera;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.bukkit.World;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Guild levels, config.cfg, a guild's files and surface finding. */
class PartsTest extends HostTest {

    @BeforeEach
    void enable() throws Exception {
        start();
    }

    @Test
    void guildLevelsFollowTheThresholds() {
        run("join alice");
        // A guild read by name with no files on disk starts at level 0 and needs 5 exp for the
        // next level.
        guild g = new guild("Empty", plugin);
        assertEquals(0, g.getLevel());
        assertEquals(5, g.getEpToNextlevel());
        // 4 exp is short of 5, so there is no level and no message; the fifth point raises it to
        // 1, and the next step costs 10.
        g.addEp(4);
        assertTrue(told("alice").isEmpty());
        g.addEp(1);
        assertEquals(1, g.getLevel());
        assertEquals(10, g.getEpToNextlevel());
        assertEquals("Empty raised his level to 1.", lastTold("alice"));
        // 10 + 15 + 20 passes levels 2, 3 and 4 in one call, and the last message names level 4.
        g.addEp(10 + 15 + 20);
        assertEquals(4, g.getLevel());
        assertEquals("Empty raised his level to 4.", lastTold("alice"));
        // 400 more ends at level 10 with 90 still to go.
        g.addEp(400);
        assertEquals(10, g.getLevel());
        assertEquals(90, g.getEpToNextlevel());

        // The founding constructor starts the guild at level 25.
        guild founded = new guild(plugin, "Foo", player("alice").getLocation(), "alice");
        assertEquals(25, founded.getLevel());
        assertTrue(founded.getEpToNextlevel() > 0);
    }

    @Test
    void configSkipsCommentsAndSpacesAndMissingKeysAreZero() throws Exception {
        // The line starting with // is skipped, the line without = sets nothing, and spaces are
        // dropped even inside a value, so "1 2" reads as 12.
        Files.writeString(data().resolve("config.cfg"), "//guild_size=9\nno setting here\n guild_size = 1 2\nratio=0.5\nflag=TRUE\n");
        configParser c = new configParser(plugin);
        c.load();
        assertEquals(12, c.getInt("guild_size"));
        assertEquals(0.5, c.getDouble("ratio"));
        assertTrue(c.getBool("flag"));
        assertNull(c.getString("no setting here"));
        // Missing keys read as 0, 0.0 and false.
        assertEquals(0, c.getInt("startlevel"));
        assertEquals(0.0, c.getDouble("startlevel"));
        assertFalse(c.getBool("use_guilds"));
    }

    @Test
    void aGuildWithoutTeleportFileReturnsToItsPositionAndDisbandingDeletesItsFolder() throws Exception {
        run("join alice", "tp alice 300 65 300");
        guild g = new guild(plugin, "Foo", player("alice").getLocation(), "alice");
        g.setTeleport(new org.bukkit.Location(world(), 310, 70, 310));
        g.save(plugin);
        // With teleport.guild gone, the loaded guild's teleport falls back to its position at 300
        // 65.
        Files.delete(data().resolve("Foo/teleport.guild"));
        guild back = new guild("Foo", plugin);
        assertEquals(300, back.getTeleport().getBlockX());
        assertEquals(65, back.getTeleport().getBlockY());
        assertEquals(121 * 121, back.getArea());

        plugin.guilds.add(back);
        // removeGuild takes the guild from the list, deletes its folder and tells online players.
        plugin.removeGuild(back);
        assertTrue(plugin.guilds.isEmpty());
        assertFalse(Files.exists(data().resolve("Foo")));
        assertEquals("Foo has been disbanded.", lastTold("alice"));
    }

    @Test
    void surfaceIsTheAirAboveTheHighestBlock() {
        World w = world();
        // At 7 7 the first air above the ground is at 65; filling 65 to 67 with type 9 and
        // counting it under SURFACE2_NONE moves the surface to 68.
        assertEquals(65, worldLib.getSurface(7, 7, worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_IGNORELIQUID));
        for (int y = 65; y <= 67; y++)
            w.getBlockAt(7, y, 7).setTypeId(9);
        assertEquals(68, worldLib.getSurface(7, 7, worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_NONE));
    }
}
