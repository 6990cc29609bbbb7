package me.jalvoto.guildera;

import java.io.Serializable;

/**
 * A dungeon chest position and the loot level it is refilled with; the list is written to
 * loot.treasure.
 */
public class Treasure implements Serializable {

	/**
	 * Lists saved to loot.treasure earlier fail to deserialize once this id changes.
	 */
	private static final long serialVersionUID = 1L;

	private int x;
	private int y;
	private int z;
	private int lootLevel;
	
	public Treasure(int x, int y, int z, int lootLevel) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.lootLevel = lootLevel;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getZ() {
		return z;
	}
	
	public int getLootLevel() {
		return lootLevel;
	}
	
	// Same chest position; the loot level is not compared.
	public boolean equal(Treasure t) {
		// A null argument throws NullPointerException.
		return x == t.getX() && y == t.getY() && z == t.getZ();
	}
	
}
