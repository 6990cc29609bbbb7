/*
 * Enforces guild-level gates on items, armor, enchanting, brewing and dispensers, and runs a
 * chat-driven command interface for guilds and dungeons. Every handler first asks
 * plugin.checkViableWorld and does nothing outside viable worlds. A player's guild is always found
 * by scanning plugin.guilds with hasMember, and a level still equal to plugin.startLevel is read
 * as "not in a guild". ItemCheck is the shared gate: ToolCheck calls it for held items on
 * inventory close, join and hotbar change, and the pickup handler calls it silently. Shared state
 * on the plugin (guilds, rA, treasures, restricted_founders, overworld) is read and changed
 * directly.
 */
package me.jalvoto.guildera;

import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/**
 * Bukkit listener whose handlers all run at NORMAL priority; it keeps no state of its own beyond
 * the static plugin reference.
 */
public class ServerPlayerListener implements Listener
{	
	/**
	 * Static, so every instance and every handler shares one plugin; constructing another listener
	 * replaces it for all of them.
	 */
	public static guildera plugin;
	
	//Constructor
	public ServerPlayerListener(guildera instance)
	{
		// Must run before any event arrives, since every handler dereferences plugin on its first
		// line.
		plugin = instance;
	}
	
	/**
	 * Runs three independent passes: a raid alarm to foreign guilds, a check whether the player
	 * stands on a reserved rA field, and a level gate chosen by the view type. Only enchanting,
	 * brewing and dispenser views are gated; other views open freely.
	 */
	@EventHandler(priority=EventPriority.NORMAL)
    public void onInventoryOpen(InventoryOpenEvent event)
    {
        // Uses the opener's current world, so the same view opened in a non-viable world is never
        // gated or announced.
        if (!plugin.checkViableWorld(event.getPlayer().getWorld()))
            return;

        //Raidalarm
        for (guild g : plugin.guilds)
        {
            // Every guild whose area holds the player but which does not count them as a member is
            // warned, so overlapping areas can each get the announcement.
            if (g.isInGuild(event.getPlayer().getLocation()) && !g.hasMember(event.getPlayer().getName())) //player is in another guild
            {
                // The alarm fires on opening any inventory view, not only containers, because it
                // runs before the view type is checked.
                g.announce(event.getPlayer().getName() + " is raiding your guild!");
            }
        }

        //If player is in R.A then true
        boolean is_in_rA = false;
        // is_in_rA only turns true and is never reset, so the loop ends with true when at least
        // one rA entry matches the player's block column.
        for (Location2d l2d : plugin.rA)
        {
            // Only block x and z are compared; the player's height plays no part in the rA match.
            Location2d playerPos = new Location2d(event.getPlayer().getLocation().getBlockX(), event.getPlayer().getLocation().getBlockZ());

            // Matching uses Location2d.equal, an exact field match rather than a distance test.
            if (l2d.equal(playerPos))
                is_in_rA = true;
        }

        //Enchantingskills
        if (event.getView().getType() == InventoryType.ENCHANTING)
        {
            //Error cathing
            if (event.getPlayer() instanceof Player)
            {
                // The cast is guarded by the instanceof check above; a non-player opener reaches
                // only the log line.
                Player ply = (Player) event.getPlayer();
                // lvl keeps startLevel when no guild lists the player; when several do, the last
                // one in plugin.guilds wins.
                int lvl = plugin.startLevel;
                for (guild g : plugin.guilds)
                {
                    if (g.hasMember(ply.getName()))
                    {
                        lvl = g.getLevel();
                    }

                }
                // A member of a guild whose level equals startLevel is handled the same as a
                // player with no guild, since only the value is compared.
                if (lvl == plugin.startLevel)
                {
                    // Cancelling here and returning skips the level check, so a guildless player
                    // sees only the join message.
                    event.setCancelled(true);
                    ply.sendMessage("You need to be in a guild to enchant something.");
                    return;
                }
                // Enchanting needs level 52, except on an rA field, where any guild level is
                // enough. Example: a level-30 guild member standing on an rA field is allowed; the
                // same player one block off it is refused.
                if (lvl < 52 && !is_in_rA) {
                    event.setCancelled(true);
                    ply.sendMessage("Your guild needs to be level 52 if you want to enchant something.");
                }
            } else
            {
                // Reached only when the opener is not a Player; the view is then left open and
                // only logged.
                plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:onInventory2(). Please grab a developer.");
            }
        }
	    else if (event.getView().getType() == InventoryType.BREWING)
        {
            //Error cathing
            if (event.getPlayer() instanceof Player)
            {
                // Same level lookup as for enchanting: last matching guild wins, startLevel means
                // none.
                Player ply = (Player) event.getPlayer();
                int lvl = plugin.startLevel;
                for (guild g : plugin.guilds)
                {
                    if (g.hasMember(ply.getName()))
                    {
                        lvl = g.getLevel();
                    }

                }
                if (lvl == plugin.startLevel)
                {
                    event.setCancelled(true);
                    ply.sendMessage("You need to be in a guild to brew something.");
                    return;
                }
                // Brewing needs guild level 42 and, unlike enchanting, has no rA exemption.
                if (lvl < 42) {
                    event.setCancelled(true);
                    ply.sendMessage("Your guild needs to be level 42 if you want to brew something.");
                }
            } else
            {
                plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:onInventory2(). Please grab a developer.");
            }
        }
	
	    else if (event.getView().getType() == InventoryType.DISPENSER)
        {
            //Error cathing
            if (event.getPlayer() instanceof Player)
            {
                // Same level lookup again for the dispenser gate.
                Player ply = (Player) event.getPlayer();
                int lvl = plugin.startLevel;
                for (guild g : plugin.guilds)
                {
                    if (g.hasMember(ply.getName()))
                    {
                        lvl = g.getLevel();
                    }

                }
                if (lvl == plugin.startLevel)
                {
                    event.setCancelled(true);
                    ply.sendMessage("You need to be in a guild to use a dispenser.");
                    return;
                }
                // Dispensers need guild level 22; e.g. level 21 cancels the view with the level
                // message, level 22 opens it.
                if (lvl < 22) {
                    event.setCancelled(true);
                    ply.sendMessage("Your guild needs to be level 22 if you want to use a dispenser.");

                }
            } else
            {
                plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:onInventory2(). Please grab a developer.");
            }
        }
	}
	/**
	 * On close, re-checks worn armor when the player's own inventory view closes, then re-checks
	 * the held item after any view closes, because either may have changed while the view was
	 * open.
	 */
	@EventHandler(priority=EventPriority.NORMAL)
    public void onInventoryClose(InventoryCloseEvent event)
    {
        // World check uses the closing player's current world.
        if (!plugin.checkViableWorld(event.getPlayer().getWorld()))
            return;
    // CRAFTING is the type Bukkit reports for a player's own inventory view, the only place armor
    // slots can be changed by hand here.
    if (event.getView().getType() == InventoryType.CRAFTING)
    {
        //Error cathing
        if (event.getPlayer() instanceof Player)
        {
            Player ply = (Player) event.getPlayer();
            // Runs before the tool check so armor moved back into the inventory is placed before
            // the held item is dropped.
            ArmorCheck(ply);
        } else
        {
            plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:ToolCheck(). Please grab a developer.");
        }
    }

        //Error cathing
        if (event.getPlayer() instanceof Player)
        {
            Player ply = (Player) event.getPlayer();
            // -1 selects the passive path of ToolCheck, which looks at whatever is currently in
            // hand.
            ToolCheck(ply, -1);
        } else
        {
            plugin.logger.info("[" + plugin.getDescription().getName() + "] Something went wrong in GuildEra.ServerPlayerListener.java:ToolCheck(). Please grab a developer.");
        }
	}
	/**
	 * Drops a restricted item at the player's feet and empties its slot. slot == -1 checks the
	 * item in hand; any other value is an inventory index, as passed from the held-item event.
	 */
	private void ToolCheck(Player ply, int slot)
    {
        // -1 cannot be a real slot index, which is why it serves as the "check the hand" marker.
        if (slot == -1) //If its passivly chechting
        {
            // Guards against a null hand before its type id is read.
            if (ply.getInventory().getItemInHand() != null)
            {
                // silent is false, so the player is told why the item is taken.
                boolean restrict = ItemCheck(ply, ply.getInventory().getItemInHand().getTypeId(), false);

                // ItemCheck returns true for items the player may not use, including when its own
                // lookup failed with an exception.
                if (restrict)
                {
                    // The stack is dropped first and the slot cleared after, so the item is never
                    // lost between the two steps.
                    ply.getWorld().dropItem(ply.getLocation(), ply.getInventory().getItemInHand());
                    // Clears the held slot by index and again through setItemInHand; both write a
                    // type-0 stack into the same slot.
                    ply.getInventory().setItem(ply.getInventory().getHeldItemSlot(), new ItemStack(0));
                    ply.setItemInHand(new ItemStack(0));
                }
            }
        }
        else //Active checking
        {
            // Active path: slot is the index the player just switched to, checked before the
            // switch takes effect in hand.
            if (ply.getInventory().getItem(slot) != null)
            {
                // Same restriction test as the passive path, applied to the stack at the given
                // index.
                boolean restrict = ItemCheck(ply, ply.getInventory().getItem(slot).getTypeId(), false);

                if (restrict)
                {
                    // The stack is dropped in the world, then the slot is overwritten with a
                    // type-0 stack.
                    ply.getWorld().dropItem(ply.getLocation(), ply.getInventory().getItem(slot));
                    ply.getInventory().setItem(slot, new ItemStack(0));
                }
            }
        }
    }
	/**
	 * Walks the four armor slots in order t = 1 helmet, 2 chestplate, 3 leggings, 4 boots. A piece
	 * whose type id falls in a gated range while the guild level is below that range's threshold
	 * is moved back to the inventory, or dropped, and its armor slot is cleared.
	 */
	private void ArmorCheck(Player ply)
	{
        // One PlayerInventory reference is reused for every read and write in the loop.
        PlayerInventory inv = ply.getInventory();

        // t only selects which armor getter and setter to use; the two if-chains below must keep
        // the same mapping.
        for (int t = 1; t <= 4; t++)
        {
            ItemStack it = null;

            if (t == 1)
                it = inv.getHelmet();
            else if (t == 2)
                it = inv.getChestplate();
            else if (t == 3)
                it = inv.getLeggings();
            else if (t == 4)
                it = inv.getBoots();

            // The guild level is looked up again for each of the four pieces; it gives the same
            // result each time within one call.
            int lvl = plugin.startLevel;
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    lvl = g.getLevel();
                }
            }

	        // First range of four ids, gated at level 1. Example: a guild of level 0 wearing a
	        // piece with id 299 loses it with the level-1 message.
	        if (it != null && (it.getTypeId() >= 298 && it.getTypeId() <= 301) && lvl < 1)
            {
                // firstEmpty is -1 when no slot is free, so the piece goes to the inventory when
                // there is room and is dropped at the player otherwise.
                if (inv.firstEmpty() >= 0)
                    inv.addItem(it);
                else
                    ply.getWorld().dropItem(ply.getLocation(), it);
	        
                // The armor slot is cleared only after the piece has been stored or dropped.
                if (t == 1)
                    inv.setHelmet(new ItemStack(0));
                else if (t == 2)
                    inv.setChestplate(new ItemStack(0));
                else if (t == 3)
                    inv.setLeggings(new ItemStack(0));
                else if (t == 4)
                    inv.setBoots(new ItemStack(0));
		    	
                // Guildless players get the guild message; members get the level message for this
                // range.
                if (lvl == plugin.startLevel)
                    ply.sendMessage("You need to be in a guild to wear armor.");
                else
                    ply.sendMessage("Your guild needs to be level 1 if you want to wear this armor.");
            }
                 	
            else if (it != null && (it.getTypeId() >= 306 && it.getTypeId() <= 309) && lvl < 40)
            {
                // Second range, ids 306 to 309, gated at level 40; same store-or-drop step as
                // above.
                if (inv.firstEmpty() >= 0)
                    inv.addItem(it);
                else
                    ply.getWorld().dropItem(ply.getLocation(), it);
			
                // Same t-to-slot mapping as the getter chain at the top of the loop.
                if (t == 1)
                    inv.setHelmet(new ItemStack(0));
                else if (t == 2)
                    inv.setChestplate(new ItemStack(0));
                else if (t == 3)
                    inv.setLeggings(new ItemStack(0));
                else if (t == 4)
                    inv.setBoots(new ItemStack(0));
			
                // Message chosen by whether a guild level was found, as in the first range.
                if (lvl == plugin.startLevel)
                    ply.sendMessage("You need to be in a guild to wear armor.");
                else
                    ply.sendMessage("Your guild needs to be level 40 if you want to wear this armor.");
            }
            else if (it != null && (it.getTypeId() >= 310 && it.getTypeId() <= 313) && lvl < 60)
            {		
                // Third range, ids 310 to 313, gated at level 60; handled the same way.
                if (inv.firstEmpty() >= 0)
                    inv.addItem(it);
                else
                    ply.getWorld().dropItem(ply.getLocation(), it);	
			
                // Clears the armor slot the piece came from.
                if (t == 1)
                    inv.setHelmet(new ItemStack(0));
                else if (t == 2)
                    inv.setChestplate(new ItemStack(0));
                else if (t == 3)
                    inv.setLeggings(new ItemStack(0));
                else if (t == 4)
                    inv.setBoots(new ItemStack(0));
			
                // Level-60 message for members, guild message for guildless players.
                if (lvl == plugin.startLevel)
                    ply.sendMessage("You need to be in a guild to wear armor.");
                else
                    ply.sendMessage("Your guild needs to be level 60 if you want to wear this armor.");
            }
            else if (it != null && (it.getTypeId() >= 314 && it.getTypeId() <= 317) && lvl < 45)
            {
	            // Fourth range, ids 314 to 317, gated at level 45; the ranges are tested in this
	            // order but do not overlap, so at most one branch applies per piece.
	            if (inv.firstEmpty() >= 0)
	                inv.addItem(it);
	            else
	                ply.getWorld().dropItem(ply.getLocation(), it);
			
	            // Clears the armor slot the piece came from.
	            if (t == 1)
	                inv.setHelmet(new ItemStack(0));
	            else if (t == 2)
	                inv.setChestplate(new ItemStack(0));
	            else if (t == 3)
	                inv.setLeggings(new ItemStack(0));
	            else if (t == 4)
	                inv.setBoots(new ItemStack(0));
			
	            // Level-45 message for members, guild message for guildless players.
	            if (lvl == plugin.startLevel)
	                ply.sendMessage("You need to be in a guild to wear armor.");
	            else
	                ply.sendMessage("Your guild needs to be level 45 if you want to wear this armor.");
            }
        }
	}

	/**
	 * Each brew that is not cancelled spawns three experience orbs one block above the stand, in
	 * the stand's world.
	 */
	@EventHandler(priority=EventPriority.NORMAL)
    public void onBrew(BrewEvent e)
    {
        // The world is taken from the brewing stand's block, not from any player.
        if (!plugin.checkViableWorld(e.getBlock().getWorld()))
            return;
        //Bonus experience for brewing
        if (!e.isCancelled())
        {
            // Each of the three spawns gets its own location from getLocation and lifts it one
            // block; an orb spawned with no amount set carries whatever the server's default is.
            e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
            e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
            e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0, 1, 0), ExperienceOrb.class);
        }
	}
	
	/**
	 * Keeps a dying player's experience instead of dropping it: the amount that would fall as orbs
	 * becomes the new total after respawn.
	 */
	@EventHandler(priority=EventPriority.NORMAL)
    public void onPlayerDeath(PlayerDeathEvent event)
    {
        if (!plugin.checkViableWorld(event.getEntity().getWorld()))
            return;

        // Read before it is zeroed; the order matters, since reading after setDroppedExp(0) would
        // yield 0.
        int ep = event.getDroppedExp();
        event.setDroppedExp(0);
        // Example: dropped experience of 70 gives no orbs at the death spot and a total of 70
        // after respawn.
        event.setNewTotalExp(ep);
	}
	/**
	 * Credits positive experience gains to the player's guild as well; the player still receives
	 * the full amount, since the event is left unchanged.
	 */
	@EventHandler(priority=EventPriority.NORMAL)
    public void onPlayerExpChange(PlayerExpChangeEvent e)
    {
        if (!plugin.checkViableWorld(e.getPlayer().getWorld()))
            return;

        // Zero and negative changes are ignored, so guild experience only ever grows here.
        if (e.getAmount() > 0)
        {
            // Every guild that lists the player is credited, not just the first.
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(e.getPlayer().getName()))
                {
                    // Level is read before addEp so a level-up can be detected by comparing
                    // afterwards.
                    int lvl = g.getLevel();
                    g.addEp(e.getAmount());

                    // Saves only on a level-up. Example: level 10 before, 11 after addEp, so the
                    // guild is saved; experience that does not raise the level waits for a later
                    // save.
                    if (lvl < g.getLevel())
                    {
                        g.save(plugin);
                    }
                }
            }
        }
	}

	/**
	 * Dispatches dot-prefixed chat lines as commands by startsWith, tested top to bottom; order
	 * matters, e.g. ".guild info" and ".guild invite " are tested before ".guild in", which would
	 * otherwise match them. Ranks used throughout: 3 is the leader, 2 a trusted member, 1 a
	 * member. Any other line starting with "." is refused at the end; lines without a dot pass
	 * through as chat.
	 */
	@EventHandler(priority=EventPriority.NORMAL)
    public void onPlayerChat(PlayerChatEvent chat)
    {
        // Player and message are read once; every branch below works on these two values.
        Player ply = chat.getPlayer();
        String msg = chat.getMessage();

        // In non-viable worlds nothing is parsed, so dot commands go out as ordinary chat.
        if (!plugin.checkViableWorld(ply.getWorld()))
            return;

        //GUILD COMMANDS
        if (msg.startsWith(".g "))
        {
            // Cancelling keeps the line out of public chat; a sender with no guild gets no reply
            // at all.
            chat.setCancelled(true);
            // The trailing space in ".g " keeps ".guild" commands from landing here.
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    // Only the leading ".g " is cut off.
                    String text = msg.substring(3);
                    // The guild name and sender are prefixed, and announce delivers the line to
                    // that guild's members.
                    g.announce("[" + g.getName() + "] " + ply.getName() + ": " + text);
                }
            }
        }
        else if (msg.startsWith(".guild create "))
        {
            //Create a guild
            chat.setCancelled(true);


            // Players already listed in restricted_founders are refused; a successful founding
            // adds the player to that list below.
            if (!plugin.restricted_founders.contains(ply.getName()))
            {
                //checking rschctions
                boolean hasguild = false;
                // A player who is a member of any guild cannot found another.
                for (guild g : plugin.guilds)
                {
                    if (g.hasMember(ply.getName()))
                        hasguild = true;
                }
                if (!hasguild)
                {
                    //check for used guildename
                    boolean name_used = false;
                    // distance means no other guild's field is within 80 blocks, distance2 that no
                    // rA field is closer than 160, distance3 that the overworld spawn is at least
                    // 200 away; each starts true and is cleared by the loops below.
                    boolean distance = true;
                    boolean distance2 = true;
                    boolean distance3 = true;
                    String n = "Fairy Tail";
                    // The name is the third space-separated token, so names cannot contain spaces.
                    // ".guild create " with nothing after it gives "", which is refused below.
                    n = msg.split(" ", -1)[2];
                    //Dungeondistance
                    for (Location2d l : plugin.rA)
                    {
                        // long arithmetic keeps the squared sums from overflowing. Example:
                        // dx=100, dz=120 gives 10000+14400=24400, below 25600 (160²), so distance2
                        // is cleared.
                        long dx = ply.getLocation().getBlockX() - l.getX();
                        long dz = ply.getLocation().getBlockZ() - l.getZ();

                        // Strict less-than: a field exactly 160 blocks away still allows founding.
                        if ((dx * dx + dz * dz < 160 * 160))
                            distance2 = false;

                    }
                    //check guilddistance
                    for (guild g : plugin.guilds)
                    {
                        // Names are compared ignoring case, so a name differing from an existing
                        // one only in case counts as used.
                        if (g.getName().equalsIgnoreCase(n))
                            name_used = true;

                        for (Location2d l2d : g.getAreaList()) {
                            long dx = l2d.getX() - ply.getLocation().getBlockX();
                            long dz = l2d.getZ() - ply.getLocation().getBlockZ();
                            // Unlike the rA test this bound is inclusive. Example: dx=48, dz=64
                            // gives 2304+4096=6400, exactly 80², so the player is too near.
                            if (dx * dx + dz * dz <= 80 * 80)
                                distance = false;
                        }

                    }
                    // Measured against the overworld spawn even if the player is elsewhere; the
                    // world itself is checked separately.
                    long dx = plugin.overworld.getSpawnLocation().getBlockX() - ply.getLocation().getBlockX();
                    long dz = plugin.overworld.getSpawnLocation().getBlockZ() - ply.getLocation().getBlockZ();

                    // 200² is 40000; a player at dx=120, dz=160 gives exactly 40000 and is
                    // allowed.
                    if (dx * dx + dz * dz < 200 * 200)
                        distance3 = false;

                    // All conditions must hold, including the world being the plugin's overworld
                    // object by identity.
                    if (!name_used && distance && distance2 && distance3 && !n.isEmpty() && ply.getLocation().getWorld() == plugin.overworld)
                    {
                        if (!ply.getLocation().getWorld().getName().equals(plugin.overworld.getName()))
                        {
                            ply.sendMessage("You can't create a guild in this world.");
                            return;
                        }

                        //Creating a guild
                        guild ge = new guild(plugin, n, ply.getLocation(), ply.getName());
                        // The guild is added to the shared list before it is saved, so other
                        // commands see it at once.
                        plugin.guilds.add(ge);
                        //Saving------------------------
                        ge.save(plugin);
                        //Remember him
                        plugin.restricted_founders.add(ply.getName());

                        // The founding is broadcast to every online player, not only to nearby
                        // ones.
                        for (Player pl : plugin.getServer().getOnlinePlayers())
                        {
                            pl.sendMessage(ply.getName() + " founded " + ge.getName() + " recently!");
                        }
                        plugin.logger.info("[" + plugin.getDescription().getName() + "]" + ply.getName() + " founded " + ge.getName() + " recently!");
                    }
                    else if (name_used)
                        ply.sendMessage("The guild " + n + " exists already!");
                    else if (!distance)
                        ply.sendMessage("You are too near too another guild to found a new one!");
                    else if (!distance2)
                        ply.sendMessage("You are too near too a dungeon to found a new guild!");
                    else if (ply.getLocation().getWorld() != plugin.overworld)
                        ply.sendMessage("You can only found a guild in the overworld!");
                    else if (!distance3)
                        ply.sendMessage("You are too near to the spawn to found a new guild!");
                    else
                        ply.sendMessage("You made a mistake. Please try it again.");
                }
                else
                    ply.sendMessage("You can only create a new guild when you are not a member of a guild.");
            }
            else
                ply.sendMessage("You can only create a new guild once a day.");
        }
        //Leaving guild
        else if (msg.startsWith(".guild leave"))
        {
            // Leaving: the leader may leave only when no other member remains; anyone else may
            // leave at once.
            chat.setCancelled(true);
            // Index loop over the live list, because removeGuild can shrink plugin.guilds during
            // the pass.
            for (int i = 0; i < plugin.guilds.size() ; i++)
            {
                guild g = plugin.guilds.get(i);
                if (g.hasMember(ply.getName()))
                {
                    // getMember is called only after hasMember succeeded, so gm is expected to be
                    // present here.
                    GuildMember gm = g.getMember(ply.getName());

                    // A leader who is the last member leaves, and the empty guild is then removed
                    // below.
                    if (gm.getRank() == 3 && g.getNumMember() != 1)
                    {
                        //Chief
                        ply.sendMessage("You need to announce a new leader before you can leave the guild.");
                    }
                    else
                    {
                        //Player can leave the guild
                        g.removeMember(ply.getName());
                        // The departure is broadcast to all online players.
                        for (Player plx : plugin.getServer().getOnlinePlayers())
                        {
                            plx.sendMessage(ply.getName() + " left " + g.getName() + ".");
                        }

                        // A guild with no members left is removed through the plugin.
                        if (g.getNumMember() <= 0)
                        {
                            plugin.removeGuild(g);
                        }
                    }
                }
            }
        }

        //Save
        else if (msg.startsWith(".guild save"))
        {
            // Saves every guild that lists the sender; a sender in no guild gets no reply.
            chat.setCancelled(true);
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    g.save(plugin);
                    ply.sendMessage("Guild saved!");
                }
            }
        }
        else if (msg.startsWith(".guild info"))
        {
            // Prints level, experience to the next level, area and villager count for the sender's
            // guild.
            chat.setCancelled(true);
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    ply.sendMessage(g.getName() + ":");
                    ply.sendMessage(" -Level: " + g.getLevel());
                    ply.sendMessage(" -Experience to next Level: " + g.getEpToNextlevel());
                    // The villager cap is one per 64 area units, rounded down by long division.
                    // Example: an area of 200 allows 3.
                    long max_npcs = g.getArea() / 64L;
                    //Count spawned npcs
                    long current_npcs = 0;
                    // Counts villagers in the overworld whose position lies inside the guild's
                    // area, whatever world the sender is in.
                    for (Entity ent : plugin.overworld.getEntities())
                    {
                        if (ent.getType() == EntityType.VILLAGER)
                        {
                            if (g.isInGuild(ent.getLocation()))
                            {
                                current_npcs++;
                            }
                        }

                    }
                    ply.sendMessage(" -Area: " + g.getArea());
                    ply.sendMessage(" -Villagers: " + current_npcs + "/" + max_npcs);
                    ply.sendMessage("To see the members, type in .guild members.");
                }
            }
        }
        else if (msg.startsWith(".commands") || msg.startsWith(".help"))
        {
            //Display all commands
            chat.setCancelled(true);
            // The list shown depends on whether the sender has a guild, their rank, and operator
            // status.
            ply.sendMessage("Commands:");
            boolean has_guild = false;
            // rank stays 0 for players in no guild, so neither rank block below prints for them.
            int rank = 0;
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    has_guild = true;
                    rank = g.getMember(ply.getName()).getRank();
                }
            }

            if (!has_guild)
            {
                ply.sendMessage(".guild create [name] - Used to create a new guild at the position of the player.");
            }
            else
            {
                ply.sendMessage(".guild info - Shows infos about your guild.");
                ply.sendMessage(".guild members - Shows member of your guild.");
                ply.sendMessage(".guild save - Saves the guildprogress.");
                ply.sendMessage(".guild leave - This way you leave your guild.");
                ply.sendMessage(".guild return - Teleports you to your guild.");
                ply.sendMessage(".g [message] - Guild-only chat.");
                // Leader-only commands are listed only for rank 3.
                if (rank == 3)
                {
                    ply.sendMessage(".guild trust [name] - Trusts a guild member. These ones can invite and kick other guild members.");
                    ply.sendMessage(".guild untrust [name] - Untrusts a guild member.");
                    ply.sendMessage(".guild leader [name] - Appoints a new leader. Old leader will become trusted member.");

                }

                // rank >= 2 covers both trusted members and the leader.
                if (rank >= 2)
                {
                    ply.sendMessage(".guild invite [name] - Invites a player to the guild.");
                    ply.sendMessage(".guild kick [name] - Kicks this member out of the guild.");
                    ply.sendMessage(".guild expand - You buy a 8*8 square area for your guild for 1 gold block.");
                    ply.sendMessage(".guild setreturn - Sets the location of the return point to your current location.");


                }


            }
            ply.sendMessage(".guild list - Shows a list of all guilds of this server.");
            ply.sendMessage(".guild in - Shows the name of the guild that owns the area you are in.");
            ply.sendMessage(".guild getinfo [name] - Displays members and level of a guild.");

            // Operator commands are listed only to operators.
            if (ply.isOp())
            {
                ply.sendMessage(".disband [name] - Disbands the guild with that name.");
                ply.sendMessage(".dungeon create [argument] [size] - Creates a dungeon at your current position. Size can be a number from 1(small) to 4(insane)");
                ply.sendMessage(" Arguments:");
                ply.sendMessage(" tower - Creates a towerdungeon");
                ply.sendMessage(" nether - Creates a netherdungeon");
                ply.sendMessage(".dungeon refill - Refilles all loot in the dungeons.");
            }
            ply.sendMessage(".commands / .help - Shows this commandtable.");

        }
        else if (msg.startsWith(".guild expand"))
        {
            // Expanding claims an 8*8 square bounded by the player's block and a looked-at block;
            // each new field costs one of 64 units, and unspent units come back as dropped items.
            chat.setCancelled(true);
            // Walks a copy, as a defeated guild is removed from the list during the pass.
            for (guild g : plugin.guilds.toArray(new guild[0]))
            {
                // Only the sender's own guild, and only rank 2 or higher, may expand.
                if (g.hasMember(ply.getName()))
                {
                    if (g.getMember(ply.getName()).getRank() >= 2)
                    {
                        // Picks the block the player looks at, up to 24 blocks away.
                        Block target = ply.getTargetBlock(null, 24);

                        // 41 is the block the refusal message below calls a gold block.
                        if (target.getTypeId() == 41)
                        {
                            //Region start
                            int x1 = Math.max(ply.getLocation().getBlockX(), target.getX());
                            // Max and min order the two corners so the square can be walked from
                            // (x2,z2) to (x1,z1) whichever way the player faces.
                            int x2 = Math.min(ply.getLocation().getBlockX(), target.getX());
                            int z1 = Math.max(ply.getLocation().getBlockZ(), target.getZ());
                            int z2 = Math.min(ply.getLocation().getBlockZ(), target.getZ());

                            // A difference of exactly 7 on both axes means an inclusive 8*8
                            // square. Example: player x=10, block x=17 gives x2=10, x1=17,
                            // 17-10=7.
                            if ((x1 - x2 == 7) && (z1 - z2 == 7))
                            {
                                // Adjacency is tested only at eight points just outside the
                                // square's four corners, not along its whole border.
                                boolean nexttoguild = false;
                                //Check if one part of the bought area is next to the guild
                                if (g.isInGuild(new Location2d(x1 + 1, z1)))
                                    nexttoguild = true;
                                else if (g.isInGuild(new Location2d(x1 + 1, z2)))
                                    nexttoguild = true;
                                else if (g.isInGuild(new Location2d(x2 - 1, z1)))
                                    nexttoguild = true;
                                else if (g.isInGuild(new Location2d(x2 - 1, z2)))
                                    nexttoguild = true;
                                else if (g.isInGuild(new Location2d(x1, z1 + 1)))
                                    nexttoguild = true;
                                else if (g.isInGuild(new Location2d(x2, z1 + 1)))
                                    nexttoguild = true;
                                else if (g.isInGuild(new Location2d(x1, z2 - 1)))
                                    nexttoguild = true;
                                else if (g.isInGuild(new Location2d(x2, z2 - 1)))
                                    nexttoguild = true;

                                //Check world
                                if (!ply.getLocation().getWorld().getName().equals(plugin.overworld.getName()))
                                    nexttoguild = false;

                                // Also false when the player is not in the overworld, as set just
                                // above.
                                if (nexttoguild)
                                {
                                    // 64 is one unit per field of the 8*8 square; each newly
                                    // claimed field spends one.
                                    int cash = 64;
                                    //Expanding
                                    for (int dx = x2; dx <= x1; dx++)
                                    {
                                        // Both loops are inclusive, visiting all 64 fields of the
                                        // square.
                                        for (int dz = z2; dz <= z1; dz++)
                                        {
                                            boolean is_restricted = false;

                                            //Check if this field is too near to a dungeon
                                            for (Location2d l : plugin.rA)
                                            {
                                                // A field on an rA entry is skipped; the message is
                                                // sent once for each such field, so it can repeat.
                                                if (l.equal(new Location2d(dx, dz)))
                                                {
                                                    ply.sendMessage("A field of your new bought area is too near to a dungeon.");
                                                    is_restricted = true;
                                                }
                                            }
                                            if (!is_restricted)
                                            {
                                                //Check if this area belongs to an other guild
                                                for (guild ge : plugin.guilds)
                                                {
                                                    // A field held by any other guild blocks that field
                                                    // only; fields the expanding guild already owns fall
                                                    // through without cost.
                                                    if (ge.isInGuild(new Location2d(dx, dz)))
                                                    {
                                                        if (!ge.getName().equals(g.getName()))
                                                            is_restricted = true;
                                                    }
                                                }
                                                if (!is_restricted)
                                                {
                                                    //Check if the field in already in the own guild
                                                    if (!g.isInGuild(new Location2d(dx, dz)))
                                                    {
                                                        //Bought new field
                                                        cash--;
                                                        // The field joins the guild before the disband
                                                        // check, so that check already sees it as part of g.
                                                        g.addArea(new Location2d(dx, dz));
                                                        //Build the guildflag
                                                        int y = 1 + worldLib.getSurface(dx, dz, worldLib.SURFACE_HIGHEST, worldLib.SURFACE2_IGNORELIQUID);
                                                        // Places block type 13 one above the height
                                                        // worldLib.getSurface gives for this column with the
                                                        // highest-surface and ignore-liquid options.
                                                        worldLib.spawnBlock(dx, y, dz, 13);
                                                        //Check new disbands
                                                        for (int i = 0; i < plugin.guilds.size(); i++)
                                                        {
                                                            // Each newly bought field is tested against every
                                                            // other guild; ge is checked only if one of its
                                                            // fields touches this field on one of the four
                                                            // sides.
                                                            guild ge = plugin.guilds.get(i);

                                                            if (!ge.getName().equals(g.getName())) //Check not for itself
                                                            {
                                                                boolean disband = false;
                                                                boolean check = false;
                                                                //Is this guild next to the new area?
                                                                if (ge.isInGuild(new Location2d(dx + 1, dz)))
                                                                    check = true;
                                                                else if (ge.isInGuild(new Location2d(dx - 1, dz)))
                                                                    check = true;
                                                                else if (ge.isInGuild(new Location2d(dx, dz + 1)))
                                                                    check = true;
                                                                else if (ge.isInGuild(new Location2d(dx, dz - 1)))
                                                                    check = true;

                                                                //Enemy guild is next to this new bought area
                                                                if (check)
                                                                {
                                                                    // disband stays true only if every field of ge has
                                                                    // all four neighbours inside ge or g, i.e. ge is
                                                                    // fully enclosed. Example: ge with the single field
                                                                    // (5,5) and g owning (4,5), (6,5), (5,4), (5,6) is
                                                                    // disbanded.
                                                                    disband = true;
                                                                    for (Location2d l2d : ge.getAreaList())
                                                                    {
                                                                        if (ge.isInGuild(new Location2d(l2d.getX() + 1, l2d.getZ())) || g.isInGuild(new Location2d(l2d.getX() + 1, l2d.getZ())))
                                                                        {
                                                                            if (ge.isInGuild(new Location2d(l2d.getX() - 1, l2d.getZ())) || g.isInGuild(new Location2d(l2d.getX() - 1, l2d.getZ())))
                                                                            {
                                                                                if (ge.isInGuild(new Location2d(l2d.getX(), l2d.getZ() + 1)) || g.isInGuild(new Location2d(l2d.getX(), l2d.getZ() + 1)))
                                                                                {
                                                                                    if (ge.isInGuild(new Location2d(l2d.getX(), l2d.getZ() - 1)) || g.isInGuild(new Location2d(l2d.getX(), l2d.getZ() - 1)))
                                                                                    {
                                                                                        //Ok. No current needs to be disbanded


                                                                                    }
                                                                                    else
                                                                                        disband = false;
                                                                                }
                                                                                else
                                                                                    disband = false;
                                                                            }
                                                                            else
                                                                                disband = false;
                                                                        }
                                                                        else
                                                                            disband = false;
                                                                    }

                                                                    // The defeat is broadcast to every online player
                                                                    // before the guild is removed.
                                                                    if (disband)
                                                                    {
                                                                        //Disband!
                                                                        for (Player plx : plugin.getServer().getOnlinePlayers())
                                                                        {
                                                                            plx.sendMessage(g.getName() + " defeated " + ge.getName() + ". " + ge.getName() + " will be disbanded.");
                                                                        }
                                                                        // removeGuild shrinks the list inside an index loop,
                                                                        // so i steps back to the guild that shifts into slot i.
                                                                        plugin.removeGuild(ge);
                                                                        i--;
                                                                    }

                                                                }
                                                            }//finish new conditions
                                                        }
                                                    }
                                                    else //Field is already member of this guild
                                                    {

                                                    }
                                                }
                                                else
                                                    ply.sendMessage("A field of your new bought area already belongs to a guild.");

                                            }
                                        } //Z foer loop end
                                    } //X for loop
                                    //Return map
                                    if (cash != 64)
                                    {
                                        // The block that was looked at is removed only when at
                                        // least one field was bought.
                                        target.setTypeId(0);
                                    }
                                    // One item of type 266 is dropped per whole 8 unspent units.
                                    // Example: 40 new fields leave cash 24, so 3 items drop; 60
                                    // new fields leave 4, so none drop.
                                    if (cash != 64 && cash / 8 > 0)
                                    {
                                        for (int i = 1; i <= cash / 8; i++)
                                        {
                                            plugin.overworld.dropItem(target.getLocation(), new ItemStack(266));
                                        }
                                    }
                                    // Announced even when nothing was bought, in which case it
                                    // reports 0 fields.
                                    g.announce(ply.getName() + " expanded the guild area by " + (64 - cash) + " fields.");
                                }
                                else
                                    ply.sendMessage("The 8*8square has to be next to your guild area.");
                            }
                            else
                                ply.sendMessage("There has to be a 8*8 square area between you and the gold block you look at.");
                        }
                        else
                            ply.sendMessage("You need to look at a gold block to perform this action.");
                    }
                    else
                        ply.sendMessage("You need to be the leader or a trusted member to use this command.");
                }
            }
        }
        //Return
        else if (msg.startsWith(".guild return"))
        {
            // Teleports the sender to the guild's return point unless they stand on an rA field or
            // inside another guild's area.
            chat.setCancelled(true);
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    //Teleporting
                    Location2d l2d = new Location2d(ply.getLocation());
                    // allow starts true and any single match in the loops below blocks the
                    // teleport.
                    boolean allow = true;

                    //Checking for Dungeon
                    for (Location2d l : plugin.rA)
                    {
                        // Dungeon fields are matched exactly by x/z, as elsewhere for rA.
                        if (l.equal(l2d))
                            allow = false;
                    }
                    //Other Guild
                    for (guild ge : plugin.guilds)
                    {
                        // Guilds are told apart by name; the sender's own guild never blocks.
                        if ((!ge.getName().equals(g.getName())) && ge.isInGuild(l2d))
                            allow = false;

                    }

                    if (allow)
                        ply.teleport(g.getTeleport());
                    else
                        ply.sendMessage("You can't use this command in enemy guilds or dungeons.");
                }
            }
        }

        //Set return
        else if (msg.startsWith(".guild setreturn"))
        {
            chat.setCancelled(true);
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    // Needs rank 2 or higher, a position inside the guild's own area, and the
                    // overworld by name; any failing part gives the same message.
                    if (g.getMember(ply.getName()).getRank() >= 2 && g.isInGuild(ply.getLocation()) && ply.getLocation().getWorld().getName().equals(plugin.overworld.getName()))
                    {
                        // Stores the player's current location as the target used by ".guild
                        // return".
                        g.setTeleport(ply.getLocation());
                        g.announce(ply.getName() + " has made a new teleport point.");
                    }
                    else
                        ply.sendMessage("You need to be a trusted Member and in the guild to perform this action.");
                }
            }
        }


        //Appoint new leader
        else if (msg.startsWith(".guild leader "))
        {
            // Hands leadership to another member; only rank 3 may do this.
            chat.setCancelled(true);
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    GuildMember leader = g.getMember(ply.getName());
                    if (leader.getRank() == 3)
                    {
                        // The third token is compared to the sender's own name; split with limit
                        // -1 keeps an empty token for ".guild leader ", so index 2 exists.
                        if (msg.split(" ", -1)[2].equals(ply.getName()))
                            ply.sendMessage("You are already leading the guild?!");
                        else
                        {
                            // g_chat.namedPlayer resolves the target from the whole message; when
                            // it yields no Player, the instanceof test below fails and nothing is
                            // sent.
                            Player pl = g_chat.namedPlayer(msg);

                            if (pl instanceof Player)
                            {
                                // getMember returns null for players outside this guild, which
                                // leads to the "no guildmember" reply.
                                GuildMember trusted = g.getMember(pl.getName());

                                if (trusted != null)
                                {
                                    // The target is promoted before the old leader is lowered, so
                                    // the guild always keeps a rank-3 member across the two calls.
                                    g.setRank(trusted, 3);
                                    g.setRank(leader, 2);

                                    pl.sendMessage("The guildleader made you to the new guildleader!");
                                    ply.sendMessage("You are no longer the guildleader. You remain as trusted guildmember.");
                                    g.announce(ply.getName() + " made " + pl.getName() + " to the new guildleader.");
                                }
                                else
                                    ply.sendMessage("There is no guildmember with the name " + msg.split(" ")[2] + "!");
                            }
                        }
                    }
                    else
                        ply.sendMessage("Only the guildleader can perform this action.");
                }
            }
        }


        //Kick player
        else if (msg.startsWith(".guild kick "))
        {
            // Removes a named member; only rank 3 may do this, and a leader naming themself is
            // refused by the equals test.
            chat.setCancelled(true);
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    GuildMember leader = g.getMember(ply.getName());

                    if (leader.getRank() == 3)
                    {
                        // The target must be online and resolvable by g_chat.namedPlayer;
                        // otherwise nothing further happens.
                        Player pl = g_chat.namedPlayer(msg);

                        if (ply.equals(pl))
                            ply.sendMessage("U mad bro?");
                        else {
                            if (pl instanceof Player) {
                                GuildMember trusted = g.getMember(pl.getName());

                                if (trusted != null) {
                                    // Removal is by the member's stored name.
                                    g.removeMember(trusted.getName());

                                    pl.sendMessage("The guildleader has made you leaving the guild!");
                                    g.announce(pl.getName() + " had to leave the guild!");
                                } else
                                    ply.sendMessage("There is no guildmember with the name " + msg.split(" ")[2] + "!");
                            }
                        }
                    }
                    else
                        ply.sendMessage("Only the guildleader can perform this action.");
                }
            }
        }
        //Trust player
        else if (msg.startsWith(".guild trust "))
        {
            // Raises a named member to rank 2; only the leader may do this.
            chat.setCancelled(true);
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    GuildMember leader = g.getMember(ply.getName());
                    if (leader.getRank() == 3)
                    {
                        // Same resolution of the target as for kick and leader.
                        Player pl = g_chat.namedPlayer(msg);

                        if (ply.equals(pl))
                        {
                            ply.sendMessage("Cant get enough ehh?");
                        }
                        else
                        {
                            if (pl instanceof Player)
                            {
                                GuildMember trusted = g.getMember(pl.getName());

                                if (trusted != null)
                                {
                                    // Rank 2 is what invite, expand and setreturn require.
                                    g.setRank(trusted, 2);

                                    pl.sendMessage("The guildleader has faith in you and you are now a trusted guildmember!");
                                    g.announce("The guildleader has faith in " + pl.getName() + ".");
                                }
                                else
                                    ply.sendMessage("There is no guildmember with the name " + msg.split(" ")[2] + "!");
                            }
                        }
                    }
                    else
                        ply.sendMessage("Only the guildleader can perform this action.");
                }
            }
        }
        //Untrust player
        else if (msg.startsWith(".guild untrust "))
        {
            // Lowers a named member to rank 1; only the leader may do this.
            chat.setCancelled(true);
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    GuildMember leader = g.getMember(ply.getName());

                    if (leader.getRank() == 3)
                    {
                        // Same resolution of the target as for trust.
                        Player pl = g_chat.namedPlayer(msg);

                        if (ply.equals(pl))
                        {
                            ply.sendMessage("Are you fucking kidding me?");
                        }
                        else
                        {
                            if (pl instanceof Player)
                            {
                                GuildMember trusted = g.getMember(pl.getName());

                                if (trusted != null)
                                {
                                    // Rank 1 loses access to the rank-2 commands.
                                    g.setRank(trusted, 1);

                                    pl.sendMessage("The guildleader has lost his faith in you. You are not a trusted guildmember anymore!");
                                    g.announce("The guildleader has lost his faith in " + pl.getName() + ".");

                                }
                                else
                                    ply.sendMessage("There is no guildmember with the name " + msg.split(" ")[2] + "!");
                            }
                        }
                            
                    }
                    else
                        ply.sendMessage("Only the guildleader can perform this action.");
                }
            }
        }

        //Disband
        else if (msg.startsWith(".disband "))
        {
            // Operator-only removal of guilds by name, the second token of the message.
            chat.setCancelled(true);
            // split with limit -1 keeps empty tokens, so ".disband " gives an empty name at index
            // 1.
            String guildName = msg.split(" ", -1)[1];
            if (ply.isOp())
            {
                // Every guild whose name matches ignoring case is removed; removeGuild itself
                // removes each guild of that name.
                for (int i = 0; i < plugin.guilds.size(); i++)
                {
                    if (plugin.guilds.get(i).getName().equalsIgnoreCase(guildName))
                    {
                        plugin.removeGuild(plugin.guilds.get(i));
                    }
                }
            }
            else
                ply.sendMessage("You don't have the permission to use this command.");
        }
        else if (msg.startsWith(".guild getinfo "))
        {
            // Shows any guild's level, area and members, matching the name ignoring case.
            chat.setCancelled(true);
            // The name is the third token, so names with spaces cannot be looked up.
            String guildName = msg.split(" ", -1)[2];
            for (guild g : plugin.guilds)
            {
                if (g.getName().equalsIgnoreCase(guildName))
                {
                    // Prints the name as typed, not as stored. Example: asking for "fairy tail"
                    // prints "fairy tail" even if the guild is stored as "Fairy Tail".
                    ply.sendMessage(guildName + ", Level " + g.getLevel());
                    ply.sendMessage("Area: " + g.getArea());
                    for (GuildMember gm : g.getMembers())
                    {
                        // Rank 3 prints as leader, 2 as trusted, anything else as a plain member.
                        if (gm.getRank() == 3)
                        {
                            ply.sendMessage(gm.getName() + ", Guildleader");
                        }
                        else if (gm.getRank() == 2)
                        {
                            ply.sendMessage(gm.getName() + ", trusted Member");
                        }
                        else
                        {
                            ply.sendMessage(gm.getName() + ", Member");
                        }
                    }
                }
            }
        }
        //List guild members
        else if (msg.startsWith(".guild members"))
        {
            // Lists the members of every guild that lists the sender.
            chat.setCancelled(true);
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    ply.sendMessage(g.getName() + " members:");

                    for (GuildMember gm : g.getMembers())
                    {
                        if (gm.getRank() == 3)
                        {
                            ply.sendMessage(" " + gm.getName() + ", Guildleader");
                        }
                        else if (gm.getRank() == 2)
                        {
                            ply.sendMessage(" " + gm.getName() + ", trusted Guildmember");
                        }
                        else
                        {
                            ply.sendMessage(" " + gm.getName() + ", Guildmember");
                        }
                    }
                }
            }
        }

        //List guilds
        else if (msg.startsWith(".guild list"))
        {
            // Lists every guild with its level and member count, whatever the sender's membership.
            chat.setCancelled(true);
            ply.sendMessage("The following guilds exist on this server:");
            for (guild g : plugin.guilds)
            {
                ply.sendMessage(" - " + g.getName() + ", Level " + g.getLevel() + ", " + g.getNumMember() + " Member");
            }
        }

        //Invite
        else if (msg.startsWith(".guild invite "))
        {
            // Adds an online player to the sender's guild; the target must be in no guild and
            // stand inside the inviter's guild area.
            chat.setCancelled(true);
            // A null result means no player was resolved, answered by the last else below.
            Player pl = g_chat.namedPlayer(msg);
            if (pl != null)
            {
                guild ply_guild = null;
                boolean pl_hasguild = false;
                GuildMember gm = null;
                // One pass finds both the inviter's guild (the last one listing them) and whether
                // the target is in any guild.
                for (guild g : plugin.guilds)
                {
                    if (g.hasMember(ply.getName()))
                    {
                        ply_guild = g;
                        gm = g.getMember(ply.getName());
                    }

                    if (g.hasMember(pl.getName()))
                        pl_hasguild = true;
                }
                if (ply_guild != null)
                {
                    if (!pl_hasguild)
                    {
                        // Rank above 1 covers trusted members and the leader.
                        if (gm.getRank() > 1)
                        {
                            // Membership depends on where the target stands at the moment of the
                            // command.
                            if (ply_guild.isInGuild(pl.getLocation()))
                            {
                                ply_guild.addMember(pl.getName());

                                for (Player plx : plugin.getServer().getOnlinePlayers())
                                {
                                    plx.sendMessage(pl.getName() + " joined " + ply_guild.getName() + ".");
                                }
                                // The join is logged as well as broadcast.
                                plugin.logger.info("[" + plugin.getDescription().getName() + "] " + pl.getName() + " joined " + ply_guild.getName() + ".");
                            }
                            else
                                ply.sendMessage(pl.getName() + " has to be in the guilds capital to be invited!");
                        }
                        else
                            ply.sendMessage("You need to be atleast a trusted guildmember to invite new members.");
                    }
                    else
                        ply.sendMessage(pl.getName() + " is already in a guild.");
                }
                else
                    ply.sendMessage("You have to be in a guild to invite other people into your guild.");
            }
            else
                ply.sendMessage("There is no player named " + msg.split(" ", -1)[2] +".");
        }
        //Currentguild
        else if (msg.startsWith(".guild in"))
        {
            // Reports the owner of the field the sender stands on; with overlapping areas the last
            // matching guild is named.
            chat.setCancelled(true);
            String str = null;
            for (guild g : plugin.guilds)
            {
                if (g.isInGuild(ply.getLocation()))
                    str = g.getName();
            }
            if (str!=null)
                ply.sendMessage("This area belongs to " + str + ".");
            else
                ply.sendMessage("This area does not belong to a guild.");
        }
        //Dungeoncreating
        else if (msg.startsWith(".dungeon create tower"))
        {
            // Operator-only; builds a tower dungeon at the player's block position in the
            // overworld.
            chat.setCancelled(true);
            if (ply.isOp())
            {
                // Compared by world name, unlike founding, which compares the world object.
                if (!ply.getLocation().getWorld().getName().equals(plugin.overworld.getName()))
                {
                    ply.sendMessage("You can't create a dungeon in this world.");
                    return;
                }

                ply.sendMessage("Creating tower dungeon at your current location.");
                // The size is taken from the first digit 1–4 found anywhere in the message,
                // checked in that order. A message with no such digit builds nothing.
                if (msg.contains("1"))
                    structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_TOWER, 1);
                else if (msg.contains("2"))
                    structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_TOWER, 2);
                else if (msg.contains("3"))
                    structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_TOWER, 3);
                else if (msg.contains("4"))
                    structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_TOWER, 4);

            }
            else
                ply.sendMessage("You don't have the permission to use this command.");
        }
        else if (msg.startsWith(".dungeon create nether"))
        {
            chat.setCancelled(true);
            // Operator-only; builds a nether dungeon at the player's block position.
            if (ply.isOp())
            {
                if (!ply.getLocation().getWorld().getName().equals(plugin.overworld.getName()))
                {
                    ply.sendMessage("You can't create a dungeon in this world.");
                    return;
                }

                ply.sendMessage("Creating tower dungeon at your current location.");
                // Size is picked from the first of the digits 1–4 that the message contains, in
                // that order, as for tower dungeons.
                if (msg.contains("1"))
                    structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_NETHER, 1);
                else if (msg.contains("2"))
                    structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_NETHER, 2);
                else if (msg.contains("3"))
                    structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_NETHER, 3);
                else if (msg.contains("4"))
                    structureLib.generateDungeon(ply.getLocation().getBlockX(), ply.getLocation().getBlockY(), ply.getLocation().getBlockZ(), structureLib.DUNGEONTYPE_NETHER, 4);

            }
            else
                ply.sendMessage("You don't have the permission to use this command.");
            
        }        
        else if (msg.startsWith(".dungeon refill"))
        {
            // Operator-only; asks structureLib to refresh the loot of every treasure in
            // plugin.treasures.
            chat.setCancelled(true);
            if (ply.isOp())
            {
                ply.sendMessage("Refilling the loot of all dungeons.");
                // Indexed loop over the shared treasure list, one refreshLoot call per entry.
                for (int i = 0; i < plugin.treasures.size(); i++)
                {
                    structureLib.refreshLoot(plugin.treasures.get(i));
                }
                plugin.logger.info("[" + plugin.getDescription().getName() + "] Refreshed loot of all dungeons."  );
            }
            else
                ply.sendMessage("You don't have the permission to use this command.");
            
        }
        else if (msg.startsWith("."))
        {
            // Any other dot-prefixed line is kept out of chat and answered with a hint.
            chat.setCancelled(true);
            ply.sendMessage("Unkown command. Type .help or .commands in chat to which commands you can use.");
        }
	}
	
	/**
	 * Greets a player who joins in a viable world, lists all guilds, then strips gated armor and
	 * held items at once.
	 */
	@EventHandler(priority=EventPriority.NORMAL)
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		//Cheking for world
        if (!plugin.checkViableWorld(event.getPlayer().getWorld()))
            return;
		
		
		//Displays the guilds in this world
		Player ply = event.getPlayer();
		// Shown only in viable worlds, since the world check returns first.
		ply.sendMessage("Welcome to GuildEra.");
		//Displays a listofall guilds on this server
		if (!plugin.guilds.isEmpty())
		{
			ply.sendMessage("Guilds on this server:");
			for (guild g : plugin.guilds)
			{
				ply.sendMessage("- " + g.getName() + ", Level " + g.getLevel() + ", " + g.getNumMember() + " Member");
			}
		}
		else
			ply.sendMessage("There are no guilds on this server at the moment.");
		// The hint follows either form of the guild list.
		ply.sendMessage("Use .help or .commands for further informations about the commands.");
		
		//Checks items and armor
		ArmorCheck(ply);
		// -1 selects the passive path, checking the item in hand after the armor check.
		ToolCheck(ply, -1);
	}
	
	/**
	 * Lets restricted items be picked up only into a non-held slot, and pushes them away when no
	 * such slot exists.
	 */
	@EventHandler(priority=EventPriority.NORMAL)
    public void onPlayerPickupItem(PlayerPickupItemEvent event)
    {
        // Pickups in non-viable worlds keep their normal behaviour.
        if (!plugin.checkViableWorld(event.getPlayer().getWorld()))
            return;
		
		// Cancelled first, so any exception path or restricted item stays blocked unless the check
		// clears it.
		event.setCancelled(true);
		
		// silent is true, so pickup checks never message the player.
		boolean restrict = ItemCheck(event.getPlayer(), event.getItem().getItemStack().getTypeId(), true);
		
		if (restrict)
		{
			int p = -1;
			// The loop does not stop at the first hit, so p ends as the highest empty index that
			// is not the held slot.
			for (int slot = 0; slot < event.getPlayer().getInventory().getContents().length; slot++)
			{
				// Skipping the held slot keeps a restricted item out of the player's hand.
				if (event.getPlayer().getInventory().getContents()[slot] == null && slot != event.getPlayer().getInventory().getHeldItemSlot())
					p = slot;
			}
			
			// p stays -1 when every other slot is full.
			if (p > -1)
			{
				// The world item is removed and its stack written straight into slot p, bypassing
				// the cancelled pickup.
				event.getItem().remove();
				event.getPlayer().getInventory().setItem(p, event.getItem().getItemStack());
			}
			else
			{
				// Each random value above 0.5 picks +0.5, otherwise -0.5, giving a random sign per
				// axis.
				double dir1 = Math.random();
				
				if (dir1 > 0.5)
					dir1 = 0.5;
				else
					dir1 = -0.5;
				double dir2 = Math.random();
				
				if (dir2 > 0.5)
					dir2 = 0.5;
				else
					dir2 = -0.5;
				// Each horizontal component is a random fraction of ±0.5. Example: signs +0.5 and
				// -0.5 with randoms 0.4 and 0.6 give a velocity of (0.2, 0, -0.3).
				event.getItem().setVelocity(new Vector(Math.random() * dir1, 0, Math.random() * dir2));
			}
		}
		else
			event.setCancelled(false);
	}
	/**
	 * Checks the stack in the slot the player switches to, using the active path of ToolCheck.
	 */
	@EventHandler(priority=EventPriority.NORMAL)
	public void onPlayerItemHeld(PlayerItemHeldEvent event)
	{
        // Hotbar changes in non-viable worlds are not checked.
        if (!plugin.checkViableWorld(event.getPlayer().getWorld()))
            return;
		// getNewSlot is the target slot index, never -1, so the active path always runs.
		ToolCheck(event.getPlayer(), event.getNewSlot());
	}

	/**
	 * Returns true when the item id may not be used. It tests the guild-level tiers first; items
	 * that pass are then limited inside foreign guild areas; operators are always cleared. As a
	 * side effect every call points the player's compass at the nearest treasure.
	 */
	private boolean ItemCheck(Player ply, int id, boolean silent)
    {
        // Starts true, so a tier branch that matches leaves it true and an exception thrown before
        // the tiers are decided also returns true.
        boolean restrict = true;
        try
        {
            // Operators never get messages, and their result is cleared further down.
            if (ply.isOp())
                silent = true;

            // Same lookup as elsewhere: last matching guild's level, or startLevel for none.
            // Example: a level-20 member holding id 273 fails the lvl<15 test, matches no later
            // branch, and reaches the else that clears restrict.
            int lvl = plugin.startLevel;
            for (guild g : plugin.guilds)
            {
                if (g.hasMember(ply.getName()))
                {
                    lvl = g.getLevel();
                }
            }

            //Wooden sword
            if (id == 268 && lvl < 5)
            {
                // Each branch only chooses a message; restrict keeps its initial true.
                if (!silent)
                {
                    if (lvl == plugin.startLevel)
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    else
                        ply.sendMessage("Your guild needs to be level 5 to use this tool.");
                }
            }
            //Stone tools, fishing rod
            else if (((id >= 273 && id <= 275) || id == 346 || id == 291) && lvl < 15)
            {
                // Guildless players get the guild message; members get the level message.
                if (!silent)
                {
                    if (lvl == plugin.startLevel)
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    else
                        ply.sendMessage("Your guild needs to be level 15 to use this tool.");
                }
            }
            //Bow / stone sword
            else if ((id == 261 || id == 272) && lvl < 25)
            {
                // Message choice as in the other tiers.
                if (!silent)
                {
                    if (lvl == plugin.startLevel)
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    else
                        ply.sendMessage("Your guild needs to be level 15 to use this tool.");
                }
            }
            //Iron tools, flint and steel
            else if (id >= 256 && id <= 259 && lvl < 30)
            {
                // Message choice as in the other tiers.
                if (!silent)
                {
                    if (lvl == plugin.startLevel)
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    else
                        ply.sendMessage("Your guild needs to be level 30 to use this tool.");
                }
            }
            //Buckets, minecarts, iron hoe
            else if (((id >= 325 && id <= 327) || id == 335 || id == 292 || id == 342 || id == 343 || id == 328) && lvl < 35)
            {
                // Message choice as in the other tiers.
                if (!silent)
                {
                    if (lvl == plugin.startLevel)
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    else
                        ply.sendMessage("Your guild needs to be level 35 to use this tool.");
                }
            }
            //Iron sword
            else if (id == 267 && lvl < 40)
            {
                // Message choice as in the other tiers.
                if (!silent)
                {
                    if (lvl == plugin.startLevel)
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    else
                        ply.sendMessage("Your guild needs to be level 45 to use this tool.");
                }
            }
            //Goldtool
            else if (((id >= 283 && id <= 286) || id == 294) && lvl < 45)
            {
                // Message choice as in the other tiers.
                if (!silent)
                {
                    if (lvl == plugin.startLevel)
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    else
                        ply.sendMessage("Your guild needs to be level 45 to use this tool.");
                }
            }
            //Diamond tools
            else if (((id >= 277 && id <= 279) || id == 293) && lvl < 50)
            {
                // Message choice as in the other tiers.
                if (!silent)
                {
                    if (lvl == plugin.startLevel)
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    else
                        ply.sendMessage("Your guild needs to be level 50 to use this tool.");
                }
            }
            //Diamond sword
            else if (id == 276 && lvl < 55)
            {
                // Message choice as in the other tiers.
                if (!silent)
                {
                    if (lvl == plugin.startLevel)
                        ply.sendMessage("You need to be in a guild to use this tool.");
                    else
                        ply.sendMessage("Your guild needs to be level 50 to use this tool.");
                }
            }
            else
                restrict = false;


            //Weapons
            if (!restrict)
            {
                // Only items that passed the tiers are checked here; each foreign guild whose area
                // holds the player can restrict them again.
                for (guild g : plugin.guilds)
                {

                    // The player's own guild never restricts them.
                    if (!g.hasMember(ply.getName()))
                    {
                        if (g.isInGuild(ply.getLocation()))
                        {
                            boolean c = false;

                            // c turns true if any online player belongs to that guild.
                            for (Player p : plugin.getServer().getOnlinePlayers())
                            {
                                if (g.hasMember(p.getName()))
                                    c = true;

                            }
                            //Nobody of that guild online: only empty hand and food
                            if (!c && id != 0 && id != 319 && id != 320 && id != 322 && id != 349 && id != 350 && id != 360 && id != 363 && id != 364 && id != 365 && id != 366 && id != 367 && id != 357 && id != 297 && id != 260)
                            {
                                // Once set true here the later guilds in the loop cannot clear it
                                // again.
                                restrict = true;
                                if (!silent)
                                    ply.sendMessage("You can only attack other guilds when someone of that guild is online.");
                            }
                            //Otherwise only weapons, ladders and food
                            else if (id != 267 && id != 261 && id != 262 && id != 268 && id != 272 && id != 276 && id != 283 && id != 65 && id != 0 && id != 319 && id != 320 && id != 322 && id != 349 && id != 350 && id != 360 && id != 363 && id != 364 && id != 365 && id != 366 && id != 367 && id != 357 && id != 297 && id != 260)
                            {
                                // This branch runs when a member of the foreign guild is online
                                // and the item is outside the listed ids.
                                restrict = true;
                                if (!silent)
                                    ply.sendMessage("You can only use weapons in enemy guilds.");
                            }
                        }
                    }
                }

            }

            //ops always ignor this stuff
            if (ply.isOp())
                restrict = false;

            //Compass pointing to nearest treasure
            if (!plugin.treasures.isEmpty())
            {
                // tre == null means nothing is chosen yet. Distance is squared in the x/z plane
                // only: dx=3, dz=4 gives 25. It is int math, so differences above about 46340
                // blocks overflow.
                int dist = 0;
                // The nearest-treasure search runs for every call, whether or not the item was
                // restricted.
                Treasure tre = null;

                //Calculates nearest treasure
                for (Treasure tr : plugin.treasures)
                {
                    int c = ((tr.getZ() - ply.getLocation().getBlockZ()) * (tr.getZ() - ply.getLocation().getBlockZ()))
                            + ((tr.getX() - ply.getLocation().getBlockX()) * (tr.getX() - ply.getLocation().getBlockX()));

                    // The first treasure is taken as it comes; later ones replace it only when
                    // strictly closer, so on a tie the earlier entry stays.
                    if (tre == null)
                    {
                        dist = c;
                        tre = tr;
                    } else
                    {
                        if (dist > c)
                        {
                            dist = c;
                            tre = tr;
                        }
                    }
                }
                //Setcompass
                if (tre != null)
                    ply.setCompassTarget(new Location(plugin.overworld, tre.getX(), tre.getY(), tre.getZ()));
            }
        }
        catch (Exception ex)
        {
            // Any exception in the checks or the compass step is only logged; restrict is returned
            // as it stood when the exception was thrown.
            plugin.logger.info("[GuildEra] Can't keep up with server.");
        }

        // The caller drops, refuses or pushes away the item when this is true.
        return restrict;
	}
}
