/*
 * Makes iron golems in the overworld defend guild areas. When a villager or golem is hit inside a
 * guild area, or a non-op non-member breaks a block there, nearby iron golems are set to target
 * the offender. Both handlers scan every entity of plugin.overworld, measure distance per
 * horizontal axis, and return false.
 */
package me.jalvoto.guildera;

import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class g_irongolem {
	private guildera plugin;
	g_irongolem(guildera pl) {
		plugin = pl;
	}
	
	public boolean onEntityDamagebyEntity(EntityDamageByEntityEvent event) {
		if(!plugin.checkViableWorld(event.getEntity().getWorld()))
			return false;
		
		if(event.getEntityType() == EntityType.VILLAGER ||
				event.getEntityType() == EntityType.IRON_GOLEM) {
			for(guild g : plugin.guilds) {
				// This runs once for each guild whose area contains the victim, so golems can be
				// retargeted several times. Distance is measured from the damager, not from the
				// victim.
				if(g.isInGuild(event.getEntity().getLocation()) && event.getEntity().getLocation().getWorld().getName().equals(plugin.overworld.getName())) {
					for(Entity ent : plugin.overworld.getEntities()) {
						if(ent.getType() == EntityType.IRON_GOLEM) {
							long dx= ent.getLocation().getBlockX() - event.getDamager().getLocation().getBlockX();
							long dz= ent.getLocation().getBlockZ() - event.getDamager().getLocation().getBlockZ();
							// The squares are taken in long, and the test runs on each axis
							// separately, which gives a 99 by 99 block square. For example, dx 49
							// gives 2401 and passes, while dx 50 gives 2500 and fails.
							if(dx*dx<2500 && dz*dz<2500) {
								IronGolem golem = (IronGolem)ent;
								if(event.getDamager().getType() == EntityType.PLAYER) {
									golem.setTarget((LivingEntity) event.getDamager());
								}else if(event.getDamager().getType() == EntityType.ARROW) {
									Arrow ar = (Arrow) event.getDamager();
									golem.setTarget(ar.getShooter());
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	public boolean onBlockBreak(BlockBreakEvent event) {
		Block bl = event.getBlock();
		
		if(!plugin.checkViableWorld(bl.getWorld()))
			return false;
		
		if(!plugin.overworld.getName().equals(event.getBlock().getWorld().getName()))
			return false;
		
		// Ops are exempt, and members may break blocks inside their own guild's area.
		if(!event.getPlayer().isOp())
			for(guild g : plugin.guilds) {
				if(g.isInGuild(bl.getLocation()) && !g.hasMember(event.getPlayer().getName())) {
					for(Entity ent : plugin.overworld.getEntities()) {
						if(ent.getType() == EntityType.IRON_GOLEM) {
							long dx= ent.getLocation().getBlockX() - bl.getX();
							long dz= ent.getLocation().getBlockZ() - bl.getZ();
							if(dx*dx<2500 && dz*dz<2500) {
								IronGolem golem = (IronGolem)ent;
								golem.setTarget(event.getPlayer());
							}
						}
					}
				}
			}
		return false;
	}
	
}
