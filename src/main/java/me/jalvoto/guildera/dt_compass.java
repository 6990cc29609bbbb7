/*
 * A timer task that, on each run, points the compass of each online player in the main dungeon
 * world who holds item id 345 at the nearest saved treasure.
 */
package me.jalvoto.guildera;

import java.util.TimerTask;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class dt_compass extends TimerTask{
	private guildera plugin;

	dt_compass(guildera pl){
		plugin = pl;
	}

	@Override
	public void run() {
		for (Player ply : plugin.getServer().getOnlinePlayers()) {
			if (ply.getWorld() == plugin.overworld) {
				//345 is the compass item id; point it at the nearest treasure.
				if (ply.getInventory().getItemInHand().getTypeId() == 345) {
					Treasure nearest = null;
					long dist = 0;

					// Compares squared X and Z distance only, ignoring height; the first treasure
					// seeds the minimum and ties keep the earlier one.
					for (Treasure treasure : plugin.treasures) {
						long dx = (ply.getLocation().getBlockX() - treasure.getX()) *
								(ply.getLocation().getBlockX() - treasure.getX());
						long dz = (ply.getLocation().getBlockZ() - treasure.getZ()) *
								(ply.getLocation().getBlockZ() - treasure.getZ());

						if (nearest == null){
							nearest = treasure;
							dist = dx+dz;
						}
						else
						if ((dx+dz) < dist) {
							nearest = treasure;
							dist = dx+dz;
						}
					}

					// With no treasures the old target stays.
					if (nearest != null) ply.setCompassTarget(new Location(plugin.overworld, nearest.getX(), nearest.getY(), nearest.getZ()));
				}
			}
		}
	}
}
