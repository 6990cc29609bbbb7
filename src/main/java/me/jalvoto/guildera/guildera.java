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
import org.bukkit.plugin.java.JavaPlugin;

public class guildera extends JavaPlugin implements Listener
{
    /**
     * This field is never assigned here.
     */
    public static guildera plugin;
    public final Logger logger = Logger.getLogger("Minecraft");

    //Hook-instances.
    public final hook_manager hm = new hook_manager(this);
    
    //Custom classes.
    public final configParser config = new configParser(this);
    public final d_chat i_d_chat = new d_chat(this);
    public final d_protection i_d_protection = new d_protection(this);
    public final g_armor_res i_g_armor_res = new g_armor_res(this);
    public final g_block_res i_g_block_res = new g_block_res(this);
    public final g_chat i_g_chat = new g_chat(this);
    public final g_experience i_g_experience = new g_experience(this);
    public final g_irongolem i_g_irongolem = new g_irongolem(this);
    public final g_tool_res i_g_tool_res = new g_tool_res(this);
    public final g_war i_g_war = new g_war(this);

    //Worlds
    public World overworld;		//this is the main world for the dungeons
    /**
     * The overworld is also added to this list, whether it is read from worlds.cfg or taken as
     * the first server world.
     */
    public List<World> worlds = new ArrayList<World>();			//These are the worlds where the dungeons and guilds should spawn save
    
    //Classes
    public List<guild> guilds = new ArrayList<guild>();
    public List<String> restricted_founders = new ArrayList<String>();
    // - guild block permission table: - //
    public int blockPermissionTable[] = new int [256];
    // - guild start level: - //
    public int startLevel = 24;
    /**
     * Each feature runs on its own java.util.Timer thread, outside the server's main thread. The
     * timers are made by onEnable and cancelled by onDisable.
     */
    private Timer t_dt_refill;
    private Timer t_dt_compass;
    private Timer t_gt_guild_save;
    private Timer t_gt_villager_drop;		
    private Timer t_gt_villager_exp;
    private Timer t_gt_villager_spawn;		
    public List<Location2d> rA = new ArrayList<Location2d>();		//Restricted Area
    public List<Treasure> treasures = new ArrayList<Treasure>();

    public void onDisable() {
    	//Initialize the description file.
        PluginDescriptionFile pdfFile = this.getDescription();
        
        //Save dungeon area.
        this.logger.info("[" + pdfFile.getName() + "] Saving data...");
        this.saverA();

        //Save points of interest.
        this.saveTreasures();

        //Save Guilds.
        for (guild g : this.guilds) g.save(this);
        this.logger.info("[" + pdfFile.getName() + "] ... complete!");

        //Stop timers.
        this.t_dt_refill.cancel();
        this.t_dt_compass.cancel();
        this.t_gt_guild_save.cancel();
        this.t_gt_villager_drop.cancel();
        this.t_gt_villager_exp.cancel();
        this.t_gt_villager_spawn.cancel();

        //Disabled!
        this.logger.info(pdfFile.getName() + " is now disabled.");
    }

    public void onEnable() {
    	//Initialize the description file.
        PluginDescriptionFile pdfFile = this.getDescription();

        //New timers for this run.
        this.t_dt_refill = new Timer();
        this.t_dt_compass = new Timer();
        this.t_gt_guild_save = new Timer();
        this.t_gt_villager_drop = new Timer();
        this.t_gt_villager_exp = new Timer();
        this.t_gt_villager_spawn = new Timer();
        
        //Register events.
        Bukkit.getServer().getPluginManager().registerEvents(this.hm, this);

    	//Fetch configuration.
        this.config.load();
        
        //Assure config.cfg is up to date.
        try {
            // If "version" is missing, this throws and the catch below handles it the same way as
            // a mismatch.
            boolean versionOk = this.config.getString("version").equals("rev29");

            if (!versionOk) {
                this.logger.info("[" + this.getDescription().getName() + "] " + "The config file is outdated, please update or delete it.");
                this.logger.info("[" + this.getDescription().getName() + "] " + "Shutting down GuildEra.");
                this.setEnabled(false);
                return;
            }
        }
        catch (Exception ex) {
            this.logger.info("[" + this.getDescription().getName() + "] " + "The config file is outdated, please update or delete it.");
            this.logger.info("[" + this.getDescription().getName() + "] " + "Shutting down GuildEra.");
            this.setEnabled(false);
            return;
        }

        //Populate worlds list.
        this.loadWorlds();
        
        //Load worldLib class instance
        worldLib.initializeInstance(this);
        // This needs loadWorlds to have set overworld first. If worlds.cfg is unreadable or names
        // no existing world, overworld is still null here.
        worldLib.initializeWorld(this.overworld);
        
        //Load structureLib class instance
        structureLib.initializeInstance(this);
        structureLib.initializeStructureLib();
        
        //Load guilds.
        if (this.config.getBool("use_guilds")) {
            this.loadGuilds();
            this.i_g_block_res.overrideTable();
        }
        
        //Load dungeons.
        if (this.config.getBool("use_dungeons")) {
            this.loadrA();
            this.loadTreasures();
        }
        
        //Shutdown if there are no features.
        if (!(this.config.getBool("use_dungeons")) && !(this.config.getBool("use_guilds"))) {
            this.logger.info("[" + this.getDescription().getName() + "] " + "GuildEra is disabled in its config.cfg.");
            this.logger.info("[" + this.getDescription().getName() + "] " + "Shutting down GuildEra.");
            this.setEnabled(false);
            return;
        }
        
        //Run timers.
        if (this.config.getBool("use_dungeons")) {
            // The delay and period are in milliseconds: 86400000 is 24 hours. The countdown
            // restarts on every enable.
            this.t_dt_refill.schedule(new dt_refill(this), 86400000, 86400000);		//Refill dungeons after every day of up time. Note that this does not refill on server restart.
            // 30000 ms is 30 seconds. The compass is only scheduled when dungeons are on.
            if (this.config.getBool("use_compass")) this.t_dt_compass.schedule(new dt_compass(this), 30000, 30000);		//Update compasses.
        }

        //Run timers.
        if (this.config.getBool("use_guilds")) {
            // 300000 ms is 5 minutes.
            this.t_gt_guild_save.schedule(new gt_guild_save(this), 300000, 300000);					//Save files every 5 minutes.
            this.t_gt_villager_drop.schedule(new gt_villager_drop(this), 1800000, 1800000);	//Drop out of control villagers every half hour.
            this.t_gt_villager_exp.schedule(new gt_villager_exp(this), 21600000, 21600000);	//Add experience every 6 hours.
            // 3600000 ms is one hour.
            if (this.config.getBool("spawn_villagers")) this.t_gt_villager_spawn.schedule(new gt_villager_spawn(this), 3600000, 3600000);		//Spawn villagers every hour.
        }

        //Enabled!
        this.logger.info(pdfFile.getName() + " " + pdfFile.getVersion() + " is now enabled.");
    }
    
    private void loadWorlds() {
		try {
			File file = null;
			String path = ""; 
			
			//Check if GuildEra has already created a data folder.
			path = this.getDataFolder().getCanonicalPath();
			file = new File(path);
			if (!file.exists()) file.mkdirs();

			//Add the selected file (with extension) as path.
			if (path.contains("\\")) path = this.getDataFolder().getCanonicalPath() + "\\" + "worlds.cfg";
			else path = this.getDataFolder().getCanonicalPath() + "/" + "worlds.cfg";

			//Check if the worlds.cfg exists.
			file = new File(path);
			if (file.exists()) {
				this.logger.info("[" + this.getDescription().getName() + "] worlds.cfg detected. Loading worlds.");
				BufferedReader in = new BufferedReader(new FileReader(file));
				String line;
				boolean first = true;

				while ((line = in.readLine()) != null){
					// The first line of worlds.cfg names the main world. If no server world has
					// that name, overworld stays unset. The remaining lines are added only when
					// they match a loaded world.
					if (first) {
						first = false;
						for (World w : this.getServer().getWorlds()){
							if (w.getName().equals(line)){
								this.overworld = w;
								this.worlds.add(w);
							}
						}
					}
					else {	//Add the rest.
						for (World w : this.getServer().getWorlds()){
							if (w.getName().equals(line)){
								this.worlds.add(w);
							}
						}
					}
				}
				in.close();
			}
			else {	//Create a worlds.cfg in the plugins folder.
				// When there is no worlds.cfg, every current world is written to it, one per line,
				// and used in this run; the first is the main world.
				file.createNewFile();
				this.logger.info("[" + this.getDescription().getName() + "] No worlds.cfg detected. Creating new one. Grabbing " + this.getServer().getWorlds().get(0).getName() + " as main world.");
				BufferedWriter out = new BufferedWriter(new FileWriter(file));

				String worldList = null;
				for (World w : this.getServer().getWorlds()){
					if (worldList == null) worldList = w.getName();
					else worldList += "\n" + w.getName();
					this.worlds.add(w);
				}

				out.write(worldList);
				out.close();

				this.overworld = this.getServer().getWorlds().get(0);
			}
		}
		catch (Exception exc) {
			// The message names loadStartLevel, not this method, so search for that text when
			// tracing this log line.
			this.logger.info("ERROR: GuildEra.guildera.java:loadStartLevel() " + exc.toString());
		}
	}
    
    //Checks whether the world is one of the configured worlds.
	public boolean checkViableWorld(World w){
		boolean check = false;
		
		for (World ww : this.worlds){
			// Worlds are compared by name, not by reference.
			if (ww.getName().equals(w.getName())) check = true;
		}
		
		return check;
	}
	
    //Load treasures
    private void loadTreasures() {
        try {
            File file = null;
            String path = ""; 

            //Add the selected file (with extension) as path.
            path = this.getDataFolder().getCanonicalPath();
            if (path.contains("\\")) path = this.getDataFolder().getCanonicalPath() + "\\" + "loot.treasure";
            else path = this.getDataFolder().getCanonicalPath() + "/" + "loot.treasure";

            //Check if the loot.treasure exists in the DATAFOLDER.
            file = new File(path);
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file);
                        ObjectInputStream in = new ObjectInputStream(fis)) {
                    // This replaces the whole list with the deserialized one. The Treasure class must
                    // stay serialization-compatible with files already saved.
                    this.treasures = (ArrayList<Treasure>) in.readObject();
                }
            }
        }
        catch (Exception exc) {
            this.logger.info("ERROR: GuildEra.guildera.java:loadTreasures() " + exc.toString());
        }
    }

    //Save treasures
    public void saveTreasures() {
        File file = null;
        String path = "";

        try {
            path = this.getDataFolder().getCanonicalPath();
            file = new File(path);
            if (!file.exists()) file.mkdirs();

            //Add the selected file (with extension) as path.
            if (path.contains("\\")) path = path + "\\" + "loot.treasure";
            else path = path + "/" + "loot.treasure";

            //Ensure presence of loot.treasure.
            file = new File(path);
            if (!file.exists()) file.createNewFile();

            //Save the content of loot.treasure.
            if (file.exists()) {
                // This checks rA, not treasures. When the restricted area list is empty,
                // loot.treasure is deleted even if treasures exist.
                if (!this.rA.isEmpty()) {
                    try (FileOutputStream fos = new FileOutputStream(file);
                            ObjectOutputStream out = new ObjectOutputStream(fos)) {
                        out.writeObject(this.treasures);
                    }
                }
                else file.delete();
            }
        }
        catch (Exception exc) {
            this.logger.info("ERROR: GuildEra.guildera.java:saveTreasures() " + exc.toString());
        }
    }
    
    //Load a guild instance for every directory in the data folder.
    private void loadGuilds() {
    	try {
    		this.logger.info("[" + this.getDescription().getName() +"] Loading guilds...");
    		File dataDir = new File(this.getDataFolder().getCanonicalPath());
    		// Every subdirectory of the data folder is treated as a guild whose name is the
    		// directory name. Unrelated directories would load as guilds.
    		if (dataDir.listFiles() != null){
            	for (File entry : dataDir.listFiles()){
                    if (entry.isDirectory()) {
            			//Add Guilds. Instances. One that cannot be read is left out and its files kept.
            			try {
            				this.guilds.add(new guild(entry.getName(), this));
            				this.logger.info(" - " + entry.getName());
            			}
            			catch (IllegalStateException ex) {
            				this.logger.info(" - " + entry.getName() + " could not be loaded.");
            			}
                    }
                }
            }
    		this.logger.info("[" + this.getDescription().getName()+ "] ... complete!");
    	} 
    	catch (Exception ex) {
    		this.logger.info("ERROR: GuildEra.guildera.java:loadGuilds() " + ex.getMessage());
    	}
    }
    
    public void removeGuild(guild g) {
		try {
			String path = "";
			File file = null;

			//Remove representation in guild array.
			for (int i = 0; i < this.guilds.size(); i++){
				// The name match ignores case.
				if (this.guilds.get(i).getName().equalsIgnoreCase(g.getName())){
					this.guilds.remove(i--);
				}
			}

			//Broadcast disbanding.
			for (Player onlinePlayer : this.getServer().getOnlinePlayers()) {
				onlinePlayer.sendMessage(g.getName() + " has been disbanded.");
			}
			this.logger.info("[" + this.getDescription().getName() + "] " + g.getName() + " has been disbanded.");

			//Locate guild files and remove.
			path = "";
			if (this.getDataFolder().getCanonicalPath().contains("\\")) path = this.getDataFolder().getCanonicalPath() + "\\" + g.getName() + "\\";
			else path = this.getDataFolder().getCanonicalPath() + "/" + g.getName() + "/";

			file = new File(path + "ep.guild"); if (file.exists()) file.delete();
			file = new File(path + "position.guild"); if (file.exists()) file.delete();
			file = new File(path + "members.guild"); if (file.exists()) file.delete();
			file = new File(path + "area.guild"); if (file.exists()) file.delete();
			file = new File(path + "village_manager.guild"); if (file.exists()) file.delete();
			// Only these six known files are deleted. The directory delete below fails if anything
			// else is left inside it.
			file = new File(path + "teleport.guild"); if (file.exists()) file.delete();

			if (this.getDataFolder().getCanonicalPath().contains("\\")) path = this.getDataFolder().getCanonicalPath() + "\\" + g.getName();
			else path = this.getDataFolder().getCanonicalPath() + "/" + g.getName();
			file = new File(path); file.delete();
		}
		catch (Exception ex) {
			this.logger.info("ERROR: GuildEra.guildera.java:removeGuild() " + ex.toString());
		}
    }
    
    //Load restricted area
    private void loadrA() {
        try {
            File file = null;
            String path = ""; 

            //Add the selected file (with extension) as path.
            path = this.getDataFolder().getCanonicalPath();
            if (path.contains("\\")) path = this.getDataFolder().getCanonicalPath() + "\\" + "rA.location2d";
            else path = this.getDataFolder().getCanonicalPath() + "/" + "rA.location2d";

            //Check if the rA.location2d exists in the DATAFOLDER.
            file = new File(path);
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file);
                        ObjectInputStream in = new ObjectInputStream(fis)) {
                    // This replaces the list with the deserialized ArrayList. A missing file leaves
                    // the empty default.
                    this.rA = (ArrayList<Location2d>) in.readObject();
                }
            }
        }
        catch (Exception exc) {
            this.logger.info("ERROR: GuildEra.guildera.java:loadrA() " + exc.toString());
        }
    }

    //Save restricted area
    public void saverA() {
        File file = null;
        String path = "";

        try {
            path = this.getDataFolder().getCanonicalPath();
            file = new File(path);
            if (!file.exists()) file.mkdirs();

            //Add the selected file (with extension) as path.
            if (path.contains("\\")) path = path + "\\" + "rA.location2d";
            else path = path + "/" + "rA.location2d";

            //Ensure presence of rA.location2d.
            file = new File(path);
            if (!file.exists()) file.createNewFile();

            //Save the content of rA.location2d.
            if (file.exists()) {
                // An empty area deletes the file, so the next load starts with an empty list
                // instead of reading stale data.
                if (!this.rA.isEmpty()) {
                    try (FileOutputStream fos = new FileOutputStream(file);
                            ObjectOutputStream out = new ObjectOutputStream(fos)) {
                        out.writeObject(this.rA);
                    }
                }
                else file.delete();
            }
        }
        catch (Exception exc) {
            this.logger.info("ERROR: GuildEra.guildera.java:saverA() " + exc.toString());
        }
    }
}
