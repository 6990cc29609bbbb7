/*
 * Timer task: every run gives each guild 1 EP per overworld villager inside it; every fourth run
 * also clears restricted_founders and refreshes all treasure loot first.
 */
package me.jalvoto.guildera;

import java.util.TimerTask;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class world_timer extends TimerTask {

	private guildera plugin;
	private int counter = 0;

	world_timer(guildera instance) {
		plugin = instance;
	}

	@Override
	public void run() {
		counter++;
		if (counter == 4) {
			plugin.restricted_founders.clear();
			for (Treasure tr : plugin.treasures) {
				structureLib.refreshLoot(tr);
			}
			plugin.logger.info("[" + plugin.getDescription().getName() + "] Refreshed loot of all dungeons.");
		}

		for (guild g : plugin.guilds) {
			for (Entity ent : plugin.overworld.getEntities()) {
				if (ent.getType() == EntityType.VILLAGER && g.isInGuild(ent.getLocation())) {
					g.addEp(1);
				}
			}
		}

		// Reset after the EP pass so the fourth run does both the refresh and the EP grant.
		if (counter == 4) {
			counter = 0;
		}
	}
}
