/*
 * Periodic task that saves every guild on each run. Every sixth run, it also gives each villager
 * inside a guild's area a one-in-four chance to drop an item of type id 297 at its spot.
 */
package me.jalvoto.guildera;

import java.util.TimerTask;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;

public class guild_saver extends TimerTask {
	  private guildera plugin;
	  private int counter = 0;
	  
	  guild_saver(guildera instance) {
	    this.plugin = instance;
	  }
	  
	  @SuppressWarnings("deprecation")
	public void run() {
		counter++;
		for(guild g : plugin.guilds)
		{
			g.save(plugin);
		}

		// counter counts runs and returns to 0 here, so drops happen on runs 6, 12, 18 and so on.
		if(counter == 6) {
			for(guild g : plugin.guilds) {
				for(Entity ent : plugin.overworld.getEntitiesByClasses(Villager.class)) {
					if(g.isInGuild(ent.getLocation()))
					{
						double chance = Math.random();
						if(chance >= 0.75)
						{
							plugin.overworld.dropItemNaturally(ent.getLocation(), new ItemStack(297));
						}
					}
				}
			}
			counter = 0;
		}
	  }
	}
