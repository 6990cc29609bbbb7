/*
 * Locks tools by raw item id behind guild levels, in worlds accepted by plugin.checkViableWorld.
 * Joining, changing the hotbar slot and closing an inventory all call ToolCheck, which drops a
 * restricted item at the player's feet. Pickups ask ItemCheck silently and either keep a
 * restricted item out of the hand or push it away. ItemCheck works out the player's level from
 * plugin.guilds and the startlevel config. Ops get no messages and, unless an exception occurs, no
 * restriction.
 */
package me.jalvoto.guildera;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class g_tool_res {
	private static guildera plugin;
	g_tool_res(guildera pl) {
		plugin = pl;
	}
	
	public boolean onPlayerJoin(PlayerJoinEvent event) {
		if(!plugin.checkViableWorld(event.getPlayer().getWorld()))
			return false;
		
		// Passing -1 tells ToolCheck to inspect the item in hand rather than a slot index.
		ToolCheck(event.getPlayer(), -1);
		return false;
	}
	public boolean onPlayerItemHeld(PlayerItemHeldEvent event) {
		if(!plugin.checkViableWorld(event.getPlayer().getWorld()))
			return false;
		// The newly selected slot is checked by index, so a locked item is dropped as it is
		// selected.
		ToolCheck(event.getPlayer(), event.getNewSlot());
		return false;
	}
	public boolean onPlayerPickupItem(PlayerPickupItemEvent event) {
		if(!plugin.checkViableWorld(event.getPlayer().getWorld()))
			return false;
		
		// The pickup is cancelled up front so that a restricted item is never added the normal
		// way. It is uncancelled only when ItemCheck allows the item.
		event.setCancelled(true);
		
		boolean restrict = ItemCheck(event.getPlayer(), event.getItem().getItemStack().getTypeId(),true);
		
		if(restrict) {
			int p = -1;
			
			// last free slot that is not the held one
			for(int i = 0; i < event.getPlayer().getInventory().getContents().length; i++)
				if(event.getPlayer().getInventory().getContents()[i] == null &&
						i != event.getPlayer().getInventory().getHeldItemSlot())
					p = i;
			
			// When a slot is found, the ground item is removed and its stack placed there
			// directly, which keeps it out of the hand. If the held slot is the only free one, p
			// stays -1.
			if(p > -1) {
				event.getItem().remove();
				event.getPlayer().getInventory().setItem(p, event.getItem().getItemStack());
			}else {
				
				// Each sign is a coin flip, so each horizontal velocity component lies strictly
				// between -0.5 and 0.5 and there is no vertical push.
				double dir1 = Math.random();
				if(dir1 > 0.5) {
					dir1 = 0.5;
				}else {
					dir1 = -0.5;
				}
				
				double dir2 = Math.random();
				if(dir2 > 0.5) {
					dir2 = 0.5;
				}else {
					dir2 = -0.5;
				}
				
				event.getItem().setVelocity(new Vector(Math.random()*dir1,0,Math.random()*dir2));
			}
		}else {
			event.setCancelled(false);
		}
		
		// Returns true when the pickup was blocked and false when it was allowed.
		return event.isCancelled();
	}
	
	public boolean onInventoryClose(InventoryCloseEvent event) {
		if(!plugin.checkViableWorld(event.getPlayer().getWorld()))
			return false;
		
		ToolCheck((Player)event.getPlayer(), -1);
		return false;
	}
	
	// Test if Tool can be used
	private void ToolCheck(Player ply, int slot) {
		
		if(slot == -1) {
			if(ply.getInventory().getItemInHand() != null) {
				boolean restrict = ItemCheck(ply, ply.getInventory().getItemInHand().getTypeId(),false);
				
				// In the hand branch, both the held slot and the hand are set to an empty stack
				// after the drop, so the dropped item does not also stay in the inventory.
				if(restrict) {
					ply.getWorld().dropItem(ply.getLocation(), ply.getInventory().getItemInHand());
					ply.getInventory().setItem(ply.getInventory().getHeldItemSlot(), new ItemStack(0));
					ply.setItemInHand(new ItemStack(0));
				}
			}
		}else{
			if(ply.getInventory().getItem(slot) != null) {
				boolean restrict = ItemCheck(ply, ply.getInventory().getItem(slot).getTypeId(),false);
				
				if(restrict) {
					ply.getWorld().dropItem(ply.getLocation(), ply.getInventory().getItem(slot));
					ply.getInventory().setItem(slot, new ItemStack(0));
				}
			}
		}
	}

	// item ids are compared as raw numeric ids
	private boolean ItemCheck(Player ply, int id, boolean silent) {
		// The item starts as restricted, so an exception thrown before the else branch runs is
		// logged and leaves it restricted. This holds even for an op, because the op override
		// below is skipped.
		boolean restrict = true;
		try {
			if(ply.isOp())
				silent = true;
			
			// A player in no guild keeps startlevel, and for a player in several guilds the last
			// match in plugin.guilds wins. A member whose guild sits at startlevel also gets the
			// not-in-a-guild message.
			int lvl = plugin.config.getInt("startlevel");
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName()))
					lvl = g.getLevel();
			}
			// Tiers are tested in order over disjoint id sets. An id outside every tier, or one
			// whose level is high enough, reaches the final else and is allowed. For example, id
			// 268 is restricted at level 3 and allowed at level 5.
			if(id == 268 && lvl < 5) {
				if(!silent) {
					if(lvl == plugin.config.getInt("startlevel"))
						ply.sendMessage("You need to be in a guild to use this tool.");
					else
						ply.sendMessage("Your guild needs to be level 5 to use this tool.");
				}
			}else if(((id >= 273 && id <= 275) 
					|| id == 346 || id == 291) && lvl < 15) {
				if(!silent) {
					if(lvl == plugin.config.getInt("startlevel"))
						ply.sendMessage("You need to be in a guild to use this tool.");
					else
						ply.sendMessage("Your guild needs to be level 15 to use this tool.");
				}
			}else if((id == 272 || id == 261) && lvl < 25) {
				if(!silent) {
					if(lvl == plugin.config.getInt("startlevel"))
						ply.sendMessage("You need to be in a guild to use this tool.");
					else
						ply.sendMessage("Your guild needs to be level 15 to use this tool.");
				}
			}else if(id >= 256 && id <= 259 && lvl < 30) {
				if(!silent) {
					if(lvl == plugin.config.getInt("startlevel"))
						ply.sendMessage("You need to be in a guild to use this tool.");
					else
						ply.sendMessage("Your guild needs to be level 30 to use this tool.");
				}
			}else if(((id >= 325 && id <= 327)
					|| id == 335 || id == 292 
					|| id == 342 || id == 343 || id == 328) && lvl < 35) {
				if(!silent) {
					if(lvl == plugin.config.getInt("startlevel"))
						ply.sendMessage("You need to be in a guild to use this tool.");
					else
						ply.sendMessage("Your guild needs to be level 35 to use this tool.");
				}
			}else if(id == 267 && lvl < 40) {
				if(!silent) {
					if(lvl == plugin.config.getInt("startlevel"))
						ply.sendMessage("You need to be in a guild to use this tool.");
					else
						ply.sendMessage("Your guild needs to be level 45 to use this tool.");
				}
			}else if(((id >= 283 && id <= 286) || id == 294) && lvl < 45) {
				if(!silent) {
					if(lvl == plugin.config.getInt("startlevel"))
						ply.sendMessage("You need to be in a guild to use this tool.");
					else
						ply.sendMessage("Your guild needs to be level 45 to use this tool.");
				}
			}else if(((id >= 277 && id <= 279) || id == 293) && lvl < 50) {
				if(!silent) {
					if(lvl == plugin.config.getInt("startlevel"))
						ply.sendMessage("You need to be in a guild to use this tool.");
					else
						ply.sendMessage("Your guild needs to be level 50 to use this tool.");
				}
			}else if(id == 276 && lvl < 55) {
				if(!silent) {
					if(lvl == plugin.config.getInt("startlevel"))
						ply.sendMessage("You need to be in a guild to use this tool.");
					else
						ply.sendMessage("Your guild needs to be level 50 to use this tool.");
				}
			}else {
				restrict = false;
			}
			
			// Ops still go through the tier checks, with messages silenced, and are cleared here.
			if(ply.isOp())
				restrict = false;
		}catch (Exception ex) {
			plugin.logger.info("[GuildEra] Can't keep up with server.");
		}
		return restrict;
	}
	
}
