// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;

/** One entity hurts another. */
public class EntityDamageByEntityEvent extends Event {
    private final Entity damager;
    private final Entity entity;
    private int damage;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, int damage) {
        this.damager = damager;
        this.entity = entity;
        this.damage = damage;
    }

    public Entity getDamager() {
        return damager;
    }

    public Entity getEntity() {
        return entity;
    }

    public EntityType getEntityType() {
        return entity.getType();
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }
}
