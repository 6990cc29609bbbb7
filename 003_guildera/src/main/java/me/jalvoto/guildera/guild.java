/*
 * Holds one guild's name, ranked members, claimed columns, home position, experience points and
 * alert cooldown. It persists them as four Java-serialized files in a folder named after the guild
 * under the plugin data folder. The founding constructor seeds experience just past the start
 * level and claims and marks a square around the position, while the loading constructor reads the
 * files that save writes. Level is recomputed from experience on every call.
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
	private int ep;
	private List<GuildMember> member = new ArrayList<GuildMember>();
	private List<Location2d> area = new ArrayList<Location2d>();
	private guildera instance;
	private long msg_cooldown;
	
	guild (guildera plugin, String cName, Location cPosition, String cFounder) {
		name = cName;
		position = cPosition;
		ep = 0;
		msg_cooldown = 0L;
		
		// Each pass sets ep exactly to the next level's threshold, ending at
		// levelAlgorithm(startLevel+1); with startLevel 0, one pass gives ep 5 and level 1.
		do {
			ep += getEpToNextlevel();
		} while(getLevel() <= plugin.startLevel);
		
		// The founder gets rank 3, while addMember gives rank 1.
		member.add(new GuildMember(cFounder, 3));
		
		instance = plugin;
		
		// claim the area around the position and mark its border with blocks
		int nx, ny, nz;
		// Claims a 121 by 121 square of 14641 columns centred on the position; the outer ring gets
		// two stacked type 13 blocks above the surface value and the ring inside it gets one.
		for(int cx = -60; cx <= 60; cx++) {
			for(int cz = -60; cz <= 60; cz++) {
				nx = position.getBlockX()+cx;
				nz = position.getBlockZ()+cz;
				area.add(new Location2d(nx, nz));
				if(cx == -60 || cx == 60 || cz == -60 || cz == 60) {
					ny = 1 + worldLib.getSurface(nx, nz, 1, 2);
					worldLib.spawnBlock(nx, ny, nz, 13);
					ny = 2 + worldLib.getSurface(nx, nz, 1, 2);
					worldLib.spawnBlock(nx, ny, nz, 13);
				} else
				if(cx == -59 || cx == 59 || cz == -59 || cz == 59) {
					ny = 1 + worldLib.getSurface(nx, nz, 1, 2);
					worldLib.spawnBlock(nx, ny, nz, 13);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	guild(String name, guildera plugin) {
		this.name = name;
		instance = plugin;
		msg_cooldown = 0L;
		
		
		String path = "";
		String adder = "";
		File file = null;
		int t = 1;
		try {
			// Loads members, area, position and ep in that order; a missing file leaves that field
			// at its default, and an exception stops the remaining loads and is only logged.
			while(t <= 4) {
				path = plugin.getDataFolder().getCanonicalPath();
				if(t == 1) adder = "members";
			else if(t == 2) adder = "area";
			else if(t == 3) adder = "position";
			else adder = "ep";
			
			if(path.contains("\\"))
				path += "\\" + this.name + "\\" + adder + ".guild"; else path += "/" + this.name + "/" + adder + ".guild";
			
			file = new File(path);
			
			if(file.exists ()) {
				try (FileInputStream fis = new FileInputStream (file);
						ObjectInputStream in = new ObjectInputStream (fis)) {
				if(t == 1) member = (ArrayList<GuildMember>) in.readObject ();
			else if(t == 2) area = (ArrayList<Location2d>) in.readObject ();
			else if(t == 3) {
				LocationSer cache = (LocationSer) in.readObject ();
				// Position is rebuilt in the plugin's overworld from the whole block coordinates
				// that save stores.
				position = new Location(plugin.overworld, cache.getX(), cache.getY(), cache.getZ());
			} else
				ep = (Integer) in.readObject ();
				
				}
			}
				t++;
			}
		} catch(Exception ex) {
			plugin.logger.info("ERROR: GuildEra.guild.java:guild() " + ex.getMessage());
		}
	}
	
	public void save(guildera plugin) {
		String path = "";
		String adder = "";
		File file = null;
		try {
			path = plugin.getDataFolder().getCanonicalPath();
			if(path.contains("\\"))
				path += "\\" + name;
			else
				path += "/" + name;
			
			file = new File(path);
			if(!file.exists ()) file.mkdirs ();
			
			// Writes the same four files the loading constructor reads, replacing their previous
			// contents.
			for(int t=1; t<=4; t++) {
				path = plugin.getDataFolder().getCanonicalPath();
				if(t == 1) adder = "members";
			else if(t == 2) adder = "area";
			else if(t == 3) adder = "position";
			else adder = "ep";
			 
			if(path.contains("\\"))
			path += "\\" + name + "\\" + adder + ".guild";
			else
			path += "/" + name + "/" + adder + ".guild";
			 
			file = new File (path);
			 
			if(!file.exists ()) file.createNewFile ();
			
			if(file.exists ()) {
				try (FileOutputStream fos = new FileOutputStream (file);
						ObjectOutputStream out = new ObjectOutputStream (fos)) {
					if(t == 1) out.writeObject (member);
					else if (t == 2) out.writeObject (area);
					else if (t == 3) out.writeObject (new LocationSer(position.getBlockX(), position.getBlockY(), position.getBlockZ()));
					else out.writeObject (ep);
				}
			}
			}
		} catch (Exception ex) {
			plugin.logger.info("ERROR: GuildEra.guild.java:save() " + ex.getMessage());
		}
	}
	
	/**
	 * Returns the highest x whose threshold is at most ep; with ep 15 the thresholds for x 1 to 3
	 * are 5, 15 and 30, so the loop stops at 3 and returns 2.
	 */
	public int getLevel() {
		boolean last = true;
		int x = 0;
		do {
			x++;
			if(levelAlgorithm(x) > ep && last) last = false;
		} while(last);
		return x-1;
	}
	
	public boolean isInGuild(Location l) {
		// Worlds are compared by reference, so locations outside the plugin's overworld never
		// count as inside.
		if(l.getWorld() == instance.overworld) {
			boolean c = false;
			for(Location2d ld : area) {
				if(ld.equal(new Location2d(l)))
					c = true;
			}
			return c;
		} else return false;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public Location getPosition() {
		return position;
	}
	
	public boolean hasMember(String name) {
		if(getMember(name) != null) return true; else return false;
	}
	
	public void addMember(String name) {
		member.add(new GuildMember(name, 1));
	}
	
	public GuildMember getMember(String name) {
		GuildMember found = null;
		for(GuildMember gm : member) {
			if(gm.getName().equals(name))
				found = gm;
		}
		return found;
	}
	
	public void removeMember(String name) {
		for(int i=0; i < member.size(); i++) {
			// Decrementing i rechecks the element that shifted into this slot, so every entry with
			// the name is removed.
			if(member.get(i).getName().equals(name)) member.remove(i--);
		}
	}
	
	public void setRank(GuildMember gm, int rank) {
		for(GuildMember g : member) {
			if(g.getName() == gm.getName()) {
				g.setRank(rank);
				save(instance);
			}
		}
	}
	
	public int getNumMember() {
		return member.size();
	}
	
	public List<GuildMember> getMembers() {
		return member;
	}
	
	/**
	 * Thresholds are cumulative, so this is the ep still missing; for example, ep 7 at level 1
	 * gives 15 - 7 = 8.
	 */
	public int getEpToNextlevel() {
		int x = getLevel() + 1;
		return levelAlgorithm(x)-ep;
	}
	
	public void addEp(int amount) {
		int old_lvl = getLevel();
		ep += amount;
		int new_lvl = getLevel();
		// A level change is broadcast to every online player, not only to members.
		if(old_lvl != new_lvl)
		for(Player p : instance.getServer().getOnlinePlayers()) {
			p.sendMessage(name + " raised his level to " + new_lvl + ".");
		}
	}
	
	// total ep needed to reach level x
	private int levelAlgorithm(int x) {
		int result = 0;
		for(int i=0; i <= x; i++) {
			// Sums 5*i*3^(i/10) with integer division in the exponent, so below i=10 the factor is
			// 1 and the total is 5*x*(x+1)/2; the compound assignment truncates the double back to
			// int.
			result += (5 * i * java.lang.Math.pow(3, i/10));
		}
		return result;
	}
	
	public void announce(String message) {
		for(GuildMember gm : member) {
			// getPlayer finds only online players, so offline members receive nothing.
			Player ply = instance.getServer().getPlayer(gm.getName());
			if(ply != null && ply instanceof Player) ply.sendMessage(message);
		}
	}
	
	public void setMsgCooldown(long cooldown) {
		msg_cooldown = cooldown;
	}
	
	public long getMsgCooldown() {
		return msg_cooldown;
	}
}
