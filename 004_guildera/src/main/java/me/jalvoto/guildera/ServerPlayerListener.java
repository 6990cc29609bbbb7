/*
 * Enforces guild-level gates on a Bukkit server and runs the dot-prefixed chat commands that
 * create and manage guilds. Every handler reads the static plugin reference set by the
 * constructor, so an instance must be built before events arrive. The handlers share the plugin's
 * guild list, start level, founder list, overworld and treasure list. Most gates follow one
 * pattern: find the player's guild level, defaulting to the plugin's start level, compare it with
 * a threshold, then cancel the event or drop or move the item and message the player. ItemCheck
 * holds the tool-level and enemy-territory rules used by the pickup, held-item and inventory-close
 * handlers, and namedPlayer turns the third chat word into an online player.
 */
package me.jalvoto.guildera;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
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

public class ServerPlayerListener implements Listener{
	
	/**
	 * Static, so every handler and ItemCheck reach the same plugin; each new listener overwrites
	 * it with its own instance.
	 */
	public static guildera plugin;
	
	public ServerPlayerListener(guildera instance) {
        plugin = instance;
    }
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onInventoryOpen(InventoryOpenEvent event) {
		// Runs for every inventory type, before the type checks below. A non-member opening any
		// inventory while standing inside a guild's area sends an announcement to that guild. This
		// alone does not block the open.
		for(guild g : plugin.guilds) {
			if(g.isInGuild(event.getPlayer().getLocation()) && !g.hasMember(event.getPlayer().getName())) {
				g.announce(event.getPlayer().getName() + " is raiding your guild!");
			}
		}
		if(event.getView().getType() == InventoryType.ENCHANTING) {
			if(event.getPlayer() instanceof Player) {
				Player ply = (Player)event.getPlayer();

				// The last guild that lists the player as a member decides the level. With no
				// guild the level stays at startLevel, so equality with startLevel is read below
				// as "not in a guild".
				int lvl = plugin.startLevel;
				for(guild g : plugin.guilds) {
					if(g.hasMember(ply.getName())) {
						lvl = g.getLevel();
					}
				}
				// Example: a guild at level 30 is refused enchanting because 30 is below 52, but
				// the same guild may open a dispenser because 30 is at least 22.
				if(lvl == plugin.startLevel) {
					event.setCancelled(true);
					ply.sendMessage("You need to be in a guild to enchant something.");
				} else if(lvl < 52) {
					event.setCancelled(true);
					ply.sendMessage("Your guild needs to be level 52 if you want to enchant something.");
				}
			} else {
				// Reached when the viewer is not a Player; the open is not cancelled, so it goes
				// ahead without a level check.
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:onInventory2()." +
						" Please grab a developer.");
			}
		} else if(event.getView().getType() == InventoryType.BREWING) {
			if(event.getPlayer() instanceof Player) {
				Player ply = (Player)event.getPlayer();

				int lvl = plugin.startLevel;
				for(guild g : plugin.guilds) {
					if(g.hasMember(ply.getName())) {
						lvl = g.getLevel();
					}
				}
				// Brewing needs a guild of level 42 or more, e.g. level 41 is cancelled and level
				// 42 passes.
				if(lvl == plugin.startLevel) {
					event.setCancelled(true);
					ply.sendMessage("You need to be in a guild to brew something.");
				} else if(lvl < 42) {
					event.setCancelled(true);
					ply.sendMessage("Your guild needs to be level 42 if you want to brew something.");
				}
			} else {
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:onInventory2()." +
						" Please grab a developer.");
			}
		} else if(event.getView().getType() == InventoryType.DISPENSER) {
			if(event.getPlayer() instanceof Player) {
				Player ply = (Player)event.getPlayer();

				int lvl = plugin.startLevel;
				for(guild g : plugin.guilds) {
					if(g.hasMember(ply.getName())) {
						lvl = g.getLevel();
					}
				}
				// Dispensers need a guild of level 22 or more; a player without a guild is refused
				// with the guild message rather than the level message.
				if(lvl == plugin.startLevel) {
					event.setCancelled(true);
					ply.sendMessage("You need to be in a guild to use a dispenser.");
				} else if(lvl < 22) {
					event.setCancelled(true);
					ply.sendMessage("Your guild needs to be level 22 if you want to use a dispenser.");
				}
			} else {
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:onInventory2()." +
						" Please grab a developer.");
			}
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onInventoryClose(InventoryCloseEvent event) {
		// The armor rules run only when the closed view has type CRAFTING. Other view types skip
		// straight to the held-item check below.
		if(event.getView().getType() == InventoryType.CRAFTING) {
			PlayerInventory inv = event.getPlayer().getInventory();
			// t picks the armor slot: 1 helmet, 2 chestplate, 3 leggings, 4 boots. The same
			// mapping is used again in each branch to clear that slot.
			for(int t = 1;t <= 4;t++) {
				ItemStack it = null;
				if(t == 1) {
					it = inv.getHelmet();
				} else if(t == 2) {
					it = inv.getChestplate();
				} else if(t == 3) {
					it = inv.getLeggings();
				} else if(t == 4) {
					it = inv.getBoots();
				}
				int lvl = plugin.startLevel;
				for(guild g : plugin.guilds) {
					if(g.hasMember(event.getPlayer().getName())) {
						lvl = g.getLevel();
					}
				}
				
				// Four id ranges of four ids each carry their own threshold: 298 to 301 need level
				// 1, 306 to 309 need 40, 310 to 313 need 60, and 314 to 317 need 45. A piece
				// outside these ranges, or worn at a high enough level, is left in place; e.g. id
				// 312 at level 50 is removed, and at level 60 it stays.
				if(it != null && 
						it.getTypeId() >= 298 && it.getTypeId() <= 301 && lvl < 1) {
					// The piece goes into the main inventory when a slot is free, otherwise it is
					// dropped at the player's feet. Only after that is the armor slot set to the
					// id-0 stack, so the piece is kept before the slot is emptied.
					if(inv.firstEmpty() >= 0) {
						inv.addItem(it);
					} else {
						event.getPlayer().getWorld().dropItem(event.getPlayer().getLocation(), it);
					}
					if(t == 1) {
						inv.setHelmet(new ItemStack(0));
					} else if(t == 2) {
						inv.setChestplate(new ItemStack(0));
					} else if(t == 3) {
						inv.setLeggings(new ItemStack(0));
					} else if(t == 4) {
						inv.setBoots(new ItemStack(0));
					}
					// Chooses between the no-guild message and the level message; the cast assumes
					// the closing entity is a Player.
					if(lvl == plugin.startLevel) {
						((Player)event.getPlayer()).sendMessage("You need to be in a guild to wear armor.");
					} else {
						((Player)event.getPlayer()).sendMessage("Your guild needs to be level 1 if you want to wear this armor.");
					}
				} else if(it != null &&
						it.getTypeId() >= 306 && it.getTypeId() <= 309 && lvl < 40) {
					if(inv.firstEmpty() >= 0) {
						inv.addItem(it);
					} else {
						event.getPlayer().getWorld().dropItem(event.getPlayer().getLocation(), it);
					}
					if(t == 1) {
						inv.setHelmet(new ItemStack(0));
					} else if(t == 2) {
						inv.setChestplate(new ItemStack(0));
					} else if(t == 3) {
						inv.setLeggings(new ItemStack(0));
					} else if(t == 4) {
						inv.setBoots(new ItemStack(0));
					}
					if(lvl == plugin.startLevel) {
						((Player)event.getPlayer()).sendMessage("You need to be in a guild to wear armor.");
					} else {
						((Player)event.getPlayer()).sendMessage("Your guild needs to be level 40 if you want to wear this armor.");
					}
				} else if(it != null &&
						it.getTypeId() >= 310 && it.getTypeId() <= 313 && lvl < 60) {
					if(inv.firstEmpty() >= 0) {
						inv.addItem(it);
					} else {
						event.getPlayer().getWorld().dropItem(event.getPlayer().getLocation(), it);
					}
					if(t == 1) {
						inv.setHelmet(new ItemStack(0));
					} else if(t == 2) {
						inv.setChestplate(new ItemStack(0));
					} else if(t == 3) {
						inv.setLeggings(new ItemStack(0));
					} else if(t == 4) {
						inv.setBoots(new ItemStack(0));
					}
					if(lvl == plugin.startLevel) {
						((Player)event.getPlayer()).sendMessage("You need to be in a guild to wear armor.");
					} else {
						((Player)event.getPlayer()).sendMessage("Your guild needs to be level 60 if you want to wear this armor.");
					}
				} else if(it != null &&
						it.getTypeId() >= 314 && it.getTypeId() <= 317 && lvl < 45) {
					if(inv.firstEmpty() >= 0) {
						inv.addItem(it);
					} else {
						event.getPlayer().getWorld().dropItem(event.getPlayer().getLocation(), it);
					}
					if(t == 1) {
						inv.setHelmet(new ItemStack(0));
					} else if(t == 2) {
						inv.setChestplate(new ItemStack(0));
					} else if(t == 3) {
						inv.setLeggings(new ItemStack(0));
					} else if(t == 4) {
						inv.setBoots(new ItemStack(0));
					}
					if(lvl == plugin.startLevel) {
						((Player)event.getPlayer()).sendMessage("You need to be in a guild to wear armor.");
					} else {
						((Player)event.getPlayer()).sendMessage("Your guild needs to be level 45 if you want to wear this armor.");
					}
				}
			}
		}
		
		// Applies after every closed view, not only CRAFTING. A held item that ItemCheck restricts
		// is dropped at the player's feet, and the hand is emptied through both the held slot and
		// setItemInHand.
		if(event.getPlayer().getInventory().getItemInHand() != null) {
			if(event.getPlayer() instanceof Player) {
				// silent is false, so a non-operator is told why the item was dropped.
				boolean restrict = ItemCheck((Player)event.getPlayer(),
					event.getPlayer().getInventory().getItemInHand().getTypeId(),
					false);
				if(restrict) {
					event.getPlayer().getWorld().dropItem(
							event.getPlayer().getLocation(), 
							event.getPlayer().getInventory().getItemInHand());
					event.getPlayer().getInventory().setItem(event.getPlayer().getInventory().getHeldItemSlot(), new ItemStack(0));
					event.getPlayer().setItemInHand(new ItemStack(0));
				}
			} else {
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:onInventory()." +
						" Please grab a developer.");
			}
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onBrew(BrewEvent e) {
		// Each brew that is not cancelled spawns three experience orbs one block above the stand
		// in the stand's world.
		if(!e.isCancelled()) {
			// Each spawn call takes a fresh copy of the block location with 1 added to y, so all
			// three orbs appear at the same spot.
			e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
			e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
			e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerExpChange(PlayerExpChangeEvent e) {
		// Only gains count; zero or negative changes leave every guild untouched. The event amount
		// is not changed, so the player still receives the experience.
		if(e.getAmount() > 0) {
			for(guild g : plugin.guilds) {
				if(g.hasMember(e.getPlayer().getName())) {
					int lvl = g.getLevel();
					// The gain is added to the guild's experience, which can raise the guild's
					// level.
					g.addEp(e.getAmount());
					// The guild is written only when addEp raised its level; e.g. level 10 before
					// and 11 after saves, while 10 and 10 does not.
					if(lvl < g.getLevel()) {
						g.save(plugin);
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerChat(PlayerChatEvent chat)
	{
		Player ply = chat.getPlayer();
		String msg = chat.getMessage();
		
		// Every message starting with "." is cancelled in some branch, so commands never show in
		// public chat. Branches are tested in order by prefix, so the bare "." catch-all must stay
		// last.
		if(msg.startsWith(".g ")) {
			chat.setCancelled(true);
			// A player with no guild sends ".g" text into nothing: the message is cancelled and no
			// guild announces it.
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					// Only the leading ".g " is cut off.
					String msg2 = msg.substring(3);
					g.announce("[" + g.getName() + "] " + ply.getName() + ": " + msg2);
				}
			}
		} else if(msg.startsWith(".guild create ")) {
			chat.setCancelled(true);
			// A name enters restricted_founders once that player founds a guild, so the same
			// player is refused further founding while the name stays in the list.
			if(!plugin.restricted_founders.contains(ply.getName())) {
				boolean hasguild = false;
				for(guild g : plugin.guilds) {
					if(g.hasMember(ply.getName())) {
						hasguild = true;
					}
				}
				if(!hasguild) {
					boolean name_used = false;
					boolean distance = true;
					boolean distance2 = true;
					long dx, dz;
					String n = "Fairy Tail";
					// split with limit -1 keeps trailing empty strings, so ".guild create " yields
					// an empty name that the isEmpty test rejects. Only the third word is used, so
					// ".guild create Red Lions" creates "Red".
					n = msg.split(" ", -1)[2];
					for(guild g : plugin.guilds) {
						if(g.getName().equalsIgnoreCase(n)) {
							name_used = true;
						}
						// The squared horizontal distance is compared with 25600, which is 160
						// squared, so founding within 160 blocks of an existing guild position
						// fails; e.g. dx 100 and dz 120 give 10000 + 14400 = 24400, which is too
						// near.
						dx = ply.getLocation().getBlockX() - g.getPosition().getBlockX();
						dz = ply.getLocation().getBlockZ() - g.getPosition().getBlockZ();
						if(dx * dx + dz * dz < 25600L) {
							distance = false;
						}
					}
					// The same 160-block rule is applied to each location in rA; the failure
					// message calls these dungeons.
					for(Location2d l : plugin.rA) {
						dx = ply.getLocation().getBlockX() - l.getX();
						dz = ply.getLocation().getBlockZ() - l.getZ();
						if(dx * dx + dz * dz < 25600L) {
							distance2 = false;
						}
					}
					// All conditions must hold. The else chain reports only the first failure in
					// the order name, guild distance, rA distance, world; an empty name with
					// everything else fine falls through to the generic message.
					if(!name_used && distance && distance2 && !n.isEmpty() && ply.getLocation().getWorld() == plugin.overworld) {
						guild ge = new guild(plugin, n, ply.getLocation(), ply.getName());
						plugin.guilds.add(ge);
						// The new guild is saved at once, and the founder is recorded so a second
						// ".guild create" is refused.
						ge.save(plugin);
						plugin.restricted_founders.add(ply.getName());
						for(Player plx : plugin.getServer().getOnlinePlayers()) {
							plx.sendMessage(ply.getName() + " founded " + ge.getName() + " recently!");
						}
						plugin.logger.info("[" + plugin.getDescription().getName() + "]" + ply.getName() + " founded " + ge.getName() + " recently!");
					} else {
						if(name_used) {
							ply.sendMessage("The guild " + n + " exists already!");
						} else if(!distance) {
							ply.sendMessage("You are too near too another guild to found a new one!");
						} else if(!distance2) {
							ply.sendMessage("You are too near too a dungeon to found a new guild!");
						} else if(ply.getLocation().getWorld() != plugin.overworld) {
							ply.sendMessage("You can only found a guild in the overworld!");
						} else {
							ply.sendMessage("You made a mistake. Please try it again.");
						}
					}
				} else {
					ply.sendMessage("You can only create a new guild when you are not a " +
							"member of a guild.");
				}
			} else {
				ply.sendMessage("You can only create a new guild once a day.");
			}
		} else if(msg.startsWith(".guild leave")) {
			chat.setCancelled(true);
			// A leader (rank 3) may only leave as the last member. When the member count drops to
			// zero, the guild is removed through plugin.removeGuild.
			for(int i = 0; i < plugin.guilds.size(); i++) {
				guild g = plugin.guilds.get(i);
				if(g.hasMember(ply.getName())) {
					GuildMember gm = g.getMember(ply.getName());
					if(gm.getRank() != 3 || g.getNumMember() == 1) {
						g.removeMember(ply.getName());
						for(Player plx : plugin.getServer().getOnlinePlayers()) {
							plx.sendMessage(ply.getName() + " left " + g.getName() + ".");
						}
						if(g.getNumMember() <= 0) {
							plugin.removeGuild(g);
						}
					} else {
						ply.sendMessage("You need to announce a new leader before you can leave the guild.");
					}
				}
			}
		} else if(msg.startsWith(".guild save")) {
			chat.setCancelled(true);
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					g.save(plugin);
					ply.sendMessage("Guild saved!");
				}
			}
		} else if(msg.startsWith(".guild info")) {
			chat.setCancelled(true);	
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					ply.sendMessage(g.getName() + ":");
					ply.sendMessage(" -Level: " + g.getLevel());
					ply.sendMessage(" -Experience to next Level: " + g.getEpToNextlevel());
					// The villager cap is getArea divided by 128 with integer division, e.g. an
					// area of 1000 allows 7. The count scans every overworld entity and counts
					// villagers whose location is inside this guild.
					long max_npcs = g.getArea() / 128;
					long current_npcs = 0;
					for(Entity ent : plugin.overworld.getEntities()) {
						if(ent.getType() == EntityType.VILLAGER) {
							if(g.isInGuild(ent.getLocation())) {
								current_npcs ++;
							}
						}
					}
					ply.sendMessage(" -Villagers: " + current_npcs+"/"+max_npcs);
					ply.sendMessage("To see the members, type in .guild members.");
				}
			}
		} else if(msg.startsWith(".commands") || msg.startsWith(".help")) {
			chat.setCancelled(true);
			ply.sendMessage("Commands:");
			boolean has_guild = false;
			int rank = 0;
			// rank stays 0 without a guild. A leader's rank 3 also passes the rank >= 2 test, so
			// leaders see both command groups.
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					has_guild = true;
					rank = g.getMember(ply.getName()).getRank();
				}
			}

			if(!has_guild) {
				ply.sendMessage(".guild create [name] - Used to create a new guild at the position of the player.");
			} else {
				ply.sendMessage(".guild info - Shows infos about your guild.");
				ply.sendMessage(".guild members - Shows member of your guild.");
				ply.sendMessage(".guild save - Saves the guildprogress.");
				ply.sendMessage(".guild leave - This way you leave your guild.");
				ply.sendMessage(".guild return - Teleports you to your guild.");
				ply.sendMessage(".g [message] - Guild-only chat.");
				if(rank == 3) {
					ply.sendMessage(".guild trust [name] - Trusts a guild member. These ones can invite and kick other guild members.");
					ply.sendMessage(".guild untrust [name] - Untrusts a guild member.");
					ply.sendMessage(".guild leader [name] - Appoints a new leader. Old leader will become trusted member.");
				}
				if(rank >= 2) {
					ply.sendMessage(".guild invite [name] - Invites a player to the guild.");
					ply.sendMessage(".guild kick [name] - Kicks this member out of the guild.");
					ply.sendMessage(".guild setreturn - Sets the location of the return point to your current location.");
				}
			}
			ply.sendMessage(".guild list - Shows a list of all guilds of this server.");
			ply.sendMessage(".guild getinfo [name] - Displays members and level of a guild.");
			if(ply.isOp()) {
				ply.sendMessage(".disband [name] - Disbands the guild with that name.");
				ply.sendMessage(".dungeon create [argument] [size] - Creates a dungeon at your current position. Size can be a number from 1(small) to 4(insane)");
				ply.sendMessage(" Arguments:");
				ply.sendMessage(" tower - Creates a towerdungeon");
				ply.sendMessage(".dungeon refill - Refilles all loot in the dungeons.");
			}
			ply.sendMessage(".commands / .help - Shows this commandtable.");
		} else if(msg.startsWith(".guild return")) {
			chat.setCancelled(true);
			// Teleports to the guild's stored teleport point, which ".guild setreturn" can move.
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					ply.teleport(g.getTeleport());
				}
			}
		} else if(msg.startsWith(".guild setreturn")) {
			chat.setCancelled(true);
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					// Rank 2 or 3 may move the return point; the new point is the player's current
					// location.
					if(g.getMember(ply.getName()).getRank() >= 2) {
						g.setTeleport(ply.getLocation());
						g.announce(ply.getName() + " has made a new teleport point.");
					} else {
						ply.sendMessage("You need to be a trusted Member to perform this action.");
					}
				}
			}
		} else if(msg.startsWith(".guild leader ")) {
			chat.setCancelled(true);
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					GuildMember leader = g.getMember(ply.getName());
					if(leader.getRank() == 3) {
						// The third word is compared with the leader's own name case-sensitively.
						// After that, namedPlayer looks up an online player, so only online
						// players can be named as the new leader.
						if(msg.split(" ", -1)[2].equals(ply.getName())) {
							ply.sendMessage("You are already leading the guild?!");
						} else {
                           Player pl = namedPlayer(msg);
                           if(pl instanceof Player) {
                               GuildMember trusted = g.getMember(pl.getName());
                               if(trusted != null) {
                                   // The target is raised to 3 and the old leader lowered to 2
                                   // together, so the guild keeps one leader.
                                   g.setRank(trusted, 3);
                                   g.setRank(leader, 2);
                                   pl.sendMessage("The guildleader made you to the new guildleader!");
                                   ply.sendMessage("You are no longer the guildleader. You remain as trusted guildmember.");
                                   g.announce(ply.getName() + " made " + pl.getName() + " to the new guildleader.");
                               } else {
                                   ply.sendMessage("There is no guildmember with the name " + msg.split(" ")[2] + "!");
                               }
                           }
                       }
					} else {
						ply.sendMessage("Only the guildleader can perform this action.");
					}
				}
			}
		} else if(msg.startsWith(".guild kick ")) {
			chat.setCancelled(true);
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					GuildMember leader = g.getMember(ply.getName());
					if(leader.getRank() == 3) {
						Player pl = namedPlayer(msg);
						// Self-targeting is caught before the membership lookup, so a leader
						// cannot kick themselves.
						if(ply.equals(pl)) {
							ply.sendMessage("U mad bro?");
						} else if(pl instanceof Player) {
							// getMember returns null for a player outside this guild, which the
							// next check turns into the no-such-member message.
							GuildMember trusted = g.getMember(pl.getName());
							if(trusted != null) {
								g.removeMember(trusted.getName());
								pl.sendMessage("The guildleader has made you leaving the guild!");
								g.announce(pl.getName() + " had to leave the guild!");
							} else {
								ply.sendMessage("There is no guildmember with the name " + msg.split(" ")[2] + "!");
							}
						}
					} else {
						ply.sendMessage("Only the guildleader can perform this action.");
					}
				}
			}
		} else if(msg.startsWith(".guild trust ")) {
			chat.setCancelled(true);
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					GuildMember leader = g.getMember(ply.getName());
					if(leader.getRank() == 3) {
						Player pl = namedPlayer(msg);
						if(ply.equals(pl)) {
							ply.sendMessage("Cant get enough ehh?");
						} else if(pl instanceof Player) {
							GuildMember trusted = g.getMember(pl.getName());
							if(trusted != null) {
								// Rank 2 lets the member invite and use setreturn, as the help
								// text lists.
								g.setRank(trusted, 2);
								pl.sendMessage("The guildleader has faith in you and you are now a trusted guildmember!");
								g.announce("The guildleader has faith in " + pl.getName() + ".");
							} else {
								ply.sendMessage("There is no guildmember with the name " + msg.split(" ")[2] + "!");
							}
						}
					} else {
						ply.sendMessage("Only the guildleader can perform this action.");
					}
				}
			}
		} else if(msg.startsWith(".guild untrust ")) {
			chat.setCancelled(true);
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					GuildMember leader = g.getMember(ply.getName());
					if(leader.getRank() == 3) {
						Player pl = namedPlayer(msg);
						if(ply.equals(pl)) {
							ply.sendMessage("Are you fucking kidding me?");
						} else if(pl instanceof Player) {
							GuildMember trusted = g.getMember(pl.getName());
							if(trusted != null) {
								// Rank 1 drops the member back to the plain member tier.
								g.setRank(trusted, 1);
								pl.sendMessage("The guildleader has lost his faith in you. You are not a trusted guildmember anymore!");
								g.announce("The guildleader has lost his faith in " + pl.getName() + ".");
							} else {
								ply.sendMessage("There is no guildmember with the name " + msg.split(" ")[2] + "!");
							}
						}
					} else {
						ply.sendMessage("Only the guildleader can perform this action.");
					}
				}
			}
		} else if(msg.startsWith(".disband ")) {
			chat.setCancelled(true);
			// Here the guild name is the second word. Only operators may use it, and each guild
			// whose name matches ignoring case is passed to plugin.removeGuild.
			String msg2 = msg.split(" ", -1)[1];
			if(ply.isOp()) {
				for(int i = 0; i < plugin.guilds.size(); i++) {
					if(plugin.guilds.get(i).getName().equalsIgnoreCase(msg2)) {
						plugin.removeGuild(plugin.guilds.get(i));
					}
				}
			} else {
				ply.sendMessage("You don't have the permission to use this command.");
			}
		} else if(msg.startsWith(".guild getinfo ")) {
			chat.setCancelled(true);
			// Matching ignores case, but the header repeats the name as the player typed it.
			String msg2 = msg.split(" ", -1)[2];
			for(guild g : plugin.guilds) {
				if(g.getName().equalsIgnoreCase(msg2)) {
					ply.sendMessage(msg2 +", Level "+g.getLevel());
					for(GuildMember gm : g.getMembers()) {
						if(gm.getRank() == 3) {
							ply.sendMessage(gm.getName() + ", Guildleader");
						} else if(gm.getRank() == 2) {
							ply.sendMessage(gm.getName() + ", trusted Member");
						} else {
							ply.sendMessage(gm.getName() +", Member");
						}
					}
				}
			}
		} else if(msg.startsWith(".guild members")) {
			chat.setCancelled(true);
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					ply.sendMessage(g.getName() + " members:");
					for(GuildMember gm : g.getMembers()) {
						if(gm.getRank() == 3) {
							ply.sendMessage(" " + gm.getName() + ", Guildleader");
						} else if(gm.getRank() == 2) {
							ply.sendMessage(" " + gm.getName() + ", trusted Guildmember");
						} else {
							ply.sendMessage(" " + gm.getName() + ", Guildmember");
						}
					}
				}
			}
		} else if(msg.startsWith(".guild list")) {
			chat.setCancelled(true);
			ply.sendMessage("The following guilds exist on this server:");
			for(guild g : plugin.guilds) {
				ply.sendMessage(" - " + g.getName() +", Level " + g.getLevel() +", " + g.getNumMember() + " Member");
			}
		} else if(msg.startsWith(".guild invite ")) {
			chat.setCancelled(true);
			// The invitee must be online. The inviter needs a guild and rank 2 or higher, the
			// invitee must have no guild, and the invitee must stand inside the inviter's guild
			// area at that moment.
			Player pl = namedPlayer(msg);
			if(pl != null) {
				guild ply_guild = null;
				boolean pl_hasguild = false;
				GuildMember gm = null;
				for(guild g : plugin.guilds) {
					if(g.hasMember(ply.getName())) {
						ply_guild = g;
						gm = g.getMember(ply.getName());
					}
					if(g.hasMember(pl.getName())) {
						pl_hasguild = true;
					}
				}
				if(ply_guild != null) {
					if(!pl_hasguild) {
						if(gm.getRank() > 1) {
							if(ply_guild.isInGuild(pl.getLocation())) {
								ply_guild.addMember(pl.getName());
								for(Player plx : plugin.getServer().getOnlinePlayers()) {
									plx.sendMessage(pl.getName() + " joined " + ply_guild.getName() + ".");
								}
								plugin.logger.info("[" + plugin.getDescription().getName() +"] " + pl.getName() + 
										" joined " + ply_guild.getName() + ".");
							} else {
								ply.sendMessage(pl.getName() + " has to be in the guilds capital to be invited!");
							}
						} else {
							ply.sendMessage("You need to be atleast a trusted guildmember to invite new members.");
						}
					} else {
						ply.sendMessage(pl.getName() + " is already in a guild.");
					}
				} else {
					ply.sendMessage("You have to be in a guild to invite other people into your guild.");
				}
			} else {
				ply.sendMessage("There is no player named " + msg.split(" ", -1)[2] + ".");
			}
		} else if(msg.startsWith(".dungeon create tower")) {
			chat.setCancelled(true);
			if(ply.isOp()) {
				ply.sendMessage("Creating tower dungeon at your current location.");
				// Size is the first of the digits 1 to 4 found anywhere in the message, checked in
				// that order, so ".dungeon create tower 12" builds size 1. With no such digit only
				// the notice is sent and nothing is generated.
				if(msg.contains("1")) {
					structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 1, 1);
				} else if(msg.contains("2")) {
					structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 1, 2);
				} else if(msg.contains("3")) {
					structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 1, 3);
				} else if(msg.contains("4")) {
					structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 1, 4);
				}
			} else {
				ply.sendMessage("You don't have the permission to use this command.");
			}
		} else if(msg.startsWith(".dungeon refill")) {
			chat.setCancelled(true);
			if(ply.isOp()) {
				ply.sendMessage("Refilling the loot of all dungeons.");
				// Each stored treasure is passed to refreshLoot in list order.
				for(int i = 0; i < plugin.treasures.size(); i++) {
					structureLib.refreshLoot(plugin.treasures.get(i));
				}
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Refreshed loot of all dungeons.");
			} else {
				ply.sendMessage("You don't have the permission to use this command.");
			}
		} else if(msg.startsWith(".")) {
			// Any other dot-prefixed text is swallowed here with a hint instead of reaching chat.
			chat.setCancelled(true);
			ply.sendMessage("Unkown command. Type .help or .commands in chat to which commands you can use.");
		}
		
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player ply = event.getPlayer();
		ply.sendMessage("Welcome to GuildEra.");
		// The guild list is shown on every join; with no guilds a single notice replaces it.
		if(!plugin.guilds.isEmpty()) {
			ply.sendMessage("Guilds on this server:");
			for(guild g : plugin.guilds) {
				ply.sendMessage("- " + g.getName() +", Level " + g.getLevel() +", " + g.getNumMember() + " Member");
			}
		} else {
			ply.sendMessage("There are no guilds on this server at the moment.");
		}
		ply.sendMessage("Use .help or .commands for further informations about the commands.");
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerPickupItem(PlayerPickupItemEvent event) {
		// The pickup is cancelled first and only re-enabled when ItemCheck allows it. silent is
		// true, so pickups never produce messages.
		event.setCancelled(true);
		boolean restrict = ItemCheck(event.getPlayer(), 
				event.getItem().getItemStack().getTypeId(), 
				true);
		if(restrict) {
			// p ends as the last empty slot that is not the held slot. This puts a restricted item
			// away from the hand: the ground item is removed and its stack set into that slot.
			int p = -1;
			for(int p2 = 0; p2 < event.getPlayer().getInventory().getContents().length; p2++){
				if(event.getPlayer().getInventory().getContents()[p2] == null
						&& p2 != event.getPlayer().getInventory().getHeldItemSlot()){
					p = p2;
				}
			}
			if(p > -1) {
				event.getItem().remove();
				event.getPlayer().getInventory().setItem(p, event.getItem().getItemStack());
			} else {
				// With no such slot the item stays on the ground and is pushed. x and z each get a
				// random speed below 0.5 with a randomly chosen sign, and y stays 0.
				double dir1 = Math.random();
				if(dir1 > 0.5) {
					dir1 = 0.5;
				} else {
					dir1 = -0.5;
				}
				double dir2 = Math.random();
				if(dir2 > 0.5) {
					dir2 = 0.5;
				} else {
					dir2 = -0.5;
				}
				event.getItem().setVelocity(new Vector(Math.random() * dir1, 0, Math.random() * dir2));
			}
		} else {
			event.setCancelled(false);
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerItemHeld(PlayerItemHeldEvent event) {
		// Runs when the player switches hotbar slot. A restricted item in the newly selected slot
		// is dropped and the slot emptied, while the switch itself is not cancelled.
		if(event.getPlayer().getInventory().getItem(event.getNewSlot()) != null) {
			boolean restrict = ItemCheck(event.getPlayer(),
				event.getPlayer().getInventory().getItem(event.getNewSlot()).getTypeId(),
				false);
			if(restrict) {
				event.getPlayer().getWorld().dropItem(
						event.getPlayer().getLocation(), 
						event.getPlayer().getInventory().getItem(event.getNewSlot()));
				event.getPlayer().getInventory().setItem(event.getNewSlot(), new ItemStack(0));
			}
		}
	}
	
	/**
	 * Returns true when the player may not use item id, and silent suppresses the messages.
	 * Operators are made silent and, unless an exception occurs, end unrestricted.
	 */
	private boolean ItemCheck(Player ply, int id, boolean silent) {
		boolean restrict = true;
		try {
			if(ply.isOp()) {
				silent = true;
			}
			//-----------------LEVEL RESRICTIONS----------------------
			int lvl = plugin.startLevel;
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					lvl = g.getLevel();
				}
			}
			// The level gates form an else-if chain, so the first matching id group decides. An id
			// whose group is satisfied fails every later test and reaches restrict = false; e.g.
			// id 268 at level 5 is allowed.
			if(id == 268 && lvl < 5) { //Wood sword
				if(!silent) {
					if(lvl == plugin.startLevel) {
						ply.sendMessage("You need to be in a guild to use this tool.");
					} else {
						ply.sendMessage("Your guild needs to be level 5 to use this tool.");
					}
				}
			} else if(((id >= 273 && id <= 275) || id == 346 || id == 291) && lvl < 15) { //Stone tools, fishing rod
				if(!silent) {
					if(lvl == plugin.startLevel) {
						ply.sendMessage("You need to be in a guild to use this tool.");
					} else {
						ply.sendMessage("Your guild needs to be level 15 to use this tool.");
					}
				}
			} else if((id == 261 || id == 272) && lvl < 25) { //Bow, stone sword
				if(!silent) {
					if(lvl == plugin.startLevel) {
						ply.sendMessage("You need to be in a guild to use this tool.");
					} else {
						ply.sendMessage("Your guild needs to be level 15 to use this tool.");
					}
				}
			} else if(((id >= 256 && id <= 259) || (id >= 325 && id <= 327) || id == 335 || 
					id == 292 || id == 342 || id == 343 || id == 328) && lvl < 35) { //Iron tools, buckets, minecarts
				if(!silent) {
					if(lvl == plugin.startLevel) {
						ply.sendMessage("You need to be in a guild to use this tool.");
					} else {
						ply.sendMessage("Your guild needs to be level 35 to use this tool.");
					}
				}
			} else if(id == 267 && lvl < 40) { //Iron sword
				if(!silent) {
					if(lvl == plugin.startLevel) {
						ply.sendMessage("You need to be in a guild to use this tool.");
					} else {
						ply.sendMessage("Your guild needs to be level 45 to use this tool.");
					}
				}
			} else if(((id >= 283 && id <= 286) || id == 294) && lvl < 45) { //Gold tools
				if(!silent) {
					if(lvl == plugin.startLevel) {
						ply.sendMessage("You need to be in a guild to use this tool.");
					} else {
						ply.sendMessage("Your guild needs to be level 45 to use this tool.");
					}
				}
			} else if(((id >= 277 && id <= 279) || id == 293) && lvl < 50) { //Diamond tools
				if(!silent) {
					if(lvl == plugin.startLevel) {
						ply.sendMessage("You need to be in a guild to use this tool.");
					} else {
						ply.sendMessage("Your guild needs to be level 50 to use this tool.");
					}
				}
			} else if(id == 276 && lvl < 55) { //Diamond sword
				if(!silent) {
					if(lvl == plugin.startLevel) {
						ply.sendMessage("You need to be in a guild to use this tool.");
					} else {
						ply.sendMessage("Your guild needs to be level 50 to use this tool.");
					}
				}
			} else {
				restrict = false;
			}
			// The territory rule applies only to items the level gates allow. Inside another
			// guild's area with none of its members online, any id but 0 is refused. With a member
			// online, only the listed ids and id 0, the id this class uses for empty stacks, are
			// allowed.
			if(!restrict) {
				for(guild g : plugin.guilds) {
					if(!g.hasMember(ply.getName()) && g.isInGuild(ply.getLocation())) {
						boolean c = false;
						for(Player p : plugin.getServer().getOnlinePlayers()) {
							if(g.hasMember(p.getName())) {
								c = true;
							}
						}
						if(!c && id != 0) {
							restrict = true;
							if(!silent) {
								ply.sendMessage("You can only attack other guilds when someone of that guild is online.");
							}
						} else {
							// The empty body means these ids keep restrict false.
							if(id == 267 || id == 261 || id == 262 || id == 268 || id == 272
									|| id == 276 || id == 283 || id == 65 || id == 0) {
							} else {
								restrict = true;
								if(!silent) {
									ply.sendMessage("You can only use weapons in enemy guilds.");
								}
							}
						}
					}
				}
			}
			// Operators override every rule above.
			if(ply.isOp()) {
				restrict = false;
			}
			return restrict;
		} catch(Exception ex) {
			plugin.logger.info("[GuildEra] Can't keep up with server.");
		}
		return restrict;
	}
	
	/**
	 * The online player named by the third word of a command, or null when no name follows.
	 */
	private Player namedPlayer(String msg) {
		// Every caller's prefix has two words followed by a space, so index 2 exists. For ".guild
		// kick " it is the empty string, which gives null without asking the server.
		String name = msg.split(" ", -1)[2];
		return name.isEmpty() ? null : plugin.getServer().getPlayer(name);
	}
}
