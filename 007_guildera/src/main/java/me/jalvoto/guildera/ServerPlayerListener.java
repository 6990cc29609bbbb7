/*
 * Enforces guild-level gates on Bukkit player activity and parses dot-prefixed chat commands that
 * manage guilds and dungeons. Most handlers find a player's level by scanning plugin.guilds for a
 * guild that lists the player's name, and fall back to plugin.startLevel when none does. That
 * level decides whether opening enchanting, brewing or dispenser views, wearing armour, holding an
 * item or picking one up is allowed. A blocked item is moved into another inventory slot or
 * dropped at the player's feet. The chat handler cancels messages that match a command and changes
 * shared plugin state: the guild list, restricted_founders and saved guild data.
 */
package me.jalvoto.guildera;

import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/**
 * Every handler runs at NORMAL priority, so listeners registered at LOWEST or LOW see the same
 * events first and may already have cancelled them.
 */
public class ServerPlayerListener implements Listener {
    /**
     * Static, so every instance shares one plugin reference, and the most recently constructed
     * listener sets it. Every handler dereferences it, so it must be assigned before events
     * arrive.
     */
    public static guildera plugin;

    public ServerPlayerListener(guildera instance) {
        // Stores the plugin in the shared static field; no other state is set up here.
        plugin = instance;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryOpen(InventoryOpenEvent event) {
        // Raid alert: each guild whose area contains the player's location, and whose member list
        // lacks the player's name, is told by announce. The open itself is not cancelled here;
        // only the view checks below can cancel it.
        for (guild g : plugin.guilds) {
            if (g.isInGuild(event.getPlayer().getLocation())) {
                if (!g.hasMember(event.getPlayer().getName())) {
                    g.announce(event.getPlayer().getName() + " is raiding your guild!");
                }
            }
        }
        // Each gated view type has a minimum guild level: enchanting 52, brewing 42, dispenser 22.
        // For example, a member of a level-30 guild opening an enchanting table passes the
        // sentinel test, fails 30 < 52, and the open is cancelled with the level-52 message.
        if (event.getView().getType() == InventoryType.ENCHANTING) {
            if (event.getPlayer() instanceof Player) {
                Player ply = (Player) event.getPlayer();
                // startLevel acts as the "no guild" value; the loop overwrites it with the level
                // of the last guild in the list that names the player.
                int lvl = plugin.startLevel;
                for (guild g : plugin.guilds) {
                    if (g.hasMember(ply.getName())) {
                        lvl = g.getLevel();
                    }
                }
                // Comparing with the sentinel separates "not in any guild" from "guild too low",
                // and picks which message is sent.
                if (lvl == plugin.startLevel) {
                    event.setCancelled(true);
                    ply.sendMessage("You need to be in a guild to enchant something.");
                } else if (lvl < 52) {
                    event.setCancelled(true);
                    ply.sendMessage("Your guild needs to be level 52 if you want to enchant something.");
                }
            } else {
                // Reached only when the entity opening the view is not a Player; the event is left
                // uncancelled and just logged.
                plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:onInventory2(). Please grab a developer.");
            }
        } else if (event.getView().getType() == InventoryType.BREWING) {
            if (event.getPlayer() instanceof Player) {
                Player ply = (Player) event.getPlayer();
                // Same lookup and sentinel rule as the enchanting branch, but with the brewing
                // threshold.
                int lvl = plugin.startLevel;
                for (guild g : plugin.guilds) {
                    if (g.hasMember(ply.getName())) {
                        lvl = g.getLevel();
                    }
                }
                if (lvl == plugin.startLevel) {
                    event.setCancelled(true);
                    ply.sendMessage("You need to be in a guild to brew something.");
                } else if (lvl < 42) {
                    event.setCancelled(true);
                    ply.sendMessage("Your guild needs to be level 42 if you want to brew something.");
                }
            } else {
                plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:onInventory2(). Please grab a developer.");
            }
        } else if (event.getView().getType() == InventoryType.DISPENSER) {
            if (event.getPlayer() instanceof Player) {
                Player ply = (Player) event.getPlayer();
                // Same lookup and sentinel rule again, with the dispenser threshold.
                int lvl = plugin.startLevel;
                for (guild g : plugin.guilds) {
                    if (g.hasMember(ply.getName())) {
                        lvl = g.getLevel();
                    }
                }
                if (lvl == plugin.startLevel) {
                    event.setCancelled(true);
                    ply.sendMessage("You need to be in a guild to use a dispenser.");
                } else if (lvl < 22) {
                    event.setCancelled(true);
                    ply.sendMessage("Your guild needs to be level 22 if you want to use a dispenser.");
                }
            } else {
                plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:onInventory2(). Please grab a developer.");
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryClose(InventoryCloseEvent event) {
        // CRAFTING is the view type checked when the player's own inventory closes; only then is
        // worn armour checked. The held-item check further down runs on every close.
        if (event.getView().getType() == InventoryType.CRAFTING) {
            PlayerInventory inv = event.getPlayer().getInventory();
            // t walks the four armour slots in a fixed order: 1 helmet, 2 chestplate, 3 leggings,
            // 4 boots. The same t later picks which slot to clear, so both if-chains must keep the
            // same mapping.
            for (int t = 1; t <= 4; t++) {
                ItemStack it = null;
                if (t == 1) {
                    it = inv.getHelmet();
                } else if (t == 2) {
                    it = inv.getChestplate();
                } else if (t == 3) {
                    it = inv.getLeggings();
                } else if (t == 4) {
                    it = inv.getBoots();
                }
                // Recomputed on each of the four passes; the result is the same each time because
                // nothing in the loop changes guild membership.
                int lvl = plugin.startLevel;
                for (guild g : plugin.guilds) {
                    if (g.hasMember(event.getPlayer().getName())) {
                        lvl = g.getLevel();
                    }
                }
                // Four type-id ranges of four consecutive ids, each with its own minimum level:
                // 298–301 needs 1, 306–309 needs 40, 310–313 needs 60, 314–317 needs 45. Example:
                // a level-42 guild member wearing id 311 in the chest slot matches 310–313 with 42
                // < 60, so the piece is removed.
                if (it != null && it.getTypeId() >= 298 && it.getTypeId() <= 301 && lvl < 1) {
                    // firstEmpty returns -1 when no storage slot is free. In that case the piece
                    // is dropped at the player's location instead of being added back to the
                    // inventory.
                    if (inv.firstEmpty() >= 0) {
                        inv.addItem(it);
                    } else {
                        event.getPlayer().getWorld().dropItem(event.getPlayer().getLocation(), it);
                    }
                    // The slot is set to an id-0 stack only after the piece has been put into
                    // storage or dropped, so it is moved rather than lost.
                    if (t == 1) {
                        inv.setHelmet(new ItemStack(0));
                    } else if (t == 2) {
                        inv.setChestplate(new ItemStack(0));
                    } else if (t == 3) {
                        inv.setLeggings(new ItemStack(0));
                    } else if (t == 4) {
                        inv.setBoots(new ItemStack(0));
                    }
                    // The sentinel comparison again picks between the no-guild message and the
                    // level message.
                    if (lvl == plugin.startLevel) {
                        ((Player) event.getPlayer()).sendMessage("You need to be in a guild to wear armor.");
                    } else {
                        ((Player) event.getPlayer()).sendMessage("Your guild needs to be level 1 if you want to wear this armor.");
                    }
                } else if (it != null && it.getTypeId() >= 306 && it.getTypeId() <= 309 && lvl < 40) {
                    // Same move-then-clear sequence as the first armour tier.
                    if (inv.firstEmpty() >= 0) {
                        inv.addItem(it);
                    } else {
                        event.getPlayer().getWorld().dropItem(event.getPlayer().getLocation(), it);
                    }
                    if (t == 1) {
                        inv.setHelmet(new ItemStack(0));
                    } else if (t == 2) {
                        inv.setChestplate(new ItemStack(0));
                    } else if (t == 3) {
                        inv.setLeggings(new ItemStack(0));
                    } else if (t == 4) {
                        inv.setBoots(new ItemStack(0));
                    }
                    if (lvl == plugin.startLevel) {
                        ((Player) event.getPlayer()).sendMessage("You need to be in a guild to wear armor.");
                    } else {
                        ((Player) event.getPlayer()).sendMessage("Your guild needs to be level 40 if you want to wear this armor.");
                    }
                } else if (it != null && it.getTypeId() >= 310 && it.getTypeId() <= 313 && lvl < 60) {
                    // Same move-then-clear sequence, used by the highest-threshold tier.
                    if (inv.firstEmpty() >= 0) {
                        inv.addItem(it);
                    } else {
                        event.getPlayer().getWorld().dropItem(event.getPlayer().getLocation(), it);
                    }
                    if (t == 1) {
                        inv.setHelmet(new ItemStack(0));
                    } else if (t == 2) {
                        inv.setChestplate(new ItemStack(0));
                    } else if (t == 3) {
                        inv.setLeggings(new ItemStack(0));
                    } else if (t == 4) {
                        inv.setBoots(new ItemStack(0));
                    }
                    if (lvl == plugin.startLevel) {
                        ((Player) event.getPlayer()).sendMessage("You need to be in a guild to wear armor.");
                    } else {
                        ((Player) event.getPlayer()).sendMessage("Your guild needs to be level 60 if you want to wear this armor.");
                    }
                } else if (it != null && it.getTypeId() >= 314 && it.getTypeId() <= 317 && lvl < 45) {
                    // Same move-then-clear sequence, for the 314–317 range.
                    if (inv.firstEmpty() >= 0) {
                        inv.addItem(it);
                    } else {
                        event.getPlayer().getWorld().dropItem(event.getPlayer().getLocation(), it);
                    }
                    if (t == 1) {
                        inv.setHelmet(new ItemStack(0));
                    } else if (t == 2) {
                        inv.setChestplate(new ItemStack(0));
                    } else if (t == 3) {
                        inv.setLeggings(new ItemStack(0));
                    } else if (t == 4) {
                        inv.setBoots(new ItemStack(0));
                    }
                    if (lvl == plugin.startLevel) {
                        ((Player) event.getPlayer()).sendMessage("You need to be in a guild to wear armor.");
                    } else {
                        ((Player) event.getPlayer()).sendMessage("Your guild needs to be level 45 if you want to wear this armor.");
                    }
                }
            }
        }
        // Runs for every inventory view type. A restricted held item is dropped into the world,
        // and then both the held slot and the in-hand item are set to id 0.
        if (event.getPlayer().getInventory().getItemInHand() != null) {
            if (event.getPlayer() instanceof Player) {
                // silent is false, so ItemCheck tells the player why the item was taken away.
                boolean restrict = ItemCheck((Player) event.getPlayer(), event.getPlayer().getInventory().getItemInHand().getTypeId(), false);
                if (restrict) {
                    event.getPlayer().getWorld().dropItem(event.getPlayer().getLocation(), event.getPlayer().getInventory().getItemInHand());
                    // Clears by slot index and then through setItemInHand; both target the held
                    // slot.
                    event.getPlayer().getInventory().setItem(event.getPlayer().getInventory().getHeldItemSlot(), new ItemStack(0));
                    event.getPlayer().setItemInHand(new ItemStack(0));
                }
            } else {
                // Logged when the closing entity is not a Player; the held item is left as it is.
                plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:onInventory(). Please grab a developer.");
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onBrew(BrewEvent e) {
        // Only uncancelled brews reward experience. Three orbs are spawned one block above the
        // brewing stand. Location.add changes that Location and returns it, and each call here
        // starts from a fresh getLocation.
        if (!e.isCancelled()) {
            e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
            e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
            e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerExpChange(PlayerExpChangeEvent e) {
        // Only gains count; a zero or negative change does nothing. The whole amount is credited
        // to every guild that lists the player.
        if (e.getAmount() > 0) {
            for (guild g : plugin.guilds) {
                if (g.hasMember(e.getPlayer().getName())) {
                    int lvl = g.getLevel();
                    // The level is read before adding so a level-up can be detected. Example: a
                    // guild at level 10 that reaches level 11 after addEp is saved; a gain that
                    // stays inside level 10 is not saved here.
                    g.addEp(e.getAmount());
                    if (lvl < g.getLevel()) {
                        g.save(plugin);
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerChat(PlayerChatEvent chat) {
        Player ply = chat.getPlayer();
        String msg = chat.getMessage();
        // The trailing space is part of the match, so ".guild create" with nothing after it falls
        // through to later branches.
        if (msg.contains(".guild create ")) {
            chat.setCancelled(true);
            // A name in restricted_founders cannot found another guild. This handler adds founders
            // to that set, and nothing in it takes them out again.
            if (!plugin.restricted_founders.contains(ply.getName())) {
                boolean hasguild = false;

                // hasguild becomes true if any guild lists the player; a player must belong to no
                // guild to found one.
                for (guild g : plugin.guilds) {
                    if (g.hasMember(ply.getName())) {
                        hasguild = true;
                    }
                }
                if (!hasguild) {
                    boolean name_used = false;
                    boolean distance = true;
                    // The initial value is always overwritten on the next line by the word after
                    // the command, or "" when none follows.
                    String n = "Fairy Tail";
                    // 14 is the length of ".guild create ", so the substring starts right after
                    // the command. Splitting with limit -1 keeps empty fields, so element 0 is the
                    // next word or "" when another space follows at once. Example: "hi .guild
                    // create Dragons now" yields "Dragons".
                    n = msg.substring(msg.indexOf(".guild create ") + 14).split(" ", -1)[0];
                    for (guild g : plugin.guilds) {
                        // Names clash case-insensitively: "dragons" is refused if "Dragons"
                        // exists.
                        if (g.getName().equalsIgnoreCase(n)) {
                            name_used = true;
                        }
                        // Distance uses only X and Z block coordinates; height is ignored. 25600
                        // is 160 squared, so a guild position strictly closer than 160 blocks
                        // horizontally blocks founding. Example: dx 100 and dz 120 give 10000 +
                        // 14400 = 24400, which is under the limit, so founding is refused.
                        int dx = ply.getLocation().getBlockX() - g.getPosition().getBlockX();
                        int dz = ply.getLocation().getBlockZ() - g.getPosition().getBlockZ();
                        if (dx * dx + dz * dz < 25600) {
                            distance = false;
                        }
                    }
                    // The same 160-block squared-distance rule is applied to every point in
                    // plugin.rA, which the refusal message groups with guilds and dungeons.
                    for (Location2d l : plugin.rA) {
                        int dx = ply.getLocation().getBlockX() - l.getX();
                        int dz = ply.getLocation().getBlockZ() - l.getZ();
                        if (dx * dx + dz * dz < 25600) {
                            distance = false;
                        }
                    }
                    // All four conditions must hold. The world is compared by reference with
                    // plugin.overworld.
                    if (!name_used && distance && !n.isEmpty() && ply.getLocation().getWorld() == plugin.overworld) {
                        // The founder's current location becomes the guild position used by the
                        // distance checks, by isInGuild and by ".guild return".
                        guild ge = new guild(plugin, n, ply.getLocation(), ply.getName());
                        plugin.guilds.add(ge);
                        // Saved as soon as it is created. The founder is then added to
                        // restricted_founders so they cannot found a second guild.
                        ge.save(plugin);
                        plugin.restricted_founders.add(ply.getName());
                        for (Player plx : plugin.getServer().getOnlinePlayers()) {
                            plx.sendMessage(ply.getName() + " founded " + ge.getName() + " recently!");
                        }
                        plugin.logger.info("[" + plugin.getDescription().getName() + "]" + ply.getName() + " founded " + ge.getName() + " recently!");
                        // Returns straight after a successful founding; nothing follows in this
                        // branch anyway.
                        return;
                    } else if (name_used) {
                        ply.sendMessage("The guild " + n + " exists already!");
                    } else if (!distance) {
                        ply.sendMessage("You are too near too another guild or an dungeon to found a new one!");
                    } else if (ply.getLocation().getWorld() != plugin.overworld) {
                        ply.sendMessage("You can only found a guild in the overworld!");
                    } else {
                        ply.sendMessage("You made a mistake. Please try it again.");
                    }
                } else {
                    ply.sendMessage("You can only create a new guild when you are not a member of a guild.");
                }
            } else {
                ply.sendMessage("You can only create a new guild once a day.");
            }
        } else if (msg.contains(".guild leave")) {
            chat.setCancelled(true);
            // Index-based loop over every guild; any guild holding a GuildMember for the player is
            // handled.
            for (int i = 0; i < plugin.guilds.size(); i++) {
                guild g = plugin.guilds.get(i);
                GuildMember gm = g.getMember(ply.getName());
                if (gm != null) {
                    // Rank 3 is the leader rank, as the member listing below shows. A leader may
                    // leave only as the sole member. Example: a leader of a three-member guild is
                    // refused, while a leader alone in their guild leaves and the emptied guild is
                    // passed to removeGuild.
                    if (gm.getRank() == 3 && g.getNumMember() != 1) {
                        ply.sendMessage("You need to announce a new leader before you can leave the guild.");
                    } else {
                        g.removeMember(ply.getName());
                        for (Player plx : plugin.getServer().getOnlinePlayers()) {
                            plx.sendMessage(ply.getName() + " left " + g.getName() + ".");
                        }
                        // Checked once after the loop over online players.
                        if (g.getNumMember() <= 0) {
                            plugin.removeGuild(g);
                        }
                    }
                }
            }
        } else if (msg.contains(".guild save")) {
            chat.setCancelled(true);
            // Saves each guild that lists the player and confirms once per saved guild.
            for (guild g : plugin.guilds) {
                if (g.hasMember(ply.getName())) {
                    g.save(plugin);
                    ply.sendMessage("Guild saved!");
                }
            }
        } else if (msg.contains(".guild info")) {
            chat.setCancelled(true);
            // Prints name, level and the experience still needed for the next level, for each
            // guild that lists the player.
            for (guild g : plugin.guilds) {
                if (g.hasMember(ply.getName())) {
                    ply.sendMessage(g.getName() + ":");
                    ply.sendMessage(" -Level: " + g.getLevel());
                    ply.sendMessage(" -Experience to next Level: " + g.getEpToNextlevel());
                    ply.sendMessage("To see the members, type in .guild members.");
                }
            }
        } else if (msg.contains(".commands") || msg.contains(".help")) {
            chat.setCancelled(true);
            ply.sendMessage("Commands:");
            ply.sendMessage(".guild create [name] - Used to create a new guild at the position of the player.");
            ply.sendMessage(".guild info - Shows infos about your guild.");
            ply.sendMessage(".guild members - Shows member of your guild.");
            ply.sendMessage(".guild invite [name] - Invites a player to the guild.");
            ply.sendMessage(".guild trust [name] - Trusts a guild member. These ones can invite and kick other guild members.");
            ply.sendMessage(".guild untrust [name] - Untrusts a guild member.");
            ply.sendMessage(".guild leader [name] - Appoints a new leader. Old leader will become trusted member.");
            ply.sendMessage(".guild kick [name] - Kicks this member out of the guild.");
            ply.sendMessage(".guild save - Saves the guildprogress.");
            ply.sendMessage(".guild leave - This way you leave your guild.");
            ply.sendMessage(".guild list - Shows a list of all guilds of this server.");
            ply.sendMessage(".guild return - Teleports you to your guild.");
            ply.sendMessage(".g [message] - Guild-only chat.");
            // Dungeon commands are listed only to operators, matching the isOp checks in those
            // branches.
            if (ply.isOp()) {
                ply.sendMessage(".dungeon create [argument] [size] - Creates a dungeon at your current position. Size can be a number from 1(small) to 4(insane)");
                ply.sendMessage(" Arguments:");
                ply.sendMessage(" tower - Creates a towerdungeon");
                ply.sendMessage(".dungeon refill - Refilles all loot in the dungeons.");
            }
            ply.sendMessage(".commands / .help - Shows this commandtable.");
        } else if (msg.contains(".g ")) {
            chat.setCancelled(true);
            for (guild g : plugin.guilds) {
                if (g.hasMember(ply.getName())) {
                    // The pattern escapes the dot, so only the literal ".g " is removed, and only
                    // its first occurrence. Example: "hey .g hello" is announced as "hey hello".
                    String msg2 = msg.replaceFirst("\\.g ", "");
                    g.announce(ply.getName() + ": " + msg2);
                }
            }
        } else if (msg.contains(".guild return")) {
            chat.setCancelled(true);
            for (guild g : plugin.guilds) {
                if (g.hasMember(ply.getName())) {
                    // Sends the player one block above the stored guild position, for each guild
                    // that lists the player.
                    ply.teleport(g.getPosition().add(0, 1, 0));
                }
            }
        } else if (msg.contains(".guild leader ")) {
            chat.setCancelled(true);
            for (guild g : plugin.guilds) {
                if (g.hasMember(ply.getName())) {
                    GuildMember leader = g.getMember(ply.getName());
                    // Only rank 3 may hand over leadership.
                    if (leader.getRank() == 3) {
                        // Takes the third space-separated word of the whole message. The name
                        // lines up only when the message starts with the command, as in ".guild
                        // leader Bob" giving "Bob".
                        if (!msg.split(" ", -1)[2].equals(ply.getName())) {
                            Player pl = namedPlayer(msg);
                            // namedPlayer returns null for an empty name or an offline player, and
                            // null fails this instanceof test, so the leader then gets no reply.
                            if (pl instanceof Player) {
                                GuildMember trusted = g.getMember(pl.getName());
                                if (trusted != null) {
                                    // The new leader is promoted before the old one is demoted to
                                    // trusted (rank 2), so rank 3 passes between the two members.
                                    g.setRank(trusted, 3);
                                    g.setRank(leader, 2);
                                    pl.sendMessage("The guildleader made you to the new guildleader!");
                                    ply.sendMessage("You are no longer the guildleader. You remain as trusted guildmember.");
                                    g.announce(ply.getName() + " made " + pl.getName() + " to the new guildleader.");
                                } else {
                                    // Reached when the named player is online but not in this
                                    // guild.
                                    ply.sendMessage("There is no guildmember with the name " + msg.split(" ")[2] + "!");
                                }
                            }
                        } else {
                            ply.sendMessage("You are already leading the guild?!");
                        }
                    } else {
                        ply.sendMessage("Only the guildleader can perform this action.");
                    }
                }
            }

        } else if (msg.contains(".guild kick ")) {
            chat.setCancelled(true);
            for (guild g : plugin.guilds) {
                if (g.hasMember(ply.getName())) {
                    GuildMember leader = g.getMember(ply.getName());
                    // Only the leader can kick. Self-kick is refused by comparing the named Player
                    // with the sender.
                    if (leader.getRank() == 3) {
                        Player pl = namedPlayer(msg);
                        if (!ply.equals(pl)) {
                            if (pl instanceof Player) {
                                GuildMember trusted = g.getMember(pl.getName());
                                if (trusted != null) {
                                    // Removes the target by the GuildMember's stored name, then
                                    // tells the target and announces to the remaining members.
                                    g.removeMember(trusted.getName());
                                    pl.sendMessage("The guildleader has made you leaving the guild!");
                                    g.announce(pl.getName() + " had to leave the guild!");
                                } else {
                                    ply.sendMessage("There is no guildmember with the name " + msg.split(" ")[2] + "!");
                                }
                            }
                        } else {
                            ply.sendMessage("U mad bro?");
                        }
                    } else {
                        ply.sendMessage("Only the guildleader can perform this action.");
                    }
                }
            }

        } else if (msg.contains(".guild trust ")) {
            chat.setCancelled(true);
            for (guild g : plugin.guilds) {
                if (g.hasMember(ply.getName())) {
                    GuildMember leader = g.getMember(ply.getName());
                    // Trust promotes the target to rank 2, which allows inviting (see the invite
                    // rank check). Untrust below sets rank 1.
                    if (leader.getRank() == 3) {
                        Player pl = namedPlayer(msg);
                        // Same self-target refusal and null handling as kick.
                        if (!ply.equals(pl)) {
                            if (pl instanceof Player) {
                                GuildMember trusted = g.getMember(pl.getName());
                                if (trusted != null) {
                                    g.setRank(trusted, 2);
                                    pl.sendMessage("The guildleader has faith in you and you are now a trusted guildmember!");
                                    g.announce("The guildleader has faith in " + pl.getName() + ".");
                                } else {
                                    ply.sendMessage("There is no guildmember with the name " + msg.split(" ")[2] + "!");
                                }
                            }
                        } else {
                            ply.sendMessage("Cant get enough ehh?");
                        }
                    } else {
                        ply.sendMessage("Only the guildleader can perform this action.");
                    }
                }
            }

        } else if (msg.contains(".guild untrust ")) {
            chat.setCancelled(true);
            for (guild g : plugin.guilds) {
                if (g.hasMember(ply.getName())) {
                    GuildMember leader = g.getMember(ply.getName());
                    // Leader-only, like trust; the target drops to rank 1, the plain member rank.
                    if (leader.getRank() == 3) {
                        Player pl = namedPlayer(msg);
                        if (!ply.equals(pl)) {
                            if (pl instanceof Player) {
                                GuildMember trusted = g.getMember(pl.getName());
                                if (trusted != null) {
                                    g.setRank(trusted, 1);
                                    pl.sendMessage("The guildleader has lost his faith in you. You are not a trusted guildmember anymore!");
                                    g.announce("The guildleader has lost his faith in " + pl.getName() + ".");
                                } else {
                                    ply.sendMessage("There is no guildmember with the name " + msg.split(" ")[2] + "!");
                                }
                            }
                        } else {
                            ply.sendMessage("Are you fucking kidding me?");
                        }
                    } else {
                        ply.sendMessage("Only the guildleader can perform this action.");
                    }
                }
            }

        } else if (msg.contains(".guild members")) {
            chat.setCancelled(true);
            for (guild g : plugin.guilds) {
                if (g.hasMember(ply.getName())) {
                    ply.sendMessage(g.getName() + " members:");
                    // Rank 3 is shown as Guildleader and rank 2 as trusted; every other rank value
                    // is shown as a plain member.
                    for (GuildMember gm : g.getMembers()) {
                        if (gm.getRank() == 3) {
                            ply.sendMessage(" " + gm.getName() + ", Guildleader");
                        } else if (gm.getRank() == 2) {
                            ply.sendMessage(" " + gm.getName() + ", trusted Guildmember");
                        } else {
                            ply.sendMessage(" " + gm.getName() + ", Guildmember");
                        }
                    }
                }
            }
        } else if (msg.contains(".guild list")) {
            chat.setCancelled(true);
            ply.sendMessage("The following guilds exist on this server:");
            // Lists every guild with level and member count, whether or not the sender belongs to
            // one.
            for (guild g : plugin.guilds) {
                ply.sendMessage(" - " + g.getName() + ", Level " + g.getLevel() + ", " + g.getNumMember() + " Member");
            }

        } else if (msg.contains(".guild invite ")) {
            chat.setCancelled(true);
            // The invitee is resolved first; if the name is empty or not online, only the "no
            // player" message is sent.
            Player pl = namedPlayer(msg);
            if (pl != null) {
                guild ply_guild = null;
                boolean pl_hasguild = false;
                GuildMember gm = null;
                // One pass records the inviter's guild and membership entry (the last guild
                // listing them wins) and whether the invitee already belongs to any guild.
                for (guild g : plugin.guilds) {
                    GuildMember member = g.getMember(ply.getName());
                    if (member != null) {
                        gm = member;
                        ply_guild = g;
                    }
                    if (g.hasMember(pl.getName())) {
                        pl_hasguild = true;
                    }
                }
                // An inviter with no guild gets no reply at all.
                if (ply_guild != null) {
                    if (!pl_hasguild) {
                        // Rank above 1 means trusted or leader. The invitee must also stand inside
                        // the inviter's guild area to be added.
                        if (gm.getRank() > 1) {
                            if (ply_guild.isInGuild(pl.getLocation())) {
                                // On success the join is broadcast to every online player and
                                // written to the log.
                                ply_guild.addMember(pl.getName());
                                for (Player plx : plugin.getServer().getOnlinePlayers()) {
                                    plx.sendMessage(pl.getName() + " joined " + ply_guild.getName() + ".");
                                }
                                plugin.logger.info("[" + plugin.getDescription().getName() + "] " + pl.getName() + " joined " + ply_guild.getName() + ".");
                            } else {
                                ply.sendMessage(pl.getName() + " has to be in the guilds capital to be invited!");
                            }
                        } else {
                            ply.sendMessage("You need to be atleast a trusted guildmember to invite new members.");
                        }
                    } else {
                        ply.sendMessage(pl.getName() + " is already in a guild.");
                    }
                }
            } else {
                ply.sendMessage("There is no player named " + msg.split(" ", -1)[2] + ".");
            }
        } else if (msg.contains(".dungeon create tower")) {
            chat.setCancelled(true);
            // Operator-only. The size comes from the first of the digits 1 to 4, tested in that
            // order, that appears anywhere in the message, so "… tower 12" builds size 1. With
            // none of those digits present, nothing is generated even though the creating message
            // was sent.
            if (ply.isOp()) {
                ply.sendMessage("Creating tower dungeon at your current location.");
                if (msg.contains("1")) {
                    // Passes the player's block coordinates, a fixed 1, and the chosen size.
                    structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 1, 1);
                } else if (msg.contains("2")) {
                    structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 1, 2);
                } else if (msg.contains("3")) {
                    structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 1, 3);
                } else if (msg.contains("4")) {
                    structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 1, 4);
                }
            } else {
                ply.sendMessage("You don't have the permission to use this command.");
            }
        } else if (msg.contains(".dungeon refill")) {
            chat.setCancelled(true);
            if (ply.isOp()) {
                ply.sendMessage("Refilling the loot of all dungeons.");
                // Operator-only. refreshLoot is called for each entry of plugin.treasures in list
                // order.
                for (int i = 0; i < plugin.treasures.size(); i++) {
                    structureLib.refreshLoot(plugin.treasures.get(i));
                }
                plugin.logger.info("[" + plugin.getDescription().getName() + "] Refreshed loot of all dungeons.");
            } else {
                ply.sendMessage("You don't have the permission to use this command.");
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player ply = event.getPlayer();
        ply.sendMessage("Welcome to GuildEra.");
        // New arrivals see every guild with its level and member count, or a notice that none
        // exist.
        if (!plugin.guilds.isEmpty()) {
            ply.sendMessage("Guilds on this server:");
            for (guild g : plugin.guilds) {
                ply.sendMessage("- " + g.getName() + ", Level " + g.getLevel() + ", " + g.getNumMember() + " Member");
            }
        } else {
            ply.sendMessage("There are no guilds on this server at the moment.");
        }
        ply.sendMessage("Use .help or .commands for further informations about the commands.");
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
        // Pickup is cancelled before the check and allowed again only when ItemCheck finds the
        // item unrestricted. The check is silent, so pickups produce no chat messages.
        event.setCancelled(true);
        boolean restrict = ItemCheck(event.getPlayer(), event.getItem().getItemStack().getTypeId(), true);
        if (restrict) {
            int p = -1;
            // Finds the last empty inventory slot that is not the held slot, so a restricted item
            // can be carried but never lands in hand. Example: slots 3 and 20 empty with slot 0
            // held gives p = 20.
            for (int p2 = 0; p2 < event.getPlayer().getInventory().getContents().length; p2++) {
                if (event.getPlayer().getInventory().getContents()[p2] == null && p2 != event.getPlayer().getInventory().getHeldItemSlot()) {
                    p = p2;
                }
            }
            if (p > -1) {
                // The ground entity is removed and its stack is placed straight into the chosen
                // slot, while the pickup event itself stays cancelled.
                event.getItem().remove();
                event.getPlayer().getInventory().setItem(p, event.getItem().getItemStack());
            } else {
                // With no free slot, the item is pushed away horizontally. Each of X and Z gets a
                // sign of plus or minus 0.5, picked by a coin flip, scaled by a fresh random
                // value, so each speed lies in [0, 0.5). Example: 0.7 gives +0.5, then 0.4 × 0.5 =
                // 0.2.
                double dir = Math.random();
                if (dir > 0.5) dir = 0.5;
                else dir =-0.5;
                double dir2 = Math.random();
                if (dir2 > 0.5) dir2 = 0.5;
                else dir2 =-0.5;
                event.getItem().setVelocity(new Vector(Math.random()*dir, 0, Math.random()*dir2));
            }
        } else {
            event.setCancelled(false);
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerItemHeld(PlayerItemHeldEvent event) {
        // Checks the stack in the slot being switched to. A restricted stack is dropped into the
        // world and the slot is set to id 0, with a chat message because silent is false.
        if (event.getPlayer().getInventory().getItem(event.getNewSlot()) != null) {
            boolean restrict = ItemCheck(event.getPlayer(), event.getPlayer().getInventory().getItem(event.getNewSlot()).getTypeId(), false);
            if (restrict) {
                event.getPlayer().getWorld().dropItem(event.getPlayer().getLocation(), event.getPlayer().getInventory().getItem(event.getNewSlot()));
                event.getPlayer().getInventory().setItem(event.getNewSlot(), new ItemStack(0));
            }
        }
    }

    /**
     * Returns true when the player may not use the item with this type id. There are two stages:
     * level tiers by id, and then, only if the tiers pass, a check for standing in another guild's
     * area.
     */
    private boolean ItemCheck(Player ply, int id, boolean silent) { //True = restricted
        boolean restrict = true;
        try {
            // Operators never get messages, and their result is forced to false near the end.
            if (ply.isOp()) {
                silent = true;
            }
            int lvl = plugin.startLevel;
            for (guild g : plugin.guilds) {
                if (g.hasMember(ply.getName())) {
                    lvl = g.getLevel();
                }
            }
            // Tiers in order, with the minimum guild level for each: 268 needs 5; 273–275, 346 and
            // 291 need 15; 261 and 272 need 25; 256–259, 325–327, 335, 292, 342, 343 and 328 need
            // 35; 267 needs 40; 283–286 and 294 need 45; 277–279 and 293 need 50; 276 needs 55.
            // Example: level 20 with id 261 fails 20 < 25 and is restricted.
            if (id == 268 && lvl < 5) { //Wooden sword
                if (!silent) {
                    if (lvl == plugin.startLevel) {
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    } else {
                        ply.sendMessage("Your guild needs to be level 5 to use this tool.");
                    }
                }
            } else if (((id >= 273 && id <= 275) || id == 346 || id == 291) && lvl < 15) { //Stone tools, fishing rod
                if (!silent) {
                    if (lvl == plugin.startLevel) {
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    } else {
                        ply.sendMessage("Your guild needs to be level 15 to use this tool.");
                    }
                }
            } else if ((id == 261 || id == 272) && lvl < 25) { //Bow, stone sword
                if (!silent) {
                    if (lvl == plugin.startLevel) {
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    } else {
                        ply.sendMessage("Your guild needs to be level 15 to use this tool.");
                    }
                }
            } else if (((id >= 256 && id <= 259) || (id >= 325 && id <= 327) || id == 335 || id == 292 || id == 342 || id == 343 || id == 328) && lvl < 35) { //Iron tools, buckets, minecarts
                if (!silent) {
                    if (lvl == plugin.startLevel) {
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    } else {
                        ply.sendMessage("Your guild needs to be level 35 to use this tool.");
                    }
                }
            } else if (id == 267 && lvl < 40) { //IronSword
                if (!silent) {
                    if (lvl == plugin.startLevel) {
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    } else {
                        ply.sendMessage("Your guild needs to be level 45 to use this tool.");
                    }
                }
            } else if (((id >= 283 && id <= 286) || id == 294) && lvl < 45) {//Gold
                if (!silent) {
                    if (lvl == plugin.startLevel) {
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    } else {
                        ply.sendMessage("Your guild needs to be level 45 to use this tool.");
                    }
                }
            } else if (((id >= 277 && id <= 279) || id == 293) && lvl < 50) {
                if (!silent) {
                    if (lvl == plugin.startLevel) {
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    } else {
                        ply.sendMessage("Your guild needs to be level 50 to use this tool.");
                    }
                }
            } else if (id == 276 && lvl < 55) {
                if (!silent) {
                    if (lvl == plugin.startLevel) {
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    } else {
                        ply.sendMessage("Your guild needs to be level 50 to use this tool.");
                    }
                }
            } else {
                // Reached when no tier blocks the id; only then does the guild-area check below
                // run.
                restrict = false;
            }
            if (!restrict) {
                // Looks at every guild the player does not belong to and whose area contains the
                // player's location.
                for (guild g : plugin.guilds) {
                    if (!g.hasMember(ply.getName())) {
                        if (g.isInGuild(ply.getLocation())) {
                            boolean c = false;
                            // c becomes true if any online player is a member of that guild.
                            for (Player p : plugin.getServer().getOnlinePlayers()) {
                                if (g.hasMember(p.getName())) {
                                    c = true;
                                }
                            }
                            // Inside a guild with no members online, every non-zero id is
                            // restricted; id 0, the bare hand, stays allowed.
                            if (!c) {
                                if (id != 0) {
                                    restrict = true;
                                    if (!silent) {
                                        ply.sendMessage("You can only attack other guilds when someone of that guild is online.");
                                    }
                                }
                            } else if (id == 267 || id == 261 || id == 262 || id == 268 || id == 272 || id == 276 || id == 283 || id == 65 || id == 0) {
                                //Swords, bow, arrows, ladders and bare hands are allowed
                            } else {
                                // Inside a guild that has members online, only the ids listed
                                // above are allowed; any other id is restricted.
                                restrict = true;
                                if (!silent) {
                                    ply.sendMessage("You can only use weapons in enemy guilds.");
                                }
                            }
                        }
                    }
                }
            }
            // Applied last, so operators pass both stages.
            if (ply.isOp()) {
                restrict = false;
            }
            return restrict;
        } catch (Exception ex) {
            // Any exception is logged and the current flag is returned. It is still true if the
            // failure came before a tier let the item through.
            plugin.logger.info("[GuildEra] Can't keep up with server.");
        }
        return restrict;
    }

    /**
     * The online player named by the third word of a command, or null when no name follows.
     */
    private Player namedPlayer(String msg) {
        // Limit -1 keeps trailing empty fields, so a message of exactly ".guild kick " splits into
        // three parts with an empty third, which maps to null.
        String name = msg.split(" ", -1)[2];
        return name.isEmpty() ? null : plugin.getServer().getPlayer(name);
    }
}
