/*
 * Bukkit listener that enforces the plugin's guild rules on block placement and breaking. Placing
 * is refused in restricted columns, for materials above the player's guild level, and in another
 * guild's area. Breaking is refused in restricted columns, drops experience orbs for some block
 * types, and warns a guild whose area is being broken. All shared state comes from the static
 * plugin reference that the constructor sets.
 */
package me.jalvoto.guildera;

import org.bukkit.block.Block;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public class ServerBlockListener implements Listener{
	
	/**
	 * Static, so every listener instance shares it, and the latest constructor call decides its
	 * value.
	 */
	public static guildera plugin;
	
	public ServerBlockListener(guildera instance) {
		plugin = instance;
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.NORMAL)
	public void onBlockPlace(BlockPlaceEvent event) {
		Player ply = event.getPlayer();
		Block bl = event.getBlockPlaced();
		// **** restricted area
		for(Location2d l : plugin.rA) {
			// Only x and z are compared, so a restricted entry covers the whole vertical column.
			if(l.equal(new Location2d(bl.getX(), bl.getZ()))) {
				event.setBuild(false);
				if(ply != null) ply.sendMessage("You can not build in this area.");
			}
		}
		boolean allowed;
		// **** level block req.
		allowed = true;
		for(guild g : plugin.guilds) {
			if(g.hasMember(ply.getName())) {
				allowed = false;
				// The table maps a type id to a minimum guild level; for example, an entry of 3
				// against a level 2 guild cancels the placement.
				if(plugin.blockPermissionTable[bl.getTypeId()] > g.getLevel()) {
					event.setBuild(false);
					ply.sendMessage("Your guild needs to be level " + plugin.blockPermissionTable[bl.getTypeId()] + " to use this material. Your current guild level is " + g.getLevel() + ".");
				}
			}
		}
		if(allowed && plugin.blockPermissionTable[bl.getTypeId()] > plugin.startLevel) {
			event.setBuild(false);
			ply.sendMessage("You need to be in a guild to use this material.");
		}
		// **** restrict build in foreign guild areas (except ladders)
		allowed = true;
		for(guild g : plugin.guilds) {
			if(g.isInGuild(bl.getLocation()) && !g.hasMember(ply.getName()))
				allowed = false;
		}
		// The three checks are independent, so one placement can be cancelled by several of them
		// and send several messages; type id 65 is exempt from this last check.
		if(!allowed && bl.getTypeId() != 65) {
			event.setBuild(false);
			ply.sendMessage("You cant place blocks in enemy guilds.");
		}
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.NORMAL)
	public void onBlockBreak(BlockBreakEvent event) {
		int id = event.getBlock().getTypeId();
		Block bl = event.getBlock();
		for(Location2d l : plugin.rA) {
			if(l.equal(new Location2d(bl.getX(), bl.getZ()))) {
				event.setCancelled(true);
				if(event.getPlayer() != null) event.getPlayer().sendMessage("You can't break blocks in this area.");
			}
		}
		
		// drop exp, only for a break that goes through
		if(!event.isCancelled()) {
			// Orb counts by type id: 14 gives 5, 15 gives 2, 16 gives 1, 56 gives 10, 76 gives 3
			// and 21 gives 8, each spawned one block above the broken block.
			if(id == 14) {
				for(int i=1; i<=5; i++) bl.getWorld().spawn(event.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
			} else
			if(id == 15) {
				for(int i=1; i<=2; i++) bl.getWorld().spawn(event.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
			} else
			if(id == 16) {
				for(int i=1; i<=1; i++) bl.getWorld().spawn(event.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
			} else
			if(id == 56) {
				for(int i=1; i<=10; i++) bl.getWorld().spawn(event.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
			} else
			if(id == 76) {
				for(int i=1; i<=3; i++) bl.getWorld().spawn(event.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
			} else
			if(id == 21) {
				for(int i=1; i<=8; i++) bl.getWorld().spawn(event.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
			}
		}
		
		// This warning runs even when the break was cancelled; the cooldown is kept per guild and
		// pushed 30000 ms ahead after each announcement.
		for(guild g : plugin.guilds) {
			if(g.getMsgCooldown() <= System.currentTimeMillis() && g.isInGuild(event.getBlock().getLocation()) && !g.hasMember(event.getPlayer().getName())) {
				g.announce(event.getPlayer().getName()+" is attacking your guild!");
				g.setMsgCooldown(System.currentTimeMillis()+30000L);
			}
		}
	}
}
