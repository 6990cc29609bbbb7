/*
 * Holds one guild: its name, centre position, teleport point, experience points (ep), member list
 * and claimed area of x/z columns, plus a message cooldown kept only in memory. One constructor
 * founds a guild on the spot, giving it starting ep and a square claim fenced with blocks; the
 * other rebuilds it from the five files that save writes into the guild's folder. The level is
 * never stored but is recomputed from ep through levelAlgorithm, so getLevel, getEpToNextlevel and
 * addEp all rest on that one curve. getMembers and getAreaList return the live lists, so changes
 * made by callers are written by the next save.
 */
package me.jalvoto.guildera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class guild {
    
    private String name;
    private int id;
    private Location position;
    /**
     * Starts as the very same Location object as position, until setTeleport or a teleport file
     * replaces it.
     */
    private Location teleport;
    private int ep;
    private List<GuildMember> member = new ArrayList<GuildMember>();
    private List<Location2d> area = new ArrayList<Location2d>();
    private guildera instance;
    /**
     * save does not write this, so it restarts at 0 whenever a guild is loaded.
     */
    private long msg_cooldown;
    
    guild(
            guildera plugin,
            String cName,
            Location cPosition,
            String cFounder)
    {
        name = cName;
        position = cPosition;
        teleport = cPosition;
        ep = 0;
        msg_cooldown = 0L;
        // Each pass adds exactly the ep needed to reach the next level, until the level passes
        // startlevel. Example with startlevel 1: ep goes 0 → 5 (level 1) → 15 (level 2), then
        // stops, so the guild starts at level startlevel + 1 with ep = levelAlgorithm(startlevel +
        // 1).
        do
            ep = ep + getEpToNextlevel();
        while (getLevel() <= plugin.config.getInt("startlevel"));
        // The founder gets rank 3, while addMember gives rank 1.
        member.add(new GuildMember(cFounder, 3));
        instance = plugin;
        int m = plugin.config.getInt("guild_size");
        // Claims a (2m+1) by (2m+1) square of columns centred on the position's block x/z. With
        // guild_size 2 that is 25 columns, and each of the 16 on its edge gets block type 13
        // placed one above the surface worldLib finds.
        for (int cx = -m; cx <= m; cx++)
            for (int cz = -m; cz <= m; cz++)
            {
                int nx = position.getBlockX()+cx;
                int nz = position.getBlockZ()+cz;
                area.add(new Location2d(nx, nz));
                if (cx == -m || cx == m || cz == -m || cz == m)
                {
                    int y = 1 + worldLib.getSurface(nx, nz, worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_IGNORELIQUID);
                    worldLib.spawnBlock(nx, y, nz, 13);
                }
            }
    }
    
    /**
     * Rebuilds a guild from the folder of that name; any file that is absent leaves that field at
     * its default, and a file that cannot be read throws IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    guild(
            String name,
            guildera plugin)
    {
        this.name = name;
        instance = plugin;
        msg_cooldown = 0L;
        // load guild
        String path = "";
        String adder = "";
        File file = null;
        try
        {
            // Reads the files in the order members, area, position, ep, teleport. Position comes
            // before teleport, so teleport starts equal to position and only a teleport file
            // overrides it.
            for (int t = 1; t <= 5; t++)
            {
                path = plugin.getDataFolder().getCanonicalPath();
                if (t == 1)
                    adder = "members";
                else if (t == 2)
                    adder = "area";
                else if (t == 3)
                    adder = "position";
                else if (t == 4)
                    adder = "ep";
                else if (t == 5)
                    adder = "teleport";
                if (path.contains("\\"))
                    path = plugin.getDataFolder().getCanonicalPath()+"\\"+this.name+"\\"+adder+".guild";
                else
                    path = plugin.getDataFolder().getCanonicalPath()+"/"+this.name+"/"+adder+".guild";
                file = new File(path);
                if (file.exists())
                {
                    try (FileInputStream fis = new FileInputStream(file);
                            ObjectInputStream in = new ObjectInputStream(fis))
                    {
                        if (t == 1)
                            member = (ArrayList<GuildMember>)in.readObject();
                        else if (t == 2)
                            area = (ArrayList<Location2d>)in.readObject();
                        else if (t == 3)
                        {
                            LocationSer cache = (LocationSer)in.readObject();
                            // Only block coordinates are stored, and the world is not, so the
                            // position is always rebuilt in overworld.
                            position = new Location(plugin.overworld, cache.getX(), cache.getY(), cache.getZ());
                            teleport = position;
                        }
                        else if (t == 4)
                            ep = (Integer)in.readObject();
                        else if (t == 5)
                        {
                            LocationSer cache = (LocationSer)in.readObject();
                            teleport = new Location(plugin.overworld, cache.getX(), cache.getY(), cache.getZ());
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            plugin.logger.info("ERROR: GuildEra.guild.java:guild() "+ex.toString());
            // A guild that did not load whole is not handed out, so its files are not saved over.
            throw new IllegalStateException(ex);
        }
    }
    
    /**
     * Writes the same five files the loading constructor reads, each as one serialized object that
     * replaces the whole file. Position and teleport keep only their block coordinates, so
     * fractions, world and facing are lost. An exception stops the loop, so files later in the
     * order keep their old contents.
     */
    public void save(guildera plugin)
    {
        String path = "";
        String adder = "";
        File file = null;
        try
        {
            // create the guild folder
            path = plugin.getDataFolder().getCanonicalPath();
            if (path.contains("\\"))
                path = path+"\\"+this.name;
            else
                path = path+"/"+this.name;
            file = new File(path);
            if (!file.exists())
                file.mkdirs();
            // create the guild files
            for (int t = 1; t <= 5; t++)
            {
                path = plugin.getDataFolder().getCanonicalPath();
                if (t == 1)
                    adder = "members";
                else if (t == 2)
                    adder = "area";
                else if (t == 3)
                    adder = "position";
                else if (t == 4)
                    adder = "ep";
                else if (t == 5)
                    adder = "teleport";
                if (path.contains("\\"))
                    path = path+"\\"+this.name+"\\"+adder+".guild";
                else
                    path = path+"/"+this.name+"/"+adder+".guild";
                file = new File(path);
                if (!file.exists())
                    file.createNewFile();
                if (file.exists())
                {
                    try (FileOutputStream fos = new FileOutputStream(file);
                            ObjectOutputStream out = new ObjectOutputStream(fos))
                    {
                        if (t == 1)
                            out.writeObject(member);
                        else if (t == 2)
                            out.writeObject(area);
                        else if (t == 3)
                            out.writeObject(new LocationSer(position.getBlockX(), position.getBlockY(), position.getBlockZ()));
                        else if (t == 4)
                            out.writeObject(ep);
                        else if (t == 5)
                            out.writeObject(new LocationSer(teleport.getBlockX(), teleport.getBlockY(), teleport.getBlockZ()));
                    }
                }
            }
        }
        catch (Exception ex)
        {
            plugin.logger.info("ERROR: GuildEra.guild.java:save() "+ex.toString());
        }
    }
    
    /**
     * Returns the largest L with levelAlgorithm(L) ≤ ep by stepping x up from 1 until
     * levelAlgorithm(x) exceeds ep. Example: levelAlgorithm gives 5, 15 and 30 for 1, 2 and 3, so
     * ep 14 is level 1 and ep 15 is level 2; ep 0, or any negative ep, is level 0.
     */
    public int getLevel()
    {
        boolean last = true;
        int i = 0;
        int x = 0;
        do
        {
            x++;
            if (levelAlgorithm(x) > ep && last)
                last = false;
        }
        while (last != false);
        i = x-1;
        return i;
    }
    
    /**
     * Only a location whose world is overworld, compared as an object, can be inside. Its column
     * is matched with equal against the whole area.
     */
    public boolean isInGuild(Location l)
    {
        if (l.getWorld() == instance.overworld)
        {
            boolean c = false;
            for(Location2d ld : area)
                if (ld.equal(new Location2d(l)))
                    c = true;
            return c;
        }
        return false;
    }
    
    /**
     * Unlike the Location overload, this has no world check.
     */
    public boolean isInGuild(Location2d l)
    {
        boolean c = false;
        for(Location2d ld : area)
            if (ld.equal(l))
                c = true;
        return c;
    }
    
    public int getId()
    {
        return id;
    }
    
    public String getName()
    {
        return name;
    }
    
    public Location getPosition()
    {
        return position;
    }
    
    /**
     * The name match is exact and case-sensitive.
     */
    public boolean hasMember(String str)
    {
        if (getMember(str) != null)
            return true;
        else
            return false;
    }
    
    public void addMember(String str)
    {
        member.add(new GuildMember(str, 1));
    }
    
    /**
     * Scans the whole list, so with duplicate names the last entry wins; returns null when no
     * entry matches.
     */
    public GuildMember getMember(String str)
    {
        GuildMember r = null; 
        for (GuildMember gm : member)
            if (gm.getName().equals(str))
                r = gm;
        return r;
    }
    
    /**
     * Removes every entry with that name; the index steps back after a removal, so the element
     * that slides into slot i is checked too.
     */
    public void removeMember(String str)
    {
        for (int i = 0; i<member.size(); i++)
            if (member.get(i).getName().equals(str))
                member.remove(i--);
    }
    
    /**
     * Matches by name rather than by object, so a separate GuildMember with the same name works;
     * each match saves all five files at once.
     */
    public void setRank(GuildMember gm, int rank)
    {
        for (GuildMember g : member)
            if (g.getName().equals(gm.getName()))
            {
                g.setRank(rank);
                save(instance);
            }
    }
    
    public int getNumMember()
    {
        return member.size();
    }
    
    public List<GuildMember> getMembers()
    {
        return member;
    }
    
    /**
     * Gives the distance to the next threshold. Example: at ep 20 the level is 2 and
     * levelAlgorithm(3) is 30, so the result is 10.
     */
    public int getEpToNextlevel()
    {
        int x = getLevel()+1;
        return levelAlgorithm(x) - ep;
    }
    
    /**
     * Levels are compared before and after the change, so every online player gets one message per
     * call, however many levels are crossed.
     */
    public void addEp(int amount)
    {
        int old_lvl = getLevel();
        ep = ep + amount;
        int new_lvl = getLevel();
        if (old_lvl != new_lvl)
            for (Player p : instance.getServer().getOnlinePlayers())
                p.sendMessage(name+" raised his level to "+new_lvl+".");
    }
    
    /**
     * Sums 5·i·3^(i/10) for i from 0 to x, with integer division in the exponent, so the step per
     * level triples every ten levels. Up to x = 9 this is 5·x(x+1)/2, which is 225 at 9; from i =
     * 10 the steps are 15·i, giving 375 at 10.
     */
    private int levelAlgorithm(int x)
    {
        int result = 0;
        for (int i = 0; i<=x; i++)
            result = (int)(result + 5 * i * Math.pow(3,(i/10)));
        return result;
    }
    
    /**
     * Only members online under their stored name get the message; getPlayer returns null for the
     * others, and they are skipped.
     */
    public void announce(String str)
    {
        for (GuildMember gm : member)
        {
            Player ply = instance.getServer().getPlayer(gm.getName());
            if (ply != null && ply instanceof Player)
            {
                ply.sendMessage(str);
            }
        }
    }
    
    public void setMsgCooldown(long cd)
    {
        msg_cooldown = cd;
    }
    
    public long getMsgCooldown()
    {
        return msg_cooldown;
    }
    
    /**
     * Counts the entries one by one, which equals area.size(), returned as a long.
     */
    public long getArea()
    {
        long c = 0L;
        for (Location2d l : area)
            c=c+1;
        return c;
    }
    
    public Location getTeleport()
    {
        return teleport;
    }
    
    public void setTeleport(Location tele)
    {
        teleport = tele;
    }
    
    public List<Location2d> getAreaList()
    {
        return area;
    }
    
    /**
     * Compares with equal rather than by identity, and adds only when no equal column is already
     * present.
     */
    public void addArea(Location2d l2d)
    {
        boolean has = false;
        for (int i = 0; i<area.size(); i++)
            if (area.get(i).equal(l2d))
                has=true;
        if (has==false)
            area.add(l2d);
    }

    public void removeArea(Location2d l2d)
    {
        for (int i = 0; i<area.size(); i++)
            if (area.get(i).equal(l2d))
                area.remove(i);
    }
    
}
