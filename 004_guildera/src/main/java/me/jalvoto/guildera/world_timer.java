package me.jalvoto.guildera;

import java.util.TimerTask;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * This task is scheduled once per day. The counter runs from 1 to 4 and then resets to 0, so the
 * founder reset and the loot refresh happen on every fourth run.
 */
public class world_timer extends TimerTask {

	private guildera plugin;
	private int counter = 0;

	world_timer(guildera instance) {
		plugin = instance;
	}

	public void run() {
		
		// - HAS TO BE READ: - //
		// This task runs once a day.
		// - every 4th run: - //
		// founders may found guilds again and the loot in caves is refreshed
		// - each run: - //
		// villagers may spawn inside guilds
		
		counter++;
		
		// On this run the founder list is cleared, which lets every founder found a guild again,
		// and loot is refreshed in every treasure area.
		if ( counter == 4 ) {
			plugin.restricted_founders.clear(); // all founders can found other guilds again
			
			// refresh loot in all treasure areas:
			for(int i=0;i<plugin.treasures.size();i++) {
				structureLib.refreshLoot(plugin.treasures.get(i));
			}
			
			plugin.logger.info("[" + plugin.getDescription().getName() + "] Refreshed loot of all dungeons.");
		}
		
		// - VILLAGER SPAWNING INSIDE GUILDS: - //
		int cache;
		long max_npcs, current_npcs;
		
		for(guild g: plugin.guilds) {
			// The villager limit is the guild area divided by 128, using whole-number division.
			// For example, an area of 1000 gives a limit of 7, and an area below 128 gives 0.
			max_npcs = g.getArea()/128; // one villager for each 128 blocks
			current_npcs = 0;
			
			// Only villagers in the overworld are counted, and only those whose location lies
			// inside this guild.
			for(Entity ent: plugin.overworld.getEntities()) {
				if ( ent.getType() == EntityType.VILLAGER ) {
					if(g.isInGuild(ent.getLocation())) {
						current_npcs++;
					}
				}
			}
			
			cache = g.getGuildVillageManager().getPoints();
			
			if( current_npcs < max_npcs ) {
				if ( cache > 15 ) {
					// At most one villager spawns per guild per run. It needs more than 15 village
					// points, fewer villagers than the limit, and a light level above 7 at the
					// guild position.
					if( (Math.random() < (cache/max_npcs)) && ( plugin.overworld.getBlockAt(g.getPosition()).getLightLevel() > 7 ) ) {
						plugin.overworld.spawnCreature(g.getTeleport(), EntityType.VILLAGER);
					}
				}
			}	
		}
		
		// The reset comes after the villager step, so the fourth run still spawns villagers before
		// the count starts over.
		if ( counter == 4 ) {
			counter = 0;
		}
		
	}
}
