/*
 * Removes armor pieces a player may not wear yet, based on the level of the player's guild. The
 * check runs each time the player's own inventory view closes and when the player joins. A removed
 * piece goes back into the inventory, or is dropped at the player's feet when the inventory is
 * full, and the player is told the level needed. Both handlers always return false.
 */
package me.jalvoto.guildera;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class g_armor_res {
	  
	private static guildera plugin;
		
	g_armor_res(guildera pl) {
		plugin = pl;
	}
			
	public boolean onInventoryClose(InventoryCloseEvent event) {
		if(!plugin.checkViableWorld(event.getPlayer().getWorld())) return false; 
		
		// Only the CRAFTING view type triggers the check; closing a chest or another container
		// does not.
		if(event.getView().getType() == InventoryType.CRAFTING) {
			ArmorCheck((Player) event.getPlayer());
		}
		return false;
	}
		
	public boolean onPlayerJoin(PlayerJoinEvent event) {
		if(!plugin.checkViableWorld(event.getPlayer().getWorld())) return false;
		
		ArmorCheck(event.getPlayer());
		return false;
	}
		
	private void ArmorCheck(Player ply) {
			
		PlayerInventory inv = ply.getInventory();
			
		// Slots are numbered 1 to 4 as helmet, chestplate, leggings and boots, and the same
		// numbering picks the slot to clear below.
		for(int t=1; t<=4; t++) {
			ItemStack it = null;
				
			if(t == 1) {
				it = inv.getHelmet();
			}else if(t == 2) {
				it = inv.getChestplate();
			}else if(t == 3) {
				it = inv.getLeggings();
			}else if(t == 4) {
				it = inv.getBoots();
			}
				
			// Players in no guild keep the configured start level; if several guilds list the
			// player, the last one in plugin.guilds sets lvl.
			int lvl = plugin.config.getInt("startlevel");
				
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					lvl = g.getLevel();
				}
			}
				
			// Four item id bands each carry a minimum level: 298 to 301 need 1, 306 to 309 need
			// 40, 310 to 313 need 60, and 314 to 317 need 45. Only the first band an item falls in
			// is tested. For example, an item of id 310 worn at guild level 50 fails the level 60
			// check and is removed.
			if(it!=null&&it.getTypeId()>=298&&it.getTypeId()<=301&&lvl<1) {
				// firstEmpty returns -1 for a full inventory, which sends the piece to the ground
				// instead.
				if(inv.firstEmpty()>=0) {
					inv.addItem(it);
				}else{
					ply.getWorld().dropItem(ply.getLocation(), it);
				}
				
				// The slot is overwritten only after the piece has been put back in the inventory
				// or dropped.
				if(t == 1) {
					inv.setHelmet(new ItemStack(0));
				}else if(t == 2) {
					inv.setChestplate(new ItemStack(0));
				}else if(t == 3) {
					inv.setLeggings(new ItemStack(0));
				}else if(t == 4) {
					inv.setBoots(new ItemStack(0));
				}
										
					// The no-guild message is picked whenever lvl equals the start level, which
					// also happens for a member whose guild sits at exactly that level.
					if(lvl == plugin.config.getInt("startlevel")) {
						ply.sendMessage("You need to be in a guild to wear armor."); 
					}else{
						ply.sendMessage("Your guild needs to be level 1 if you want to wear this armor.");
					}
			}else if(it!=null&&it.getTypeId()>=306&&it.getTypeId()<=309&&lvl<40) {
				if(inv.firstEmpty()>=0) {
					inv.addItem(it);
				}else{
					ply.getWorld().dropItem(ply.getLocation(), it);
				}
					
				if(t == 1) {
					inv.setHelmet(new ItemStack(0));
				}else if(t == 2) {
					inv.setChestplate(new ItemStack(0));
				}else if(t == 3) {
					inv.setLeggings(new ItemStack(0));
				}else if(t == 4) {
					inv.setBoots(new ItemStack(0));
				}
					 
				if(lvl == plugin.config.getInt("startlevel")) {
					ply.sendMessage("You need to be in a guild to wear armor."); 
				}else{
					ply.sendMessage("Your guild needs to be level 40 if you want to wear this armor.");
				}
			}else if(it!=null&&it.getTypeId()>=310&&it.getTypeId()<=313&&lvl<60) {
				if(inv.firstEmpty()>=0) {
					inv.addItem(it);
				}else{
					ply.getWorld().dropItem(ply.getLocation(), it);
				}

				if(t == 1) {
					inv.setHelmet(new ItemStack(0));
				}else if(t == 2) {
					inv.setChestplate(new ItemStack(0));
				}else if(t == 3) {
					inv.setLeggings(new ItemStack(0));
				}else if(t == 4) {
					inv.setBoots(new ItemStack(0));
				}
					
				if(lvl == plugin.config.getInt("startlevel")) {
					ply.sendMessage("You need to be in a guild to wear armor."); 
				}else{
					ply.sendMessage("Your guild needs to be level 60 if you want to wear this armor.");
				}
			}else if(it!=null&&it.getTypeId()>=314&&it.getTypeId()<=317&&lvl<45) {
				if(inv.firstEmpty()>=0) {
					inv.addItem(it);
				}else{
					ply.getWorld().dropItem(ply.getLocation(), it);
				}
					
				if(t == 1) {
					inv.setHelmet(new ItemStack(0));
				}else if(t == 2) {
					inv.setChestplate(new ItemStack(0));
				}else if(t == 3) {
					inv.setLeggings(new ItemStack(0));
				}else if(t == 4) {
					inv.setBoots(new ItemStack(0));
				}
					

				if(lvl == plugin.config.getInt("startlevel")) {
					ply.sendMessage("You need to be in a guild to wear armor."); 
				}else{
					ply.sendMessage("Your guild needs to be level 45 if you want to wear this armor.");
				}		
			}
		}
		
	}
		
}
