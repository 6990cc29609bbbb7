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

/**
 * Holds one guild's name, members, claimed 2D area, experience points (ep), village manager and
 * positions. Save writes this state to six files.
 */
public class guild
{
	private String				name;
	private int					id;
	private Location			position;
	private Location			teleport;
	private int					ep;
	private List<GuildMember>	member		= new ArrayList<GuildMember>();
	private List<Location2d>	area		= new ArrayList<Location2d>();
	private GuildVillageManager	vmanager;
	private guildera			instance;
	private long				msg_cooldown;	// Last Message sent to Guild Members

	// Constructor
	guild(guildera plugin, String cName, Location cPosition, String cFounder)
	{
		name = cName;
		position = cPosition;
		teleport = cPosition;
		ep = 0;
		msg_cooldown = 0;
		// Adds exactly the ep still missing for the next level until the level passes startLevel,
		// so a new guild starts at startLevel + 1.
		while (true)
		{
			ep += getEpToNextlevel();
			if (getLevel() > plugin.startLevel) break; // Set Start Level
		}
		vmanager = new GuildVillageManager(0);
		member.add(new GuildMember(cFounder, 3));
		instance = plugin;
		// Generate Area
		for (int cx = -60; cx <= 60; cx++)
		{
			for (int cz = -60; cz <= 60; cz++)
			{
				int nx = position.getBlockX() + cx;
				int nz = position.getBlockZ() + cz;
				area.add(new Location2d(nx, nz));
				if (cx == -60 || cx == 60 || cz == -60 || cz == 60)
				{
					int y = 1 + worldLib.getSurface(nx, nz, 1, 2);
					worldLib.spawnBlock(nx, y, nz, 13);
				}
			}
		}
	}

	// Reobject
	guild(String name, guildera plugin)
	{
		this.name = name;
		instance = plugin;
		msg_cooldown = 0;
		vmanager = new GuildVillageManager(0);
		// Info Load
		String path = "";
		String adder = "";
		File file = null;
		try
		{
			// Each part is read from its own file. A missing file keeps the default value, but any
			// exception skips all the parts after it and the guild is not made.
			for (int t = 1; t <= 6; t++)
			{
				path = plugin.getDataFolder().getCanonicalPath();
				if (t == 1) adder = "members";
				else if (t == 2) adder = "area";
				else if (t == 3) adder = "position";
				else if (t == 4) adder = "ep";
				else if (t == 5) adder = "village_manager";
				else adder = "teleport";
				// The path separator is picked from whether the canonical data path contains a
				// backslash.
				if (path.contains("\\")) path = plugin.getDataFolder().getCanonicalPath() + "\\" + this.name + "\\" + adder + ".guild";
				else path = plugin.getDataFolder().getCanonicalPath() + "/" + this.name + "/" + adder + ".guild";
				file = new File(path);
				if (file.exists())
				{
					try (FileInputStream fis = new FileInputStream(file);
							ObjectInputStream in = new ObjectInputStream(fis))
					{
						if (t == 1) member = (ArrayList<GuildMember>) in.readObject();
						else if (t == 2) area = (ArrayList<Location2d>) in.readObject();
						else if (t == 3)
						{
							LocationSer cache = (LocationSer) in.readObject();
							position = new Location(plugin.overworld, cache.getX(), cache.getY(), cache.getZ());
							// The teleport point defaults to the position. It is replaced only if the
							// teleport file exists, which it always does last.
							teleport = position;
						}
						else if (t == 4) ep = (Integer) in.readObject();
						else if (t == 5) vmanager = (GuildVillageManager) in.readObject();
						else
						{
							LocationSer cache = (LocationSer) in.readObject();
							teleport = new Location(plugin.overworld, cache.getX(), cache.getY(), cache.getZ());
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			plugin.logger.info("ERROR: GuildEra.guild.java:guild() " + ex.getMessage());
			// A guild that did not load whole is not handed out, so its files are not saved over.
			throw new IllegalStateException(ex);
		}
	}

	// Guild Save
	public void save(guildera plugin)
	{
		// Info Save
		String path = "";
		String adder = "";
		File file = null;
		try
		{
			// Create Directory
			path = plugin.getDataFolder().getCanonicalPath();
			if (path.contains("\\")) path += "\\" + name;
			else path += "/" + name;
			file = new File(path);
			if (!file.exists()) file.mkdirs();
			// Save
			for (int t = 1; t <= 6; t++)
			{
				path = plugin.getDataFolder().getCanonicalPath();
				if (t == 1) adder = "members";
				else if (t == 2) adder = "area";
				else if (t == 3) adder = "position";
				else if (t == 4) adder = "ep";
				else if (t == 5) adder = "village_manager";
				else adder = "teleport";
				// File names and order must match the constructor that reads them back, or saved
				// guilds load wrong parts.
				if (path.contains("\\")) path += "\\" + name + "\\" + adder + ".guild";
				else path += "/" + name + "/" + adder + ".guild";
				file = new File(path);
				if (!file.exists()) file.createNewFile();
				if (file.exists())
				{
					try (FileOutputStream fos = new FileOutputStream(file);
							ObjectOutputStream out = new ObjectOutputStream(fos))
					{
						if (t == 1) out.writeObject(member);
						else if (t == 2) out.writeObject(area);
						else if (t == 3) out.writeObject(new LocationSer(position.getBlockX(), position.getBlockY(), position.getBlockZ()));
						else if (t == 4) out.writeObject(ep);
						else if (t == 5) out.writeObject(vmanager);
						else out.writeObject(new LocationSer(teleport.getBlockX(), teleport.getBlockY(), teleport.getBlockZ()));
					}
				}
			}
		}
		catch (Exception ex)
		{
			plugin.logger.info("ERROR: GuildEra.guild.java:save() " + ex.getMessage());
		}
	}

	// Return Level
	public int getLevel()
	{
		boolean last = true;
		int x = 0;
		// Returns the smallest x with levelAlgorithm(x) > ep, minus 1. For example, ep 0 gives
		// level 0, ep 5 gives level 1, and ep 15 gives level 2.
		while (true)
		{
			x++;
			if (levelAlgorithm(x) > ep && last) last = false;
			if (!last) break;
		}
		return x -= 1;
	}

	// In Guild
	public boolean isInGuild(Location l)
	{
		// Areas are only kept for the overworld, so any other world is never inside a guild.
		if(l.getWorld() == instance.overworld)
		{
			boolean c = false;
			for (Location2d ld : area)
			{
				if (ld.equal(new Location2d(l))) c = true;
			}
			return c;
		}
		else return false;
	}

	// Return ID
	public int getId()
	{
		return id;
	}

	// Return the guild name
	public String getName()
	{
		return name;
	}

	// Return the position of the guild
	public Location getPosition()
	{
		return position;
	}

	// Check if the player is a member of this guild
	public boolean hasMember(String playerName)
	{
		if (getMember(playerName) != null) return true;
		else return false;
	}

	// Adding Member
	public void addMember(String playerName)
	{
		member.add(new GuildMember(playerName, 1));
	}

	// Return Member Object
	public GuildMember getMember(String playerName)
	{
		// If names repeat, the last matching member is returned.
		GuildMember r = null;
		for (GuildMember gm : member)
		{
			if (gm.getName().equals(playerName)) r = gm;
		}
		return r;
	}

	// Remove Member from Guild
	public void removeMember(String playerName)
	{
		for (int i = 0; i < member.size(); i++)
		{
			if (member.get(i).getName().equals(playerName)) member.remove(i--);
		}
	}

	// Set Rank
	public void setRank(GuildMember gm, int rank)
	{
		for (GuildMember g : member)
		{
			if (g.getName().equals(gm.getName()))
			{
				g.setRank(rank);
				// Each rank change writes the whole guild to disk at once.
				save(instance); // Important
			}
		}
	}

	// Return Amount of Members
	public int getNumMember()
	{
		return member.size();
	}

	// Return The Member List
	public List<GuildMember> getMembers()
	{
		return member;
	}

	// Return How much EP are missing for one level
	public int getEpToNextlevel()
	{
		int x = getLevel() + 1;
		return levelAlgorithm(x) - ep;
	}

	// Add EP To Guild
	public void addEp(int amount)
	{
		int old_lvl = getLevel(); // Save Level
		ep += amount;
		int new_lvl = getLevel(); // Save Level
		// A single addEp that crosses several levels produces only one message, showing the final
		// level.
		if (old_lvl != new_lvl) // Does Level raise?
		{
			for (Player p : instance.getServer().getOnlinePlayers())
			{
				p.sendMessage(name + " raised his level to " + new_lvl + ".");
			}
		}
	}

	// The Level Algorithm
	private int levelAlgorithm(int x)
	{
		int result = 0;
		for (int i = 0; i <= x; i++)
		{
			// i / 10 is integer division, so the multiplier triples every ten levels. For example,
			// x=1 gives 5, x=2 gives 15 and x=3 gives 30.
			result += 5 * i * Math.pow(3, (i / 10));
		}
		return result;
	}

	// Sends a Message to all Guild Members from this Guild
	public void announce(String message)
	{
		for (GuildMember gm : member)
		{
			Player ply = instance.getServer().getPlayer(gm.getName());
			if (ply != null && ply instanceof Player) ply.sendMessage(message);
		}
	}

	// Set Message Cooldown
	public void setMsgCooldown(long cd)
	{
		msg_cooldown = cd;
	}

	// Get Message Cooldown
	public long getMsgCooldown()
	{
		return msg_cooldown;
	}

	// Size of Area of Guild
	public long getArea()
	{
		long c = 0;
		for (Location2d l : area)
		{
			c++;
		}
		return c;
	}

	// Returns the Guild Village Manager
	public GuildVillageManager getGuildVillageManager()
	{
		return vmanager;
	}

	// Sets Guild Village Manager
	public void setGuildVillageManager(GuildVillageManager vm)
	{
		vmanager = vm;
	}

	// Returns Teleport Location
	public Location getTeleport()
	{
		return teleport;
	}

	// Set Teleport Location
	public void setTeleport(Location tele)
	{
		teleport = tele;
	}
}// END CLASS
