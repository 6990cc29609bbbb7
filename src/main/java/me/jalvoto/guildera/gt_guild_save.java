/*
 * Timer task that calls save on every loaded guild each time it runs.
 */
package me.jalvoto.guildera;

import java.util.TimerTask;

public class gt_guild_save extends TimerTask {
  private guildera plugin;
  
  gt_guild_save(guildera pl) {
    plugin=pl;
  }
  
  @Override
  public void run() {
    for(guild g : plugin.guilds) {
      g.save(plugin);
    }
  }
}
