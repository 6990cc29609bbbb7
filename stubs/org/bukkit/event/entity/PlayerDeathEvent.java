// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** A player died: the experience that drops and the total the player comes back with. */
public class PlayerDeathEvent extends Event {
    private final Player player;
    private int droppedExp;
    private int newTotalExp;

    public PlayerDeathEvent(Player player, int droppedExp) {
        this.player = player;
        this.droppedExp = droppedExp;
    }

    public Player getEntity() {
        return player;
    }

    public int getDroppedExp() {
        return droppedExp;
    }

    public void setDroppedExp(int exp) {
        droppedExp = exp;
    }

    public int getNewTotalExp() {
        return newTotalExp;
    }

    public void setNewTotalExp(int exp) {
        newTotalExp = exp;
    }
}
