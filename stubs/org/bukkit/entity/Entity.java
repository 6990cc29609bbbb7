// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

/** Anything that stands at a location of a world. */
public class Entity {
    private final EntityType type;
    private Location location;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.copy();
    }

    public EntityType getType() {
        return type;
    }

    /** A copy: changing it does not move the entity. */
    public Location getLocation() {
        return location.copy();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Moves the entity, into another world too. */
    public void teleport(Location l) {
        if (l.getWorld() != getWorld()) {
            getWorld().removeEntity(this);
            l.getWorld().addEntity(this);
        }
        location = l.copy();
    }

    /** The other entities of this world within the given distance on each axis. */
    public List<Entity> getNearbyEntities(double dx, double dy, double dz) {
        List<Entity> near = new ArrayList<Entity>();
        for (Entity e : getWorld().getEntities()) {
            Location l = e.location;
            if (e != this && Math.abs(l.getX() - location.getX()) <= dx && Math.abs(l.getY() - location.getY()) <= dy
                    && Math.abs(l.getZ() - location.getZ()) <= dz)
                near.add(e);
        }
        return near;
    }

    public void remove() {
        getWorld().removeEntity(this);
    }
}
