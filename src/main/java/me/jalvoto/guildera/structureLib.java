/*
 * Generates tower and nether dungeons in the plugin's overworld by writing numeric block ids
 * through worldLib, placing mob spawners and filling loot chests. generateDungeon dispatches on
 * the type code to buildNether or buildTowers, then calls plugin.saverA and logs. buildTowers
 * places a chain of towers built floor by floor with buildTowerFloor and links neighbours with
 * buildTowerBridge; both builders can end in buildLoot, which records a Treasure in
 * plugin.treasures and lets refreshLoot fill the chest. All state is static: initializeInstance
 * must run before anything else, and cache_lootlevel carries a floor count through one tower build
 * into the roof chest's loot level.
 */
package me.jalvoto.guildera;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Stateless apart from static fields, so every method is called through the class and all callers
 * share plugin and cache_lootlevel.
 */
public class structureLib {
	
	/**
	 * Set only by initializeInstance; every builder dereferences it for the world, logger,
	 * treasure list and rA, so any call made before initializeInstance fails with a
	 * NullPointerException.
	 */
	private static guildera plugin;
	
	// Dungeon variables
	private static List<Integer> humanBlocks = new ArrayList<Integer>();
	/**
	 * Reset to 0 at the start of buildTowers and raised by one for every floor above ground of
	 * every tower in the chain; the ghast room passes it to buildLoot. Example: a single tower
	 * with high = 5 reaches 5 when its roof is built, and refreshLoot turns that into a budget of
	 * 20.
	 */
	private static int cache_lootlevel = 0;
	
	/**
	 * Type codes compared in generateDungeon; the size argument, 1 to 4, is passed on separately.
	 */
	public static final int DUNGEONTYPE_TOWER = 1;
	/**
	 * No branch in generateDungeon matches this code, so a call with it builds nothing, saves
	 * nothing and logs nothing.
	 */
	public static final int DUNGEONTYPE_TUNNEL = 2;
	public static final int DUNGEONTYPE_NETHER = 3;
	
	
	//================================================================================================================================//
	//-- Structure Generator --//
	//-------------------------//
	
	public static void generateDungeon(int x, int y, int z, int DUNGEONTYPE, int size){
		// Only the type decides what is built; size 1 to 4 picks the log wording, and any other
		// size still builds but logs no line.
		if (DUNGEONTYPE == DUNGEONTYPE_TOWER){
			buildTowers(x, y, z, size);
			// Runs after the builder has finished adding its columns to rA and its treasure
			// entries, so it sees the completed dungeon.
			plugin.saverA();
			
			if (size == 1){
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Created small tower-dungeon at " + x + " " + y + " " + z + ".");
			} else if (size == 2){
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Created normal tower-dungeon at " + x + " " + y + " " + z + ".");
			} else if (size == 3){
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Created huge tower-dungeon at " + x + " " + y + " " + z + ".");
			} else if (size == 4){
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Created insane tower-dungeon at " + x + " " + y + " " + z + ".");
			}
		} else if (DUNGEONTYPE == DUNGEONTYPE_NETHER) {
			// The nether builder scales its area with size: half-width 25 * size blocks around
			// x,z.
			buildNether(x, y, z, size);
			plugin.saverA();
			
			if (size == 1){
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Created small nether-dungeon at " + x + " " + y + " " + z + ".");
			} else if (size == 2){
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Created normal nether-dungeon at " + x + " " + y + " " + z + ".");
			} else if (size == 3){
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Created huge nether-dungen at " + x + " " + y + " " + z + ".");
			} else if (size == 4){
				plugin.logger.info("[" + plugin.getDescription().getName() + "] Created insane nether-dungeon at " + x + " " + y + " " + z + ".");
			}
		}
	}
	
	
	//-- Nether --//
	
	private static void buildNether(int x, int y, int z, int size){
		// Gets one entry per matching block, not per column, so a column holding several such
		// blocks appears several times; done2 later drops the repeats.
		List<Location2d> burning_sky = new ArrayList<Location2d>();
		
		// Half-width of the square that is rewritten. Example: size 2 gives s1 = 50, a 101 by 101
		// column square, each column scanned from y 1 to 255, about 2.6 million block reads.
		int s1 = 25 * size;
		// Collects every scanned column so they can be added to rA after all building is finished.
		List<Location2d> done = new ArrayList<Location2d>();
		// Positions of ids 8 and 9 are cleared during the scan and recorded here so they can be
		// refilled with id 11 once the scan is over.
		List<Location> fix_lava = new ArrayList<Location>();
		
		//Main nether building-algorithm
		for (int cx = -s1; cx <= s1; cx++){
			for (int cz = -s1; cz <= s1; cz++){
				for (int cy = 1; cy <= 255; cy++){
					
					// The whole world column is read at every height, independent of the y passed
					// in, so terrain above and below the platform is converted too.
					int id = worldLib.getBlockId(cx + x, cy, cz + z);
					
					// These two ids only mark the column for the sky pass; the block itself still
					// falls through to the conversion below and becomes id 87.
					if (id == 21 || id == 56){
						burning_sky.add(new Location2d(cx + x, cz + z));
					}
					
					// Air is left alone; every other id is mapped: 106 and 78 to air, the five ids
					// 6, 17, 18, 81, 83 to 89, 12 and 13 to soul sand (88), 8 and 9 to air plus a
					// queue entry, and anything else to 87.
					if (id != 0){
						if (id == 106 || id == 78){
							worldLib.spawnBlock(cx + x, cy, cz + z, 0);
						} else if (id == 6 || id == 17 || id == 18 || id == 81 || id == 83){
							worldLib.spawnBlock(cx + x, cy, cz + z, 89);
						} else if (id == 12 || id == 13){
							worldLib.spawnBlock(cx + x, cy, cz + z, 88);
						} else if (id == 9){
							// The Location only stores coordinates; the actual write still goes
							// through worldLib, not through this world reference.
							fix_lava.add(new Location(plugin.overworld, cx + x, cy, cz + z));
							worldLib.spawnBlock(cx + x, cy, cz + z, 0);
						} else if (id == 8){
							fix_lava.add(new Location(plugin.overworld, cx + x, cy, cz + z));
							worldLib.spawnBlock(cx + x, cy, cz + z, 0);
						} else {
							worldLib.spawnBlock(cx + x, cy, cz + z, 87);
						}
					}
				}
				// Added once per column after its full vertical pass, so done has exactly (2 * s1
				// + 1) squared entries.
				done.add(new Location2d(cx + x, cz + z));
			}
		}
		
		// Lava-fixing algorithm
		for (Location l : fix_lava){
			// Every queued cell gets id 11 only after every column has been scanned and converted.
			worldLib.spawnBlock(l.getBlockX(), l.getBlockY(), l.getBlockZ(), 11);
		}
		
		// Burning skybuilding-algorithm
		if (!burning_sky.isEmpty()){
			
			// Columns already handled by the sky pass, compared with Location2d.equal in a linear
			// search.
			List<Location2d> done2 = new ArrayList<Location2d>();
			for (Location2d spot : burning_sky){
				// Squared horizontal distance from the centre, kept as integers so no square root
				// is needed.
				int xx = (spot.getX() - x) * (spot.getX() - x);
				int zz = (spot.getZ() - z) * (spot.getZ() - z);
				
				boolean proceed = true;
				// Linear scan over all handled spots, so the pass costs roughly the square of the
				// number of marked columns.
				for (Location2d other : done2){
					if (other.equal(spot)){
						proceed = false;
					}
				}
				
				// Only columns more than 20 blocks from the centre qualify. Example: a spot at x +
				// 15, z + 15 gives 225 + 225 = 450 > 400 and is used, while x + 12, z + 12 gives
				// 288 and is skipped.
				if (xx + zz > 400 && proceed){
					
					// Placed at height 254 for every qualifying column, whether or not spawners
					// follow.
					worldLib.spawnBlock(spot.getX(), 254, spot.getZ(), 11);
					// About three qualifying columns in four also get spawners, placed relative to
					// the height worldLib.getSurface reports for the column.
					if (Math.random() > 0.25){
						int sy = worldLib.getSurface(spot.getX(), spot.getZ(), worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_NONE);
						
						// Within 45 blocks (2025 = 45 squared) a magma cube spawner sits just
						// under the surface, with a ghast spawner six blocks above it three times
						// in four. Example: size 1 reaches at most 25 * sqrt(2), about 35 blocks,
						// so the farther branch only happens for size 2 and up.
						if (xx + zz < 2025){
							if (Math.random() > 0.25){
								// Ghast spawner with delay 15, six blocks above the surface
								// height.
								buildSpawner(spot.getX(), sy + 6, spot.getZ(), EntityType.GHAST, 15, plugin.overworld);
							}
							
							// Magma cube spawner with delay 5 one block under the surface height.
							buildSpawner(spot.getX(), sy - 1, spot.getZ(), EntityType.MAGMA_CUBE, 5, plugin.overworld);
						} else {
							// Beyond 45 blocks two spawners are stacked under the surface: magma
							// cubes with delay 10, and pig zombies with delay 8 one block lower.
							buildSpawner(spot.getX(), sy - 1, spot.getZ(), EntityType.MAGMA_CUBE, 10, plugin.overworld);
							buildSpawner(spot.getX(), sy - 2, spot.getZ(), EntityType.PIG_ZOMBIE, 8, plugin.overworld);
						}
					}
					// Only qualifying spots are recorded; spots within 20 blocks are rejected
					// again by the distance test anyway.
					done2.add(spot);
				}
			}
		}
		
		
		//Build obsidian platform
		
		for (int ax = -10; ax <= 10; ax++){
			// Solid id 49 (obsidian) column block from y 1 up to the given y over a 21 by 21
			// square, so the platform top sits at y.
			for (int az = -10; az <= 10; az++){
				// Loop runs zero times when y is below 1, leaving no base.
				for (int ay = 1; ay <= y; ay++){
					worldLib.spawnBlock(ax + x, ay, az + z, 49);
				}
			}
		}
		
		// Stepped layers above the base: 17 by 17 at y + 1, 13 by 13 at y + 2, 9 by 9 at y + 3.
		for (int ax = -8; ax <= 8; ax++){
			for (int az = -8; az <= 8; az++){
				worldLib.spawnBlock(ax + x, y + 1, az + z, 49);
			}
		}
		
		// Third step, two blocks narrower per side than the one below.
		for (int ax = -6; ax <= 6; ax++){
			for (int az = -6; az <= 6; az++){
				worldLib.spawnBlock(ax + x, y + 2, az + z, 49);
			}
		}
		
		// Top step, 9 by 9, on which the frame is built.
		for (int ax = -4; ax <= 4; ax++){
			for (int az = -4; az <= 4; az++){
				worldLib.spawnBlock(ax + x, y + 3, az + z, 49);
			}
		}
		
		// Two pillars at x - 1 and x + 2 from y + 4 to y + 7, joined at y + 7 by the two blocks at
		// x and x + 1, leaving an opening two wide and three high.
		worldLib.spawnBlock(x - 1, y + 4, z, 49);
		worldLib.spawnBlock(x + 2, y + 4, z, 49);
		worldLib.spawnBlock(x - 1, y + 5, z, 49);
		worldLib.spawnBlock(x + 2, y + 5, z, 49);
		worldLib.spawnBlock(x - 1, y + 6, z, 49);
		worldLib.spawnBlock(x + 2, y + 6, z, 49);
		worldLib.spawnBlock(x - 1, y + 7, z, 49);
		worldLib.spawnBlock(x + 2, y + 7, z, 49);
		worldLib.spawnBlock(x + 1, y + 7, z, 49);
		worldLib.spawnBlock(x, y + 7, z, 49);
		
		// Id 51 placed inside the opening at its bottom-left cell.
		worldLib.spawnBlock(x, y + 4, z, 51);
		
		//Build obsidian borders
		
		if (size >= 2){
			// Flipped each time ay reaches 5, so five times per ax step; the flag carries on into
			// the second border loop. Trace from false: for the first ax the flips at az = -2 and
			// az = 2 land on true, so both outer rows get their fifth block; on the next ax they
			// land on false and skip it, giving alternating outer columns.
			boolean twist = false;
			
			//build the border sections with the X running along
			for (int ax = -s1 - 1; ax <= s1 + 1; ax++){
				for (int az = -2; az <= 2; az++){
					for (int ay = 1; ay <= 5; ay++){
						
						// Toggles before the row tests below, so the fifth pass of each az sees
						// the new value.
						if (ay == 5){
							if (twist){
								twist = false;
							} else {
								twist = true;
							}
						}
						
						// az = 0 places nothing but still toggles twist, which keeps the five-flip
						// count per ax step.
						if (az != 0){
							
							if (az == 1){
								// Each pass drops one id 49 block at the height getSurface reports
								// for that column, just outside the scanned square: az = 1 and 2
								// give z + s1 + 1 and + 2, az = -1 and -2 give z - s1 - 1 and - 2.
								worldLib.spawnBlock(x + ax, worldLib.getSurface(x + ax, z + s1 + az, worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_NONE), z + s1 + az, 49);
							} else if (az == 2 && (twist || ay < 5)){
								worldLib.spawnBlock(x + ax, worldLib.getSurface(x + ax, z + s1 + az, worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_NONE), z + s1 + az, 49);
							} else if (az == -2 && (twist || ay < 5)){
								// Mirror of the +z rows on the -z side of the square, with the
								// same twist rule for the outer row.
								worldLib.spawnBlock(x + ax, worldLib.getSurface(x + ax, z - s1 + az, worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_NONE), z - s1 + az, 49);
							} else if (az == -1){
								// Inner -z row, placed on every pass like az = 1.
								worldLib.spawnBlock(x + ax, worldLib.getSurface(x + ax, z - s1 + az, worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_NONE), z - s1 + az, 49);
							}
							
						}
					}
				}
			}
			
			
			//build the border sections with the Z running along
			for (int az = -s1 - 1; az <= s1 + 1; az++){
				// Same two-row wall along the x sides, ax taking the role az had above; the ranges
				// run from -s1 - 1 to s1 + 1 so both walls meet at the corners.
				for (int ax = -2; ax <= 2; ax++){
					for (int ay = 1; ay <= 5; ay++){
						
						// Continues toggling from whatever state the first border loop ended in.
						if (ay == 5){
							if (twist){
								twist = false;
							} else {
								twist = true;
							}
						}
						
						// ax = 0 only toggles twist and places nothing.
						if (ax != 0){
							
							if (ax == 1){
								// x + s1 + 1 and x + s1 + 2 hold the +x wall, x - s1 - 1 and x -
								// s1 - 2 the -x wall, each block at the height getSurface reports.
								worldLib.spawnBlock(x + s1 + ax, worldLib.getSurface(x + s1 + ax, z + az, worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_NONE), z + az, 49);
							} else if (ax == 2 && (twist || ay < 5)){
								worldLib.spawnBlock(x + s1 + ax, worldLib.getSurface(x + s1 + ax, z + az, worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_NONE), z + az, 49);
							} else if (ax == -2 && (twist || ay < 5)){
								worldLib.spawnBlock(x - s1 + ax, worldLib.getSurface(x - s1 + ax, z + az, worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_NONE), z + az, 49);
							} else if (ax == -1){
								worldLib.spawnBlock(x - s1 + ax, worldLib.getSurface(x - s1 + ax, z + az, worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_NONE), z + az, 49);
							}
							
						}
					}
				}
			}
		}
		
		//Build loot
		buildLoot(x + 1, y - 1, z + 1, 1, plugin.overworld);
		
		//Register dungeon area
		for (Location2d spot : done){
			// Linear duplicate check against rA for every spot. Example: size 1 adds up to 2601
			// spots, each compared with everything already in rA.
			boolean exist = false;
			for (Location2d other : plugin.rA){
				if (other.equal(spot)) exist = true;
			}
			if (!exist) plugin.rA.add(spot);
		}
	}
	
	
	//-- Towers --//
	
	private static void buildTowers(int x, int y, int z, int size){
		// Number of towers in the chain: size 1, 2, 3, 4 give 1, 3, 5, 7; any other size keeps 1.
		int amount = 1;
		// Base of the previous tower; null only during the first iteration.
		Location last = null;
		// Bases already used, so a new tower never lands on an old one.
		List<Location> positions = new ArrayList<Location>();
		
		if (size == 1){
			amount = 1;
		} else if (size == 2){
			amount = 3;
		} else if (size == 3){
			amount = 5;
		} else if (size == 4){
			amount = 7;
		}
		
		// Height of the floor where the next bridge starts; -1 until the first tower of a
		// multi-tower chain sets it to its roof height.
		int last_connective = -1;
		// Reset so the roof chest counts only floors from this build.
		cache_lootlevel = 0;
		// Each pass picks a base, builds all its floors and any bridge, then registers its area.
		for (int i = 1; i <= amount; i++){
			
			// The first tower stands at x, y, z; later towers replace this with a neighbour of the
			// previous one.
			Location cache = new Location(plugin.overworld, x, y, z);
			if (last != null){
				// Steps 40 blocks from the previous base in one of four directions, about a
				// quarter each for rand from 0 to 100, and retries while that base is already
				// taken. The base height is always copied from the previous tower, so every tower
				// stands at y.
				do {
					int rand = (int) Math.round(Math.random() * 100);
					if (rand >= 75){
						cache = new Location(plugin.overworld, last.getBlockX() + 40, last.getBlockY(), last.getBlockZ());
					} else if (rand >= 50){
						cache = new Location(plugin.overworld, last.getBlockX(), last.getBlockY(), last.getBlockZ() + 40);
					} else if (rand >= 25){
						cache = new Location(plugin.overworld, last.getBlockX() - 40, last.getBlockY(), last.getBlockZ());
					} else {
						cache = new Location(plugin.overworld, last.getBlockX(), last.getBlockY(), last.getBlockZ() - 40);
					}
				} while(positions.contains(cache));
			}
			
			// Lone tower: entrance floor (level 1), middle floors (level 2) and a roof of level 3,
			// which holds the loot room.
			if (i == 1 && amount == 1){
				int high = 0;
				// high is drawn between 3 and 27 until high * 6 fits under 242 - y. Example: y =
				// 64 leaves 178, so every draw fits; y = 200 leaves 42, so high must be at most 7.
				// y must be at most 224, or no draw can ever fit.
				do {
					high = 3 + (int) Math.round(Math.random() * 24);
				} while (high * 6 > 242 - cache.getBlockY());
				
				// Flips after every floor so consecutive staircases alternate between the two
				// sides of the tower.
				boolean left = true;
				
				// Floor flr starts at y + 6 * flr, matching the six-block floor height in
				// buildTowerFloor, so floors stack without gaps.
				for (int flr = 0; flr <= high; flr++){
					
					if (flr == 0){
						buildTowerFloor(cache.getBlockX(), cache.getBlockY(), cache.getBlockZ(), 1, left);
					} else if (flr == high){
						// Counted before the roof is built so the roof's own floor is included in
						// its loot level.
						cache_lootlevel++;
						buildTowerFloor(cache.getBlockX(), cache.getBlockY() + (6 * flr), cache.getBlockZ(), 3, left);
					} else {
						cache_lootlevel++;
						buildTowerFloor(cache.getBlockX(), cache.getBlockY() + (6 * flr), cache.getBlockZ(), 2, left);
					}
					left = !left;
				}
			} else if (i == 1 && i < amount){
				int high = 0;
				do {
					high = 3 + (int) Math.round(Math.random() * 24);
				} while (high * 6 > 242 - cache.getBlockY());
				
				boolean left = true;
				
				for (int flr = 0; flr <= high; flr++){
					
					if (flr == 0){
						buildTowerFloor(cache.getBlockX(), cache.getBlockY(), cache.getBlockZ(), 1, left);
					} else if (flr == high){
						cache_lootlevel++;
						buildTowerFloor(cache.getBlockX(), cache.getBlockY() + (6 * flr), cache.getBlockZ(), -3, left);
						// The next tower's bridge will start at this roof.
						last_connective = cache.getBlockY() + (6 * flr);
					} else {
						cache_lootlevel++;
						buildTowerFloor(cache.getBlockX(), cache.getBlockY() + (6 * flr), cache.getBlockZ(), 2, left);
					}
					left = !left;
				}
			} else if (i < amount){
				int high = 0;
				do {
					high = 3 + (int) Math.round(Math.random() * 24);
				} while (high * 6 > 242 - cache.getBlockY() || cache.getBlockY() + (high * 6) < last_connective);
				
				boolean left = true;
				
				for (int flr = 0; flr <= high; flr++){
					
					if (flr == 0){
						// Closed base floor, since only the first tower has an entrance.
						buildTowerFloor(cache.getBlockX(), cache.getBlockY(), cache.getBlockZ(), -1, left);
					} else if (flr == high){
						cache_lootlevel++;
						buildTowerFloor(cache.getBlockX(), cache.getBlockY() + (6 * flr), cache.getBlockZ(), -3, left);
					} else {
						cache_lootlevel++;
						buildTowerFloor(cache.getBlockX(), cache.getBlockY() + (6 * flr), cache.getBlockZ(), 2, left);
					}
					
					// Exactly one of these matches per tower: the bridge is built right after the
					// roof when the roof is at last_connective, or otherwise right after the floor
					// just above it, so the floor at that height is already in place when the
					// bridge is carved.
					if (cache.getBlockY() + (6 * flr) == last_connective && flr == high){
						// Runs from the previous base towards this one at last_connective.
						buildTowerBridge(last.getBlockX(), last.getBlockZ(), cache.getBlockX(), cache.getBlockZ(), last_connective);
					} else if (cache.getBlockY() + (6 * flr) - 6 == last_connective){
						buildTowerBridge(last.getBlockX(), last.getBlockZ(), cache.getBlockX(), cache.getBlockZ(), last_connective);
					}
					
					left = !left;
				}
				
				// Picks the next bridge height from this tower: its first upper floor (y + 6) or
				// its roof, by comparing the two expressions. Example: y = 64, last_connective =
				// 124, high = 12: |136 - 124| = 12 is below |124 - 64 + 6| = 66, so the next
				// height is 70; with high = 25 the roof gives 90, above 66, so it is 214.
				if (Math.abs(cache.getBlockY() + (high * 6) - last_connective) < Math.abs(last_connective - cache.getBlockY() + 6)){
					last_connective = cache.getBlockY() + 6;
				} else {
					last_connective = cache.getBlockY() + (high * 6);
				}
			} else {
				// Last tower of a chain: closed base and a level 3 roof holding the loot room, so
				// the chest gets the floor count of the whole chain.
				int high = 0;
				do {
					// Same fit and reach rules as for middle towers.
					high = 3 + (int) Math.round(Math.random() * 24);
				} while (high * 6 > 242 - cache.getBlockY() || cache.getBlockY() + (high * 6) < last_connective);
				
				boolean left = true;
				
				for (int flr = 0; flr <= high; flr++){
					
					if (flr == 0){
						buildTowerFloor(cache.getBlockX(), cache.getBlockY(), cache.getBlockZ(), -1, left);
					} else if (flr == high){
						cache_lootlevel++;
						buildTowerFloor(cache.getBlockX(), cache.getBlockY() + (6 * flr), cache.getBlockZ(), 3, left);
					} else {
						cache_lootlevel++;
						buildTowerFloor(cache.getBlockX(), cache.getBlockY() + (6 * flr), cache.getBlockZ(), 2, left);
					}
					
					if (cache.getBlockY() + (6 * flr) == last_connective && flr == high){
						buildTowerBridge(last.getBlockX(), last.getBlockZ(), cache.getBlockX(), cache.getBlockZ(), last_connective);
					} else if (cache.getBlockY() + (6 * flr) - 6 == last_connective){
						buildTowerBridge(last.getBlockX(), last.getBlockZ(), cache.getBlockX(), cache.getBlockZ(), last_connective);
					}
					
					left = !left;
				}
			}
			
			// Registers a 51 by 51 column square around each tower base in rA, skipping spots
			// already present; with 40-block spacing neighbouring squares overlap and the check
			// keeps them unique.
			for (int nx = -25; nx <= 25; nx++){
				for (int nz = -25; nz <= 25; nz++){
					Location2d spot = new Location2d(cache.getBlockX() + nx, cache.getBlockZ() + nz);
					boolean has = false;
					for (Location2d other : plugin.rA){
						if (other.equal(spot)) has = true;
					}
					if (!has) plugin.rA.add(spot);
				}
			}

			// This base becomes the start point for the next tower's placement and bridge.
			last = cache;
			positions.add(last);
		}
	}
	
	/**
	 * Builds a five-wide walkway at height last_connective between tower bases a and b, which sit
	 * 40 apart on one axis. It is laid out from b's side over offsets 10 to 30: deck ids at offset
	 * 0, id 113 rails one above on both outer edges, air up to three above, and two-high openings
	 * at offsets 9 and 31 inside each tower.
	 */
	private static void buildTowerBridge(int ax, int az, int bx, int bz, int last_connective){
		if (ax > bx){ // A is eastwards from B
			// Offsets 10 to 30 span the gap between the two radius-10 walls, since a is 40 blocks
			// from b.
			for (int cx = 10; cx <= 30; cx++){
				// cz from 0 to 2, used as +cz and -cz, gives five rows centred on bz.
				for (int cz = 0; cz <= 2; cz++){
					for (int cy = 0; cy <= 3; cy++){
						// Deck level, id 112 across all five rows.
						if (cy == 0){
							worldLib.spawnBlock(bx + cx, last_connective, bz + cz, 112);
							worldLib.spawnBlock(bx + cx, last_connective, bz - cz, 112);
						} else if (cy == 1 && cz == 2){
							worldLib.spawnBlock(bx + cx, last_connective + cy, bz + cz, 113);
							worldLib.spawnBlock(bx + cx, last_connective + cy, bz - cz, 113);
						} else {
							worldLib.spawnBlock(bx + cx, last_connective + cy, bz + cz, 0);
							worldLib.spawnBlock(bx + cx, last_connective + cy, bz - cz, 0);
						}
					}
				}
			}
			
			// Opens two-high doorways at b + 9 and b + 31, one block inside each tower's wall
			// radius, at deck height + 1 and + 2.
			worldLib.spawnBlock(bx + 9, last_connective + 1, bz, 0);
			worldLib.spawnBlock(bx + 9, last_connective + 2, bz, 0);
			worldLib.spawnBlock(bx + 31, last_connective + 1, bz, 0);
			worldLib.spawnBlock(bx + 31, last_connective + 2, bz, 0);
		} else if (ax < bx){
			for (int cx = 10; cx <= 30; cx++){
				for (int cz = 0; cz <= 2; cz++){
					for (int cy = 0; cy <= 3; cy++){
						if (cy == 0){
							worldLib.spawnBlock(bx - cx, last_connective, bz + cz, 112);
							worldLib.spawnBlock(bx - cx, last_connective, bz - cz, 112);
						} else if (cy == 1 && cz == 2){
							worldLib.spawnBlock(bx - cx, last_connective + cy, bz + cz, 113);
							worldLib.spawnBlock(bx - cx, last_connective + cy, bz - cz, 113);
						} else {
							worldLib.spawnBlock(bx - cx, last_connective + cy, bz + cz, 0);
							worldLib.spawnBlock(bx - cx, last_connective + cy, bz - cz, 0);
						}
					}
				}
			}
			
			worldLib.spawnBlock(bx - 9, last_connective + 1, bz, 0);
			worldLib.spawnBlock(bx - 9, last_connective + 2, bz, 0);
			worldLib.spawnBlock(bx - 31, last_connective + 1, bz, 0);
			worldLib.spawnBlock(bx - 31, last_connective + 2, bz, 0);
		} else if (az > bz){
			for (int cz = 10; cz <= 30; cz++){
				for (int cx = 0; cx <= 2; cx++){
					for (int cy = 0; cy <= 3; cy++){
						if (cy == 0){
							worldLib.spawnBlock(bx + cx, last_connective, bz + cz, 112);
							worldLib.spawnBlock(bx - cx, last_connective, bz + cz, 112);
						} else if (cy == 1 && cx == 2){
							worldLib.spawnBlock(bx + cx, last_connective + cy, bz + cz, 113);
							worldLib.spawnBlock(bx - cx, last_connective + cy, bz + cz, 113);
						} else {
							worldLib.spawnBlock(bx + cx, last_connective + cy, bz + cz, 0);
							worldLib.spawnBlock(bx - cx, last_connective + cy, bz + cz, 0);
						}
					}
				}
			}
			
			worldLib.spawnBlock(bx, last_connective + 1, bz + 9, 0);
			worldLib.spawnBlock(bx, last_connective + 2, bz + 9, 0);
			worldLib.spawnBlock(bx, last_connective + 1, bz + 31, 0);
			worldLib.spawnBlock(bx, last_connective + 2, bz + 31, 0);
		} else { // A is northwards from B
			for (int cz = 10; cz <= 30; cz++){
				for (int cx = 0; cx <= 2; cx++){
					for (int cy = 0; cy <= 3; cy++){
						if (cy == 0){
							worldLib.spawnBlock(bx + cx, last_connective, bz - cz, 112);
							worldLib.spawnBlock(bx - cx, last_connective, bz - cz, 112);
						} else if (cy == 1 && cx == 2){
							worldLib.spawnBlock(bx + cx, last_connective + cy, bz - cz, 113);
							worldLib.spawnBlock(bx - cx, last_connective + cy, bz - cz, 113);
						} else {
							worldLib.spawnBlock(bx + cx, last_connective + cy, bz - cz, 0);
							worldLib.spawnBlock(bx - cx, last_connective + cy, bz - cz, 0);
						}
					}
				}
			}
			
			worldLib.spawnBlock(bx, last_connective + 1, bz - 9, 0);
			worldLib.spawnBlock(bx, last_connective + 2, bz - 9, 0);
			worldLib.spawnBlock(bx, last_connective + 1, bz - 31, 0);
			worldLib.spawnBlock(bx, last_connective + 2, bz - 31, 0);
		}
	}
	
	/**
	 * Builds one six-block-tall circular floor of radius 10 centred on x, z from height y. level
	 * selects the kind: 1 entrance base, -1 closed base, 2 random middle room, 3 roof with loot
	 * room, -3 roof with storage room; left chooses the staircase side.
	 */
	private static void buildTowerFloor(int x, int y, int z, int level, boolean left){
		
		World w = plugin.overworld;
		// Called once per floor with the overworld before any block is written.
		worldLib.initializeWorld(w);
		
		int height = 6; //This is the height of the tower floor
		// Last ring cell written; consecutive angles that round to the same cell are skipped so
		// the pattern counters advance once per distinct wall block. A last cell of exactly 0, 0
		// counts as unset.
		int last_x = 0;
		int last_z = 0;
		// Pattern counters over distinct wall blocks, circle cycling 0 to 19 and circle2 0 to 39.
		// They are never reset between the six layers, so each layer's pattern starts where the
		// previous one stopped.
		int circle = 0;
		int circle2 = 0;
		int floortype = 0; //Wall style of the floor
		int groundtype = 0; //1: Cobblestone, 2: Soul sand, 3: Nether brick, 4: Bridge, 5: Soul sand bridge
		
		// rand runs 0 to 100: 80 or more soul sand, 75 to 79 bridge, 70 to 74 soul sand bridge, 40
		// to 69 cobblestone, below 40 nether brick.
		int rand = (int) Math.round(Math.random() * 100);
		if (rand >= 80){
			groundtype = 2; //Soul sand
		} else if (rand >= 75){
			groundtype = 4; //Bridge
		} else if (rand >= 70){
			groundtype = 5; //Soul sand bridge
		} else if (rand >= 40){
			groundtype = 1; //Cobblestone
		} else {
			groundtype = 3; //Nether brick
		}
		
		//Get a random floortype
		rand = (int) Math.round(Math.random() * 100);
		// 60 or more style 4, 40 to 59 style 1, 15 to 39 style 2, below 15 style 3.
		if (rand >= 60){
			floortype = 4;
		} else if (rand >= 40){
			floortype = 1;
		} else if (rand >= 15){
			floortype = 2;
		} else {
			floortype = 3;
		}
		
		//Special floors
		if (level == 1){
			// Special levels override both random picks, which are still drawn.
			floortype = -1; //Entrance floor
			groundtype = 3; //Nether brick
		} else if (level == -1){
			floortype = -2; //Closed base floor
			groundtype = 3; //Nether brick
		} else if (level == 3 || level == -3){
			floortype = 0; //Roof floor
			
			if (Math.random() > 0.5)
				groundtype = 3;
			else
				groundtype = 2;
		}
		
		//Center floor
		for (int cy = y; cy < y + height; cy++){
			//Scan each radius from the outer wall inwards
			for (int r = 10; r >= 0; r--){
				//remember that a circle is 360 degrees
				for (int t = 0; t <= 360; t++){
					// Cell on the circle of radius r at angle t degrees; t runs 0 to 360, so angle
					// 0 is visited twice and interior cells are often written more than once.
					int cx = x + (int) Math.round(r * Math.cos(Math.toRadians(t)));
					int cz = z + (int) Math.round(-r * Math.sin(Math.toRadians(t)));
					
					// Layer within the floor, 0 to 5, since cy stays below y + height.
					int ceil = cy - y;
					// Radius 10 is the wall; everything inside is handled by the r < 10 branch.
					if (r == 10){
						if ((last_x != 0 || last_z != 0) && last_x == cx && last_z == cz){
							//Skip this spot cause it was already built.
						} else {
							last_x = cx;
							last_z = cz;
							
							// Style 1: id 113 on layers 2 and 3 at counter positions 0 to 2, 5, 8,
							// 12, 15, 18 and 19, id 112 everywhere else.
							if (floortype == 1){
								if ((ceil >= 2 && ceil <= 3) && (circle == 5 || circle == 8 || circle == 12 || circle == 15 || (circle >= 0 && circle <= 2) || (circle >= 18 && circle <= 19))){
									worldLib.spawnBlock(cx, cy, cz, 113);
								} else {
									worldLib.spawnBlock(cx, cy, cz, 112);
								}
							} else if (floortype == 2){
								// Style 2: a cleared window at counter positions around 0 with id
								// 49 at its middle cell on layer 2, id 113 on layers 2 and 3 at
								// positions 5, 8, 12, 15, id 112 elsewhere.
								if ((ceil == 1 || ceil == 3) && (circle == 0 || circle == 1 || circle == 19)){
									worldLib.spawnBlock(cx, cy, cz, 0);
								} else if (ceil == 2 && (circle == 0 || circle == 1 || circle == 2 || circle == 19 || circle == 18)){
									
									if (circle == 0){
										worldLib.spawnBlock(cx, cy, cz, 49);
									} else {
										worldLib.spawnBlock(cx, cy, cz, 0);
									}
								} else if (ceil == 4 && (circle == 0)){
									worldLib.spawnBlock(cx, cy, cz, 0);
								} else if ((ceil >= 2 && ceil <= 3) && (circle == 5 || circle == 8 || circle == 12 || circle == 15)){
									worldLib.spawnBlock(cx, cy, cz, 113);
								} else {
									worldLib.spawnBlock(cx, cy, cz, 112);
								}
							} else if (floortype == 3){
								// Style 3: solid base layer and pillars at positions 3, 6, 9, 11,
								// 14 and 17; other positions get id 113 on layer 1, and on higher
								// layers are not written, so whatever stood there stays.
								if (ceil == 0){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (circle == 3 || circle == 17 || circle == 9 || circle == 11){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (circle == 6 || circle == 14){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else {
									if (ceil == 1){
										worldLib.spawnBlock(cx, cy, cz, 113);
									} else if (ceil == 6){
										worldLib.spawnBlock(cx, cy, cz, 113);
									}
								}
							} else if (floortype == 4){
								// Style 4: id 113 on layers 2 and 3 only around counter positions
								// 18 to 2, id 112 elsewhere.
								if ((ceil >= 2 && ceil <= 3) && ((circle >= 0 && circle <= 2) || (circle >= 18 && circle <= 19))){
									worldLib.spawnBlock(cx, cy, cz, 113);
								} else {
									worldLib.spawnBlock(cx, cy, cz, 112);
								}
							} else if (floortype == -1){
								// Entrance: the wall opening shrinks upward. Layer 1 is solid only
								// at positions 9 to 11, layer 2 adds 7, 8, 12, 13, layer 3 adds 4
								// to 6 and 14 to 16, layer 4 everything except position 0, layer 5
								// everything; other cells are cleared.
								if (ceil >= 1 && (circle == 9 || circle == 10 || circle == 11)){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (ceil >= 2 && (circle == 7 || circle == 8 || circle == 12 || circle == 13)){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (ceil >= 3 && (circle == 4 || circle == 5 || circle == 6 || circle == 14 || circle == 15 || circle == 16)){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (ceil >= 4 && circle != 0){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (ceil >= 5){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (ceil == 0){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else {
									worldLib.spawnBlock(cx, cy, cz, 0);
								}
							} else if (floortype == -2){
								// Closed base: solid wall on all layers.
								worldLib.spawnBlock(cx, cy, cz, 112);
							} else if (floortype == 0){
								// Roof: layers 0 and 1 solid, then the circle2 window that stays
								// solid narrows layer by layer from 4 to 36 down to 14 to 26;
								// everything outside it is cleared.
								if (ceil <= 1){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (ceil == 2 && (circle2 >= 4 && circle2 <= 36)){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (ceil == 3 && (circle2 >= 7 && circle2 <= 33)){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (ceil == 4 && (circle2 >= 10 && circle2 <= 30)){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (ceil == 5 && (circle2 >= 14 && circle2 <= 26)){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (ceil == 6 && (circle2 >= 18 && circle2 <= 22)){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else {
									worldLib.spawnBlock(cx, cy, cz, 0);
								}
							}
							
							// Advanced only for cells actually written, wrapping at 20 and 40.
							circle++;
							if (circle >= 20) circle -= 20;
							
							circle2++;
							if (circle2 >= 40) circle2 -= 40;
						}
					} else if (r < 10){
						// The bottom layer is the ground; every higher interior layer is cleared
						// to air.
						if (ceil == 0){
							
							//Fill the floor
							if (groundtype == 1){
								// Cobblestone ground (id 4).
								worldLib.spawnBlock(cx, cy, cz, 4);
							} else if (groundtype == 2){
								worldLib.spawnBlock(cx, cy, cz, 88);
							} else if (groundtype == 3){
								worldLib.spawnBlock(cx, cy, cz, 112);
							} else if (groundtype == 4){
								// Bridge ground: a solid row along z = centre, plus short rows one
								// and two blocks off centre only at radius 8; all other ground
								// cells become air, leaving holes down to the floor below.
								if (cz - z == 1 && r == 8){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (cz - z == -1 && r == 8){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (cz - z == 2 && r == 8){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (cz - z == -2 && r == 8){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else if (cz - z == 0){
									worldLib.spawnBlock(cx, cy, cz, 112);
								} else {
									worldLib.spawnBlock(cx, cy, cz, 0);
								}
							} else if (groundtype == 5){
								// Same shape in soul sand (88), but the remaining ground cells are
								// not written, so what was there stays.
								if (r == 8){
									if (cz - z == 1)
										worldLib.spawnBlock(cx, cy, cz, 88);
									if (cz - z == -1)
										worldLib.spawnBlock(cx, cy, cz, 88);
									if (cz - z == 2)
										worldLib.spawnBlock(cx, cy, cz, 88);
									if (cz - z == -2)
										worldLib.spawnBlock(cx, cy, cz, 88);
								}
								
								if (cz - z == 0){
									worldLib.spawnBlock(cx, cy, cz, 88);
								}
							}
						} else {
							worldLib.spawnBlock(cx, cy, cz, 0);
						}
					}
				}
			}
		}
		
		
		//Build stairs
		
		if (level > 1 || level == -3){
			
			// Staircase for every upper floor (levels 2, 3 and -3) in a column nine blocks left or
			// right of the centre, climbing from the floor below.
			int cx = x;
			if (left){
				cx = x - 9;
			} else {
				cx = x + 9;
			}
			// Base height of the floor below, since floors are six blocks tall.
			int cy = y - 6;
			int cz = z;
			
			// Cuts the six-cell opening z - 3 to z + 2 in this floor's ground where the stairs
			// arrive.
			for (int i = -3; i <= 2; i++){
				worldLib.spawnBlock(cx, cy + 6, cz + i, 0);
			}
			
			
			// Support under the steps: column i gets a pile of height 1 at z - 2 up to height 6 at
			// z + 3.
			int ci = 0;
			for (int i = -2; i <= 3; i++){
				ci++;
				for (int k = 1; k <= ci; k++){
					worldLib.spawnBlock(cx, cy + k, cz + i, 112);
				}
			}
			
			
			//Place the stair steps
			worldLib.spawnBlock(cx, cy + 1, cz - 3, 112);
			// Steps with data value 2 at heights 2 to 6 over z - 2 to z + 2, one level per row, on
			// top of the support piles.
			ci = 1;
			
			for (int i = -2; i <= 2; i++){
				ci++;
				worldLib.spawnBlock(cx, cy + ci, cz + i, 114, 2);
			}
			
			// Bottom step one cell towards the centre at z - 3, data value 1 on the left side and
			// 0 on the right.
			if (left){
				worldLib.spawnBlock(cx + 1, cy + 1, cz - 3, 114, 1);
			} else {
				worldLib.spawnBlock(cx - 1, cy + 1, cz - 3, 114, 0);
			}
			
			
			//Wall beside the stairs
			
			if (left)
				ci = -1;
			else
				ci = 1;
			
			// A 7 by 5 wall on the outer side of the staircase column (x - 10 or x + 10), covering
			// the five layers of the floor below.
			for (int iz = -3; iz <= 3; iz++){
				for (int iy = 1; iy <= 5; iy++){
					worldLib.spawnBlock(cx + ci, cy + iy, cz + iz, 112);
				}
			}
		}
		
		// Only upper floors get a room; bases keep the empty interior.
		if (level > 1 || level == -3){
			
			int roomType = 0;
			// One draw shared by the room choice below.
			rand = (int) Math.round(Math.random() * 100);
			
			
			// Chances
			
			if (level == 2){
				// Middle floors only: bridge grounds always get room 5; style 3 walls choose mob
				// room (60 or more), cages (40 to 59) or garden; other floors choose mob room (60
				// or more), cages (10 to 59) or internal cages.
				if (groundtype == 5 || groundtype == 4){ //Nether bridge
					roomType = 5;
				} else if (floortype == 3){
					if (rand >= 60){
						roomType = 1; //Mob room
					} else if (rand >= 40){
						roomType = 2; //Monster cages botside
					} else {
						roomType = 4; //Nether garden
					}
				} else if (rand >= 60){
					roomType = 1; //Mob room
				} else if (rand >= 10){
					roomType = 2; //Monster cages botside
				} else {
					roomType = 3; //Monster cages internal
				}
				
			} else if (level == 3){
				// Roof kinds are fixed: level 3 always gets the ghast room and -3 the storage
				// room.
				roomType = 0; //Ghast room
			} else if (level == -3){
				roomType = -1; //Storage room
			}
			
				
			// Build rooms
			
			if (roomType == -1){ //Storage room
				
				//Build the four corner structures
				
				int m1 = 1;
				// m1 and m2 mirror one corner block pattern into the four quadrants; cells on the
				// x column ignore m1 and are written twice with the same result.
				int m2 = 1;
				// Four passes for signs (+,+), (-,+), (+,-), (-,-).
				for (int t = 1; t <= 4; t++){
					if (t == 1){ m1 = 1; m2 = 1;
					} else if (t == 2){ m1 = -1; m2 = 1;
					} else if (t == 3){ m1 = 1; m2 = -1;
					} else if (t == 4){ m1 = -1; m2 = -1;
					}
					
					// The corner pieces surround the cells at z + 5 and z - 5 where the spawners
					// go.
					worldLib.spawnBlock(x, y + 4, z + (4 * m2), 112);
					worldLib.spawnBlock(x, y + 4, z + (5 * m2), 112);
					worldLib.spawnBlock(x, y + 4, z + (6 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 4, z + (4 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 4, z + (6 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 4, z + (3 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 4, z + (2 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 3, z + (4 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 3, z + (6 * m2), 112);
					
					for (int yy = 1; yy <= 3; yy++){
						worldLib.spawnBlock(x + (1 * m1), y + yy, z + (3 * m2), 112);
						worldLib.spawnBlock(x + (1 * m1), y + yy, z + (7 * m2), 112);
						worldLib.spawnBlock(x + (2 * m1), y + yy, z + (4 * m2), 112);
						worldLib.spawnBlock(x + (2 * m1), y + yy, z + (6 * m2), 112);
					}
					
					worldLib.spawnBlock(x + (1 * m1), y + 1, z + (2 * m2), 112);
					worldLib.spawnBlock(x + (2 * m1), y + 1, z + (3 * m2), 112);
					worldLib.spawnBlock(x + (3 * m1), y + 1, z + (4 * m2), 112);
					worldLib.spawnBlock(x + (3 * m1), y + 1, z + (6 * m2), 112);
					worldLib.spawnBlock(x + (2 * m1), y + 1, z + (7 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 1, z + (8 * m2), 112);
					
				}
				
				// Both spawners at z ± 5 share one type: 55 or more zombies with delay 5, 20 to 54
				// skeletons with delay 8, below 20 cave spiders with delay 10.
				rand = (int) Math.round(Math.random() * 100);
				if (rand >= 55){
					buildSpawner(x, y + 1, z + 5, EntityType.ZOMBIE, 5, w);
					buildSpawner(x, y + 1, z - 5, EntityType.ZOMBIE, 5, w);
				} else if (rand >= 20){
					buildSpawner(x, y + 1, z + 5, EntityType.SKELETON, 8, w);
					buildSpawner(x, y + 1, z - 5, EntityType.SKELETON, 8, w);
				} else {
					buildSpawner(x, y + 1, z + 5, EntityType.CAVE_SPIDER, 10, w);
					buildSpawner(x, y + 1, z - 5, EntityType.CAVE_SPIDER, 10, w);
				}
				
			} else if (roomType == 0){ //Ghast room
				
				//Build the four corner structures
				
				int m1 = 1;
				// Same mirrored corner structures as in the storage room.
				int m2 = 1;
				// Four quadrant passes with the signs set at the top of each pass.
				for (int t = 1; t <= 4; t++){
					if (t == 1){ m1 = 1; m2 = 1;
					} else if (t == 2){ m1 = -1; m2 = 1;
					} else if (t == 3){ m1 = 1; m2 = -1;
					} else if (t == 4){ m1 = -1; m2 = -1;
					}
					
					// Identical corner layout to the storage room, cell for cell.
					worldLib.spawnBlock(x, y + 4, z + (4 * m2), 112);
					worldLib.spawnBlock(x, y + 4, z + (5 * m2), 112);
					worldLib.spawnBlock(x, y + 4, z + (6 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 4, z + (4 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 4, z + (6 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 4, z + (3 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 4, z + (2 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 3, z + (4 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 3, z + (6 * m2), 112);
					
					for (int yy = 1; yy <= 3; yy++){
						worldLib.spawnBlock(x + (1 * m1), y + yy, z + (3 * m2), 112);
						worldLib.spawnBlock(x + (1 * m1), y + yy, z + (7 * m2), 112);
						worldLib.spawnBlock(x + (2 * m1), y + yy, z + (4 * m2), 112);
						worldLib.spawnBlock(x + (2 * m1), y + yy, z + (6 * m2), 112);
					}
					
					worldLib.spawnBlock(x + (1 * m1), y + 1, z + (2 * m2), 112);
					worldLib.spawnBlock(x + (2 * m1), y + 1, z + (3 * m2), 112);
					worldLib.spawnBlock(x + (3 * m1), y + 1, z + (4 * m2), 112);
					worldLib.spawnBlock(x + (3 * m1), y + 1, z + (6 * m2), 112);
					worldLib.spawnBlock(x + (2 * m1), y + 1, z + (7 * m2), 112);
					worldLib.spawnBlock(x + (1 * m1), y + 1, z + (8 * m2), 112);
					
				}
				
				// Two spawners stacked at the centre, y + 4 and y + 5: ghasts (55 or more), blazes
				// (20 to 54), or ghasts with delay 30 under blazes with delay 10.
				rand = (int) Math.round(Math.random() * 100);
				if (rand >= 55){
					buildSpawner(x, y + 4, z, EntityType.GHAST, 10, w);
					buildSpawner(x, y + 5, z, EntityType.GHAST, 10, w);
				} else if (rand >= 20){
					buildSpawner(x, y + 4, z, EntityType.BLAZE, 5, w);
					buildSpawner(x, y + 5, z, EntityType.BLAZE, 5, w);
				} else {
					buildSpawner(x, y + 4, z, EntityType.GHAST, 30, w);
					buildSpawner(x, y + 5, z, EntityType.BLAZE, 10, w);
				}
				
				
				//Build loot room
				
				int mx = 1; //Modifier = x
				// Puts the loot room on the opposite side from this floor's staircase: left stairs
				// sit at x - 9 and the room at x + 7 to x + 10.
				if (!left){
					mx = 1;
				} else {
					mx = -1;
				}
				
				// Walls at the inner edge of the loot room, three high on either side of the
				// centre line.
				for (int yy = 1; yy <= 3; yy++){
					worldLib.spawnBlock(x - (7 * mx), y + yy, z + 1, 112);
					worldLib.spawnBlock(x - (7 * mx), y + yy, z - 1, 112);
				}
				
				worldLib.spawnBlock(x - (7 * mx), y + 3, z, 112);
				worldLib.spawnBlock(x - (8 * mx), y + 3, z + 1, 112);
				worldLib.spawnBlock(x - (8 * mx), y + 3, z - 1, 112);
				worldLib.spawnBlock(x - (9 * mx), y + 3, z + 1, 112);
				worldLib.spawnBlock(x - (9 * mx), y + 3, z - 1, 112);
				worldLib.spawnBlock(x - (10 * mx), y + 2, z, 112);
				
				worldLib.spawnBlock(x - (9 * mx), y + 3, z, 112);
				worldLib.spawnBlock(x - (9 * mx), y + 1, z - 1, 112);
				worldLib.spawnBlock(x - (9 * mx), y + 1, z - 2, 112);
				worldLib.spawnBlock(x - (9 * mx), y + 1, z - 3, 112);
				worldLib.spawnBlock(x - (9 * mx), y + 1, z + 1, 112);
				worldLib.spawnBlock(x - (9 * mx), y + 1, z + 2, 112);
				worldLib.spawnBlock(x - (9 * mx), y + 1, z + 3, 112);
				
				worldLib.spawnBlock(x - (9 * mx), y + 2, z + 2, 112);
				worldLib.spawnBlock(x - (9 * mx), y + 2, z - 2, 112);
				
				
				// Two guard spawners beside the chest, zombies with delay 5 at 40 or more,
				// otherwise cave spiders with delay 10.
				rand = (int) Math.round(Math.random() * 100);
				if (rand >= 40){
					buildSpawner(x - (9 * mx), y + 2, z + 1, EntityType.ZOMBIE, 5, w);
					buildSpawner(x - (9 * mx), y + 2, z - 1, EntityType.ZOMBIE, 5, w);
				} else {
					buildSpawner(x - (9 * mx), y + 2, z + 1, EntityType.CAVE_SPIDER, 10, w);
					buildSpawner(x - (9 * mx), y + 2, z - 1, EntityType.CAVE_SPIDER, 10, w);
				}
				
				// The chest's loot level is the floor count gathered over the whole tower chain so
				// far.
				buildLoot(x - (9 * mx), y + 1, z, cache_lootlevel, w);
				
			} else if (roomType == 1){ //Mob room
				
				// Defaults kept when rand is below 10, so that case gives zombies with delay 1.
				EntityType type = EntityType.ZOMBIE;
				int dur = 1;
				rand = (int) Math.round(Math.random() * 100);
				// 65 or more zombies (delay 4), 50 to 64 silverfish (1), 30 to 49 skeletons (5),
				// 23 to 29 cave spiders (8), 10 to 22 magma cubes (5).
				if (rand >= 65){
					type = EntityType.ZOMBIE;
					dur = 4;
				} else if (rand >= 50){
					type = EntityType.SILVERFISH;
					dur = 1;
				} else if (rand >= 30){
					type = EntityType.SKELETON;
					dur = 5;
				} else if (rand >= 23){
					type = EntityType.CAVE_SPIDER;
					dur = 8;
				} else if (rand >= 10){
					type = EntityType.MAGMA_CUBE;
					dur = 5;
				}
				
				// Five layers high; the spawners go only on layer 1.
				for (int cy = 1; cy <= 5; cy++){
					
					// In the centre 3 by 3 the four edge cells become walls and the centre plus
					// the four diagonal cells get spawners, five in total.
					for (int cx = -1; cx <= 1; cx++){ //Inner circle spawners
						for (int cz = -1; cz <= 1; cz++){
							if ((cx == 0 && cz != 0) || (cx != 0 && cz == 0)){
								worldLib.spawnBlock(x + cx, y + cy, z + cz, 112);
							} else if (cy == 1) {
								
								rand = (int) Math.round(Math.random() * 100);
								buildSpawner(x + cx, y + cy, z + cz, type, dur, w);
							}
						}
					}
					
					// Pillars every two blocks along both axes and both diagonals, out to six
					// blocks on the axes and four on the diagonals.
					worldLib.spawnBlock(x + 2, y + cy, z, 112);
					worldLib.spawnBlock(x + 4, y + cy, z, 112);
					worldLib.spawnBlock(x + 6, y + cy, z, 112);
					worldLib.spawnBlock(x - 2, y + cy, z, 112);
					worldLib.spawnBlock(x - 4, y + cy, z, 112);
					worldLib.spawnBlock(x - 6, y + cy, z, 112);
					
					worldLib.spawnBlock(x, y + cy, z + 2, 112);
					worldLib.spawnBlock(x, y + cy, z + 4, 112);
					worldLib.spawnBlock(x, y + cy, z + 6, 112);
					worldLib.spawnBlock(x, y + cy, z - 2, 112);
					worldLib.spawnBlock(x, y + cy, z - 4, 112);
					worldLib.spawnBlock(x, y + cy, z - 6, 112);
					
					worldLib.spawnBlock(x - 2, y + cy, z - 2, 112);
					worldLib.spawnBlock(x - 4, y + cy, z - 4, 112);
					worldLib.spawnBlock(x + 2, y + cy, z - 2, 112);
					worldLib.spawnBlock(x + 4, y + cy, z - 4, 112);
					worldLib.spawnBlock(x - 2, y + cy, z + 2, 112);
					worldLib.spawnBlock(x - 4, y + cy, z + 4, 112);
					worldLib.spawnBlock(x + 2, y + cy, z + 2, 112);
					worldLib.spawnBlock(x + 4, y + cy, z + 4, 112);
				}
				
				
			} else if (roomType == 2){ //Monster cages botside
				
				//Make room shape
				for (int cx = -1; cx <= 1; cx++){
					for (int cy = 1; cy <= 3; cy++){
						for (int cz = -2; cz <= 2; cz++){
							worldLib.spawnBlock(x + cx, y + cy, z + cz, 47);
						}
					}
				}
				
				// These four cells are overwritten by the spawners placed at the end of this
				// branch.
				worldLib.spawnBlock(x, y + 1, z + 3, 47);
				worldLib.spawnBlock(x, y + 1, z - 3, 47);
				worldLib.spawnBlock(x, y + 1, z + 5, 47);
				worldLib.spawnBlock(x, y + 1, z - 5, 47);
				
				// Two-layer id 47 blocks at z ± 6 and ± 7.
				for (int cx = -1; cx <= 1; cx++){
					for (int cy = 1; cy <= 2; cy++){
						for (int cz = 6; cz <= 7; cz++){
							worldLib.spawnBlock(x + cx, y + cy, z + cz, 47);
							worldLib.spawnBlock(x + cx, y + cy, z - cz, 47);
						}
					}					
				}
				
				// Two-layer id 47 rows at x ± 5 across z - 2 to z + 2.
				for (int cy = 1; cy <= 2; cy++){
					for (int cz = -2; cz <= 2; cz++){
						worldLib.spawnBlock(x + 5, y + cy, z + cz, 47);
						worldLib.spawnBlock(x - 5, y + cy, z + cz, 47);
					}
				}
				
				// Four-high diagonal id 47 walls mirrored into each quadrant by m1 and m2.
				for (int t = 1; t <= 4; t++){
					int m1 = 1;
					int m2 = 1;
					
					if (t == 1){ //+x, +z
						m1 = 1;
						m2 = 1;
					} else if (t == 2){ //-x, +z
						m1 = -1;
						m2 = 1;
					} else if (t == 3){ //+x, -z
						m1 = 1;
						m2 = -1;
					} else if (t == 4){ //-x, -z
						m1 = -1;
						m2 = -1;
					}
					
					for (int cy = 1; cy <= 4; cy++){
						worldLib.spawnBlock(x + (5 * m1), y + cy, z - (8 * m2), 47);
						worldLib.spawnBlock(x + (6 * m1), y + cy, z - (7 * m2), 47);
						worldLib.spawnBlock(x + (7 * m1), y + cy, z - (6 * m2), 47);
					}
				}
				
				// Shared spawner type: 65 or more zombies (delay 2), 40 to 64 silverfish (1),
				// otherwise skeletons (4).
				rand = (int) Math.round(Math.random() * 100);
				EntityType type = EntityType.ZOMBIE;
				int dur = 1;
				if (rand >= 65){
					type = EntityType.ZOMBIE;
					dur = 2;
				} else if (rand >= 40){
					type = EntityType.SILVERFISH;
					dur = 1;
				} else {
					type = EntityType.SKELETON;
					dur = 4;
				}
				
				// Four spawners in the cells prepared at z ± 3 and z ± 5.
				buildSpawner(x, y + 1, z + 3, type, dur, w);
				buildSpawner(x, y + 1, z - 3, type, dur, w);
				buildSpawner(x, y + 1, z + 5, type, dur, w);
				buildSpawner(x, y + 1, z - 5, type, dur, w);
				
			} else if (roomType == 3){ //Monster cages internal
				// Decides which of four extra wall sets is added to the maze below.
				rand = (int) Math.round(Math.random() * 100);
				
				// Fixed maze of single pillars four layers high across the interior.
				for (int cy = 1; cy <= 4; cy++){
					worldLib.spawnBlock(x, y + cy, z + 5, 112);
					worldLib.spawnBlock(x, y + cy, z + 6, 112);
					worldLib.spawnBlock(x + 1, y + cy, z + 2, 112);
					worldLib.spawnBlock(x + 1, y + cy, z + 8, 112);
					worldLib.spawnBlock(x + 2, y + cy, z + 1, 112);
					worldLib.spawnBlock(x + 2, y + cy, z + 3, 112);
					worldLib.spawnBlock(x + 2, y + cy, z + 6, 112);
					worldLib.spawnBlock(x + 3, y + cy, z + 5, 112);
					worldLib.spawnBlock(x + 3, y + cy, z + 7, 112);
					worldLib.spawnBlock(x + 4, y + cy, z + 0, 112);
					worldLib.spawnBlock(x + 4, y + cy, z + 1, 112);
					worldLib.spawnBlock(x + 4, y + cy, z + 3, 112);
					worldLib.spawnBlock(x + 5, y + cy, z + 0, 112);
					worldLib.spawnBlock(x + 5, y + cy, z + 4, 112);
					worldLib.spawnBlock(x + 5, y + cy, z + 6, 112);
					worldLib.spawnBlock(x + 5, y + cy, z + 7, 112);
					worldLib.spawnBlock(x + 5, y + cy, z + 8, 112);
					worldLib.spawnBlock(x + 6, y + cy, z + 0, 112);
					worldLib.spawnBlock(x + 6, y + cy, z + 4, 112);
					worldLib.spawnBlock(x + 7, y + cy, z + 0, 112);
					worldLib.spawnBlock(x + 7, y + cy, z + 1, 112);
					worldLib.spawnBlock(x + 7, y + cy, z + 2, 112);
					worldLib.spawnBlock(x + 7, y + cy, z + 4, 112);
					worldLib.spawnBlock(x, y + cy, z - 5, 112);
					worldLib.spawnBlock(x, y + cy, z - 7, 112);
					worldLib.spawnBlock(x, y + cy, z - 8, 112);
					worldLib.spawnBlock(x + 1, y + cy, z - 3, 112);
					worldLib.spawnBlock(x + 1, y + cy, z - 4, 112);
					worldLib.spawnBlock(x + 1, y + cy, z - 5, 112);
					worldLib.spawnBlock(x + 1, y + cy, z - 7, 112);
					worldLib.spawnBlock(x + 2, y + cy, z - 2, 112);
					worldLib.spawnBlock(x + 2, y + cy, z - 7, 112);
					worldLib.spawnBlock(x + 2, y + cy, z - 9, 112);
					worldLib.spawnBlock(x + 3, y + cy, z - 3, 112);
					worldLib.spawnBlock(x + 3, y + cy, z - 4, 112);
					worldLib.spawnBlock(x + 3, y + cy, z - 5, 112);
					worldLib.spawnBlock(x + 3, y + cy, z - 6, 112);
					worldLib.spawnBlock(x + 4, y + cy, z - 1, 112);
					worldLib.spawnBlock(x + 4, y + cy, z - 6, 112);
					worldLib.spawnBlock(x + 4, y + cy, z - 8, 112);
					worldLib.spawnBlock(x + 5, y + cy, z - 2, 112);
					worldLib.spawnBlock(x + 5, y + cy, z - 3, 112);
					worldLib.spawnBlock(x + 5, y + cy, z - 5, 112);
					worldLib.spawnBlock(x + 5, y + cy, z - 6, 112);
					worldLib.spawnBlock(x + 7, y + cy, z - 2, 112);
					worldLib.spawnBlock(x + 7, y + cy, z - 4, 112);
					worldLib.spawnBlock(x + 7, y + cy, z - 5, 112);
					worldLib.spawnBlock(x + 7, y + cy, z - 6, 112);
					worldLib.spawnBlock(x + 8, y + cy, z - 2, 112);
					worldLib.spawnBlock(x + 8, y + cy, z - 4, 112);
					worldLib.spawnBlock(x - 1, y + cy, z + 5, 112);
					worldLib.spawnBlock(x - 1, y + cy, z + 7, 112);
					worldLib.spawnBlock(x - 1, y + cy, z + 8, 112);
					worldLib.spawnBlock(x - 2, y + cy, z + 2, 112);
					worldLib.spawnBlock(x - 2, y + cy, z + 3, 112);
					worldLib.spawnBlock(x - 2, y + cy, z + 4, 112);
					worldLib.spawnBlock(x - 2, y + cy, z + 5, 112);
					worldLib.spawnBlock(x - 3, y + cy, z + 1, 112);
					worldLib.spawnBlock(x - 3, y + cy, z + 7, 112);
					worldLib.spawnBlock(x - 4, y + cy, z + 1, 112);
					worldLib.spawnBlock(x - 4, y + cy, z + 2, 112);
					worldLib.spawnBlock(x - 4, y + cy, z + 4, 112);
					worldLib.spawnBlock(x - 4, y + cy, z + 5, 112);
					worldLib.spawnBlock(x - 4, y + cy, z + 7, 112);
					worldLib.spawnBlock(x - 5, y + cy, z + 4, 112);
					worldLib.spawnBlock(x - 5, y + cy, z + 7, 112);
					worldLib.spawnBlock(x - 6, y + cy, z + 1, 112);
					worldLib.spawnBlock(x - 6, y + cy, z + 2, 112);
					worldLib.spawnBlock(x - 6, y + cy, z + 3, 112);
					worldLib.spawnBlock(x - 6, y + cy, z + 4, 112);
					worldLib.spawnBlock(x - 6, y + cy, z + 5, 112);
					worldLib.spawnBlock(x - 6, y + cy, z + 7, 112);
					worldLib.spawnBlock(x - 8, y + cy, z, 112);
					worldLib.spawnBlock(x - 8, y + cy, z + 1, 112);
					worldLib.spawnBlock(x - 8, y + cy, z + 4, 112);
					worldLib.spawnBlock(x - 1, y + cy, z - 5, 112);
					worldLib.spawnBlock(x - 2, y + cy, z - 3, 112);
					worldLib.spawnBlock(x - 2, y + cy, z - 7, 112);
					worldLib.spawnBlock(x - 2, y + cy, z - 9, 112);
					worldLib.spawnBlock(x - 3, y + cy, z - 2, 112);
					worldLib.spawnBlock(x - 3, y + cy, z - 5, 112);
					worldLib.spawnBlock(x - 3, y + cy, z - 7, 112);
					worldLib.spawnBlock(x - 4, y + cy, z - 2, 112);
					worldLib.spawnBlock(x - 5, y + cy, z - 2, 112);
					worldLib.spawnBlock(x - 5, y + cy, z - 3, 112);
					worldLib.spawnBlock(x - 5, y + cy, z - 4, 112);
					worldLib.spawnBlock(x - 5, y + cy, z - 5, 112);
					worldLib.spawnBlock(x - 5, y + cy, z - 6, 112);
					worldLib.spawnBlock(x - 5, y + cy, z - 8, 112);
					worldLib.spawnBlock(x - 6, y + cy, z - 4, 112);
					worldLib.spawnBlock(x - 7, y + cy, z - 2, 112);
					worldLib.spawnBlock(x - 7, y + cy, z - 6, 112);
					worldLib.spawnBlock(x - 8, y + cy, z - 1, 112);
					worldLib.spawnBlock(x - 8, y + cy, z - 2, 112);
					worldLib.spawnBlock(x - 8, y + cy, z - 4, 112);
					worldLib.spawnBlock(x - 8, y + cy, z - 5, 112);
					
					// Extra pillars chosen by the earlier draw, so each internal cage floor gets
					// one of four maze variants.
					if (rand >= 75){
						worldLib.spawnBlock(x + 2, y + cy, z, 112);
						worldLib.spawnBlock(x + 2, y + cy, z - 1, 112);
						worldLib.spawnBlock(x + 8, y + cy, z + 4, 112);
						worldLib.spawnBlock(x - 6, y + cy, z - 2, 112);
					} else if (rand >= 50){
						worldLib.spawnBlock(x + 7, y + cy, z + 3, 112);
						worldLib.spawnBlock(x + 3, y + cy, z + 1, 112);
						worldLib.spawnBlock(x + 5, y + cy, z - 4, 112);
						worldLib.spawnBlock(x - 2, y + cy, z - 6, 112);
						worldLib.spawnBlock(x - 7, y + cy, z - 4, 112);
					} else if (rand >= 25){
						worldLib.spawnBlock(x + 3, y + cy, z - 2, 112);
						worldLib.spawnBlock(x, y + cy, z - 9, 112);
						worldLib.spawnBlock(x - 3, y + cy, z - 4, 112);
						worldLib.spawnBlock(x - 3, y + cy, z - 6, 112);
						worldLib.spawnBlock(x - 6, y + cy, z + 6, 112);
					} else {
						worldLib.spawnBlock(x + 3, y + cy, z - 1, 112);
						worldLib.spawnBlock(x + 4, y + cy, z + 2, 112);
						worldLib.spawnBlock(x + 4, y + cy, z + 4, 112);
						worldLib.spawnBlock(x - 2, y + cy, z - 5, 112);
						worldLib.spawnBlock(x - 4, y + cy, z - 4, 112);
						worldLib.spawnBlock(x - 5, y + cy, z - 7, 112);
						worldLib.spawnBlock(x - 7, y + cy, z + 5, 112);
					}
				}
				
				// Spawner type with the same split as the botside cages.
				rand = (int) Math.round(Math.random() * 100);
				EntityType type = EntityType.ZOMBIE;
				int dur = 1;
				if (rand >= 65){
					type = EntityType.ZOMBIE;
					dur = 2;
				} else if (rand >= 40){
					type = EntityType.SILVERFISH;
					dur = 1;
				} else {
					type = EntityType.SKELETON;
					dur = 4;
				}
				
				// Two spawners, each on a pedestal one block up, at the centre and diagonally
				// beside it.
				worldLib.spawnBlock(x, y + 1, z, 112);
				buildSpawner(x, y + 2, z, type, dur, w);
				worldLib.spawnBlock(x - 1, y + 1, z - 1, 112);
				buildSpawner(x - 1, y + 2, z - 1, type, dur, w);
				
			} else if (roomType == 4){ //Nether garden
				
				// Four single blocks near the wall on both sides of the x axis.
				worldLib.spawnBlock(x + 8, y + 1, z + 1, 112);
				worldLib.spawnBlock(x + 8, y + 1, z - 1, 112);
				worldLib.spawnBlock(x - 8, y + 1, z + 1, 112);
				worldLib.spawnBlock(x - 8, y + 1, z - 1, 112);
				
				// Along z from -9 to 9: an id 112 row at layer 1 through the centre, flanked by id
				// 113 rows on layers 1 and 2.
				for (int cy = 1; cy <= 2; cy++){
					for (int cz = 0; cz <= 9; cz++){
						if (cy == 1){
							worldLib.spawnBlock(x, y + cy, z + cz, 112);
							worldLib.spawnBlock(x, y + cy, z - cz, 112);
						}
						
						worldLib.spawnBlock(x + 1, y + cy, z + cz, 113);
						worldLib.spawnBlock(x + 1, y + cy, z - cz, 113);
						worldLib.spawnBlock(x - 1, y + cy, z + cz, 113);
						worldLib.spawnBlock(x - 1, y + cy, z - cz, 113);
					}
				}
				
				// Pillars at odd z offsets 1 to 9 on both sides from layer 2 to 5; on layer 2 the
				// even offsets 0 to 6 get id 10 and offset 8 id 112, filling the gaps between
				// pillars.
				for (int cy = 2; cy <= 5; cy++){
					for (int cz = 0; cz <= 4; cz++){
						worldLib.spawnBlock(x, y + cy, z + ((cz * 2) + 1), 112);
						worldLib.spawnBlock(x, y + cy, z - ((cz * 2) + 1), 112);
						
						if (cy == 2){
							if (cz == 4){
								worldLib.spawnBlock(x, y + cy, z - (cz * 2), 112);
								worldLib.spawnBlock(x, y + cy, z + (cz * 2), 112);
							} else {
								worldLib.spawnBlock(x, y + cy, z - (cz * 2), 10);
								worldLib.spawnBlock(x, y + cy, z + (cz * 2), 10);
							}
							
						}
					}
				}
				
				//Make little huts
				for (int t = 1; t <= 4; t++){
					int mod1 = 1;
					int mod2 = 1;
					if (t == 1){ //+x, +z
						mod1 = 1;
						mod2 = 1;
					} else if (t == 2){ //-x, +z
						mod1 = -1;
						mod2 = 1;
					} else if (t == 3){ //+x, -z
						mod1 = 1;
						mod2 = -1;
					} else if (t == 4){ //-x, -z
						mod1 = -1;
						mod2 = -1;
					}
					
					worldLib.spawnBlock(x + (10 * mod1), y + 1, z + (4 * mod2), 112);
					worldLib.spawnBlock(x + (10 * mod1), y + 0, z + (4 * mod2), 112);
					worldLib.spawnBlock(x + (10 * mod1), y + 0, z + (5 * mod2), 112);
					worldLib.spawnBlock(x + (9 * mod1), y + 0, z + (8 * mod2), 112);
					worldLib.spawnBlock(x + (8 * mod1), y + 0, z + (8 * mod2), 112);
					worldLib.spawnBlock(x + (7 * mod1), y + 0, z + (9 * mod2), 112);
					worldLib.spawnBlock(x + (7 * mod1), y + 0, z + (10 * mod2), 112);
					worldLib.spawnBlock(x + (4 * mod1), y + 0, z + (10 * mod2), 112);
					worldLib.spawnBlock(x + (3 * mod1), y + 0, z + (11 * mod2), 112);
					worldLib.spawnBlock(x + (3 * mod1), y + 0, z + (12 * mod2), 112);
					
				}
			} else if (roomType == 5){ //Nether bridge
				
				// Blazes for 40 or more, otherwise skeletons, both spawners using delay 8.
				EntityType type = EntityType.ZOMBIE;
				
				rand = (int) Math.round(Math.random() * 100);
				if (rand >= 40){
					type = EntityType.BLAZE;
				} else {
					type = EntityType.SKELETON;
				}
				
				// Each spawner sits on an id 112 block directly below it, three blocks either side
				// of the centre along z.
				buildSpawner(x, y + 2, z + 3, type, 8, w);
				worldLib.spawnBlock(x, y + 1, z + 3, 112);
				buildSpawner(x, y + 2, z - 3, type, 8, w);
				worldLib.spawnBlock(x, y + 1, z - 3, 112);
				
			}
		}
		
	}

	
	//-- Monster Spawning --//
	
	private static void buildSpawner(int x, int y, int z, EntityType ct, int delay, World world){
		// Written straight through the Bukkit world given, not through worldLib.
		Block b = world.getBlockAt(x, y, z);
		b.setTypeId(Material.MOB_SPAWNER.getId());
		// The spawner type and delay are set on the block state read after the type change.
		CreatureSpawner cs = (CreatureSpawner) b.getState();
		// The creature is chosen by the EntityType's name string.
		cs.setCreatureTypeByName(ct.getName());
		cs.setDelay(delay);
	}
	
	
	//-- Treasure Building --//
	
	private static void buildLoot(int x, int y, int z, int lootlevel, World w){
		// The chest block goes down whether or not the position is already recorded.
		worldLib.spawnBlock(x, y, z, 54);
		
		// Matches on exact coordinates only; a known position keeps its stored entry and loot
		// level.
		boolean has = false;
		for (Treasure tt : plugin.treasures){
			if (tt.getX() == x && tt.getY() == y && tt.getZ() == z)
				has = true;
		}
		// New positions are appended and the list saved at once.
		if (!has){
			plugin.treasures.add(new Treasure(x, y, z, lootlevel));
			plugin.saveTreasures();
		}
		// Always refilled with the loot level passed in, even when an entry already existed at
		// this position with a different level.
		refreshLoot(new Treasure(x, y, z, lootlevel));
	}
	
	/**
	 * Refills the chest at t's position only if t matches a stored entry through Treasure.equal
	 * and the block there is still id 54; otherwise logs and removes every matching entry. The
	 * budget lootlevel * 4 buys items from the dearest tier down. Example: level 60 gives 240, a
	 * diamond sword costing 75 to 174; at 120 left a bow costing 25 to 74; at 70 an iron sword
	 * costing 15 to 39; a remainder of 20 becomes 20 gold ingots.
	 */
	public static void refreshLoot(Treasure t){
		InventoryHolder chest = null;
		
		// Every matching entry reads the same block, so one match is enough to set chest.
		for (Treasure tt : plugin.treasures){
			if (tt.equal(t) && plugin.overworld.getBlockAt(t.getX(), t.getY(), t.getZ()).getTypeId() == 54){
				chest = (InventoryHolder) plugin.overworld.getBlockAt(t.getX(), t.getY(), t.getZ()).getState();
			}
		}
		
		if (chest != null){
			
			// Old contents are removed, so a refresh replaces loot rather than adding to it.
			chest.getInventory().clear();
			// Budget spent by the tiers below. Example: level 5 gives 20, below every weapon tier,
			// so the chest holds only 20 gold ingots.
			int clootlevel = t.getLootLevel() * 4;
			// Slot index, incremented before use so the first item goes into slot 0.
			int i = -1;
			
			boolean cont = true;
			do {
				i++;
				
				// Tiers are tested highest first on the remaining budget, so a large budget yields
				// several weapons before the ingot remainder.
				if (clootlevel > 200){ //Diamond sword
					
					chest.getInventory().setItem(i, new ItemStack(Material.DIAMOND_SWORD));
					double rand = Math.random();
					// Sharpness level 5 on every diamond sword.
					chest.getInventory().getContents()[i].addEnchantment(Enchantment.DAMAGE_ALL, 5);
					
					rand = Math.random();
					// Half the time one extra: knockback or fire aspect with equal chance, each at
					// level 1 or 2 with equal chance.
					if (rand >= 0.5){
						rand = Math.random();
						if (rand >= 0.5){
							
							if (Math.random() > 0.5){
								chest.getInventory().getContents()[i].addEnchantment(Enchantment.KNOCKBACK, 2);
							} else {
								chest.getInventory().getContents()[i].addEnchantment(Enchantment.KNOCKBACK, 1);
							}
						} else {
							
							if (Math.random() > 0.5){
								chest.getInventory().getContents()[i].addEnchantment(Enchantment.FIRE_ASPECT, 2);
							} else {
								chest.getInventory().getContents()[i].addEnchantment(Enchantment.FIRE_ASPECT, 1);
							}
						}
					}
					
					// Costs a random 75 to 174 points, truncated to an int.
					clootlevel = clootlevel - (int) (75 + (Math.random() * 100));
				} else if (clootlevel > 140){ //Gold sword
					
					chest.getInventory().setItem(i, new ItemStack(Material.GOLD_SWORD));
					
					double rand = Math.random();
					
					rand = Math.random();
					// Looting 3 with chance 0.3, 2 with 0.3, 1 with 0.4.
					if (rand >= 0.70){
						chest.getInventory().getContents()[i].addEnchantment(Enchantment.LOOT_BONUS_MOBS, 3);
					} else if (rand >= 0.4){
						chest.getInventory().getContents()[i].addEnchantment(Enchantment.LOOT_BONUS_MOBS, 2);
					} else {
						chest.getInventory().getContents()[i].addEnchantment(Enchantment.LOOT_BONUS_MOBS, 1);
					}
					
					rand = Math.random();
					// Knockback 1 added one time in four.
					if (rand >= 0.75){
						chest.getInventory().getContents()[i].addEnchantment(Enchantment.KNOCKBACK, 1);
					}
					
					// Costs 50 to 124 points.
					clootlevel = clootlevel - (int) (50 + (Math.random() * 75));
				} else if (clootlevel > 80){ //Bow
					
					chest.getInventory().setItem(i, new ItemStack(Material.BOW));
					
					double rand = Math.random();
					
					// Power level 5 on every bow.
					chest.getInventory().getContents()[i].addEnchantment(Enchantment.ARROW_DAMAGE, 5);
					
					rand = Math.random();
					// An extra needs the first draw at 0.5 or more and the second below 0.5, one
					// bow in four: second draw 0.3 to 0.5 gives punch, 0.1 to 0.3 flame, below 0.1
					// infinity.
					if (rand >= 0.5){
						rand = Math.random();
						
						if (rand < 0.5){
							if (rand >= 0.3){
								rand = Math.random();
								if (rand >= 0.7){
									chest.getInventory().getContents()[i].addEnchantment(Enchantment.ARROW_KNOCKBACK, 1);
								} else {
									chest.getInventory().getContents()[i].addEnchantment(Enchantment.ARROW_KNOCKBACK, 2);
								}
							} else if (rand >= 0.1){
								chest.getInventory().getContents()[i].addEnchantment(Enchantment.ARROW_FIRE, 1);
							} else {
								chest.getInventory().getContents()[i].addEnchantment(Enchantment.ARROW_INFINITE, 1);
							}
						}
					}
					
					// Costs 25 to 74 points.
					clootlevel = clootlevel - (int) (25 + (Math.random() * 50));
				} else if (clootlevel > 30){ //Iron sword
					
					chest.getInventory().setItem(i, new ItemStack(Material.IRON_SWORD));
					double rand = Math.random();
					
					// Sharpness level 3 on every iron sword.
					chest.getInventory().getContents()[i].addEnchantment(Enchantment.DAMAGE_ALL, 3);
					
					rand = Math.random();
					// Knockback 1 or fire aspect 1, each with overall chance one in eight.
					if (rand >= 0.5){
						rand = Math.random();
						
						if (rand >= 0.5){
							rand = Math.random();
							if (rand > 0.5){
								chest.getInventory().getContents()[i].addEnchantment(Enchantment.KNOCKBACK, 1);
							}
						} else {
							rand = Math.random();
							if (rand > 0.5){
								chest.getInventory().getContents()[i].addEnchantment(Enchantment.FIRE_ASPECT, 1);
							}
						}
					}
					
					// Costs 15 to 39 points.
					clootlevel = clootlevel - (int) (15 + (Math.random() * 25));
				} else if (clootlevel > 0){ //Gold ingots for the rest
					
					// Only reached with 1 to 30 points left, which all go into one ingot stack of
					// that size and end the loop.
					chest.getInventory().setItem(i, new ItemStack(Material.GOLD_INGOT));
					chest.getInventory().getItem(i).setAmount(clootlevel);
					clootlevel = 0;
					cont = false;
				}
				
				// A weapon can drive the budget to zero or below, which also ends filling.
				if (clootlevel <= 0) cont = false;
			} while (cont && i <= 26);
		} else {
			// The chest is gone or no stored entry matches, so the entry is treated as stale.
			plugin.logger.info("[" + plugin.getDescription().getName() + "] Detected false treasure entry for X:" + t.getX() + " Y:" + t.getY() + " Z:" + t.getZ() + ".");
			
			// Every stored entry equal to t is removed and the list saved after each removal.
			for (int i = 0; i < plugin.treasures.size(); i++){
				if (plugin.treasures.get(i).equal(t)){
					plugin.treasures.remove(i);
					plugin.saveTreasures();
					plugin.logger.info("[" + plugin.getDescription().getName() + "] Deleted entry!");
				}
			}
		}
	}
	
	
	//================================================================================================================================//
	//-- Initialization --//
	//--------------------//
	
	public static void initializeInstance(guildera instance){
		// Must run before any generation or loot call, since every method reads plugin.
		plugin = instance;
	}
	
	/**
	 * Builds the list of block ids kept in humanBlocks, 69 entries in all from named materials and
	 * inclusive numeric ranges.
	 */
	public static void initializeStructureLib(){
		
		// Cleared first so a second call rebuilds the list instead of appending a second copy.
		humanBlocks.clear();
		humanBlocks.add(Material.COBBLESTONE.getId());
		humanBlocks.add(Material.WOOD.getId());
		humanBlocks.add(Material.GLASS.getId());
		humanBlocks.add(Material.LAPIS_BLOCK.getId());
		humanBlocks.add(Material.DISPENSER.getId());
		humanBlocks.add(Material.NOTE_BLOCK.getId());
		
		// Each range loop adds every id from its first to its last bound inclusive; this one adds
		// three.
		for (int t = 27; t <= 29; t++){
			humanBlocks.add(t);
		}
		
		for (int t = 33; t <= 35; t++){
			humanBlocks.add(t);
		}
		
		for (int t = 41; t <= 47; t++){
			humanBlocks.add(t);
		}
		
		humanBlocks.add(Material.TORCH.getId());
		
		for (int t = 52; t <= 55; t++){
			humanBlocks.add(t);
		}
		
		// Sixteen consecutive ids, the largest range in the list.
		for (int t = 57; t <= 72; t++){
			humanBlocks.add(t);
		}
		
		for (int t = 75; t <= 77; t++){
			humanBlocks.add(t);
		}
		
		humanBlocks.add(Material.JUKEBOX.getId());
		humanBlocks.add(Material.FENCE.getId());
		
		for (int t = 90; t <= 96; t++){
			humanBlocks.add(t);
		}
		
		humanBlocks.add(Material.SMOOTH_BRICK.getId());
		humanBlocks.add(Material.IRON_FENCE.getId());
		humanBlocks.add(Material.THIN_GLASS.getId());
		
		for (int t = 107; t <= 109; t++){
			humanBlocks.add(t);
		}
		
		// Eleven ids from 112 to 122 inclusive, which covers the ids 112, 113 and 114 the tower
		// builder places.
		for (int t = 112; t <= 122; t++){
			humanBlocks.add(t);
		}
		
	}
	
}
