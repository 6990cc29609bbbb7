/*
 * Enforces guild rules for a Bukkit server and awards guild experience. Each handler reads the
 * shared static plugin for the world checks, the plugin.rA coordinate list, the guild list and the
 * block permission table. Block placement and breaking are checked for protected columns, guild
 * level and foreign territory. Attacks on villagers and iron golems and explosions inside guild
 * areas are allowed only while a guild member is online. Smelting iron or gold and mining certain
 * ores add experience to the guilds involved.
 */
package me.jalvoto.guildera;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;

public class ServerBlockListener implements Listener
{
	/**
	 * Static, so every handler uses whichever instance the most recent constructor stored; the
	 * listener must be built before any event arrives.
	 */
	public static guildera plugin;
	
	public ServerBlockListener(guildera instance)
	{
		plugin = instance;
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onBlockPlace(BlockPlaceEvent event)
	{
		Player ply = event.getPlayer();
		Block bl = event.getBlockPlaced();

		// Placement is left alone in worlds that checkViableWorld rejects.
		if (plugin.checkViableWorld(ply.getWorld()) == false)
			return;
		
		// Operators skip every placement restriction below.
		if (ply.isOp() == false)
		{
			if (plugin.overworld.getName().equals(ply.getWorld().getName()))
			{
				// Only x and z are compared, so an entry in plugin.rA protects the whole vertical
				// column at that spot.
				for(Location2d l : plugin.rA)
				{
					if (l.equal(new Location2d(bl.getX(), bl.getZ())))
					{
						event.setBuild(false);
						if (ply != null) 
							ply.sendMessage("You can not build in this area.");
					}
				}
			}
			
			// b1 stays true only if the player belongs to no guild; a player in several guilds is
			// checked against each guild's level in turn.
			boolean b1 = true;
			for(guild g : plugin.guilds)
			{
				if (g.hasMember(ply.getName()) == true)
				{
					b1 = false;
					// The table is indexed by block type id and holds the minimum guild level; for
					// example, an entry of 3 with guild level 2 denies the block and reports 3 and
					// 2.
					if (plugin.blockPermissionTable[bl.getTypeId()] > g.getLevel())
					{
						event.setBuild(false);
						ply.sendMessage("Your guild needs to be level " + plugin.blockPermissionTable[bl.getTypeId()] + " to use this material. Your current guild level is " + g.getLevel() + ".");
					}
					
				}
			}

			// players without a guild are limited to materials of the start level
			if (b1 == true)
				if (plugin.blockPermissionTable[bl.getTypeId()] > plugin.startLevel)
				{
					event.setBuild(false);
					ply.sendMessage("You need to be in a guild to use this material.");
				}
			
			if (plugin.overworld.getName().equals(ply.getWorld().getName()))
			{
				// b1 is reused here: it turns false when the block lies inside a guild the player
				// is not a member of, with type id 65 exempt.
				b1 = true;
				for(guild g : plugin.guilds)
				{
					if (g.isInGuild(bl.getLocation()) == true)
					{
						if (!g.hasMember(ply.getName()) && bl.getTypeId() != 65)
							b1 = false;
					}
					
				}

				if (b1 == false)
				{
					if (bl.getTypeId() != 65)
					{
						event.setBuild(false);
						ply.sendMessage("You cant place blocks in enemy guilds.");
					}
				}
			}
			
			
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityDamagebyEntity(EntityDamageByEntityEvent event)
	{

		// Only villagers and iron golems get guild protection; damage to any other entity type is
		// untouched.
		if (plugin.checkViableWorld(event.getEntity().getWorld()) == false)
			return;
		
		if (event.getEntityType() == EntityType.VILLAGER || event.getEntityType() == EntityType.IRON_GOLEM)
		{

			for(guild g : plugin.guilds)
			{
				if (g.isInGuild(event.getEntity().getLocation()) == true && event.getEntity().getLocation().getWorld().getName().equals(plugin.overworld.getName()))
				{
					// allow becomes true if any member of this guild is online, matched by player
					// name.
					boolean allow = false;
					for (GuildMember gm : g.getMembers())
						for (Player plx : plugin.getServer().getOnlinePlayers())
							if (plx.getName().equals(gm.getName()))
								allow = true;
					
					if (allow == true)
					{
						// only attacks by players outside the guild trigger a response
						Entity target = event.getDamager();
						// Damage from non-players, or from the guild's own members, passes without
						// any reaction.
						if (target.getType() == EntityType.PLAYER)
							if (g.hasMember(((Player) target).getName()) == false)
							{
								// set the attacking player as target of all iron golems nearby
								for (Entity ent : event.getEntity().getNearbyEntities(60.0D, 60.0D, 60.0D))
								{
									if (ent.getType() == EntityType.IRON_GOLEM)
										((IronGolem) ent).setTarget((LivingEntity) target);									
								}

								// The cooldown limits announcements to one per 30000 ms per guild;
								// an announcement at time t blocks the next until t+30000.
								// onBlockBreak uses the same cooldown.
								if (g.getMsgCooldown() <= System.currentTimeMillis())
								{
									g.announce(((Player) target).getName() + " is attacking your guild!");
									g.setMsgCooldown(System.currentTimeMillis()+30000);
								}
							}
					}
					else
					{
						if (event.getDamager().getType() == EntityType.PLAYER)
							((Player) event.getDamager()).sendMessage("You can only attack other guilds when someone of this guild is online.");
							
						// Setting the damage to zero and cancelling means no damage reaches the
						// villager or golem.
						event.setDamage(0);
						event.setCancelled(true);
					}
				}
			}
			  
			return;
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityExplode(EntityExplodeEvent event)
	{
		if (plugin.checkViableWorld(event.getEntity().getWorld()) == false)
			return;
		
		if (plugin.overworld.getName().equals(event.getEntity().getWorld().getName()) == false)
			return;
		
		
		// evil collects every reason to cancel; it is never reset once true.
		boolean evil = false;
		
		// any block in a protected area cancels the explosion
		for (int i=0; i < event.blockList().size(); i++ )
		{
			Block bl = event.blockList().get(i);
			
			for(Location2d l : plugin.rA)
			{
				if (l.equal(new Location2d(bl.getX(), bl.getZ())))
				{
					evil = true;
				}
			}
		}
		
		for(guild g : plugin.guilds)
		{
			// online is true if at least one online player is a member of this guild.
			boolean online = false;
			for (Player plx : plugin.getServer().getOnlinePlayers())
			{
				if (g.hasMember(plx.getName()) == true)
				{
					online = true;
				}
			}
			
			boolean affect = false;
			for (int i=0; i < event.blockList().size(); i++ )
			{
				Block bl = event.blockList().get(i);
				
				if (g.isInGuild(bl.getLocation()) == true)
				{
					affect = true;
				}
					
			}

			// An explosion that reaches a guild with no member online is cancelled as a whole,
			// including blocks outside the guild.
			if (online == false && affect)
				evil = true;
		}
		
		// Only ever sets the cancel, so a cancellation by an earlier listener stays.
		if (evil) event.setCancelled(true);


	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onFurnaceSmelt(FurnaceSmeltEvent event)
	{
		// There is no world check here, so any guild whose area contains the furnace gains
		// experience, in any world.
		if (event.getResult().getTypeId() == 265) // iron
		{
			for(guild g : plugin.guilds)
			{
				if (g.isInGuild(event.getBlock().getLocation()) == true)
				{
					g.addEp(10);
					g.announce("Guild got 10 exp for melting iron.");
				}
			}
			
			return;
		}
		else if (event.getResult().getTypeId() == 266) // gold
		{
			for(guild g : plugin.guilds)
			{
				if (g.isInGuild(event.getBlock().getLocation()) == true)
				{
					g.addEp(30);
					g.announce("Guild got 30 exp for melting gold.");
				}
			}
			
			return;
		}

	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onBlockBreak(BlockBreakEvent event)
	{
		Block bl = event.getBlock();

		// Breaking is only checked in viable worlds that share the overworld's name.
		if (plugin.checkViableWorld(bl.getWorld()) == false)
			return;
		
		if (plugin.overworld.getName().equals(event.getBlock().getWorld().getName()) == false)
			return;
		
		// Operators bypass protection but still earn the experience rewards below.
		if (event.getPlayer().isOp() == false)
		{
			for(Location2d l : plugin.rA)
			{
				if (l.equal(new Location2d(bl.getX(), bl.getZ())))
				{
					// Cancelling here does not stop the guild loop, so the territory messages can
					// still follow.
					event.setCancelled(true);
					if (event.getPlayer() != null)
						event.getPlayer().sendMessage("You can't break blocks in this area.");
				}
			}
			
			
			for(guild g : plugin.guilds)
			{
				if (g.isInGuild(event.getBlock().getLocation()) == true && g.hasMember(event.getPlayer().getName()) == false)
				{
					// breaking in a foreign guild is only allowed while one of its members is online
					boolean evil = true;
					// Unlike onEntityDamagebyEntity, this checks membership for each online player
					// rather than each member's name.
					for (Player plx : plugin.getServer().getOnlinePlayers())
					{
						if (g.hasMember(plx.getName()) == true)
						{
							evil = false;
						}
					}

					if (evil)
					{
						event.setCancelled(true);
						event.getPlayer().sendMessage("You can only attack other guilds when someone of this guild is online.");
					}
					else
					{
						if (g.getMsgCooldown() <= System.currentTimeMillis())
						{
							g.announce(event.getPlayer().getName() + " is attacking your guild!");
							g.setMsgCooldown(System.currentTimeMillis()+30000);
						}

						// iron golem
						for (Entity ent : event.getPlayer().getNearbyEntities(60.0D, 60.0D, 60.0D))
						{
							if (ent.getType() == EntityType.IRON_GOLEM)
								((IronGolem) ent).setTarget(event.getPlayer());									
						}
					}	
				}
			}
		}

		
		// The rewards run only if the break is not cancelled at this point, including by an
		// earlier listener.
		if (event.isCancelled() == false)
		{
			// Each guild the player belongs to receives the reward, so membership in two guilds
			// pays twice.
			if (bl.getTypeId() == 16) // coal
			{
				for(guild g : plugin.guilds)
				{
					if (g.hasMember(event.getPlayer().getName()) == true)
					{
						g.addEp(5);
						event.getPlayer().sendMessage("Your guild got 5 exp for mining coal.");
					}
				}
				return;
			}
			else if (bl.getTypeId() == 56) // diamond
			{
				for(guild g : plugin.guilds)
				{
					if (g.hasMember(event.getPlayer().getName()) == true)
					{
						g.addEp(75);
						event.getPlayer().sendMessage("Your guild got 75 exp for mining a diamond.");
					}
				}
				
				return;
			}
			else if (bl.getTypeId() == 73 || bl.getTypeId() == 74) // redstone
			{
				for(guild g : plugin.guilds)
				{
					if (g.hasMember(event.getPlayer().getName()) == true)
					{
						g.addEp(15);
						event.getPlayer().sendMessage("Your guild got 15 exp for mining redstone.");
					}
				}
				
				return;
			}
			else if (bl.getTypeId() == 21) // lapis lazuli
			{
				for(guild g : plugin.guilds)
				{
					if (g.hasMember(event.getPlayer().getName()) == true)
					{
						g.addEp(35);
						event.getPlayer().sendMessage("Your guild got 35 exp for mining lapis lazuli.");
					}
				}
				
				return;
			}

		}
	}
}
