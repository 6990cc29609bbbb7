/*
 * Static block helpers over one World set by initializeWorld, with the plugin set by
 * initializeInstance; both should be set before any other call. Most accessors first run
 * checkInitialization, which only logs a warning when the stored world is not the plugin's
 * overworld and never stops the call. getSurface finds one height in a column and getAllSurfaces
 * lists every surface in it.
 */
package me.jalvoto.guildera;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class worldLib {
	/**
	 * Shared by every method; null until initializeWorld runs, so calls before then fail on the
	 * first getBlockAt.
	 */
	private static World world = null;
	private static guildera plugin = null;

	/**
	 * SURFACE_* picks the scan direction and target of getSurface; SURFACE2_* says whether liquid
	 * counts as open space.
	 */
	public final static int SURFACE_HIGHEST = 1;
	public final static int SURFACE_LOWEST = 2;
	public final static int SURFACE2_NONE = 1;
	public final static int SURFACE2_IGNORELIQUID = 2;

	public static void initializeInstance(guildera instance) {
		plugin = instance;
	}

	public static void initializeWorld(World instance) {
		world = instance;
	}

	/**
	 * Scans the column at x,z one block at a time and returns the y where the scan stopped. With
	 * SURFACE_HIGHEST it walks down from 128 and returns one above the first non-air block: stone
	 * at 64 under air gives 65.
	 */
	public static int getSurface(int x, int z, int SURFACE, int SURFACE2) {
		checkInitialization();

		boolean cont = true;
		int re = -1;
		int m = 1;
		// The SURFACE2_IGNORELIQUID test here makes any ignore-liquid scan start from the top, even
		// with SURFACE_LOWEST, so the next branch only applies to SURFACE2_NONE.
		if ((SURFACE == SURFACE_HIGHEST) || (SURFACE2 == SURFACE2_IGNORELIQUID)) {
			re = 129;
			m = -1;
		} else if ((SURFACE == SURFACE_LOWEST) || (SURFACE2 == SURFACE2_IGNORELIQUID)) {
			re = 0;
			m = 1;
		}

		do {
			re = re + m;
			Block bl = world.getBlockAt(x, re, z);
			// When ignoring liquid, water or lava blocks are passed over like air, so the result
			// lands on top of the first solid block below them.
			if ((SURFACE == SURFACE_HIGHEST) && (SURFACE2 == SURFACE2_IGNORELIQUID) && (bl.getType() != Material.AIR) && (bl.isLiquid() == false)) {
				re++;
				cont = false;
			} else if ((SURFACE == SURFACE_HIGHEST) && (bl.getType() != Material.AIR)) {
				re++;
				cont = false;
			} else if ((SURFACE == SURFACE_LOWEST) && (SURFACE2 == SURFACE2_IGNORELIQUID)
					&& ((bl.getType() == Material.AIR) || (bl.isLiquid() == true))) {
				cont = false;
			} else if ((SURFACE == SURFACE_LOWEST) && (bl.getType() == Material.AIR)) {
				cont = false;
			}
			// Bounds the scan to 4..128; when nothing matched, the last y tried is returned, e.g.
			// 3 for an all-air column in highest mode.
			if (re > 128 || re < 4) {
				cont = false;
			}
		} while (cont);

		return re;
	}

	/**
	 * Lists, top down, each y from 127 to 4 whose block is solid with air (or liquid when SURFACE2
	 * is SURFACE2_IGNORELIQUID) directly above it; returns null when there is none.
	 */
	public static int[] getAllSurfaces(int x, int z, int SURFACE2) {
		List<Integer> cache = new ArrayList<Integer>();
		// Starts one above the top so the first block read is y 128; the loop ends after reading y
		// 4.
		int i = 129;
		int l = 0;
		// True while the blocks just read above are air (or liquid), so a solid block is recorded
		// only at the top of each solid stretch: air down to 70, stone 69..60, air 59..50, stone
		// 49..4 gives [69, 49].
		boolean last_air = false;
		do {
			i--;
			if (world.getBlockAt(x, i, z).getTypeId() == 0
					|| ((SURFACE2 == SURFACE2_IGNORELIQUID) && (world.getBlockAt(x, i, z).isLiquid() == true))) {
				last_air = true;
			} else {
				if (last_air) {
					cache.add(i);
					l++;
					last_air = false;
				}
			}
		} while (i > 4);

		// l counts the added heights, so it equals cache.size(); the Integer list is then unboxed
		// into a plain int array.
		if (l > 0) {
			Integer[] ret = cache.toArray(new Integer[cache.size()]);
			int[] r = new int[ret.length];
			for (int n = 0; n < ret.length; n++) {
				r[n] = ret[n];
			}
			return r;
		} else {
			return null;
		}
	}

	public static void spawnBlock(int x, int y, int z, int id) {
		checkInitialization();
		world.getBlockAt(x, y, z).setTypeId(id);
	}

	public static void spawnBlock(int x, int y, int z, int id, int data) {
		checkInitialization();
		world.getBlockAt(x, y, z).setTypeId(id);
		// The data value is cast to byte, so values past the byte range wrap.
		world.getBlockAt(x, y, z).setData((byte) data);
	}

	public static int getBlockId(int x, int y, int z) {
		checkInitialization();
		return world.getBlockAt(x, y, z).getTypeId();
	}

	public static void setBlockData(int x, int y, int z, int data) {
		checkInitialization();
		world.getBlockAt(x, y, z).setData((byte) data);
	}

	public static int getBlockData(int x, int y, int z) {
		checkInitialization();
		return world.getBlockAt(x, y, z).getData();
	}

	/**
	 * The boolean only reports the check; it uses reference equality with plugin.overworld, and
	 * any exception in the check is logged the same way.
	 */
	private static boolean checkInitialization() {
		try {
			if (world == plugin.overworld) {
				return true;
			} else {
				plugin.logger
						.info("WARNING: GuildEra.worldLib.java:checkInitialization() worldLib wasnt initialized correctly. A crash can occure.");
				return false;
			}
		} catch (Exception ex) {
			plugin.logger
					.info("WARNING: GuildEra.worldLib.java:checkInitialization() worldLib wasnt initialized correctly. A crash can occure.");
			return false;
		}
	}
}
