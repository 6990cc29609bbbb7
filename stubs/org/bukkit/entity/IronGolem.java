// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.entity;

import org.bukkit.Location;

/** An iron golem and the creature it attacks. */
public class IronGolem extends LivingEntity {
    private LivingEntity target;

    public IronGolem(Location location) {
        super(EntityType.IRON_GOLEM, location);
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }
}
