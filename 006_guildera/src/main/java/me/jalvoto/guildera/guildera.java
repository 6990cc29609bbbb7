/*
 * Runs the plugin's lifecycle. onEnable reads the config and picks the worlds from worlds.cfg,
 * then sets up the world and structure helpers. It loads guild folders and dungeon data only when
 * the matching config switches are on, and starts the repeating jobs for each enabled feature.
 * Guilds, dungeon areas and treasures live in the public lists below, which other classes read and
 * change through this instance; onDisable writes them back and stops the timers. Everything is
 * stored under the plugin data folder: the two dungeon lists as one serialized object file each,
 * and each guild as a folder named after it. File errors are logged and swallowed, so a failed
 * load leaves a list as it was.
 */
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

@SuppressWarnings("unused")
public class guildera extends JavaPlugin implements Listener {
    
    public static guildera plugin;
    /**
     * Writes to the server's shared "Minecraft" logger, which is why messages add the plugin name
     * in brackets by hand.
     */
    public final Logger logger = Logger.getLogger("Minecraft");
    /**
     * These helpers are built when the plugin object is constructed, before onEnable runs, and
     * each is handed this plugin; of them only hm is registered for events, in onEnable.
     */
    public final hook_manager hm = new hook_manager(this);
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
    
    /**
     * Set by loadWorlds to the world named on the first line of worlds.cfg, or to the server's
     * first world when the file is new; it stays null if that first line names no loaded world.
     * Loaded guild positions are rebuilt in this world.
     */
    public World overworld;
    /**
     * Worlds the plugin acts in, matched by name in checkViableWorld.
     */
    public List<World> worlds = new ArrayList<World>();
    /**
     * Filled from the data folder's subfolders by loadGuilds; removeGuild takes entries out and
     * onDisable saves each one.
     */
    public List<guild> guilds = new ArrayList<guild>();
    public List<String> restricted_founders = new ArrayList<String>();
    // Made by onEnable, cancelled by onDisable.
    private Timer t_dt_refill;
    private Timer t_gt_guild_save;
    private Timer t_gt_villager_drop;
    private Timer t_gt_villager_exp;
    private Timer t_gt_villager_spawn;
    public List<Location2d> rA = new ArrayList<Location2d>(); // dungeon area
    public List<Treasure> treasures = new ArrayList<Treasure>(); // treasure
    
    /**
     * Data is saved before the timers are cancelled; Timer.cancel lets a task that is already
     * running finish and does not wait for it.
     */
    public void onDisable()
    {
        PluginDescriptionFile pdfFile = this.getDescription();
        logger.info("["+pdfFile.getName()+"] Saving data...");
        saverA();
        saveTreasures();
        for (guild g : guilds)
            g.save(this);
        logger.info("["+pdfFile.getName()+"] ... complete!");
        // onEnable creates all five timers whatever the config says, so each cancel has an object
        // once onEnable has run.
        t_dt_refill.cancel();
        t_gt_guild_save.cancel();
        t_gt_villager_drop.cancel();
        t_gt_villager_exp.cancel();
        t_gt_villager_spawn.cancel();
        logger.info(pdfFile.getName() + " is now disabled.");
    }

    public void onEnable(){
        PluginDescriptionFile pdfFile = this.getDescription();
        // Each Timer starts its own background thread here, apart from the server thread, and runs
        // its scheduled tasks on that thread.
        t_dt_refill = new Timer();
        t_gt_guild_save = new Timer();
        t_gt_villager_drop = new Timer();
        t_gt_villager_exp = new Timer();
        t_gt_villager_spawn = new Timer();
        Bukkit.getServer().getPluginManager().registerEvents(this.hm, this);
        // The config loads first because the feature switches below read it. loadWorlds must run
        // before worldLib gets overworld and before guilds load, since loaded guild positions are
        // placed in overworld.
        config.load();
        loadWorlds();
        worldLib.initializeInstance(this);
        worldLib.initializeWorld(overworld);
        structureLib.initializeInstance(this);
        structureLib.initializeStructureLib();
        if (config.getBool("use_guilds"))
        {
            loadGuilds();
            i_g_block_res.overrideTable();
        }
        if (config.getBool("use_dungeons"))
        {
            loadrA();
            loadTreasures();
        }
        if (config.getBool("use_dungeons"))
            t_dt_refill.schedule(new dt_refill(this), 86400000, 86400000);
        if (config.getBool("use_guilds"))
        {
            // Guilds are saved every 5 minutes (300000 ms), villager drops run every 30 minutes,
            // villager experience every 6 hours, and villager spawns every hour, the last only
            // when spawn_villagers is on.
            t_gt_guild_save.schedule(new gt_guild_save(this), 300000, 300000);
            t_gt_villager_drop.schedule(new gt_villager_drop(this), 1800000, 1800000);
            t_gt_villager_exp.schedule(new gt_villager_exp(this), 21600000, 21600000);
            if (config.getBool("spawn_villagers"))
                t_gt_villager_spawn.schedule(new gt_villager_spawn(this), 3600000, 3600000);
        }
        logger.info(pdfFile.getName()+" "+pdfFile.getVersion() + " is now enabled.");
    }
    
    /**
     * The path separator is chosen by whether the canonical data path holds a backslash, the same
     * test the other paths in this class use.
     */
    private void loadWorlds()
    {
        try
        {
            String path = "";
            File file = null;
            path = this.getDataFolder().getCanonicalPath();
            file = new File(path);
            // The data folder is made first so that worlds.cfg can be created inside it on a first
            // run.
            if (!file.exists())
                file.mkdirs();
            if (path.contains("\\"))
                path = this.getDataFolder().getCanonicalPath()+"\\"+"worlds.cfg";
            else
                path = this.getDataFolder().getCanonicalPath()+"/"+"worlds.cfg";
            file = new File(path);
            if (file.exists())
            {
                logger.info("["+this.getDescription().getName()+"] worlds.cfg detected. Loading worlds.");
                BufferedReader in = new BufferedReader(new FileReader(file));
                String str;
                boolean first = true;
                // Every line, the first included, adds each loaded world whose name matches
                // exactly, and lines naming no loaded world are skipped. Example: lines "world"
                // and "extra" with only "world" loaded give overworld = world and worlds =
                // [world].
                while ((str = in.readLine()) != null)
                {
                    if (first==true)
                    {
                        first = false;
                        for (World w : this.getServer().getWorlds())
                            if (w.getName().equals(str))
                            {
                                overworld = w;
                                worlds.add(w);
                            }
                    }
                    else
                        for (World w : this.getServer().getWorlds())
                            if (w.getName().equals(str))
                                worlds.add(w);
                }
                in.close();
            }
            else
            {
                // On a first run the file lists every loaded world, one name per line, and the
                // server's first world becomes overworld.
                file.createNewFile();
                logger.info("["+this.getDescription().getName()+"] No worlds.cfg detected. Creating new one. Grabbing "+this.getServer().getWorlds().get(0).getName()+" as main world.");
                BufferedWriter out = new BufferedWriter(new FileWriter(file));
                String str = null;
                for (World w : this.getServer().getWorlds())
                    if (str == null)
                        str = w.getName();
                    else
                        str += "\n"+w.getName();
                out.write(str);
                out.close();
                overworld = this.getServer().getWorlds().get(0);
            }
        }
        catch (Exception exc)
        {
            logger.info("ERROR: GuildEra.guildera.java:loadStartLevel() "+exc.toString());
        }
    }
    
    /**
     * Compares by name rather than by object and scans the whole list; an empty list makes every
     * world fail the check.
     */
    public boolean checkViableWorld(World w)
    {
        boolean check = false;
        for(World ww : worlds)
            if (ww.getName().equals(w.getName()))
                check = true;
        return check;
    }
    
    @SuppressWarnings("unchecked")
    private void loadTreasures()
    {
        try
        {
            String path = "";
            File file = null;
            path = this.getDataFolder().getCanonicalPath();
            if (path.contains("\\"))
                path = this.getDataFolder().getCanonicalPath()+"\\"+"loot"+".treasure";
            else
                path = this.getDataFolder().getCanonicalPath()+"/"+"loot"+".treasure";
            file = new File(path);
            if (file.exists())
            {
                try (FileInputStream fis = new FileInputStream(file);
                        ObjectInputStream in = new ObjectInputStream(fis))
                {
                    treasures = (ArrayList<Treasure>)in.readObject();
                }
            }
        }
        catch (Exception exc)
        {
            logger.info("ERROR: GuildEra.guildera.java:loadTreasures() "+exc.toString());
        }
    }
    
    public void saveTreasures()
    {
        String path = "";
        File file = null;
        try
        {
            path = this.getDataFolder().getCanonicalPath();
            file = new File(path);
            if (!file.exists())
                file.mkdirs();
            if (path.contains("\\"))
                path = path+"\\"+"loot"+".treasure";
            else
                path = path+"/"+"loot"+".treasure";
            file = new File(path);
            if (!file.exists())
                file.createNewFile();
            if (file.exists())
            {
                // The whole list is written as one serialized object, overwriting the file. An
                // empty list deletes the file instead, so on the next start loadTreasures finds
                // nothing and keeps the empty default.
                if (!treasures.isEmpty())
                {
                    try (FileOutputStream fos = new FileOutputStream(file);
                            ObjectOutputStream out = new ObjectOutputStream(fos))
                    {
                        out.writeObject(treasures);
                    }
                }
                else
                    file.delete();
            }
        }
        catch (Exception exc)
        {
            logger.info("ERROR: GuildEra.guildera.java:saveTreasures() "+exc.toString());
        }
    }
    
    /**
     * Every subfolder of the data folder counts as a guild named after it; plain files such as
     * worlds.cfg or loot.treasure fail the isDirectory test and are skipped.
     */
    private void loadGuilds()
    {
        try
        {
            logger.info("["+this.getDescription().getName()+"] Loading guilds...");
            File f = new File(this.getDataFolder().getCanonicalPath());
            // listFiles returns null when the path is not a readable folder, hence this check; the
            // loop calls it a second time.
            if (f.listFiles() != null)
                for (File ff : f.listFiles())
                    if (ff.isDirectory())
                    {
                        // One that cannot be read is left out and its files kept.
                        try
                        {
                            this.guilds.add(new guild(ff.getName(), this));
                            logger.info(" - "+ff.getName());
                        }
                        catch (IllegalStateException ex)
                        {
                            logger.info(" - "+ff.getName()+" could not be loaded.");
                        }
                    }
            logger.info("["+this.getDescription().getName()+"] ... complete!");
        }
        catch (Exception ex)
        {
            // Any exception other than IllegalStateException ends loading at that point, keeping
            // the guilds already added.
            logger.info("ERROR: GuildEra.guildera.java:loadGuilds() "+ex.getMessage());
        }
    }
    
    /* 
     * Removes a guild
     */
    public void removeGuild(guild g)
    {
        try
        {
            // Matches names ignoring case, unlike member lookups; the index steps back after a
            // removal, so a following match is not skipped.
            for (int i = 0; i < guilds.size(); i++)
                if (guilds.get(i).getName().equalsIgnoreCase(g.getName()))
                    guilds.remove(i--);
            // Every online player gets the message, whether or not a list entry matched.
            for (Player plx : getServer().getOnlinePlayers())
                plx.sendMessage(g.getName()+" has been disbanded.");
            logger.info("["+this.getDescription().getName()+"] "+g.getName()+" has been disbanded.");
            
            String path = "";
            if (this.getDataFolder().getCanonicalPath().contains("\\"))
                path = this.getDataFolder().getCanonicalPath()+"\\"+g.getName()+"\\"; 
            else
                path = this.getDataFolder().getCanonicalPath()+"/"+g.getName()+"/";
            // The known guild files are deleted first because File.delete removes a folder only
            // when it is empty; if any other file is still in it, the folder stays.
            File file = new File(path+"ep.guild");
            if (file.exists())
                file.delete();
            file = new File(path+"position.guild");
            if (file.exists())
                file.delete();
            file = new File(path+"members.guild");
            if (file.exists())
                file.delete();
            file = new File(path+"area.guild");
            if (file.exists())
                file.delete();
            file = new File(path+"village_manager.guild");
            if (file.exists())
                file.delete();
            file = new File(path+"teleport.guild");
            if (file.exists())
                file.delete();
            if (this.getDataFolder().getCanonicalPath().contains("\\"))
                path = this.getDataFolder().getCanonicalPath()+"\\"+g.getName(); 
            else
                path = this.getDataFolder().getCanonicalPath()+"/"+g.getName();
            file = new File(path);
            file.delete();
        }
        catch (Exception ex)
        {
            logger.info("ERROR: GuildEra.guildera.java:removeGuild() "+ex.toString());
        }
    }
    
    @SuppressWarnings("unchecked")
    private void loadrA()
    {
        try
        {
            String path = "";
            File file = null;
            path = this.getDataFolder().getCanonicalPath();
            if (path.contains("\\"))
                path = this.getDataFolder().getCanonicalPath()+"\\"+"rA"+".location2d";
            else
                path = this.getDataFolder().getCanonicalPath()+"/"+"rA"+".location2d";
            file = new File(path);
            if (file.exists())
            {
                try (FileInputStream fis = new FileInputStream(file);
                        ObjectInputStream in = new ObjectInputStream(fis))
                {
                    rA = (ArrayList<Location2d>)in.readObject();
                }
            }
        }
        catch (Exception exc)
        {
            logger.info("ERROR: GuildEra.guildera.java:loadrA() "+exc.toString());
        }
    }
    
    public void saverA()
    {
        String path = "";
        File file = null;
        try
        {
            path = this.getDataFolder().getCanonicalPath();
            file = new File(path);
            if (!file.exists())
                file.mkdirs();
            if (path.contains("\\"))
                path = path+"\\"+"rA"+".location2d";
            else
                path = path+"/"+"rA"+".location2d";
            file = new File(path);
            if (!file.exists())
                file.createNewFile();
            if (file.exists())
            {
                // An empty rA deletes the file rather than writing an empty list, matching
                // saveTreasures.
                if (!rA.isEmpty())
                {
                    try (FileOutputStream fos = new FileOutputStream(file);
                            ObjectOutputStream out = new ObjectOutputStream(fos))
                    {
                        out.writeObject(rA);
                    }
                }
                else
                    file.delete();
            }
        }
        catch (Exception exc)
        {
            logger.info("ERROR: GuildEra.guildera.java:saverA() "+exc.toString());
        }
    }
}
