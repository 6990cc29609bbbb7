package me.jalvoto.guildera;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class guildera extends JavaPlugin implements Listener {

	public static guildera plugin;
	// just a couple of class objects needed
	public final Logger logger = Logger.getLogger("Minecraft");
	public final ServerPlayerListener playerListener = new ServerPlayerListener(this);
	public final ServerBlockListener blockListener = new ServerBlockListener(this);
	// Worlds!
	public World overworld, netherworld, enderworld;
	
	// - guilds: - //
	public List<guild> guilds = new ArrayList<guild>();
	// - founder won't be able to found an additional guild ;) - //
	public List<String> restricted_founders = new ArrayList<String>();
	
	// - guild block permission table: - //
	public int blockPermissionTable[] = new int [256];
	// - guild start level: - //
	public int startLevel = 24;
	
	// - timer: made by onEnable, cancelled by onDisable - //
	private Timer timer1; // timer for the daily world tasks
	private Timer timer2; // timer for saving guilds
	
	// - reserved areas: - //
	public List<Location2d> rA = new ArrayList<Location2d>();
	// - treasure areas: - //
	public List<Treasure> treasures = new ArrayList<Treasure>();
	
	/**
	 * Reserved areas and treasures are written before the guilds, and each guild saves itself
	 * through its own save method.
	 */
	public void onDisable() { // what to do when disabling
		
		PluginDescriptionFile pdfFile = this.getDescription();
		
		// saving
		logger.info("["+pdfFile.getName()+"] Saving data...");
		saverA();
		saveTreasures();
		
		for(guild g: this.guilds) {
			g.save(this);
		}

		logger.info("["+pdfFile.getName()+"] ... complete!");
		
		// stopping the timers:
		timer1.cancel();
		timer2.cancel();
		logger.info(pdfFile.getName()+" is now disabled.");
	}

	/**
	 * The order matters. The listeners are registered first. The libraries get the plugin instance
	 * before the world is adjusted or structures are used. The stored data is loaded only after
	 * the permission table and start level are set.
	 */
	public void onEnable() { // what to do when enabling
		
		PluginDescriptionFile pdfFile = this.getDescription();
		
		// new timers for this run:
		timer1 = new Timer();
		timer2 = new Timer();
		
		// registering the events:
		PluginManager pm = Bukkit.getServer().getPluginManager();
		pm.registerEvents(this.playerListener, this);
		pm.registerEvents(this.blockListener, this);
		
		// - getting worlds: - //
		overworld = getServer().getWorlds().get(0);
		// This takes the server's world list by position: index 0 is the overworld, 1 is the
		// nether and 2 is the end. With fewer than three worlds this throws and stops the enable.
		netherworld = getServer().getWorlds().get(1);
		enderworld = getServer().getWorlds().get(2);
		
		// initializes instance for further world-access:
		worldLib.initializeInstance(this);
		// adjusts settings of the world:
		worldLib.initializeWorld(overworld);
		// initializes instance for further structure-access:
		structureLib.initializeInstance(this);
		// initializes structure-lib:
		structureLib.initializeStructureLib();
		// fills block permission table of guilds:
		fillPermissionTable();
		// loads start level of guilds:
		loadStartLevel();
		// loading the guilds:
		loadGuilds();
		// loading reserved areas:
		loadrA();
		// loading treasures:
		loadTreasures();
		
		// the timer does a few recurring tasks (loot refresh, villager spawning etc.)
		timer1.schedule(new world_timer(this), 86400000L, 86400000L); // complete day
		// - guild-saver: - //
		timer2.schedule(new guild_saver(this), 300000L, 300000L);
		
		// Both timers wait one full period before their first run. The world task first runs one
		// day (86400000 ms) after enabling, and the guild saver after five minutes (300000 ms).
		logger.info(pdfFile.getName() + " " + pdfFile.getVersion() + " is now enabled.");
	}
	
	/**
	 * Reads the guild start level from the first line of startLevel.cfg in the data folder. If the
	 * file is missing, it creates one holding the current default of 24. A non-numeric or empty
	 * first line throws, is only logged, and leaves the default in place.
	 */
	private void loadStartLevel() {
		try {
			String path = "";
			File file = null;

			path = this.getDataFolder().getCanonicalPath();
			file = new File(path);
			// The folder has to exist before createNewFile below, or creating the cfg file would
			// fail.
			if (!file.exists()) file.mkdirs(); // making sure, directory exists

			// check for the correct slash to use
			if (path.contains("\\")) {
				// The separator is chosen by looking at the canonical path. A path containing a
				// backslash gets a backslash, and any other path gets a forward slash.
				path = this.getDataFolder().getCanonicalPath() + "\\" + "startLevel.cfg";
			} else {
				path = this.getDataFolder().getCanonicalPath() + "/" + "startLevel.cfg";
			}
			
			file = new File(path);

			if (file.exists()) {
				
				BufferedReader in = new BufferedReader(new FileReader(file));
				
				// reads start level:
				int tmp = Integer.parseInt( in.readLine() );
				
				// The startLevel field is only replaced, and the change logged, when the file
				// holds a different value.
				if ( tmp != startLevel ) {
					logger.info("["+this.getDescription().getName()+"] startLevel.cfg detected. Changing startLevel from " + startLevel + " to " + tmp + ".");
					startLevel = tmp;
				}
				in.close();
				
			} else { // if not found, create cfg:
				
				file.createNewFile();
				logger.info("["+this.getDescription().getName()+"] No startLevel.cfg detected. Creating new one.");
				// write current start level to cfg-file:
				BufferedWriter out = new BufferedWriter(new FileWriter(file));				
				out.write("" + startLevel);
				out.close();

			}

		} catch (Exception exc) {
			logger.info("ERROR: GuildEra.guildera.java:loadStartLevel() " + exc.toString());
		}
	}
	
	/**
	 * Reads the whole treasure list as one serialized ArrayList. If the file is absent the list
	 * stays empty. If it cannot be read, the error is logged and the list keeps its earlier
	 * contents.
	 */
	@SuppressWarnings("unchecked")
	private void loadTreasures() {
		
		try {
			String path = "";
			File file = null;

			path = this.getDataFolder().getCanonicalPath();

			// check for the correct slash to use
			if (path.contains("\\")) {
				path = this.getDataFolder().getCanonicalPath() + "\\" + "loot.treasure";
			} else {
				path = this.getDataFolder().getCanonicalPath() + "/" + "loot.treasure";
			}

			file = new File(path);

			if (file.exists()) {

				// reading the treasures

				try (FileInputStream fis = new FileInputStream(file);
						ObjectInputStream in = new ObjectInputStream(fis)) {
					treasures = (ArrayList<Treasure>)in.readObject();
				}
			}

		} catch (Exception exc) {
			logger.info("ERROR: GuildEra.guildera.java:loadTreasures() " + exc.toString());
		}
		
	}
	
	/**
	 * Writes all treasures as one serialized list to loot.treasure. When the list is empty the
	 * file is deleted instead, so loading later finds no file and starts with an empty list.
	 */
	public void saveTreasures() {
		
		String path = "";
		File file = null;
		
		try {
			
			path = this.getDataFolder().getCanonicalPath();
			file = new File(path);
			if ( !file.exists() ) { // if main-folder doesn't exist:
				file.mkdirs(); // create folder
			}
			
			// check for the correct slash to use
			if ( path.contains("\\") ) {
				path = path + "\\" + "loot.treasure";
			} else {
				path = path + "/" + "loot.treasure";
			}
			
			file = new File(path);
			if (!file.exists()) file.createNewFile(); // creating file
			
			if ( file.exists() ) {
				
				// An empty list is never written out. The file that was just created is removed
				// again.
				if ( !treasures.isEmpty() ) {
					// write all treasures to file:
					
					try (FileOutputStream fos = new FileOutputStream(file);
							ObjectOutputStream out = new ObjectOutputStream(fos)) {
						out.writeObject(treasures);
					}
				} else file.delete();
				
			}
			
		} catch (Exception exc) {
			logger.info("ERROR: GuildEra.guildera.java:saveTreasures() " + exc.toString());
		}
		
	}
	
	// - loading guilds: - //
	private void loadGuilds() {
		
		try {
			logger.info("[" + this.getDescription().getName() + "] Loading guilds...");
			File f = new File( this.getDataFolder().getCanonicalPath() ); // the base folder
			// listFiles returns null when the folder is missing or cannot be read. In that case no
			// guilds are loaded.
			if ( f.listFiles() != null ) {
				for( File ff : f.listFiles() ) {
					if ( ff.isDirectory() ) { // if it is a sub-folder
						// create guild from sub-folder name; one that cannot be read is left out
						// and its files kept
						try {
							this.guilds.add(new guild(ff.getName(),this));
							logger.info(" - " + ff.getName());
						} catch(IllegalStateException ex) {
							logger.info(" - " + ff.getName() + " could not be loaded.");
						}
						
					}
				}
			}
			
			logger.info("[" + this.getDescription().getName() + "] ... complete!");
			
		} catch(Exception ex) {
			logger.info("ERROR: GuildEra.guildera.java:loadGuilds() " + ex.getMessage());
		}
	}
	
	// - removing guild: - //
	public void removeGuild(guild g) {
		try {
		
			// removing from guild-list:
			for(int i=0;i<this.guilds.size();i++) {
				// The comparison uses equalsIgnoreCase, so a guild whose name differs only in case
				// counts as the same guild.
				if(this.guilds.get(i).getName().equalsIgnoreCase(g.getName())) {
					this.guilds.remove(i--);
				}
			}
			
			// announcing the dissolving:
			for(Player plx : this.getServer().getOnlinePlayers()) {
				plx.sendMessage(g.getName() + " has been disbanded.");
			}

			logger.info("[" + this.getDescription().getName() + "] " + g.getName() + " has been disbanded.");

			// removing in file system:
			String path = "";
			if(this.getDataFolder().getCanonicalPath().contains("\\")) {
				path = this.getDataFolder().getCanonicalPath()+"\\"+g.getName()+"\\";
			} else {
				path = this.getDataFolder().getCanonicalPath()+"/"+g.getName()+"/";
			}
			
			// if ep.guild exists:
			File file = new File(path + "ep.guild");
			// delete it:
			if(file.exists()) file.delete();
			// if position.guild exists:
			file = new File(path + "position.guild");
			// delete it:
			if(file.exists()) file.delete();
			// if members.guild exists:
			file = new File(path + "members.guild");
			// delete it:
			if(file.exists()) file.delete();
			// if area.guild exists:
			file = new File(path + "area.guild");
			// delete it:
			if(file.exists()) file.delete();
			
			// if guild directory exists:
			if(this.getDataFolder().getCanonicalPath().contains("\\")) {
				path = this.getDataFolder().getCanonicalPath()+"\\"+g.getName();
			} else {
				path = this.getDataFolder().getCanonicalPath()+"/"+g.getName();
			}
			// The folder can only be deleted once it is empty. Any file other than the four
			// removed above keeps it in place, and delete then simply returns false.
			file = new File(path);
			// deleting:
			file.delete();
			
		} catch(Exception ex) {
			logger.info("ERROR: GuildEra.guildera.java:removeGuild() " + ex.toString());
		}
	}
	
	// - load reserved areas: - //
	@SuppressWarnings("unchecked")
	private void loadrA() {
		
		try {
			String path = "";
			File file = null;

			path = this.getDataFolder().getCanonicalPath();

			// check for the correct slash to use
			if (path.contains("\\")) {
				path = this.getDataFolder().getCanonicalPath() + "\\" + "rA.location2d";
			} else {
				path = this.getDataFolder().getCanonicalPath() + "/" + "rA.location2d";
			}

			file = new File(path);

			if (file.exists()) {

				// reading the reserved areas

				try (FileInputStream fis = new FileInputStream(file);
						ObjectInputStream in = new ObjectInputStream(fis)) {
					rA = (ArrayList<Location2d>)in.readObject();
				}
			}

		} catch (Exception exc) {
			logger.info("ERROR: GuildEra.guildera.java:loadrA() " + exc.toString());
		}
		
	}
	
	// - save reserved areas: - //
	public void saverA() {
		String path = "";
		File file = null;
		
		try {
			
			path = this.getDataFolder().getCanonicalPath();
			file = new File(path);
			if ( !file.exists() ) { // if main-folder doesn't exist:
				file.mkdirs(); // create folder
			}
			
			// check for the correct slash to use
			if ( path.contains("\\") ) {
				path = path + "\\" + "rA.location2d";
			} else {
				path = path + "/" + "rA.location2d";
			}
			
			file = new File(path);
			if (!file.exists()) file.createNewFile(); // creating file
			
			if ( file.exists() ) {
				
				if ( !rA.isEmpty() ) {
					// write all reserved areas to file:
					
					try (FileOutputStream fos = new FileOutputStream(file);
							ObjectOutputStream out = new ObjectOutputStream(fos)) {
						out.writeObject(rA);
					}
				} else file.delete();
				
			}
			
		} catch (Exception exc) {
			logger.info("ERROR: GuildEra.guildera.java:saverA() " + exc.toString());
		}
	}
	
	// - permissionTable: - //
	public void fillPermissionTable() {
		
		blockPermissionTable[0] = 0; // air
		blockPermissionTable[1] = 20; // stone
		blockPermissionTable[2] = 0; // grass
		blockPermissionTable[3] = 0; // dirt
		blockPermissionTable[4] = 20; // cobblestone
		blockPermissionTable[5] = 10; // wood
		blockPermissionTable[6] = 0; // sapling
		blockPermissionTable[7] = 0; // unbreakable
		blockPermissionTable[8] = 0; // water
		blockPermissionTable[9] = 0; // water
		blockPermissionTable[10] = 0; // lava
		blockPermissionTable[11] = 0; // lava
		blockPermissionTable[12] = 0; // sand
		blockPermissionTable[13] = 0; // gravel
		blockPermissionTable[14] = 0; // gold ore
		blockPermissionTable[15] = 0; // iron ore
		blockPermissionTable[16] = 0; // coal ore
		blockPermissionTable[17] = 10; // tree
		blockPermissionTable[18] = 0; // leaves
		blockPermissionTable[19] = 0; // sponge
		blockPermissionTable[20] = 25; // glass
		blockPermissionTable[21] = 0; // lapuz ore
		blockPermissionTable[22] = 20; // lapuz block
		blockPermissionTable[23] = 22; // dispenser
		blockPermissionTable[24] = 20; // sandstone
		blockPermissionTable[25] = 0; // note-block
		blockPermissionTable[26] = 10; // bed
		blockPermissionTable[27] = 35; // powered rail
		blockPermissionTable[28] = 35; // detector rail
		blockPermissionTable[29] = 30; // sticky piston
		blockPermissionTable[30] = 0; // spiderweb
		blockPermissionTable[31] = 0; // long grass
		blockPermissionTable[32] = 0; // dead bush
		blockPermissionTable[33] = 30; // piston
		blockPermissionTable[34] = 0; // piston-head
		blockPermissionTable[35] = 2; // wool
		blockPermissionTable[36] = 0; // block moved by piston
		blockPermissionTable[37] = 0; // dandelion
		blockPermissionTable[38] = 0; // rose
		blockPermissionTable[39] = 0; // brown mushroom
		blockPermissionTable[40] = 0; // red mushroom
		blockPermissionTable[41] = 35; // gold block
		blockPermissionTable[42] = 35; // iron block
		blockPermissionTable[43] = 0; // double slab
		blockPermissionTable[44] = 20; // slab
		blockPermissionTable[45] = 20; // bricks
		blockPermissionTable[46] = 20; // tnt
		blockPermissionTable[47] = 32; // shelf
		blockPermissionTable[48] = 20; // mossy cobblestone
		blockPermissionTable[49] = 45; // obsidian
		blockPermissionTable[50] = 0; // torches
		blockPermissionTable[51] = 0; // fire
		blockPermissionTable[52] = 0; // monster spawner
		blockPermissionTable[53] = 10; // wooden stairs
		blockPermissionTable[54] = 0; // chest
		blockPermissionTable[55] = 30; // redstone-set
		blockPermissionTable[56] = 0; // diamond ore
		blockPermissionTable[57] = 35; // diamond block
		blockPermissionTable[58] = 0; // workbench
		blockPermissionTable[59] = 0; // crops
		blockPermissionTable[60] = 0; // tilled soil
		blockPermissionTable[61] = 0; // furnace
		blockPermissionTable[62] = 0; // burning furnace
		blockPermissionTable[63] = 10; // Sign on Post
		blockPermissionTable[64] = 10; // Door
		blockPermissionTable[65] = 10; // Ladder
		blockPermissionTable[66] = 35; // cart-rail
		blockPermissionTable[67] = 20; // cobblestone stairs
		blockPermissionTable[68] = 10; // wall sign
		blockPermissionTable[69] = 20; // lever
		blockPermissionTable[70] = 20; // stone plate
		blockPermissionTable[71] = 35; // iron door
		blockPermissionTable[72] = 10; // wood plate
		blockPermissionTable[73] = 0; // redstone ore
		blockPermissionTable[74] = 0; // redstone ore, glowing
		blockPermissionTable[75] = 30; // redstone torch
		blockPermissionTable[76] = 30; // redstone torch, on
		blockPermissionTable[77] = 20; // stone-button
		blockPermissionTable[78] = 0; // snow
		blockPermissionTable[79] = 0; // ice
		blockPermissionTable[80] = 0; // snow block
		blockPermissionTable[81] = 0; // cactus
		blockPermissionTable[82] = 0; // clay block
		blockPermissionTable[83] = 0; // reed
		blockPermissionTable[84] = 0; // jukebox
		blockPermissionTable[85] = 10; // fence
		blockPermissionTable[86] = 0; // pumpkin block
		blockPermissionTable[87] = 25; // netherack
		blockPermissionTable[88] = 50; // SoulSand
		blockPermissionTable[89] = 30; // Glowstone
		blockPermissionTable[90] = 0; // Nether portal
		blockPermissionTable[91] = 0; // JackoLantern
		blockPermissionTable[92] = 0; // cake
		blockPermissionTable[93] = 20; // repeater off
		blockPermissionTable[94] = 20; // repeater on
		blockPermissionTable[95] = 0; // locked chest?!
		blockPermissionTable[96] = 10; // trap door
		blockPermissionTable[97] = 20; // stone silverfish egg
		blockPermissionTable[98] = 20; // stonebrick
		blockPermissionTable[99] = 20; // brown huge mushroom cap
		blockPermissionTable[100] = 20; // red huge mushroom cap
		blockPermissionTable[101] = 35; // iron fence
		blockPermissionTable[102] = 25; // glass plate
		blockPermissionTable[103] = 0; // melon
		blockPermissionTable[104] = 0; // plant stem
		blockPermissionTable[105] = 0; // pumpkin stem
		blockPermissionTable[106] = 0; // vines
		blockPermissionTable[107] = 10; // fence gate
		blockPermissionTable[108] = 20; // bricks stairs
		blockPermissionTable[109] = 20; // stone brick stairs
		blockPermissionTable[110] = 0; // mycelium
		blockPermissionTable[111] = 0; // lilypad
		blockPermissionTable[112] = 25; // nether brick
		blockPermissionTable[113] = 25; // nether brick fence
		blockPermissionTable[114] = 25; // nether brick stairs
		blockPermissionTable[115] = 0; // nether wart
		blockPermissionTable[116] = 52; // enchanting table
		blockPermissionTable[117] = 42; // brewing stand
		blockPermissionTable[118] = 42; // cauldron
		blockPermissionTable[119] = 20; // end portal
		blockPermissionTable[120] = 0; // end portal frame
		blockPermissionTable[121] = 20; // ender stone
		blockPermissionTable[122] = 0; // dragon egg
		blockPermissionTable[123] = 30; // redstone lamp
		blockPermissionTable[124] = 30; // redstone lamp lit
		
	}
	
}
