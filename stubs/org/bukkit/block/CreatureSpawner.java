// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.block;

/** A mob spawner (id 52) with the creature it spawns and its delay. */
public class CreatureSpawner extends BlockState {
    private String creatureTypeName;
    private int delay;

    public CreatureSpawner(Block block) {
        super(block);
    }

    public void setCreatureTypeByName(String name) {
        creatureTypeName = name;
    }

    public String getCreatureTypeName() {
        return creatureTypeName;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }
}
