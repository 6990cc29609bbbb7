// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.util;

/** A velocity. */
public class Vector {
    private final double x;
    private final double y;
    private final double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
