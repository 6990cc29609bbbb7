/*
 * Treats chat lines that start with a dot as dungeon commands: operators can build a tower or
 * nether dungeon at their block position or refill all treasure loot, and any other .d line gets
 * an error reply. Lines it answers are cancelled so other players never see them, and the return
 * value reports that cancellation.
 */
package me.jalvoto.guildera;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;

public class d_chat {
	/**
	 * Static, so every d_chat uses the instance from the latest constructor call.
	 */
	private static guildera plugin;

	d_chat(guildera instance){
		plugin = instance;
	}

	/**
	 * Returns false at once outside the configured worlds; lines matching no prefix pass through
	 * untouched.
	 */
	public boolean onPlayerChat(PlayerChatEvent chat) {
		Player ply = chat.getPlayer();
		String msg = chat.getMessage();

		if (!(plugin.checkViableWorld(ply.getWorld()))) return false;

		// These longer prefixes must be tested before the bare .d fallback below, since each also
		// starts with .d.
		if (msg.startsWith(".dungeon create tower")){
			chat.setCancelled(true);	//So it won't be sent to other players as a message.

			if (ply.isOp()) {
				// Worlds are compared by name, so creation works only in the main dungeon world,
				// not in other configured worlds.
				if (ply.getLocation().getWorld().getName().equals(plugin.overworld.getName())) {
					ply.sendMessage("Creating tower dungeon at your current location.");

					// The level is the first of 1 to 4 found anywhere in the line, tried in that
					// order: '.dungeon create tower 21' builds level 1, and a line with none of
					// them replies but builds nothing.
					if (msg.contains("1")) {
						// The fourth argument is the dungeon type, and the fifth is the level.
						structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_TOWER, 1);
					}
					else if (msg.contains("2")) {
						structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_TOWER, 2);
					}
					else if (msg.contains("3")) {
						structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_TOWER, 3);
					}
					else if (msg.contains("4")) {
						structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_TOWER, 4);
					}
					
					
				}
				else {
					ply.sendMessage("You can't create a dungeon in this world.");
				}
			}
			else{
				ply.sendMessage("You don't have the permission to use this command.");
			}
		}
		else
		if (msg.startsWith(".dungeon create nether")){
			chat.setCancelled(true);	//So it won't be sent to other players as a message.

			if (ply.isOp()) {
				if (ply.getLocation().getWorld().getName().equals(plugin.overworld.getName())) {
					ply.sendMessage("Creating tower dungeon at your current location.");

					if (msg.contains("1")) {
						// The chat reply above still says "tower".
						structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_NETHER, 1);
					}
					else if (msg.contains("2")) {
						structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_NETHER, 2);
					}
					else if (msg.contains("3")) {
						structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_NETHER, 3);
					}
					else if (msg.contains("4")) {
						structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_NETHER, 4);
					}
				}
				else {
					ply.sendMessage("You can't create a dungeon in this world.");
				}
			}
			else{
				ply.sendMessage("You don't have the permission to use this command.");
			}
		}
		else
		if (msg.startsWith(".dungeon refill")){
			chat.setCancelled(true);	//So it won't be sent to other players as a message.

			if (ply.isOp()) {
                ply.sendMessage("Refilling the loot of all dungeons.");
                // Refreshes each saved treasure in list order; with an empty list only the reply
                // and log line happen.
                for (int i = 0; i < plugin.treasures.size(); i++) {
    				structureLib.refreshLoot(plugin.treasures.get(i));
                }
                plugin.logger.info("[" + plugin.getDescription().getName() + "] Refreshed loot of all dungeons.");
			}
			else{
				ply.sendMessage("You don't have the permission to use this command.");
			}
		}
		else
		if (msg.startsWith(".disband")){
			
		}
		else
		if (msg.startsWith(".d")){
			// Catches .d lines unmatched above; a .disband line stops at its empty branch first
			// and is not cancelled.
			chat.setCancelled(true);	//So it won't be sent to other players as a message.

			ply.sendMessage("Unkown command. Type .help or .commands in chat to which commands you can use.");
		}
		
		return chat.isCancelled();
	}
	
	

}
