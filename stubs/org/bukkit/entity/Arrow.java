// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.entity;

import org.bukkit.Location;

/** An arrow and who shot it. */
public class Arrow extends Entity {
    private final LivingEntity shooter;

    public Arrow(Location location, LivingEntity shooter) {
        super(EntityType.ARROW, location);
        this.shooter = shooter;
    }

    public LivingEntity getShooter() {
        return shooter;
    }
}
