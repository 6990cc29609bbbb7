/*
 * Treats chat lines that begin with ".d" as dungeon admin commands for operators. The commands
 * create a tower or nether dungeon at the sender's block position in the overworld, or refill loot
 * for every entry in plugin.treasures. Matched commands are cancelled so they never show in chat.
 * Any other ".d" text gets an unknown-command reply. The boolean result reports whether the event
 * ended up cancelled.
 */
package me.jalvoto.guildera;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;

public class d_chat {

	/**
	 * Static, so it holds the plugin from the most recently built instance and is shared by all
	 * instances.
	 */
	private static guildera plugin;
	
	d_chat(guildera pl) {
		plugin = pl;
	}
	
	 /**
	  * Returns false without touching the event when checkViableWorld rejects the sender's world;
	  * otherwise returns the cancelled state, which is true for every message starting with ".d".
	  */
	 public boolean onPlayerChat(PlayerChatEvent chat) {
		 Player ply = chat.getPlayer();
		 String msg = chat.getMessage();
		 
		//Plugin vor Fremdeinfluss schützen
		if(!plugin.checkViableWorld(ply.getWorld())) return false;
		 
		 // The prefixes are tested in order, so the longer dungeon commands must stay ahead of the
		 // catch-all ".d" branch, or that branch would take them.
		 if(msg.startsWith(".dungeon create tower")) {
			 chat.setCancelled(true);
			 
			 if(ply.isOp()) {
				 
				 // Worlds are matched by name against plugin.overworld; in any other world the
				 // command stops with a refusal, and the event stays cancelled.
				 if(!(ply.getLocation().getWorld().getName().equals(plugin.overworld.getName()))) {
						 ply.sendMessage("You can't create a dungeon in this world.");
						 return true;
					 }
		
					 ply.sendMessage("Creating tower dungeon at your current location.");
					 // The digit is searched for in the whole message, trying 1 first, then 2, 3
					 // and 4, so ".dungeon create tower 21" passes 1. A message with none of these
					 // digits prints the confirmation but builds nothing. Tower commands pass 1 as
					 // the fourth argument; nether commands pass 3.
					 if(msg.contains("1")) {
						 structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 1, 1);
					 }else if(msg.contains("2")) {
						 structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 1, 2);
					 }else if(msg.contains("3")) {
						 structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 1, 3);
					 }else if(msg.contains("4")) {
						 structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 1, 4);
					 }
			 }else{
				ply.sendMessage("You don't have the permission to use this command."); 
			 }
			 
		 }else if(msg.startsWith(".dungeon create nether")) {
			 chat.setCancelled(true);
			 
			 if(ply.isOp()) {
				 
				 if(!(ply.getLocation().getWorld().getName().equals(plugin.overworld.getName()))) {
						 ply.sendMessage("You can't create a dungeon in this world.");
						 return true;
					 }
		
					 ply.sendMessage("Creating tower dungeon at your current location.");
					 if(msg.contains("1")) {
						 structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 3, 1);
					 }else if(msg.contains("2")) {
						 structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 3, 2);
					 }else if(msg.contains("3")) {
						 structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 3, 3);
					 }else if(msg.contains("4")) {
						 structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), 3, 4);
					 }
			 }else{
				ply.sendMessage("You don't have the permission to use this command."); 
			 }
		 }else if(msg.startsWith(".dungeon refill")) {
			 chat.setCancelled(true);
			 
			 if(ply.isOp()) {
				 ply.sendMessage("Refilling the loot of all dungeons.");
				 
				 // The size is read again on each pass, so the loop follows the list's current
				 // length.
				 for(int i=0; i<plugin.treasures.size(); i++) {
					 structureLib.refreshLoot(plugin.treasures.get(i));
				 }
				 
				 plugin.logger.info("["+plugin.getDescription().getName()+"] Refreshed loot of all dungeons.");
			 }else{
				ply.sendMessage("You don't have the permission to use this command."); 
			 }
		 }else if(msg.startsWith(".d")) {
			 // Catches any other text starting with ".d", such as ".dance", which is also hidden
			 // from chat.
			 chat.setCancelled(true);
			 ply.sendMessage("Unkown command. Type .help or .commands in chat to which commands you can use.");
		 }
		 
		 return chat.isCancelled();
	}
	
}
