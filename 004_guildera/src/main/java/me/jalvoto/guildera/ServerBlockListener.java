/*
 * Enforces guild rules on Bukkit block and entity events. For non-op players it blocks placing and
 * breaking on any column listed in plugin.rA, limits placed materials by guild level through
 * blockPermissionTable, and forbids building in another guild's area. Breaking in another guild's
 * area, and hitting villagers or iron golems inside a guild area, is allowed only while a member
 * of that guild is online, and it turns nearby iron golems on the player. A successful place or
 * break of block IDs 64, 71 or 26 inside a guild adds or removes one point on that guild's village
 * manager.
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

public class ServerBlockListener implements Listener
{
	// Attributes
	public static guildera	plugin;

	// Constructor
	public ServerBlockListener(final guildera instance)
	{
		// The field is static, so the last listener built sets the plugin that every handler
		// reads.
		plugin = instance;
	}

	// Event Handlers
	@EventHandler(priority = EventPriority.NORMAL)
	public void onBlockPlace(BlockPlaceEvent event)
	{
		Player ply = event.getPlayer();
		Block bl = event.getBlockPlaced();

		if (!ply.isOp())
		{
			// Matches on x and z only, so a listed column blocks every height. The loop keeps
			// running after a denial, so a player can get several messages for one block.
			for (Location2d l : plugin.rA)
			{
				if (l.equal(new Location2d(bl.getX(), bl.getZ())))
				{
					event.setBuild(false);
					if (ply != null)
					{
						ply.sendMessage("You can not build in this area.");
					}
				}
			}

			boolean unclaimed = true;
			for (guild g : plugin.guilds)
			{
				if (g.hasMember(ply.getName()))
				{
					unclaimed = false;
					// The table is indexed by block type ID. A player in several guilds is checked
					// against each one, and any guild whose level is too low denies the placement.
					if (plugin.blockPermissionTable[bl.getTypeId()] > g.getLevel())
					{
						event.setBuild(false);
						ply.sendMessage("Your guild needs to be level " + plugin.blockPermissionTable[bl.getTypeId()]
								+ " to use this material. Your current guild level is " + g.getLevel() + ".");
					}
				}
			}

			// A player in no guild may place only materials whose required level is at most
			// startLevel. For example, with startLevel 1 and a table value of 2, the placement is
			// denied.
			if (unclaimed && plugin.blockPermissionTable[bl.getTypeId()] > plugin.startLevel) // Not in Guild
			{
				event.setBuild(false);
				ply.sendMessage("You need to be in a guild to use this material.");
			}

			// The flag is reused here and now stays true only if no guild that lacks the player
			// covers the block.
			unclaimed = true;
			for (guild g : plugin.guilds)
			{
				if (g.isInGuild(bl.getLocation()) && !g.hasMember(ply.getName()))
				{
					unclaimed = false;
				}
			}

			// Type ID 65 is exempt from the enemy-guild check.
			if (!unclaimed && bl.getTypeId() != 65)
			{
				event.setBuild(false);
				ply.sendMessage("You cant place blocks in enemy guilds.");
			}
		}

		// canBuild reflects all the denials above, so points are counted only for placements that
		// stand.
		if (event.canBuild())
		{
			if(bl.getTypeId() == 64 || bl.getTypeId() == 71 || bl.getTypeId() == 26)
			{
				for (guild g : plugin.guilds)
				{
					int c = 0;
					// Sums the block IDs from 2 to 16 above the block, skipping heights of 255 and
					// up. At y=250 only i=2..4 are read. The sum must be positive for a point to
					// change.
					for(int i = 2; i <= 16; i++)
					{
						if(i + bl.getY() < 255)
						{
							c += worldLib.getBlockId(bl.getX(), i + bl.getY(), bl.getZ());
						}
					}
					if(g.isInGuild(bl.getLocation()) && c > 0)
					{
						GuildVillageManager gv = g.getGuildVillageManager();
						gv.addPoint();
						// The manager is written back to the guild after it is changed.
						g.setGuildVillageManager(gv);
					}
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityDamagebyEntity(EntityDamageByEntityEvent event)
	{
		// Check some Restrictions
		if (event.getEntityType() == EntityType.VILLAGER || event.getEntityType() == EntityType.IRON_GOLEM) // Villages
		{
			for (guild g : plugin.guilds)
			{
				if (g.isInGuild(event.getEntity().getLocation()))
				{
					// Becomes true if any member of this guild is online.
					boolean allow = false;
					for (GuildMember gm : g.getMembers())
					{
						for (Player plx : plugin.getServer().getOnlinePlayers()) // Player Online?
						{
							if (plx.getName().equals(gm.getName()))
							{
								allow = true;
							}
						}
					}
					if (allow) // Allowed Damage Villagers
					{
						Entity target;
						// Alert all Iron Golems
						if ((target = event.getDamager()).getType() == EntityType.PLAYER
								&& !g.hasMember(((Player) target).getName()))
						{
							for (Entity ent : event.getEntity().getNearbyEntities(60D, 60D, 60D))
							{
								if (ent.getType() == EntityType.IRON_GOLEM)
								{
									((IronGolem) ent).setTarget((LivingEntity) target);
								}
							}
							// msgCooldown holds the earliest time of the next alert, set 30000 ms
							// ahead after each one.
							if (g.getMsgCooldown() <= System.currentTimeMillis()) // Last Alert longer than 30 seconds ago?
							{
								g.announce(((Player) target).getName() + " is attacking your guild!");
								g.setMsgCooldown(System.currentTimeMillis() + 30000);
							}
						}
					}
					else
					{
						if (event.getDamager().getType() == EntityType.PLAYER)
						{
							((Player) event.getDamager()).sendMessage("You can only attack other guilds when someone of this guild is online.");
						}
						event.setDamage(0);
						event.setCancelled(true);
					}
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityExplode(EntityExplodeEvent event)
	{
		boolean evil = false;
		// One block on a restricted column cancels the whole explosion, including blocks
		// elsewhere.
		for (int i = 0; i < event.blockList().size(); i++)
		{
			Block bl = event.blockList().get(i);
			for (Location2d l : plugin.rA)
			{
				if (l.equal(new Location2d(bl.getX(), bl.getZ())))
				{
					evil = true;
				}
			}

		}
		// Only ever sets the cancel, so an earlier cancel by another listener stays.
		if(evil) event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onBlockBreak(BlockBreakEvent event) // To Cancel use event.setCancelled!!!!
	{
		Block bl = event.getBlock();
		if (!event.getPlayer().isOp())
		{
			for (Location2d l : plugin.rA)
			{
				if (l.equal(new Location2d(bl.getX(), bl.getZ())))
				{
					event.setCancelled(true);
					if (event.getPlayer() != null)
					{
						event.getPlayer().sendMessage("You can't break blocks in this area.");
					}
				}
			}
			for (guild g : plugin.guilds)
			{
				if (g.isInGuild(event.getBlock().getLocation()) && !g.hasMember(event.getPlayer().getName()))
				{
					// Stays true only when no member of the guild that owns this block is online.
					boolean evil = true;
					for (Player plx : plugin.getServer().getOnlinePlayers()) // Player Online?
					{
						if (g.hasMember(plx.getName()))
						{
							evil = false;
						}
					}
					if (evil) // No member of this guild online
					{
						event.setCancelled(true);
						event.getPlayer().sendMessage("You can only attack other guilds when someone of this guild is online.");
					}
					else
					{
						if (g.getMsgCooldown() <= System.currentTimeMillis()) // Last Alert longer than 30 seconds ago?
						{
							g.announce(event.getPlayer().getName() + " is attacking your guild!");
							g.setMsgCooldown(System.currentTimeMillis() + 30000);
						}
						for (Entity ent : event.getPlayer().getNearbyEntities(60D, 60D, 60D))
						{
							if (ent.getType() == EntityType.IRON_GOLEM)
							{
								((IronGolem) ent).setTarget(event.getPlayer());
							}
						}
					}
				}
			}
		}

		// Also skips a break that another listener has already cancelled.
		if (!event.isCancelled())
		{
			if(bl.getTypeId() == 64 || bl.getTypeId() == 71 || bl.getTypeId() == 26)
			{
				for (guild g : plugin.guilds)
				{
					int c = 0;
					for(int i = 2; i <= 16; i++)
					{
						if(i + bl.getY() < 255)
						{
							c += worldLib.getBlockId(bl.getX(), i + bl.getY(), bl.getZ());
						}
					}
					if(g.isInGuild(bl.getLocation()) && c > 0)
					{
						GuildVillageManager gv = g.getGuildVillageManager();
						gv.removePoint();
						g.setGuildVillageManager(gv);
					}
				}
			}
		}
	}
}
