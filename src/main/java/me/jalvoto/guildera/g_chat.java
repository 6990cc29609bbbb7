/*
 * Turns chat messages that start with a dot into guild commands on the plugin's shared state: the
 * guild list, the founder set, the restricted fields in rA, the overworld and the config.
 * onPlayerChat tests the message against a chain of prefixes, cancels the event for each command
 * it recognises so the text is not broadcast, and answers the player. It returns the event's
 * cancelled flag. The static plugin reference is set by the constructor, so an instance must exist
 * before onPlayerChat or namedPlayer runs. Plain chat with no leading dot passes through
 * untouched.
 */
package me.jalvoto.guildera;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles the chat.
 */
public class g_chat {

	/**
	 * Static, so every instance and the static namedPlayer share one reference, and each new
	 * instance replaces it.
	 */
	private static guildera plugin;

	g_chat(guildera pl) {
		plugin = pl;
	}

	/**
	 * Outside a viable world it returns false without cancelling. Otherwise the result is the
	 * event's cancelled flag, which a recognised command has just set.
	 */
	public boolean onPlayerChat(PlayerChatEvent chat) {
		Player ply = chat.getPlayer();
		String msg = chat.getMessage();
		if (!plugin.checkViableWorld(ply.getWorld())) {
			return false;
		}
		// The trailing space keeps ".guild ..." out of this branch. substring(3) removes ".g ",
		// and the text goes to every guild the player belongs to, because the loop does not stop
		// at the first match.
		if (msg.startsWith(".g ")) {
			chat.setCancelled(true);
			for (guild g : plugin.guilds) {
				if (g.hasMember(ply.getName())) {
					// Guildchat
					String text = msg.substring(3);
					g.announce("[" + g.getName() + "] " + ply.getName() + ": " + text);
				}
			}
		} else if (msg.startsWith(".guild create ")) { // Create Guild
			chat.setCancelled(true);
			// Names in restricted_founders are refused. A successful founding below adds the
			// founder to that set.
			if (!plugin.restricted_founders.contains(ply.getName())) {
				boolean hasguild = false;
				// Check if the player already has a guild
				for (guild g : plugin.guilds) {
					if (g.hasMember(ply.getName())) {
						hasguild = true;
					}
				}
				if (!hasguild) {
					boolean name_used = false; // Name
					boolean distance = true; // Distance to other Guilds
					boolean distance2 = true;// Distance to Dungeons
					boolean distance3 = true;// Distance to Spawn
					String n = "Fairy Tail";
					// split(" ", -1)[2] is the third word, e.g. ".guild create Foo Bar" gives "Foo",
					// and "" when no name follows; the preset value is always overwritten.
					n = msg.split(" ", -1)[2];
	
					// Checks distance of the place you want to found the guild
					// to all important locations...
					for (Location2d l : plugin.rA) {
						// Squares are compared as longs, with a strict radius of 160. For example,
						// dx 100 and dz 120 give 10000 + 14400 = 24400, which is below 25600, so
						// the spot counts as too near a dungeon field.
						long dx = ply.getLocation().getBlockX() - l.getX();
						long dz = ply.getLocation().getBlockZ() - l.getZ();
						if (dx * dx + dz * dz < 160 * 160) {
							distance2 = false;
						}
					}
					// One pass over all guilds checks both the case-insensitive name clash and the
					// spacing to every claimed field of each guild.
					for (guild g : plugin.guilds) {
						if (g.getName().equalsIgnoreCase(n)) {
							name_used = true;
						}
						for (Location2d l2d : g.getAreaList()) {
							long dx = l2d.getX() - ply.getLocation().getBlockX();
							long dz = l2d.getZ() - ply.getLocation().getBlockZ();
							// This test is inclusive, unlike the dungeon test. For example, dx 48
							// and dz 64 give 2304 + 4096 = 6400 = 80*80, so the spot is already
							// too close to that guild's field.
							if (dx * dx + dz * dz <= 80 * 80) {
								distance = false;
							}
						}
					}
					long dx = plugin.overworld.getSpawnLocation().getBlockX()
							- ply.getLocation().getBlockX();
					long dz = plugin.overworld.getSpawnLocation().getBlockZ()
							- ply.getLocation().getBlockZ();
					// The spawn radius comes from the config key spawn_guild_protection and is
					// squared as an int before the comparison. A spot exactly on the radius is
					// allowed.
					if (dx * dx + dz * dz < plugin.config
							.getInt("spawn_guild_protection")
							* plugin.config.getInt("spawn_guild_protection")) {
						distance3 = false;
					}
					// All presettings are okay.
					if (name_used == false && distance == true
							&& distance2 == true && distance3 == true && !n.isEmpty()
							&& ply.getLocation().getWorld() == plugin.overworld) {
						if (!ply.getLocation().getWorld().getName()
								.equals(plugin.overworld.getName())) {
							ply.sendMessage("You can't create a guild in this world.");
							return true;
						}
						// The guild is founded at the player's current location with the player as
						// founder. It is added to plugin.guilds before it is saved, and the
						// founder is then recorded so a second founding is refused.
						guild ge = new guild(plugin, n, ply.getLocation(), ply
								.getName());
						plugin.guilds.add(ge);
						ge.save(plugin);
						plugin.restricted_founders.add(ply.getName());
						for (Player plx : plugin.getServer().getOnlinePlayers()) {
							plx.sendMessage(ply.getName() + " founded "
									+ ge.getName() + " recently!");
						}
						plugin.logger.info("[" + plugin.getDescription().getName()
								+ "]" + ply.getName() + " founded " + ge.getName()
								+ " recently!");
					} else if (name_used) {
						ply.sendMessage("The guild " + n + " exists already!");
					} else if (!distance) {
						ply.sendMessage("You are too near too another guild to found a new one!");
					} else if (!distance2) {
						ply.sendMessage("You are too near too a dungeon to found a new guild!");
					} else if (ply.getLocation().getWorld() != plugin.overworld) {
						ply.sendMessage("You can only found a guild in the overworld!");
					} else if (!distance3) {
						ply.sendMessage("You are too near to the spawn to found a new guild!");
					} else {
						ply.sendMessage("You made a mistake. Please try it again.");
					}
				} else {
					// Player has already a guild.
					ply.sendMessage("You can only create a new guild when you are not a member of a guild.");
				}
			} else {
				ply.sendMessage("You can only create a new guild once a day.");
			}
		} else if (msg.startsWith(".guild leave")) {// Leave guild.
			chat.setCancelled(true);
			// Every guild the player belongs to is handled in turn by index over plugin.guilds.
			for (int i = 0; i < plugin.guilds.size(); i++) {
				guild g = plugin.guilds.get(i);
				if (g.hasMember(ply.getName())) {
					GuildMember gm = g.getMember(ply.getName());
					// If player is leader of the guild then new leader needed
					if (gm.getRank() == 3 && g.getNumMember() != 1) {
						ply.sendMessage("You need to announce a new leader before you can leave the guild.");
					} else {
						g.removeMember(ply.getName());
						for (Player plx : plugin.getServer()
								.getOnlinePlayers()) {
							plx.sendMessage(ply.getName() + " left " + g.getName()
									+ ".");
						}
						// Checked once after the online-player loop, so an empty guild is removed once.
						if (g.getNumMember() <= 0) {
							plugin.removeGuild(g);
						}
					}
				}
			}
		} else if (msg.startsWith(".guild save")) { // Manual saving command
			chat.setCancelled(true);
			for (guild g : plugin.guilds) {
				if (g.hasMember(ply.getName())) {
					g.save(plugin);
					ply.sendMessage("Guild saved!");
				}
			}
		} else if (msg.startsWith(".guild info")) {// Guild information command
			chat.setCancelled(true);
			for (guild g : plugin.guilds) {
				if (g.hasMember(ply.getName())) {
					ply.sendMessage(g.getName() + ":");
					ply.sendMessage(" -Level: " + g.getLevel());
					ply.sendMessage(" -Experience to next Level: "
							+ g.getEpToNextlevel());
					// Villager capacity is the guild area divided by 64 in integer division, so an
					// area of 200 allows 3 villagers.
					long max_npcs = g.getArea() / 64; // Maximum Villagers
					long current_npcs = 0;
					// Count Villagers in current guild
					for (Entity ent : plugin.overworld.getEntities()) {
						if (ent.getType() == EntityType.VILLAGER
								&& g.isInGuild(ent.getLocation())) {
							current_npcs++;
						}
					}
					ply.sendMessage(" -Area: " + g.getArea());
					ply.sendMessage(" -Villagers: " + current_npcs + "/"
							+ max_npcs);
					ply.sendMessage("To see the members, type in .guild members.");
				}
			}
		} else if (msg.startsWith(".help")) {
			chat.setCancelled(true);
			ply.sendMessage("Commands:");
			boolean has_guild = false;
			// rank stays 0 when the player has no guild. Otherwise it takes the rank from the last
			// guild in which the player is found, and it decides which extra commands are listed.
			int rank = 0;
			for (guild g : plugin.guilds) {
				if (g.hasMember(ply.getName())) {
					has_guild = true;
					rank = g.getMember(ply.getName()).getRank();
				}
			}
			if (!has_guild) {
				ply.sendMessage(".guild create [name] - Used to create a new guild at the position of the player.");
			} else {
				ply.sendMessage(".guild info - Shows infos about your guild.");
				ply.sendMessage(".guild members - Shows member of your guild.");
				ply.sendMessage(".guild save - Saves the guildprogress.");
				ply.sendMessage(".guild leave - This way you leave your guild.");
				ply.sendMessage(".guild return - Teleports you to your guild.");
				ply.sendMessage(".g [message] - Guild-only chat.");
				if (rank == 3) { // Leader
					ply.sendMessage(".guild trust [name] - Trusts a guild member. These ones can invite and kick other guild members.");
					ply.sendMessage(".guild untrust [name] - Untrusts a guild member.");
					ply.sendMessage(".guild leader [name] - Appoints a new leader. Old leader will become trusted member.");
				}
				if (rank >= 2) { // Trusted member + Leader
					ply.sendMessage(".guild invite [name] - Invites a player to the guild.");
					ply.sendMessage(".guild kick [name] - Kicks this member out of the guild.");
					ply.sendMessage(".guild expand - You buy a 8*8 square area for your guild for 1 gold block.");
					ply.sendMessage(".guild setreturn - Sets the location of the return point to your current location.");
				}
			}
			ply.sendMessage(".guild list - Shows a list of all guilds of this server.");
			ply.sendMessage(".guild in - Shows the name of the guild that owns the area you are in.");
			ply.sendMessage(".guild getinfo [name] - Displays members and level of a guild.");
			ply.sendMessage(".help - Shows this commandtable.");
		} else if (msg.startsWith(".guild expand")) {
			chat.setCancelled(true);
			// Walks a copy, as a defeated guild is removed from the list during the pass.
			for (guild g : plugin.guilds.toArray(new guild[0])) {
				if (g.hasMember(ply.getName())) {

					if (g.getMember(ply.getName()).getRank() >= 2) {
						// With a null transparency set, the sight line stops at the first non-air
						// block within 128 blocks.
						Block target = ply.getTargetBlock(null, 128);
						// The target has to be the block type that the error message below calls a
						// gold block. That block is the payment and also marks the far corner of
						// the square.
						if (target.getTypeId() == 41) {
							// The player's block and the target block are opposite corners. The
							// max and min values give the inclusive bounds on each axis.
							int x1 = Math.max(ply.getLocation().getBlockX(),
									target.getX());
							int x2 = Math.min(ply.getLocation().getBlockX(),
									target.getX());
							int z1 = Math.max(ply.getLocation().getBlockZ(),
									target.getZ());
							int z2 = Math.min(ply.getLocation().getBlockZ(),
									target.getZ());
							int exp_size = plugin.config.getInt("expand_size");
							// The span must be exactly exp_size fields on both axes. With exp_size
							// 8, a player at x 100 looking at a block at x 107 gives 107 - 100 =
							// 7, which is 8 columns.
							if (x1 - x2 == exp_size - 1 && z1 - z2 == exp_size - 1) {
								// So first we check if any of the field are
								// bordering the guild
								boolean nexttoguild = false;
								// Adjacency is tested only at eight cells, one step outside each
								// corner along each axis, and not along the whole edge. One hit is
								// enough.
								if (g.isInGuild(new Location2d(x1 + 1, z1)))
									nexttoguild = true;
								else if (g.isInGuild(new Location2d(x1 + 1, z2)))
									nexttoguild = true;
								else if (g.isInGuild(new Location2d(x2 - 1, z1)))
									nexttoguild = true;
								else if (g.isInGuild(new Location2d(x2 - 1, z2)))
									nexttoguild = true;
								else if (g.isInGuild(new Location2d(x1, z1 + 1)))
									nexttoguild = true;
								else if (g.isInGuild(new Location2d(x2, z1 + 1)))
									nexttoguild = true;
								else if (g.isInGuild(new Location2d(x1, z2 - 1)))
									nexttoguild = true;
								else if (g.isInGuild(new Location2d(x2, z2 - 1)))
									nexttoguild = true;
								if (!ply.getLocation().getWorld().getName()
										.equals(plugin.overworld.getName()))
									nexttoguild = false;// Only allowed in
														// overworld.
								if (nexttoguild) {
									// cash starts at exp_size squared and drops by one for each
									// field actually claimed. Afterwards exp_size*exp_size - cash
									// is the number of fields gained and cash is the number left
									// unclaimed.
									int cash = exp_size * exp_size;

									// Go through all fields to check if they
									// belong to dungeons or other guilds
									for (int dx = x2; dx <= x1; dx++) {
										for (int dz = z2; dz <= z1; dz++) {
											boolean is_restricted = false;
											// A field matching a restricted location exactly is
											// skipped. The message is sent once for each such
											// match.
											for (Location2d l : plugin.rA) {
												if (l.equal(new Location2d(dx,
														dz))) {
													ply.sendMessage("A field of your new bought area is too near to a dungeon.");
													is_restricted = true;
												}
											}
											if (!is_restricted) {
												// Any other guild owning the field blocks it. Fields
												// the guild already owns are neither claimed nor
												// charged.
												for (guild ge : plugin.guilds) {
													if (ge.isInGuild(new Location2d(
															dx, dz))
															&& !ge.getName()
																	.equals(g
																			.getName())) {
														is_restricted = true;
													}
												}
												if (!is_restricted) {
													if (!g.isInGuild(new Location2d(
															dx, dz))) {
														cash--;
														g
																.addArea(new Location2d(
																		dx, dz));
														// Each newly claimed field is marked by spawning a
														// block one above the surface height that worldLib
														// reports for it.
														int y = worldLib
																.getSurface(
																		dx, dz,
																		worldLib.SURFACE_HIGHEST,
																		worldLib.SURFACE2_IGNORELIQUID) + 1;
														worldLib.spawnBlock(dx,
																y, dz,
																13);
														boolean disband;
														// Check if you defeat
														// a weak opponent.
														for (int i = 0; i < plugin.guilds
																.size(); i++) {
															guild ge = plugin.guilds
																	.get(i);
															if (!ge.getName()
																	.equals(g
																			.getName())) {
																// The flags are reset for each guild so that one
																// guild's result does not carry over to the next.
																disband = false;
																boolean check = false;
																
																if (ge.isInGuild(new Location2d(
																		dx + 1,
																		dz)))
																		check = true;
																else if (ge.isInGuild(new Location2d(
																		dx - 1,
																		dz)))
																		check = true;
																else if (ge.isInGuild(new Location2d(
																		dx,
																		dz + 1)))
																		check = true;
																else if (ge.isInGuild(new Location2d(
																		dx,
																		dz - 1)))
																		check = true;
																if(check){
																	disband = true;
																	// The other guild is defeated only if every one of
																	// its fields has all four orthogonal neighbours
																	// owned by itself or by the expanding guild. For
																	// example, a one-field guild at (5,5) falls once
																	// this guild holds (4,5), (6,5), (5,4) and (5,6).
																	for(Location2d l2d : ge.getAreaList()){
																		if((ge.isInGuild(new Location2d(l2d.getX()+1,l2d.getZ()))||g.isInGuild(new Location2d(l2d.getX()+1,l2d.getZ())))&&(
																			ge.isInGuild(new Location2d(l2d.getX()-1,l2d.getZ()))||g.isInGuild(new Location2d(l2d.getX()-1,l2d.getZ())))&&
																			(ge.isInGuild(new Location2d(l2d.getX(),l2d.getZ()+1))||g.isInGuild(new Location2d(l2d.getX(),l2d.getZ()+1)))&&
																			(ge.isInGuild(new Location2d(l2d.getX(),l2d.getZ()-1))||g.isInGuild(new Location2d(l2d.getX(),l2d.getZ()-1)))){
																			
																		}else{
																			// A single field with an open side means the guild
																			// is not enclosed, and it survives.
																			disband = false;
																		}
																	}
																	if(disband){
																		for (Player plx : plugin
																				.getServer()
																				.getOnlinePlayers()) {
																			plx.sendMessage(g
																					.getName()
																					+ " defeated "
																					+ ge.getName()
																					+ ". "
																					+ ge.getName()
																					+ " will be disbanded.");
																		}
																		plugin.removeGuild(ge);
																		// Stepping the index back keeps the loop on the
																		// entry that slides into position i after
																		// removeGuild drops the defeated guild from
																		// plugin.guilds.
																		i--;
																	}
																}
															}
														}
													}
												} else {
													ply.sendMessage("A field of your new bought area already belongs to a guild.");
												}

											}
										}
									}
									// The gold block is consumed only when at least one field was
									// gained.
									if (cash != exp_size * exp_size) {
										target.setTypeId(0);
									}
									// Refunds one item of id 266 per exp_size unclaimed fields,
									// e.g. exp_size 8 with 20 unclaimed gives 2; nothing is
									// refunded when no field was gained, as the block is kept.
									if(cash!=exp_size * exp_size && cash / exp_size > 0){
										for (int i = 1; i <= cash / exp_size; i++) {
											plugin.overworld.dropItem(
													target.getLocation(),
													new ItemStack(266));
										}
									}

									// The announced count is the number of fields actually
									// claimed, which can be fewer than exp_size squared.
									g.announce(ply.getName()
											+ " expanded the guild area by "
											+ (exp_size * exp_size - cash) + " fields.");
								} else {
									ply.sendMessage("The "
											+ exp_size
											+ "*"
											+ exp_size
											+ "square has to be next to your guild area.");
								}
							} else {
								ply.sendMessage("There has to be a " + exp_size
										+ "*" + exp_size
										+ " square area between you and the gold block you look at.");
							}
						} else {
							ply.sendMessage("You need to look at a gold block to perform this action.");
						}
					} else {
						ply.sendMessage("You need to be the leader or a trusted member to use this command.");
					}
				}
			}
		} else if (msg.startsWith(".guild return")) {
			chat.setCancelled(true);
			for (guild g : plugin.guilds) {
				if (g.hasMember(ply.getName())) {
					// The player's current field is blocked if it matches a restricted location
					// exactly or lies inside any other guild's area.
					Location2d l2d = new Location2d(ply.getLocation());
					boolean allow = true;
					for (Location2d l : plugin.rA) {
						if (l.equal(l2d)) {
							allow = false;
						}
					}
					for (guild ge : plugin.guilds) {
						if (!ge.getName().equals(g.getName())) {
							if (ge.isInGuild(l2d)) {
								allow = false;
							}
						}
					}
					if (allow) {
						ply.teleport(g.getTeleport());
					} else {
						ply.sendMessage("You can't use this command in enemy guilds or dungeons.");
					}
				}
			}
		} else if (msg.startsWith(".guild setreturn")) {
			chat.setCancelled(true);
			for (guild g : plugin.guilds) {
				if (g.hasMember(ply.getName())) {
					// Three conditions are required: trusted rank or higher, standing inside the
					// own guild area, and the overworld, matched by world name.
					if (g.getMember(ply.getName()).getRank() >= 2
							&& g.isInGuild(ply.getLocation())
							&& ply.getLocation().getWorld().getName()
									.equals(plugin.overworld.getName())) {
						g.setTeleport(ply.getLocation());
						g.announce(ply.getName()
								+ " has made a new teleport point.");
					} else {
						ply.sendMessage("You need to be a trusted Member and in the guild to perform this action.");
					}
				}
			}
		} else if (msg.startsWith(".guild leader ")) {
			chat.setCancelled(true);
			for (guild g : plugin.guilds) {
				if (g.hasMember(ply.getName())) {
					GuildMember leader = g.getMember(ply.getName());
					if (leader.getRank() == 3) {
						// The target name is the third word.
						if (msg.split(" ", -1)[2].equals(ply.getName())) {
							ply.sendMessage("You are already leading the guild?!");
						} else {
							Player pl = namedPlayer(msg);
							if (pl instanceof Player) {
								// getMember returns null for players outside this guild. In that
								// case the message names the typed word.
								GuildMember trusted = g.getMember(pl.getName());
								if (trusted != null) {
									// The new leader is promoted before the old one is demoted to
									// trusted, so the guild always has a rank 3 member.
									g.setRank(trusted, 3); // Leader
									g.setRank(leader, 2); // Trusted
									pl.sendMessage("The guildleader made you to the new guildleader!");
									ply.sendMessage("You are no longer the guildleader. You remain as trusted guildmember.");
									g.announce(ply.getName() + " made "
											+ pl.getName()
											+ " to the new guildleader.");
								} else {
									ply.sendMessage("There is no guildmember with the name "
											+ msg.split(" ")[2] + "!");
								}
							}
						}
					} else {
						ply.sendMessage("Only the guildleader can perform this action.");
					}
				}
			}
		} else if (msg.startsWith(".guild kick ")) {
			chat.setCancelled(true);
			for (guild g : plugin.guilds) {
				if (g.hasMember(ply.getName())) {
					GuildMember leader = g.getMember(ply.getName());
					// Only rank 3 may kick here, and the leader cannot target themselves because
					// of the equals check.
					if (leader.getRank() == 3) {
						Player pl = namedPlayer(msg);
						if (ply.equals(pl)) {
							ply.sendMessage("U mad bro?");
						} else {
							if (pl instanceof Player) {
								GuildMember trusted = g.getMember(pl.getName());
								if (trusted != null) {
									g.removeMember(trusted.getName());
									pl.sendMessage("The guildleader has made you leaving the guild!");
									g.announce(pl.getName()
											+ " had to leave the guild!");
								} else {
									ply.sendMessage("There is no guildmember with the name "
											+ msg.split(" ")[2] + "!");
								}
							}
						}
					} else {
						ply.sendMessage("Only the guildleader can perform this action.");
					}
				}
			}
		} else if (msg.startsWith(".guild trust ")) {
			chat.setCancelled(true);
			for (guild g : plugin.guilds) {
				if (g.hasMember(ply.getName())) {
					GuildMember leader = g.getMember(ply.getName());
					if (leader.getRank() == 3) {
						Player pl = namedPlayer(msg);
						if (ply.equals(pl)) {
							ply.sendMessage("Cant get enough ehh?");
						} else {
							if (pl instanceof Player) {
								GuildMember trusted = g.getMember(pl.getName());
								if (trusted != null) {
									// Trusting sets rank 2, which opens invite, expand and
									// setreturn to that member.
									g.setRank(trusted, 2);
									pl.sendMessage("The guildleader has faith in you and you are now a trusted guildmember!");
									g.announce("The guildleader has faith in "
											+ pl.getName() + ".");
								} else {
									ply.sendMessage("There is no guildmember with the name "
											+ msg.split(" ")[2] + "!");
								}
							}
						}
					} else {
						ply.sendMessage("Only the guildleader can perform this action.");
					}
				}
			}
		} else if (msg.startsWith(".guild untrust ")) {
			chat.setCancelled(true);
			for (guild g : plugin.guilds) {
				if (g.hasMember(ply.getName())) {
					GuildMember leader = g.getMember(ply.getName());
					if (leader.getRank() == 3) {
						Player pl = namedPlayer(msg);
						if (ply.equals(pl)) {
							ply.sendMessage("Are you fucking kidding me?");
						} else {
							if (pl instanceof Player) {
								GuildMember trusted = g.getMember(pl.getName());
								if (trusted != null) {
									// Untrusting sets rank 1. The self check keeps the leader from
									// demoting themselves this way.
									g.setRank(trusted, 1);
									pl.sendMessage("The guildleader has lost his faith in you. You are not a trusted guildmember anymore!");
									g.announce("The guildleader has lost his faith in "
											+ pl.getName() + ".");
								} else {
									ply.sendMessage("There is no guildmember with the name "
											+ msg.split(" ")[2] + "!");
								}
							}
						}
					} else {
						ply.sendMessage("Only the guildleader can perform this action.");
					}
				}
			}
		} else if (msg.startsWith(".disband ")) {
			chat.setCancelled(true);
			// The guild name is the second word, so ".disband Foo" gives "Foo". Only operators may
			// use this, and every guild whose name matches case-insensitively is passed to
			// removeGuild.
			String guildName = msg.split(" ", -1)[1];
			if (ply.isOp()) {
				for (int i = 0; i < plugin.guilds.size(); i++) {
					if (plugin.guilds.get(i).getName().equalsIgnoreCase(guildName)) {
						plugin.removeGuild(plugin.guilds.get(i));
					}
				}
			} else {
				ply.sendMessage("You don't have the permission to use this command.");
			}
		} else if (msg.startsWith(".guild getinfo ")) {
			chat.setCancelled(true);
			// The third word is matched case-insensitively, and the reply echoes the typed
			// spelling rather than the stored name.
			String guildName = msg.split(" ", -1)[2];
			for (guild g : plugin.guilds) {
				if (g.getName().equalsIgnoreCase(guildName)) {
					ply.sendMessage(guildName + ", Level " + g.getLevel());
					ply.sendMessage("Area: " + g.getArea());
					for (GuildMember gm : g.getMembers()) {
						// Rank 3 is shown as the leader, rank 2 as trusted, and any other rank as
						// an ordinary member.
						if (gm.getRank() == 3) {
							ply.sendMessage(gm.getName() + ", Guildleader");
						} else if (gm.getRank() == 2) {
							ply.sendMessage(gm.getName() + ", trusted Member");
						} else {
							ply.sendMessage(gm.getName() + ", Member");
						}
					}
				}
			}
		} else if (msg.startsWith(".guild members")) {
			chat.setCancelled(true);
			for (guild g : plugin.guilds) {
				if (g.hasMember(ply.getName())) {
					ply.sendMessage(g.getName() + " members:");
					for (GuildMember gm : g.getMembers()) {
						if (gm.getRank() == 3) {
							ply.sendMessage(" " + gm.getName() + ", Guildleader");
						} else if (gm.getRank() == 2) {
							ply.sendMessage(" " + gm.getName()
									+ ", trusted Guildmember");
						} else {
							ply.sendMessage(" " + gm.getName() + ", Guildmember");
						}
					}
				}
			}
		} else if (msg.startsWith(".guild list")) {
			chat.setCancelled(true);
			ply.sendMessage("The following guilds exist on this server:");
			for (guild g : plugin.guilds) {
				ply.sendMessage(" - " + g.getName() + ", Level " + g.getLevel()
						+ ", " + g.getNumMember() + " Member");
			}
		} else if (msg.startsWith(".guild invite ")) {
			chat.setCancelled(true);
			// If no player name follows, or no online player matches it, the lookup gives null and
			// the else branch reports the typed word, which may be empty.
			Player pl = namedPlayer(msg);
			if (pl instanceof Player) {
				guild ply_guild = null;
				boolean pl_hasguild = false;
				GuildMember gm = null;
				// One pass records the inviter's guild and membership (the last match wins) and
				// whether the invited player already belongs to any guild.
				for (guild g : plugin.guilds) {
					if (g.hasMember(ply.getName())) {
						ply_guild = g;
						gm = g.getMember(ply.getName());
					}
					if (g.hasMember(pl.getName())) {
						pl_hasguild = true;
					}
				}
				if (ply_guild != null) {
					if (!pl_hasguild) {
						// Rank above 1 means trusted or leader. The invitee must also be standing
						// inside the inviting guild's area.
						if (gm.getRank() > 1) {
							if (ply_guild.isInGuild(pl.getLocation())) {
								ply_guild.addMember(pl.getName());
								for (Player plx : plugin.getServer()
										.getOnlinePlayers()) {
									plx.sendMessage(pl.getName() + " joined "
											+ ply_guild.getName() + ".");
								}
								plugin.logger.info("["
										+ plugin.getDescription().getName()
										+ "] " + pl.getName() + " joined "
										+ ply_guild.getName() + ".");
							} else {
								ply.sendMessage(pl.getName()
										+ " has to be in the guilds capital to be invited!");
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
				ply.sendMessage("There is no player named " + msg.split(" ", -1)[2]
						+ ".");
			}
		} else if (msg.startsWith(".guild in")) {
			chat.setCancelled(true);
			String str = null;
			for (guild g : plugin.guilds) {
				if (g.isInGuild(ply.getLocation())) {
					str = g.getName();
				}
			}
			if (str == null) {
				ply.sendMessage("This area does not belong to a guild.");
			} else {
				ply.sendMessage("This area belongs to " + str + ".");
			}
		} else if (msg.startsWith(".")) {
			chat.setCancelled(true);
			ply.sendMessage("Unkown command. Type .help or .commands in chat to which commands you can use.");
		}
		return chat.isCancelled();
	}

	/**
	 * The online player named by the third word of a command, or null when no name follows.
	 */
	static Player namedPlayer(String msg) {
		// The limit of -1 keeps trailing empty strings. ".guild kick " then splits into three
		// parts with "" last instead of two parts, which would make index 2 fail.
		String name = msg.split(" ", -1)[2];
		return name.isEmpty() ? null : plugin.getServer().getPlayer(name);
	}
}
