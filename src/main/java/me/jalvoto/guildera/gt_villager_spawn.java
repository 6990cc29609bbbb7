/*
 * Timer task that may spawn one villager per guild at the guild's teleport point on each run. The
 * cap is the guild area times max_villager_factor. The chance grows with the housing points found
 * by scanning columns around each area spot for beds or doors that have blocks above them.
 */
package me.jalvoto.guildera;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class gt_villager_spawn extends TimerTask {
  private guildera plugin;
  
  gt_villager_spawn(guildera pl) {
    plugin=pl;
  }

  @Override
  public void run() {
    for(guild g : plugin.guilds) {
      // Cast truncates toward zero: an area of 150 with a factor of 0.1 gives 15.
      long max_npcs=(long)(g.getArea()*plugin.config.getDouble("max_villager_factor"));
      long current_npcs=0;
      for(Entity ent : plugin.overworld.getEntities()) {
        if(ent.getType()==EntityType.VILLAGER&&g.isInGuild(ent.getLocation())) {
          current_npcs++;
        }
      }
      int points=0;
      List<Location2d> done=new ArrayList<Location2d>();
      for(Location2d spot : g.getAreaList()) {
        boolean cont=true;
        for(Location2d check : done) {
          if(check.equal(spot)) cont=false;
        }
        if(cont) {
          for(int dx=-1;dx<=1;dx++) {
            for(int dz=-1;dz<=1;dz++) {
              // Scans heights in 4-block windows starting at 1, 5, 9 and so on up to 249. Each
              // window adds at most one point, and each spot scans its 3x3 neighbourhood, so
              // neighbouring spots can count the same column again.
              for(int y=1;y<=250;y+=4) {
                boolean found=false;
                for(int dy=0;dy<=3;dy++) {
                  int id=plugin.overworld.getBlockTypeIdAt(spot.getX()+dx, y+dy, spot.getZ()+dz);
                  if(!found&&(id==26||id==64||id==71)) {
                    // found bed, wooden door or iron door
                    // search for another block higher up.
                    int c=0;
                    for(int ny=2;ny<=12;ny++) {
                      id=plugin.overworld.getBlockTypeIdAt(spot.getX()+dx, y+dy+ny, spot.getZ()+dz);
                      c+=id;
                    }
                    // A nonzero sum of type ids over the 11 blocks from 2 to 12 above means at
                    // least one of them isn't type 0.
                    if(c>0) found=true;
                  }
                }
                if(found) points++;
              }
            }
          }
        }
      }
      // Needs more than 15 points, a villager count below the cap, and light above 7 at the guild
      // position. With 20 points and a cap of 40 the chance is 0.5, and once points reach the cap
      // it always passes. A cap of 0 fails the first test before the division.
      if(current_npcs<max_npcs && points>15 && Math.random()<(double)points/max_npcs && plugin.overworld.getBlockAt(g.getPosition()).getLightLevel()>7) {
        plugin.overworld.spawnCreature(g.getTeleport(), EntityType.VILLAGER);
      }
    }
  }

}
