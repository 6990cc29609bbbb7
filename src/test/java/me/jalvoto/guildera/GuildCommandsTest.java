/*
 * Drives the .guild commands, guild chat with .g and .disband through chat lines, then checks the
 * guild objects in plugin.guilds and the messages each player was told. Most tests found Foo with
 * alice at 300 300, so its area is the 121 by 121 square from 240 to 360 on each axis. Bob stands
 * at 310 310 inside that square whenever he has to be invited. Other players and guilds are
 * usually placed at 1000 1000 to stay clear of it.
 */
package me.jalvoto.guildera;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.EntityType;
import org.bukkit.event.player.PlayerChatEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The .guild commands, .g and .disband. */
class GuildCommandsTest extends HostTest {

    @BeforeEach
    void enable() throws Exception {
        start();
    }

    @Test
    void createFoundsAGuildAroundThePlayer() {
        run("join bob");
        // 121 * 121 = 14641 means the founder's column plus 60 columns on each side; (360, 240) is
        // the corner at +60, -60 and lies inside, while x 361 is one past the edge.
        guild g = found("alice", "Foo", 300, 300);
        assertEquals(121 * 121, g.getArea());
        assertEquals(25, g.getLevel());
        assertEquals(3, g.getMember("alice").getRank());
        assertTrue(g.isInGuild(new Location2d(360, 240)));
        assertFalse(g.isInGuild(new Location2d(361, 300)));
        assertEquals(13, world().getBlockTypeIdAt(360, 66, 300));
        assertEquals("alice founded Foo recently!", lastTold("bob"));
        // Founding writes the guild's files at once, in a folder named after the guild under the
        // data folder, and puts the founder in restricted_founders.
        assertTrue(Files.exists(data().resolve("Foo/members.guild")));
        assertTrue(plugin.restricted_founders.contains("alice"));
    }

    @Test
    void createRefusals() {
        found("alice", "Foo", 300, 300);
        // Leaving doesn't lift restricted_founders, so alice's second create is refused until the
        // set is cleared; after that she can found Foo again at the same spot.
        run("chat alice .guild leave", "chat alice .guild create Again");
        assertEquals("You can only create a new guild once a day.", lastTold("alice"));
        plugin.restricted_founders.clear();
        found("alice", "Foo", 300, 300);
        plugin.restricted_founders.clear();
        // With the set cleared again, the only remaining bar is that alice already belongs to Foo.
        run("chat alice .guild create Second");
        assertEquals("You can only create a new guild when you are not a member of a guild.", lastTold("alice"));

        // The name check ignores case, so foo clashes with Foo.
        found("bob", "foo", 1000, 1000);
        assertEquals("The guild foo exists already!", lastTold("bob"));
        // 440 300 is 140 columns from Foo's founding position and is refused; one column further,
        // 441 300, is accepted further down.
        found("bob", "Bar", 440, 300);
        assertEquals("You are too near too another guild to found a new one!", lastTold("bob"));
        // This single dungeon column is 100 columns from where bob stands, which is near enough to
        // refuse.
        plugin.rA.add(new Location2d(1000, 1100));
        found("bob", "Bar", 1000, 1000);
        assertEquals("You are too near too a dungeon to found a new guild!", lastTold("bob"));
        run("tp bob 1000 65 -1000 world_nether", "chat bob .guild create Bar");
        assertEquals("You can only found a guild in the overworld!", lastTold("bob"));
        found("bob", "Bar", 150, 100);
        assertEquals("You are too near to the spawn to found a new guild!", lastTold("bob"));
        // Every refusal above left the guild list unchanged, so only Foo exists here.
        assertEquals(1, plugin.guilds.size());
        assertNotNull(found("bob", "Bar", 441, 300));
        run("join carol", "tp carol 2000 65 2000");
        // A raw chat event with nothing after create gives an empty name; it is refused and the
        // count stays at 2, Foo and Bar.
        fire(new PlayerChatEvent(player("carol"), ".guild create "));
        assertEquals("You made a mistake. Please try it again.", lastTold("carol"));
        assertEquals(2, plugin.guilds.size());
    }

    @Test
    void membersAreInvitedRankedKickedAndLeave() {
        guild g = found("alice", "Foo", 300, 300);
        run("join bob", "join carol", "tp bob 310 65 310", "tp carol 1000 65 1000");
        // Carol at 1000 1000 is outside Foo's area, so she can't be invited, while bob at 310 310
        // is inside.
        run("chat alice .guild invite carol");
        assertEquals("carol has to be in the guilds capital to be invited!", lastTold("alice"));
        fire(new PlayerChatEvent(player("alice"), ".guild invite "));
        assertEquals("There is no player named .", lastTold("alice"));
        run("chat alice .guild invite bob", "chat bob .guild invite carol");
        // The join message also reaches carol, who is in no guild, and it is the first message she
        // gets.
        assertEquals("bob joined Foo.", told("carol").get(0));
        assertEquals("You need to be atleast a trusted guildmember to invite new members.", lastTold("bob"));

        run("chat alice .guild trust bob");
        assertEquals(2, g.getMember("bob").getRank());
        run("chat alice .guild untrust bob");
        assertEquals(1, g.getMember("bob").getRank());
        // A leader can't leave while holding rank 3; handing leadership to bob swaps the ranks, 3
        // to bob and 2 to alice, after which bob may kick her.
        run("chat alice .guild leave");
        assertEquals("You need to announce a new leader before you can leave the guild.", lastTold("alice"));
        run("chat alice .guild leader bob");
        assertEquals(3, g.getMember("bob").getRank());
        assertEquals(2, g.getMember("alice").getRank());
        run("chat bob .guild kick alice");
        assertFalse(g.hasMember("alice"));
        assertEquals("The guildleader has made you leaving the guild!", lastTold("alice"));

        // Bob is now the only member, so his leaving disbands Foo: the list empties, the folder is
        // deleted and each online player is told exactly once.
        run("chat bob .guild leave");
        assertTrue(plugin.guilds.isEmpty());
        assertEquals(1, told("carol").stream().filter("Foo has been disbanded."::equals).count());
        assertFalse(Files.exists(data().resolve("Foo")));

        found("carol", "Bar", 1000, 1000);
        run("chat alice .disband Bar");
        assertEquals("You don't have the permission to use this command.", lastTold("alice"));
        // Only an op may disband a guild this way, and the name given is matched regardless of
        // case.
        run("join dave op", "chat dave .disband bar");
        assertTrue(plugin.guilds.isEmpty());
        assertEquals("Bar has been disbanded.", lastTold("carol"));
    }

    @Test
    void informationCommands() {
        guild g = found("alice", "Foo", 300, 300);
        run("join bob", "tp bob 310 65 310", "chat alice .guild invite bob");
        // This one villager inside Foo's area is what the info line counts as 1.
        world().spawnCreature(new org.bukkit.Location(world(), 301, 65, 301), EntityType.VILLAGER);
        told("alice").clear();
        run("chat alice .guild info", "chat alice .guild members", "chat alice .guild list", "chat alice .guild in");
        // The expected lines come in command order: info, members, list, then in; alice stands at
        // 300 300 inside Foo, so .guild in names it.
        assertEquals(List.of("Foo:", " -Level: 25", " -Experience to next Level: " + g.getEpToNextlevel(),
                " -Area: 14641", " -Villagers: 1/228", "To see the members, type in .guild members.",
                "Foo members:", " alice, Guildleader", " bob, Guildmember",
                "The following guilds exist on this server:", " - Foo, Level 25, 2 Member",
                "This area belongs to Foo."), told("alice"));

        // Carol isn't a member: getinfo echoes the name as typed and labels bob Member rather than
        // Guildmember, and an unknown subcommand gets the help hint.
        run("join carol", "chat carol .guild getinfo foo", "chat carol .guild in", "chat carol .guild nonsense");
        assertEquals(List.of("foo, Level 25", "Area: 14641", "alice, Guildleader", "bob, Member",
                "This area does not belong to a guild.",
                "Unkown command. Type .help or .commands in chat to which commands you can use."), told("carol"));

        told("alice").clear();
        run("chat alice .help");
        // Help is filtered by rank and state: the leader sees the leader command but not create,
        // since she is already in a guild, and bob at rank 1 doesn't see invite.
        assertTrue(told("alice").contains(".guild leader [name] - Appoints a new leader. Old leader will become trusted member."));
        assertFalse(told("alice").contains(".guild create [name] - Used to create a new guild at the position of the player."));
        run("chat bob .help");
        assertFalse(told("bob").contains(".guild invite [name] - Invites a player to the guild."));
    }

    @Test
    void guildChatReachesMembersOnlyAndSaveWritesTheFiles() throws Exception {
        found("alice", "Foo", 300, 300);
        run("join bob", "join carol", "tp bob 310 65 310", "chat alice .guild invite bob");
        told("carol").clear();
        // Guild chat is prefixed with the guild name and reaches only the sender and fellow
        // members.
        run("chat bob .g meet at the gate");
        assertEquals("[Foo] bob: meet at the gate", lastTold("alice"));
        assertEquals("[Foo] bob: meet at the gate", lastTold("bob"));
        assertTrue(told("carol").isEmpty());

        // members.guild is deleted and the guild is then read back from disk after .guild save,
        // which shows that the save rewrote the file with both members.
        Files.delete(data().resolve("Foo/members.guild"));
        run("chat bob .guild save");
        assertEquals("Guild saved!", lastTold("bob"));
        assertEquals(2, new guild("Foo", plugin).getNumMember());
    }

    @Test
    void expandBuysTheSquareNextToTheAreaForAGoldBlock() {
        guild g = found("alice", "Foo", 300, 300);
        world().getBlockAt(368, 65, 307).setTypeId(41);
        // Alice stands at 361 300, one column outside the east edge, and looks at the gold block
        // at 368 307; the square between spans 361 to 368 by 300 to 307, 8 by 8, so 64 new fields.
        lookAt("alice", 361, 300, 368, 65, 307);
        run("chat alice .guild expand");
        assertEquals("alice expanded the guild area by 64 fields.", lastTold("alice"));
        assertEquals(121 * 121 + 64, g.getArea());
        assertTrue(g.isInGuild(new Location2d(368, 307)));
        assertEquals(0, world().getBlockTypeIdAt(368, 65, 307));
        // The paid block is removed without leaving a dropped item.
        assertTrue(world().getEntities().stream().noneMatch(e -> e.getType() == EntityType.DROPPED_ITEM));

        world().getBlockAt(375, 65, 300).setTypeId(41);
        // From 369 300 to 375 300 the span is 7 by 1, not 8 by 8, so this expand is refused.
        lookAt("alice", 369, 300, 375, 65, 300);
        run("chat alice .guild expand");
        assertEquals("There has to be a 8*8 square area between you and the gold block you look at.", lastTold("alice"));
    }

    @Test
    void expandOverOwnFieldsKeepsTheGoldBlockAndPaysNothing() {
        guild g = found("alice", "Foo", 300, 300);
        world().getBlockAt(307, 65, 307).setTypeId(41);
        // The 8 by 8 square from 300 300 to 307 307 already belongs to Foo, so no field is added,
        // the block stays and nothing drops.
        lookAt("alice", 300, 300, 307, 65, 307);
        run("chat alice .guild expand");
        assertEquals("alice expanded the guild area by 0 fields.", lastTold("alice"));
        assertEquals(121 * 121, g.getArea());
        assertEquals(41, world().getBlockTypeIdAt(307, 65, 307));
        assertTrue(world().getEntities().stream().noneMatch(e -> e.getType() == EntityType.DROPPED_ITEM));
    }

    @Test
    void returnPointIsSetInsideTheGuildAndTakesMembersBack() {
        guild g = found("alice", "Foo", 300, 300);
        // setreturn needs a trusted member standing inside the guild: 330.5 is inside, while
        // 1000.5 is outside and refused, so the teleport stays at 330.
        run("tp alice 330.5 65 330.5", "chat alice .guild setreturn");
        assertEquals("alice has made a new teleport point.", lastTold("alice"));
        run("tp alice 1000.5 65 1000.5", "chat alice .guild setreturn");
        assertEquals("You need to be a trusted Member and in the guild to perform this action.", lastTold("alice"));
        run("chat alice .guild return");
        assertEquals(330, player("alice").getLocation().getBlockX());
        assertEquals(330, g.getTeleport().getBlockZ());

        // Marking the player's own column as dungeon area makes .guild return refuse there, so
        // alice stays put.
        plugin.rA.add(new Location2d(1000, 1000));
        run("tp alice 1000.5 65 1000.5", "chat alice .guild return");
        assertEquals("You can't use this command in enemy guilds or dungeons.", lastTold("alice"));
        assertEquals(1000, player("alice").getLocation().getBlockX());
    }
}
