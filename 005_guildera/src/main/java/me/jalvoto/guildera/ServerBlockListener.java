/*
 * Enforces land and material rules for Bukkit block and entity events, using state held on the
 * plugin: the restricted x/z columns in rA, the per-type level table, and the guild list. For
 * non-ops, placing and breaking are refused in restricted columns, and placing is also gated by
 * guild level and by guild territory. Breaking inside another guild's area alerts that guild and
 * turns nearby iron golems on the breaker. Attacks on villagers and golems go through only while a
 * member of the owning guild is online, and placing or removing one of three block ids adjusts the
 * owning guild's village points.
 */
package me.jalvoto.guildera;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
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

public class ServerBlockListener implements Listener {

	/**
	 * Static, so every listener shares the plugin handed to the most recently constructed
	 * instance.
	 */
	public static guildera plugin;
	
	public ServerBlockListener(guildera instance) {
		plugin = instance;
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onBlockPlace(BlockPlaceEvent event) {
		
		Player ply = event.getPlayer();
		Block bl = event.getBlockPlaced();
		
		// Operators skip every placement check below; each check only ever turns building off, so
		// a later check cannot undo an earlier denial.
		if (!ply.isOp()) {
		
			// Only x and z are compared, so a restricted entry blocks the whole vertical column;
			// one message is sent per matching entry.
			for(Location2d l : plugin.rA) {
				if(l.equal(new Location2d(bl.getX(), bl.getZ())))
				{
					event.setBuild(false);
					if(ply != null) {
						ply.sendMessage("You can not build in this area.");
					}
				}
			}
			
			boolean b1 = true;
			
			// For each guild the player belongs to, the level that blockPermissionTable gives for
			// the type id must not exceed that guild's level.
			for(guild g : plugin.guilds)
			{
				if(g.hasMember(ply.getName()))
				{
					b1 = false;
					if(plugin.blockPermissionTable[bl.getTypeId()] > g.getLevel())
					{
						event.setBuild(false);
						ply.sendMessage("Your guild needs to be level " + plugin.blockPermissionTable[bl.getTypeId()] + " to use this material. Your current guild level is " + g.getLevel() + ".");
					}
				}
			}
			
			// b1 stays true only when no guild lists the player; such players are held to
			// startLevel instead, e.g. a table value of 3 with startLevel 1 refuses the block.
			if(b1 && plugin.blockPermissionTable[bl.getTypeId()] > plugin.startLevel)
			{
				event.setBuild(false);
				ply.sendMessage("You need to be in a guild to use this material.");
			}
			
			b1 = true;
			
			// b1 is reused here: it turns false when the spot lies in any guild the player is not
			// a member of, even if another guild containing the spot includes them.
			for(guild g : plugin.guilds)
			{
				if(g.isInGuild(bl.getLocation()) && !g.hasMember(ply.getName()))
				{
					b1 = false;
				}
			}
			
			// Type id 65 is exempt from the enemy-territory refusal.
			if(!b1 && bl.getTypeId() != 65) {
				event.setBuild(false);
				ply.sendMessage("You cant place blocks in enemy guilds.");
			}
		}
		// Runs for ops too; canBuild reflects every refusal above, so only placements that go
		// through add points.
		if(event.canBuild() && (bl.getTypeId() == 64 || bl.getTypeId() == 74 || bl.getTypeId() == 26)) {
			for (guild g : plugin.guilds) {
				int c = 0;
	
				// Sums the ids returned by worldLib for the blocks two to sixteen above, skipping
				// heights of 255 and up; at y 250 only 252 to 254 are read, so a positive sum
				// needs a non-zero id somewhere in that range.
				for (int i = 2; i <= 16; i++) {
					if (i+bl.getY() < 255) {
						c+=worldLib.getBlockId(bl.getX(), i+bl.getY(), bl.getZ());
					}
				}
				
				// Each guild whose area contains the block gets one point, and its village manager
				// is written back after the change.
				if (g.isInGuild(bl.getLocation())) {
					if (c > 0) {
						GuildVillageManager gv = g.getGuildVillageManager();
						gv.addPoint();
						g.setGuildVillageManager(gv);
					}
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityDamagebyEntity(EntityDamageByEntityEvent event) {
		// Only villagers and iron golems are protected; every guild whose area contains the victim
		// is checked in turn.
		if (event.getEntityType() == EntityType.VILLAGER || event.getEntityType() == EntityType.IRON_GOLEM) {
			for(guild g : plugin.guilds)
			{
				if(g.isInGuild(event.getEntity().getLocation())) {
					boolean allow = false;
					// allow becomes true if any member name matches the name of an online player.
					for(GuildMember gm : g.getMembers()) {
						for(Player plx : plugin.getServer().getOnlinePlayers()) {
							if(plx.getName().equals(gm.getName()))
							{
								allow = true;
							}
						}
					}
					if (allow) {
						Entity target = event.getDamager();
						if (target instanceof Player) {
							if(target instanceof LivingEntity) {
								if(!g.hasMember(((Player)target).getName())) {
									// Golems within 60 blocks of the victim on each axis are aimed
									// at the attacking non-member.
									for(Entity ent : event.getEntity().getNearbyEntities(60, 60, 60)) {
										if(ent.getType() == EntityType.IRON_GOLEM)
										{
											((IronGolem)ent).setTarget((LivingEntity)target);
										}
									}
									
									// The cooldown stores the next allowed time in milliseconds,
									// so alerts go out at most once per 30 seconds per guild.
									if (g.getMsgCooldown() <= System.currentTimeMillis()) {
										g.announce(((Player)target).getName() + " is attacking your guild!");
										g.setMsgCooldown(System.currentTimeMillis()+(30*1000));
									}
								}
							}
						}
					} else {
						if(event.getDamager() instanceof Player) {
							((Player)event.getDamager()).sendMessage("You can only attack other guilds when someone of this guild is online.");
						}
						// With no member online, the hit is cancelled whatever the damager is;
						// only players get the explanation.
						event.setDamage(0);
						event.setCancelled(true);
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL) 
	public void onEntityExplode(EntityExplodeEvent event) {
		boolean evil = false;
		// A single block in a restricted column cancels the whole explosion, so none of its blocks
		// are destroyed.
		for(int i = 0; i < event.blockList().size(); i++)
		{
			Block bl = event.blockList().get(i);
			for(Location2d l : plugin.rA) {
				if(l.equal(new Location2d(bl.getX(), bl.getZ())))
				{
					evil = true;
				}
			}
		}
		if(evil) event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.NORMAL)
	
	public void onBlockBreak(BlockBreakEvent event) {
		int id = event.getBlock().getTypeId();
		Block bl = event.getBlock();
		
		// Operators skip the column check, the orb rewards and the guild alert.
		if (!event.getPlayer().isOp()) {
			for(Location2d l : plugin.rA) {
				if(l.equal(new Location2d(bl.getX(), bl.getZ())))
				{
					event.setCancelled(true);
					if(event.getPlayer() != null) {
						event.getPlayer().sendMessage("You can't break blocks in this area.");
					}
				}
			}
			// Orbs only for a break that goes through.
			if(!event.isCancelled()) {
				// One orb spawns at the block per loop pass, with counts fixed per type id: 5, 2,
				// 1, 10, 3 and 8 in the order checked.
				if(id == 14) // gold
				{
					for(int i = 1; i <= 5; i++) {
						bl.getWorld().spawn(event.getBlock().getLocation(), ExperienceOrb.class);
					}
				}
				else if(id == 15) // iron
				{
					for(int i = 1; i <= 2; i++) {
						bl.getWorld().spawn(event.getBlock().getLocation(), ExperienceOrb.class);
					}
				}
				else if(id == 16) // coal
				{
					bl.getWorld().spawn(event.getBlock().getLocation(), ExperienceOrb.class);
				}
				else if(id == 56) // diamond
				{
					for(int i = 1; i <= 10; i++) {
						bl.getWorld().spawn(event.getBlock().getLocation(), ExperienceOrb.class);
					}
				}
				else if(id == 76)
				{
					for(int i = 1; i <= 3; i++) {
						bl.getWorld().spawn(event.getBlock().getLocation(), ExperienceOrb.class);
					}
				}
				else if(id == 21) // lapis
				{
					for(int i = 1; i <= 8; i++) {
						bl.getWorld().spawn(event.getBlock().getLocation(), ExperienceOrb.class);
					}
				}
			}
			// Runs even when the break was refused above, so a non-member in a restricted column
			// still triggers the alert and the golems.
			for(guild g : plugin.guilds)
			{
				if(g.isInGuild(event.getBlock().getLocation()) && !g.hasMember(event.getPlayer().getName()))
				{
					if(g.getMsgCooldown() <= System.currentTimeMillis()) {
						g.announce(event.getPlayer().getName() + " is attacking your guild!");
						g.setMsgCooldown(System.currentTimeMillis()+(30*1000));
					}
					// Golems are searched around the breaking player, not around the block.
					for(Entity ent : event.getPlayer().getNearbyEntities(60, 60, 60)) {
						if(ent.getType() == EntityType.IRON_GOLEM)
						{
							((IronGolem)ent).setTarget(event.getPlayer());
						}
					}
				}
			}
		}
		// Applies to ops as well; it mirrors the placement scan and takes one point away from each
		// guild containing the block.
		if (!event.isCancelled()) {
			if(bl.getTypeId() == 64 || bl.getTypeId() == 74 || bl.getTypeId() == 26) {
				for(guild g : plugin.guilds)
				{
					int c = 0;
					
					for (int i = 2; i <= 16; i++) {
						if (i+bl.getY() < 255) {
							c+=worldLib.getBlockId(bl.getX(), i+bl.getY(), bl.getZ());
						}
					}
					
					if (g.isInGuild(bl.getLocation())) {
						if (c > 0) {
							GuildVillageManager gv = g.getGuildVillageManager();
							gv.removePoint();
							g.setGuildVillageManager(gv);
						}
					}
				}
			}
		}
	}
}
