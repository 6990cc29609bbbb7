package me.jalvoto.guildera;

import java.util.TimerTask;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

/**
 * Each run saves every guild. Over a twelve-run cycle it drops bread on the 6th run and gives ep
 * on the 12th.
 */
public class guild_saver extends TimerTask {
	// Attributes
	private guildera 	plugin;
	private int			counter;
	
	// Constructor
	guild_saver(guildera instance)
	{
		counter = 0;
		plugin = instance;
	}
	
	// Run Method
	@Override
	public void run()
	{
		counter++;
		for(guild g : plugin.guilds)
		{
			g.save(plugin); // Save All Guild Data
		}
		if(counter == 6) // Bread
		{
			for(guild g : plugin.guilds)
			{
				for(Entity ent : plugin.overworld.getEntities())
				{
					if(ent.getType() == EntityType.VILLAGER && g.isInGuild(ent.getLocation())) // Check every Villager if it's in a Guild Range
					{
						// Math.random is in the range [0, 1), so values of 0.75 and up occur about
						// a quarter of the time.
						double chance = Math.random(); // 0 - 1
						if(chance >= 0.75) // 25% Chance to get a Bread
						{
							ItemStack stack = new ItemStack(297);
							plugin.overworld.dropItemNaturally(ent.getLocation(), stack); // Drop Bread
						}
					}
				}
			}
		}
		if(counter == 12) // EP
		{
			for(guild g : plugin.guilds)
			{
				for(Entity ent : plugin.overworld.getEntities())
				{
					if(ent.getType() == EntityType.VILLAGER && g.isInGuild(ent.getLocation())) // Check every Villager if it's in a Guild Range
					{
						// Each villager inside a guild area adds 1 ep per cycle. A guild's level
						// therefore grows with its villager count.
						g.addEp(1); // Add Exp to Guild
					}
				}
			}
			// The counter is reset only here, so it always cycles through 1 to 12.
			counter = 0;
		}
	}
	
	
}
