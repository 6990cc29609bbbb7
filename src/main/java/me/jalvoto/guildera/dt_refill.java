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
		
		for(Treasure tr : plugin.treasures) {
			structureLib.refreshLoot(tr);
		}
		
		plugin.logger.info("["+plugin.getDescription().getName()+"] Refreshed loot of all dungeons.");
	}
	
}
