/*
 * Enforces guild territory rules in the overworld for combat, explosions, building and held or
 * picked-up items, and each handler returns whether it blocked the event. Most handlers first
 * check whether the affected spot lies inside a guild and whether any member of that guild is
 * online. If a member is online, the guild can be attacked and its members get a warning, limited
 * by the guild's message cooldown; if none is online, the guild is protected. Held items go
 * through ToolCheck into ItemCheck, while pickups call ItemCheck directly. Ops bypass the
 * block-breaking, block-placing and item limits.
 */
package me.jalvoto.guildera;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class g_war {
  /**
   * Static, so each new g_war replaces the plugin reference seen by every instance.
   */
  private static guildera plugin;
  
  g_war(guildera pl) {
    plugin = pl;
  }
  
  /**
   * Protects villagers and iron golems inside an overworld guild. If at least one member is
   * online, the hit goes through and a player who is not a member triggers an announcement;
   * otherwise the damage is zeroed and the event cancelled. Returns the event's final cancelled
   * state.
   */
  public boolean onEntityDamagebyEntity(EntityDamageByEntityEvent event) {
    if(!plugin.checkViableWorld(event.getEntity().getWorld())) return false;
    if(event.getEntityType()==EntityType.VILLAGER||event.getEntityType()==EntityType.IRON_GOLEM) {
      for(guild g : plugin.guilds) {
        if(g.isInGuild(event.getEntity().getLocation())&&event.getEntity().getLocation().getWorld().getName().equals(plugin.overworld.getName())) {
          boolean allow=false;
          // allow becomes true if any member's name matches any online player's name.
          for(GuildMember gm : g.getMembers()) {
            for(Player plx : plugin.getServer().getOnlinePlayers()) {
              if(plx.getName().equals(gm.getName())) {
                allow=true;
              }
            }
          }
          if(allow) {
            Entity target=event.getDamager();
            if(target.getType()==EntityType.PLAYER) {
              if(!g.hasMember(((Player)target).getName())&&g.getMsgCooldown()<=System.currentTimeMillis()) {
                g.announce(((Player)target).getName()+" is attacking your guild!");
                // Blocks further warnings from this guild for 30000 ms, that is 30 seconds.
                g.setMsgCooldown(System.currentTimeMillis()+30000);
              }
            }
          }
          else {
            // Only a player damager gets the message, but the hit is blocked whatever the damager
            // is.
            if(event.getDamager().getType()==EntityType.PLAYER) ((Player)event.getDamager()).sendMessage("You can only attack other guilds when someone of this guild is online.");
            event.setDamage(0);
            event.setCancelled(true);
          }
        }
      }
    }
    return event.isCancelled();
  }
  
  /**
   * Cancels the whole explosion if any guild with no online member would lose at least one block.
   * A blast that touches only guilds with someone online goes ahead unchanged.
   */
  public boolean onEntityExplode(EntityExplodeEvent event) {
    if(!plugin.checkViableWorld(event.getEntity().getWorld())) return false;
    if(!plugin.overworld.getName().equals(event.getEntity().getWorld().getName())) return false;
    boolean evil=false;
    for(guild g : plugin.guilds) {
      boolean online=false;
      for(Player plx : plugin.getServer().getOnlinePlayers()) {
        if(g.hasMember(plx.getName())) online=true;
      }
      boolean affect=false;
      for(int i=0;i<event.blockList().size();i++) {
        Block bl=event.blockList().get(i);
        if(g.isInGuild(bl.getLocation())) affect=true;
      }
      if(!online&&affect) evil=true;
    }
    // Setting false here also clears any cancellation made before this handler ran.
    event.setCancelled(evil);
    return evil;
  }
  
  /**
   * A non-op breaking a block in a guild they don't belong to is stopped when no member is online.
   * Otherwise the break stands and the guild gets a warning at most every 30 seconds. Each guild
   * containing the block is handled in turn.
   */
  public boolean onBlockBreak(BlockBreakEvent event) {
    Block bl=event.getBlock();
    if(!plugin.checkViableWorld(bl.getWorld())) return false;
    if(!plugin.overworld.getName().equals(event.getBlock().getWorld().getName())) return false;
    if(!event.getPlayer().isOp()) {
      for(guild g : plugin.guilds) {
        if(g.isInGuild(event.getBlock().getLocation())&&!g.hasMember(event.getPlayer().getName())) {
          boolean evil=true;
          for(Player plx : plugin.getServer().getOnlinePlayers()) {
            if(g.hasMember(plx.getName())) evil=false;
          }
          if(evil) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("You can only attack other guilds when someone of this guild is online.");
          }
          else {
            if(g.getMsgCooldown()<=System.currentTimeMillis()) {
              g.announce(event.getPlayer().getName()+" is attacking your guild!");
              g.setMsgCooldown(System.currentTimeMillis()+30000);
            }
          }
        }
      }
    }
    return event.isCancelled();
  }
  
  /**
   * Unlike breaking, placing is refused in any foreign guild whoever is online, except for the
   * ladder type. Returns true when building was denied.
   */
  public boolean onBlockPlace(BlockPlaceEvent event) {
    Player ply=event.getPlayer();
    Block bl=event.getBlockPlaced();
    if(!plugin.checkViableWorld(ply.getWorld())) return false;
    
    if(!ply.isOp()&&plugin.overworld.getName().equals(ply.getWorld().getName())) {
      boolean allowed=true;
      for(guild g : plugin.guilds) {
        if(g.isInGuild(bl.getLocation())&&!g.hasMember(ply.getName())) {
          allowed=false;
        }
      }
      if(!allowed&&bl.getTypeId()!=65) { //ignore ladder
        event.setBuild(false);
        ply.sendMessage("You cant place blocks in enemy guilds.");
      }
    }
    // True whenever building ended up denied, including when it was already denied before this
    // handler ran.
    return !event.canBuild();
  }
  
  /**
   * Cancels the pickup up front and allows it again only when ItemCheck passes; the check is
   * silent, so pickups send no messages. A restricted item goes into an empty slot other than the
   * held one, so it never lands in the player's hand. With no such slot it is pushed away, and in
   * both restricted cases the event stays cancelled.
   */
  public boolean onPlayerPickupItem(PlayerPickupItemEvent event) {
    if(!plugin.checkViableWorld(event.getPlayer().getWorld())) return false;
    event.setCancelled(true);
    boolean restrict=ItemCheck(event.getPlayer(), event.getItem().getItemStack().getTypeId(),true);
    if(restrict) {
      int p=-1;
      // The loop always runs to the end, so p keeps the last empty slot. For empty slots 3, 5 and
      // 9 with slot 9 held, p is 5.
      for(int slot=0;slot<event.getPlayer().getInventory().getContents().length;slot++) {
        if(event.getPlayer().getInventory().getContents()[slot]==null&&slot!=event.getPlayer().getInventory().getHeldItemSlot()) {
          p=slot;
        }
      }
      if(p>-1) {
        event.getItem().remove();
        event.getPlayer().getInventory().setItem(p, event.getItem().getItemStack());
      }
      else {
        // Each axis picks +0.5 or -0.5 at random and is scaled by a second random factor. This
        // gives a horizontal push below 0.5 on each axis and no vertical part.
        double dir1=Math.random();
        if(dir1>0.5) dir1=0.5;
        else dir1=-0.5;
        double dir2=Math.random();
        if(dir2>0.5) dir2=0.5;
        else dir2=-0.5;
        event.getItem().setVelocity(new Vector(Math.random()*dir1,0,Math.random()*dir2));
      }
    }
    else event.setCancelled(false);
    return event.isCancelled();
  }
  
  public boolean onPlayerJoin(PlayerJoinEvent event) {
    if(!plugin.checkViableWorld(event.getPlayer().getWorld())) return false;
    // -1 tells ToolCheck to use the item currently in hand.
    ToolCheck(event.getPlayer(),-1);
    return false;
  }
  
  public boolean onPlayerItemHeld(PlayerItemHeldEvent event) {
    if(!plugin.checkViableWorld(event.getPlayer().getWorld())) return false;
    // Checks the slot being switched to, so a restricted item is dropped as soon as it is
    // selected.
    ToolCheck(event.getPlayer(),event.getNewSlot());
    return false;
  }
  
  public boolean onInventoryClose(InventoryCloseEvent event) {
    if(!plugin.checkViableWorld(event.getPlayer().getWorld())) return false;
    ToolCheck((Player)event.getPlayer(),-1);
    return false;
  }
  
  /**
   * Drops a restricted item at the player's feet and empties its slot. Slot -1 means the held
   * slot; any other value is used as an inventory index.
   */
  private void ToolCheck(Player ply,int slot) {
    boolean restrict=false;
    if(slot==-1) {
      if(ply.getInventory().getItemInHand()!=null) {
        restrict=ItemCheck(ply, ply.getInventory().getItemInHand().getTypeId(),false);
        if(restrict) {
          ply.getWorld().dropItem(ply.getLocation(),ply.getInventory().getItemInHand());
          ply.getInventory().setItem(ply.getInventory().getHeldItemSlot(), new ItemStack(0));
          ply.setItemInHand(new ItemStack(0));
        }
      }
    }
    else {
      if(ply.getInventory().getItem(slot)!=null) {
        restrict=ItemCheck(ply, ply.getInventory().getItem(slot).getTypeId(),false);
        if(restrict) {
          ply.getWorld().dropItem(ply.getLocation(), ply.getInventory().getItem(slot));
          ply.getInventory().setItem(slot, new ItemStack(0));
        }
      }
    }
  }
  
  /**
   * Returns true when the player stands inside a guild they don't belong to and the item type
   * isn't allowed there. silent stops the messages and is forced on for ops, and restrict is reset
   * for ops after the loop, so ops get neither messages nor limits. Each guild containing the
   * player is checked and may send its own message.
   */
  private boolean ItemCheck(Player ply,int id,boolean silent) {
    boolean restrict=false;
    try {
      if(ply.isOp()) silent=true;
      for(guild g : plugin.guilds) {
        if(!g.hasMember(ply.getName())&&g.isInGuild(ply.getLocation())) {
          boolean c=false;
          for(Player p : plugin.getServer().getOnlinePlayers()) {
            if(g.hasMember(p.getName())) c=true;
          }
          if(c||id==0||id==319||id==320||id==322||id==349||id==350||id==360||id==363||id==364||id==365||id==366||id==367||id==357||id==297||id==260) {
            // Someone of the guild is online, or the item is empty or food:
            // only food, swords, bows, arrows and ladders are allowed.
            if(!(id==267||id==261||id==262||id==268||id==272||id==276||id==283||id==65||id==0||id==319||id==320||id==322||id==349||id==350||id==360||id==363||id==364||id==365||id==366||id==367||id==357||id==297||id==260)) {
              restrict=true;
              if(!silent) ply.sendMessage("You can only use weapons in enemy guilds.");
            }
          }
          else {
            // Nobody of the guild is online: only food is allowed.
            restrict=true;
            if(!silent) ply.sendMessage("You can only attack other guilds when someone of that guild is online.");
          }
        }
      }
      if(ply.isOp()) restrict=false;
    }
    catch(Exception ex) {
      // Any exception is only logged, and the result reached so far is returned.
      plugin.logger.info("[GuildEra] Can't keep up with server.");
    }
    return restrict;
  }
}
