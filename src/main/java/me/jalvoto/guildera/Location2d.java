package me.jalvoto.guildera;

import java.io.Serializable;

import org.bukkit.Location;

/**
 * One block column of a world: the x and z of a block, without height. Lists of them are written
 * to rA.location2d and to each guild's area.guild.
 */
public class Location2d implements Serializable {

	private static final long serialVersionUID = 1L;

	private int x;
	private int z;
	
	public Location2d(int x, int z) {
		this.x = x;
		this.z = z;
	}
	
	public Location2d(Location l) {
		this(l.getBlockX(), l.getBlockZ());
	}
	
	public int getX() {
		return x;
	}
	
	public int getZ() {
		return z;
	}
	
	/**
	 * Compares by value. Object.equals is not overridden, so list contains and remove still match
	 * by reference.
	 */
	public boolean equal(Location2d l) {
		return x == l.getX() && z == l.getZ();
	}
	
}
