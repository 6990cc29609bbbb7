// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.entity;

import org.bukkit.Location;

/** An experience orb lying in the world. */
public class ExperienceOrb extends Entity {
    public ExperienceOrb(Location location) {
        super(EntityType.EXPERIENCE_ORB, location);
    }
}
