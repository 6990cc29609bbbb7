package me.jalvoto.guildera;

import java.util.TimerTask;

/**
 * Periodic task that clears restricted_founders and refills all dungeon loot.
 */
public class dt_refill extends TimerTask {
	
	private guildera plugin;
	
	dt_refill(guildera pl) {
		plugin = pl;
	}

	public void run() {
		plugin.restricted_founders.clear();
		
		// refreshLoot drops an entry whose chest is gone, so the list is walked by index.
		for(int i = 0; i < plugin.treasures.size(); i++) {
			structureLib.refreshLoot(plugin.treasures.get(i));
		}
		
		plugin.logger.info("["+plugin.getDescription().getName()+"] Refreshed loot of all dungeons.");
	}
	
}
