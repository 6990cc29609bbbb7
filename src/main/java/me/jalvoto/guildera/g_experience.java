/*
 * Turns gameplay events into guild experience and changes vanilla experience drops, in worlds that
 * plugin.checkViableWorld accepts. Ore breaks in the overworld and experience gains credit every
 * guild that lists the player by name. Furnace smelting credits every guild whose area holds the
 * furnace, and reward sizes come from plugin.config keys. Brewing spawns three extra orbs, and
 * deaths keep the dropped experience instead of spawning it. Each handler returns false on every
 * path, and guild state changes only through addEp and, after a level-up, save.
 */
package me.jalvoto.guildera;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;

public class g_experience {
	/**
	 * Static, so each new g_experience replaces the plugin reference that every instance reads.
	 */
	private static guildera plugin;
	g_experience(guildera pl) {
		plugin = pl;
	}
	
	public boolean onBrew(BrewEvent e) {
		
		if(!plugin.checkViableWorld(e.getBlock().getWorld()))
			return false;
		
		// Three orbs are spawned one block above the stand, in the stand's world.
		e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0.0D, 1.0D, 0.0D), ExperienceOrb.class);
		e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0.0D, 1.0D, 0.0D), ExperienceOrb.class);
		e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0.0D, 1.0D, 0.0D), ExperienceOrb.class);
		return false;
	}
	public boolean onPlayerDeath(PlayerDeathEvent event) {
		
		if(!plugin.checkViableWorld(event.getEntity().getWorld()))
			return false;
		
		int ep = event.getDroppedExp();
		
		// With the drop set to zero and the new total set to the former drop amount, no orbs spawn
		// and the player respawns holding that amount instead.
		event.setDroppedExp(0);
		event.setNewTotalExp(ep);
		return false;
	}
	
	public boolean onPlayerExpChange(PlayerExpChangeEvent e) {

		if(!plugin.checkViableWorld(e.getPlayer().getWorld()))
			return false;
		
		// Only gains are shared, and the player's own gain is left unchanged. Each guild listing
		// the player gets the amount scaled by monster_exp_ratio and truncated to int, so 7 exp at
		// a ratio of 0.5 gives 3.
		if(e.getAmount() > 0) {
			for(guild g : plugin.guilds) {
				if(g.hasMember(e.getPlayer().getName())) {
						
						// The level is read before addEp so that a rise can be detected and the
						// guild saved only on a level-up.
						int lvl = g.getLevel();
						int am = (int) (e.getAmount() * plugin.config.getDouble("monster_exp_ratio"));
						
						g.addEp(am);
						
						if(lvl < g.getLevel()) {
							g.save(plugin);
						}
				}
			}
			return false;
		}
		return false;
	}
		
	public boolean onFurnaceSmelt(FurnaceSmeltEvent event) {

		// Result ids are compared as raw numbers: 265 pays iron_exp and 266 pays gold_exp. Every
		// guild whose area contains the furnace is credited and gets a broadcast.
		if(event.getResult().getTypeId() == 265)
			for(guild g : plugin.guilds) {
				if(g.isInGuild(event.getBlock().getLocation())) {
					g.addEp(plugin.config.getInt("iron_exp"));
					g.announce("Guild got " + plugin.config.getInt("iron_exp") + " exp for melting iron.");
				}
			}
		else if(event.getResult().getTypeId() == 266)
			for(guild g : plugin.guilds) {
				if(g.isInGuild(event.getBlock().getLocation())) {
					g.addEp(plugin.config.getInt("gold_exp"));
					g.announce("Guild got " + plugin.config.getInt("gold_exp") + " exp for melting gold.");
				}
			}
		return false;
	}
	public boolean onBlockBreak(BlockBreakEvent event) {
		Block bl = event.getBlock();

		if(!plugin.checkViableWorld(bl.getWorld()))
			return false;
		
		
		// Ore rewards count only in the world whose name matches plugin.overworld.
		if(!plugin.overworld.getName().equals(event.getBlock().getWorld().getName()))
			return false;
		
		// Each ore type maps to its own config key, and glowing redstone pays the same as plain
		// redstone. A player in several guilds gets the credit and the message once per guild.
		if(bl.getTypeId() == Material.COAL_ORE.getId()) {
			for(guild g : plugin.guilds) {
				if(g.hasMember(event.getPlayer().getName())) {
					g.addEp(plugin.config.getInt("coal_exp"));
					event.getPlayer().sendMessage("Your guild got " + plugin.config.getInt("coal_exp") + " exp for mining coal.");
				}
			}
		}else if(bl.getTypeId() == Material.DIAMOND_ORE.getId()) {
			for(guild g : plugin.guilds) {
				if(g.hasMember(event.getPlayer().getName())) {
					g.addEp(plugin.config.getInt("diamond_exp"));
					event.getPlayer().sendMessage("Your guild got " + plugin.config.getInt("diamond_exp") + " exp for mining a diamond.");
				}
			}
		}else if(bl.getTypeId() == Material.REDSTONE_ORE.getId() ||
				bl.getTypeId() == Material.GLOWING_REDSTONE_ORE.getId()) {
			for(guild g : plugin.guilds) {
				if(g.hasMember(event.getPlayer().getName())) {
					g.addEp(plugin.config.getInt("redstone_exp"));
					event.getPlayer().sendMessage("Your guild got " + plugin.config.getInt("redstone_exp") + " exp for mining redstone.");
				}
			}
		}else if(bl.getTypeId() == Material.LAPIS_ORE.getId()) {
			for(guild g : plugin.guilds) {
				if(g.hasMember(event.getPlayer().getName())) {
					g.addEp(plugin.config.getInt("lazulli_exp"));
					event.getPlayer().sendMessage("Your guild got " + plugin.config.getInt("lazulli_exp") + " exp for mining a lapis lazulli.");
				}
			}
		}
		
		return false;
	}
}
