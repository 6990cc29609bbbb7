/*
 * Checks enabling and disabling. A first start writes config.cfg and worlds.cfg and answers
 * commands at once. An outdated or versionless config, or both features switched off, leaves the
 * plugin disabled. Disabling saves the guilds, dungeon area and treasures and stops the timers,
 * and the next enable reads everything back. A guild whose files can't be read is skipped on load
 * and its files are not overwritten.
 */
package me.jalvoto.guildera;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Enable and disable. */
class LifecycleTest extends HostTest {

    @Test
    void firstStartWritesItsFilesAndTakesCommandsAtOnce() throws Exception {
        start();
        assertTrue(plugin.isEnabled());
        // The config written on first start is exactly the bundled default.
        assertEquals(Files.readString(java.nio.file.Path.of("src/main/resources/config.cfg")),
                Files.readString(data().resolve("config.cfg")));
        assertEquals("world\nworld_nether", Files.readString(data().resolve("worlds.cfg")));
        run("join alice", "join bob", "chat alice .help");
        assertEquals("Commands:", told("alice").get(0));
        assertTrue(told("bob").isEmpty());
    }

    @Test
    void outdatedOrVersionlessConfigShutsThePluginDown() throws Exception {
        // A config whose version line is rev28 is refused, and so is one with no version line at
        // all; a disabled plugin ignores chat commands, so alice only sees her own chat line
        // echoed.
        start("version=rev28");
        assertFalse(plugin.isEnabled());
        Files.writeString(data().resolve("config.cfg"), "use_guilds=true\n");
        start();
        assertFalse(plugin.isEnabled());
        run("join alice", "chat alice .help");
        assertEquals("<alice> .help", lastTold("alice"));
    }

    @Test
    void bothFeaturesOffShutsThePluginDown() throws Exception {
        start("use_guilds=false", "use_dungeons=false");
        assertFalse(plugin.isEnabled());
    }

    /**
     * java.util.Timer names its threads Timer-N, so this finds the timer threads alive right now.
     */
    static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
                .collect(Collectors.toSet());
    }

    @Test
    void disableSavesEverythingAndTheNextEnableLoadsItBack() throws Exception {
        Set<Thread> before = timerThreads();
        start();
        Set<Thread> timers = timerThreads();
        // Removing the threads that existed before leaves only the timers this enable started.
        timers.removeAll(before);
        assertFalse(timers.isEmpty());
        guild g = found("alice", "Foo", 300, 300);
        run("join bob", "tp bob 310 65 310", "chat alice .guild invite bob", "chat alice .guild trust bob",
                "tp alice 320.5 70 330.5", "chat alice .guild setreturn", "chat alice .guild save");
        run("join carol op", "tp carol -500 65 -500", "chat carol .dungeon create tower 1");
        int area = plugin.rA.size();
        Treasure t = plugin.treasures.get(0);
        plugin.setEnabled(false);
        // After disable, each of those timers must end within two seconds.
        for (Thread timer : timers)
            timer.join(2000);
        assertTrue(timers.stream().noneMatch(Thread::isAlive));
        assertTrue(Files.exists(data().resolve("rA.location2d")));
        assertTrue(Files.exists(data().resolve("loot.treasure")));

        // A fresh enable reads back the saved state: ranks, area, level, exp, position, the
        // teleport at 320 70 330 in the overworld, the dungeon columns, and the treasure with its
        // loot level.
        start();
        assertEquals(1, plugin.guilds.size());
        guild back = plugin.guilds.get(0);
        assertEquals("Foo", back.getName());
        assertEquals(3, back.getMember("alice").getRank());
        assertEquals(2, back.getMember("bob").getRank());
        assertEquals(g.getArea(), back.getArea());
        assertEquals(g.getLevel(), back.getLevel());
        assertEquals(g.getEpToNextlevel(), back.getEpToNextlevel());
        assertEquals(300, back.getPosition().getBlockX());
        assertEquals(320, back.getTeleport().getBlockX());
        assertEquals(70, back.getTeleport().getBlockY());
        assertEquals(330, back.getTeleport().getBlockZ());
        assertSame(world(), back.getTeleport().getWorld());
        assertEquals(area, plugin.rA.size());
        assertEquals(1, plugin.treasures.size());
        assertTrue(plugin.treasures.get(0).equal(t));
        assertEquals(t.getLootLevel(), plugin.treasures.get(0).getLootLevel());
    }

    @Test
    void aGuildThatCannotBeReadIsLeftOutAndItsFilesKept() throws Exception {
        start();
        found("alice", "Foo", 300, 300);
        found("bob", "Bar", 1000, 1000);
        plugin.setEnabled(false);
        Path members = data().resolve("Foo/members.guild");
        // Garbage in members.guild makes Foo unreadable on the next enable, so only Bar is loaded.
        Files.writeString(members, "garbage");
        byte[] area = Files.readAllBytes(data().resolve("Foo/area.guild"));

        start();
        assertEquals(1, plugin.guilds.size());
        assertEquals("Bar", plugin.guilds.get(0).getName());
        // Disabling again must leave Foo's files exactly as they were.
        plugin.setEnabled(false);
        assertEquals("garbage", Files.readString(members));
        assertArrayEquals(area, Files.readAllBytes(data().resolve("Foo/area.guild")));
    }
}
