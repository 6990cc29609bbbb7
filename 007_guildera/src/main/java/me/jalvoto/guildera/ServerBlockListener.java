/*
 * Bukkit listener that enforces guild rules on block placing, block breaking and explosions, using
 * the restricted-area list, guild list and block permission table held on the shared plugin
 * instance. Ops return early from both the place and break handlers. Placement runs three
 * independent checks in turn (restricted area, material level, enemy territory); each can veto and
 * none stops the later ones, so one placement can produce several messages. Breaking checks the
 * restricted area, rewards some block ids with experience orbs, then warns the guild whose land is
 * hit.
 */
package me.jalvoto.guildera;

import org.bukkit.block.Block;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

public class ServerBlockListener implements Listener {
	/**
	 * Static and set only by the constructor; every handler dereferences it, so the listener must
	 * be constructed before any event fires.
	 */
	public static guildera plugin = null;

	public ServerBlockListener(guildera instance) {
		ServerBlockListener.plugin = instance;
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onBlockPlace(BlockPlaceEvent event) {
		Player player = event.getPlayer();
		Block block = event.getBlockPlaced();
		// ops bypass all checks
		if (player.isOp()) {
			return;
		}

		// checks restricted area
		for (Location2d l : plugin.rA)
			if (l.equal(new Location2d(block.getX(), block.getZ()))) {
				event.setBuild(false);
				if (player != null) 
					{player.sendMessage("You can not build in this area."); }
			}

		// Here own means the player belongs to no guild; it stays true until a guild listing the
		// player is found, and every such guild is checked.
		boolean own = true;
		// checks for guild block permission
		for (guild g : plugin.guilds) {
			if (g.hasMember(player.getName())) {
				own = false;
				if (plugin.blockPermissionTable[block.getTypeId()] > g.getLevel()) {
					event.setBuild(false);
					player.sendMessage("Your guild needs to be level "
							+ plugin.blockPermissionTable[block.getTypeId()]
							+ " to use this material. Your current guild level is "
							+ g.getLevel() + ".");
				}
			}
		}
		// A guildless player may only use materials whose required level is at most startLevel,
		// e.g. table value 3 with startLevel 1 is refused.
		if (own && (plugin.blockPermissionTable[block.getTypeId()] > plugin.startLevel)) {
			event.setBuild(false);
			player.sendMessage("You need to be in a guild to use this material.");
		}

		// enemy check
		own = true;
		// own is reused: it turns false when the block lies inside any guild the player is not a
		// member of.
		for (guild g : plugin.guilds) {
			if (g.isInGuild(block.getLocation()) && !g.hasMember(player.getName())) {
				own = false;
			}
		}
		if (!own && (block.getTypeId() != 65)) { // doesn't affect ladders
			event.setBuild(false);
			player.sendMessage("You cant place blocks in enemy guilds.");
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityExplode(EntityExplodeEvent event) {
		boolean evil;
		evil = false;

		// A single protected block is enough to cancel the whole explosion, so unprotected blocks
		// in the same blast also survive.
		for (int i = 0; i < event.blockList().size(); i++) {
			Block bl = event.blockList().get(i);

			// checks restricted area
			for (Location2d l : plugin.rA)
				if (l.equal(new Location2d(bl.getX(), bl.getZ()))) 
					{ evil = true; }
		}

		if (evil) event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onBlockBreak(BlockBreakEvent event) {
		int id = event.getBlock().getTypeId();
		Block bl = event.getBlock();
		// ops bypass all checks
		if (event.getPlayer().isOp()) 
			{ return; }

		// checks restricted area
		for (Location2d l : plugin.rA)
			if (l.equal(new Location2d(bl.getX(), bl.getZ()))) {
				event.setCancelled(true);
				if (event.getPlayer() != null) 
					{event.getPlayer().sendMessage("You can't break blocks in this area.");}
			}

		// spawn xp, only for a break that goes through
		if (!event.isCancelled()) {
			// Orb counts per id: 14 gives 5, 15 gives 2, 16 gives 1, 56 gives 10, 76 gives 3, 21
			// gives 8, each spawned one block above.
			if (id == 14) {
				for (int i = 1; i <= 5; i++) {
					bl.getWorld().spawn(event.getBlock().getLocation().add(0,1,0), ExperienceOrb.class);
				}
			} else if (id == 15) {
				for (int i = 1; i <= 2; i++) {
					bl.getWorld().spawn(event.getBlock().getLocation().add(0,1,0), ExperienceOrb.class);
				}
			} else if (id == 16) {
				bl.getWorld().spawn(event.getBlock().getLocation().add(0,1,0), ExperienceOrb.class);
			} else if (id == 56) {
				for (int i = 1; i <= 10; i++) {
					bl.getWorld().spawn(event.getBlock().getLocation().add(0,1,0), ExperienceOrb.class);
				}
			}else if (id == 76) {
				for (int i = 1; i <= 3; i++) {
					bl.getWorld().spawn(event.getBlock().getLocation().add(0,1,0), ExperienceOrb.class);
				}
			}else if (id == 21) {
				for (int i = 1; i <= 8; i++) {
					bl.getWorld().spawn(event.getBlock().getLocation().add(0,1,0), ExperienceOrb.class);
				}
			}
		}

		// guild attack
		for (guild g : plugin.guilds) {
			// The cooldown is per guild and runs even for cancelled breaks; after a warning it
			// moves 30000 ms ahead, so each guild gets at most one warning per 30 seconds.
			if (g.getMsgCooldown() <= System.currentTimeMillis()
					&& g.isInGuild(event.getBlock().getLocation()) && !g.hasMember(event.getPlayer().getName())) {
				g.announce(event.getPlayer().getName() + " is attacking your guild!");
				g.setMsgCooldown(System.currentTimeMillis() + 30000);
			}
		}
	}
}
