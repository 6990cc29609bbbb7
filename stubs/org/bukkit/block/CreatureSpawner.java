// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.block;

/** A mob spawner (id 52) with the creature it spawns and its delay. */
public class CreatureSpawner extends BlockState {
    private String creatureTypeName;
    private int delay;

    public void setCreatureTypeByName(String name) {
        creatureTypeName = name;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
