package me.jalvoto.guildera;

import java.io.Serializable;

/**
 * Block coordinates of a guild position or teleport point, written to position.guild and
 * teleport.guild; the world is always the overworld.
 */
public class LocationSer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only whole block coordinates are kept, so fractions of a block and facing are lost.
	 */
	private int x;
	private int y;
	private int z;
	
	public LocationSer(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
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
	
}
