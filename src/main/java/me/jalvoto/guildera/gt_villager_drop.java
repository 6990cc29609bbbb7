/*
 * On each run, every overworld villager inside a guild has a chance, set by
 * villager_drop_bread_chance, to drop an item of type 297 where it stands.
 */
package me.jalvoto.guildera;

import java.util.TimerTask;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class gt_villager_drop extends TimerTask {
  private guildera plugin;
  
  gt_villager_drop(guildera pl) {
    plugin=pl;
  }
  
  @Override
  public void run() {
    for(guild g : plugin.guilds) {
      for(Entity ent : plugin.overworld.getEntities()) {
        if(ent.getType()==EntityType.VILLAGER&&g.isInGuild(ent.getLocation())) {
          double chance=Math.random();
          double c=1.0-plugin.config.getDouble("villager_drop_bread_chance");
          // Math.random is uniform in [0,1), so with a chance of 0.1, c is 0.9 and about one run
          // in ten drops.
          if(chance>=c) {
            plugin.overworld.dropItemNaturally(ent.getLocation(), new ItemStack(297));
          }
        }
      }
    }
  }
}
