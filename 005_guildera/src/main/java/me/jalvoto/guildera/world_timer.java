/*
 * Periodic task that grows guild villages: each run may spawn one villager per guild, and every
 * fourth run also clears restricted_founders and refreshes the loot of each stored treasure.
 */
package me.jalvoto.guildera;

import java.util.TimerTask;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;

@SuppressWarnings("deprecation")
public class world_timer extends TimerTask {
	  private guildera plugin;
	  private int counter = 0;
	  
	  world_timer(guildera instance) {
	    this.plugin = instance;
	  }
	  
	  public void run() {
		counter++;
		
		if(counter == 4) {
			plugin.restricted_founders.clear();
			for(int i = 0; i < plugin.treasures.size(); i++) {
				structureLib.refreshLoot(plugin.treasures.get(i));
			}
			plugin.logger.info("[" + plugin.getDescription().getName() + "] Refreshed loot of all dungeons.");
		}
		
		for(guild g : plugin.guilds) {
			long max_npcs = g.getArea() / 128;
			long current_npcs = 0;
			for(Entity ent : plugin.overworld.getEntitiesByClasses(Villager.class)) {
				if(g.isInGuild(ent.getLocation()))
				{
					current_npcs++;
				}
			}
			int cache = g.getGuildVillageManager().getPoints();
			// A spawn needs fewer villagers than the cap of one per 128 area units, more than 15
			// points, and a random draw below points divided by cap in integer division: 40 points
			// over a cap of 16 gives 2 and always passes, while 20 over 32 gives 0 and never does.
			// A cap of 0 fails the first test, so the division is never reached with it.
			if(current_npcs < max_npcs && cache > 15 && (Math.random() < (cache/max_npcs))) {
				if (plugin.overworld.getBlockAt(g.getPosition()).getLightLevel() > 7) {
					plugin.overworld.spawnCreature(g.getTeleport(), EntityType.VILLAGER);
				}
			}
		}
		
		// The reset comes after the spawn loop, so both counter checks see the value 4 on the same
		// run.
		if(counter == 4) {
			counter = 0;
		}
	  }
}
