/*
 * Stops non-operators from placing blocks whose type id needs a higher guild level than they have.
 * A fixed table maps type ids to required levels, and overrideTable then replaces four entries
 * with values from the config. On placement, each guild listing the player is checked against the
 * block's requirement, and players in no guild are held to the configured start level. The handler
 * returns false untouched for worlds checkViableWorld rejects, and otherwise true when the
 * placement is denied.
 */
package me.jalvoto.guildera;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;

public class g_block_res {

	private static guildera plugin;
	
	//Required guild level per block type id; a block type id is below 256, and ids not set below need none
	private static int[] blockPermissionTable = new int[256];
	
	/**
	 * Writes the fixed defaults into the static table. Since the table is shared, building another
	 * instance after overrideTable restores these defaults and drops the config values.
	 */
	g_block_res(guildera pl) {
		plugin = pl;	
		
		// Only ids 0 to 124 are assigned here; the rest keep Java's default 0. A 0 never blocks,
		// because the checks deny only when the requirement is strictly greater than the level.
		blockPermissionTable[0] = 0;
		blockPermissionTable[1] = 20;
		blockPermissionTable[2] = 0;
		blockPermissionTable[3] = 0;
		blockPermissionTable[4] = 20;
		blockPermissionTable[5] = 10;
		blockPermissionTable[6] = 0;
		blockPermissionTable[7] = 0;
		blockPermissionTable[8] = 0;
		blockPermissionTable[9] = 0;
		blockPermissionTable[10] = 0;
		blockPermissionTable[11] = 0;
		blockPermissionTable[12] = 0;
		blockPermissionTable[13] = 0;
		blockPermissionTable[14] = 0;
		blockPermissionTable[15] = 0;
		blockPermissionTable[16] = 0;
		blockPermissionTable[17] = 10;
		blockPermissionTable[18] = 0;
		blockPermissionTable[19] = 0;
		blockPermissionTable[20] = 25;
		blockPermissionTable[21] = 0;
		blockPermissionTable[22] = 20; //lapis
		blockPermissionTable[23] = 22; //dispenser
		blockPermissionTable[24] = 20; //sandstone
		blockPermissionTable[25] = 0;
		blockPermissionTable[26] = 10;
		blockPermissionTable[27] = 35;
		blockPermissionTable[28] = 35;
		blockPermissionTable[29] = 35;
		blockPermissionTable[30] = 0;
		blockPermissionTable[31] = 0;
		blockPermissionTable[32] = 0;
		blockPermissionTable[33] = 35;
		blockPermissionTable[34] = 0;
		blockPermissionTable[35] = 2;
		blockPermissionTable[36] = 0;
		blockPermissionTable[37] = 0;
		blockPermissionTable[38] = 0;
		blockPermissionTable[39] = 0;
		blockPermissionTable[40] = 0;
		blockPermissionTable[41] = 35;
		blockPermissionTable[42] = 35;
		blockPermissionTable[43] = 0;
		blockPermissionTable[44] = 20;
		blockPermissionTable[45] = 20;
		blockPermissionTable[46] = 20;
		blockPermissionTable[47] = 32;
		blockPermissionTable[48] = 20;
		blockPermissionTable[49] = 45;
		blockPermissionTable[50] = 0;
		blockPermissionTable[51] = 0;
		blockPermissionTable[52] = 0;
		blockPermissionTable[53] = 10; //wood
		blockPermissionTable[54] = 0; //Chest
		blockPermissionTable[55] = 35;
		blockPermissionTable[56] = 0;
		blockPermissionTable[57] = 35;
		blockPermissionTable[58] = 0;
		blockPermissionTable[59] = 0;
		blockPermissionTable[60] = 0;
		blockPermissionTable[61] = 0;
		blockPermissionTable[62] = 0;
		blockPermissionTable[63] = 10;
		blockPermissionTable[64] = 10;
		blockPermissionTable[65] = 10;
		blockPermissionTable[66] = 35;
		blockPermissionTable[67] = 20;
		blockPermissionTable[68] = 10;
		blockPermissionTable[69] = 20;
		blockPermissionTable[70] = 20;
		blockPermissionTable[71] = 35;
		blockPermissionTable[72] = 10;
		blockPermissionTable[73] = 0;
		blockPermissionTable[74] = 0;
		blockPermissionTable[75] = 35;
		blockPermissionTable[76] = 35;
		blockPermissionTable[77] = 20;
		blockPermissionTable[78] = 0;
		blockPermissionTable[79] = 0;
		blockPermissionTable[80] = 0;
		blockPermissionTable[81] = 0;
		blockPermissionTable[82] = 0;
		blockPermissionTable[83] = 0;
		blockPermissionTable[84] = 0;
		blockPermissionTable[85] = 10;
		blockPermissionTable[86] = 0;
		blockPermissionTable[87] = 25;
		blockPermissionTable[88] = 50;
		blockPermissionTable[89] = 35;
		blockPermissionTable[90] = 0; //portal
		blockPermissionTable[91] = 0; //jkl pumpkin
		blockPermissionTable[92] = 0; //cake
		blockPermissionTable[93] = 20;
		blockPermissionTable[94] = 20;
		blockPermissionTable[95] = 0;
		blockPermissionTable[96] = 10;
		blockPermissionTable[97] = 20;
		blockPermissionTable[98] = 20; //stone
		blockPermissionTable[99] = 20; //mushrooms
		blockPermissionTable[100] = 20;
		blockPermissionTable[101] = 35;
		blockPermissionTable[102] = 25;
		blockPermissionTable[103] = 0; //melon
		blockPermissionTable[104] = 0;
		blockPermissionTable[105] = 0;
		blockPermissionTable[106] = 0; //vine
		blockPermissionTable[107] = 10; //fencegate
		blockPermissionTable[108] = 20; //bricks
		blockPermissionTable[109] = 20;
		blockPermissionTable[110] = 0;
		blockPermissionTable[111] = 0;
		blockPermissionTable[112] = 25;
		blockPermissionTable[113] = 25;
		blockPermissionTable[114] = 25;
		blockPermissionTable[115] = 0;
		blockPermissionTable[116] = 52; //enchantment
		blockPermissionTable[117] = 42; //brewing
		blockPermissionTable[118] = 42; //cauldron
		blockPermissionTable[119] = 20; // end pores
		blockPermissionTable[120] = 0;
		blockPermissionTable[121] = 20; //endstone
		blockPermissionTable[122] = 0; //dragon egg
		blockPermissionTable[123] = 35;
		blockPermissionTable[124] = 35;

	}
	
	/**
	 * Must run after the config is loaded. A key missing from the config makes getInt return 0,
	 * which sets that entry to no requirement. The req_brewing value feeds both entry 117 and
	 * entry 118.
	 */
	public void overrideTable() {
		blockPermissionTable[23] = plugin.config.getInt("req_dispenser");
		blockPermissionTable[117] = plugin.config.getInt("req_brewing");
		blockPermissionTable[118] = plugin.config.getInt("req_brewing");
		blockPermissionTable[116] = plugin.config.getInt("req_enchantment");	
	}
	
	public boolean onBlockPlace(BlockPlaceEvent event) {
		Player ply = event.getPlayer();
		Block bl = event.getBlockPlaced();
		
		//Plugin vor Fremdeinfluss schützen
		if(!plugin.checkViableWorld(ply.getWorld())) return false;
		
		if(!ply.isOp()) {
			
			// Stays true only if no guild in plugin.guilds lists the player; a player in several
			// guilds is checked against each and may get one message per failing guild.
			boolean noGuild = true;
			
			for(guild g : plugin.guilds) {
				if(g.hasMember(ply.getName())) {
					noGuild = false;
					// For example, id 1 needs 20: a member of a level 15 guild is denied with a
					// message naming level 20 and current level 15, while a member of a level 20
					// guild may place it.
					if(blockPermissionTable[bl.getTypeId()]>g.getLevel()) {
						event.setBuild(false);
						ply.sendMessage("Your guild needs to be level "+blockPermissionTable[bl.getTypeId()]+" to use this material. Your current guild level is "+g.getLevel()+".");
					}
				}
			}
			
			// Guildless players are measured against startlevel: with startlevel 0, id 35 (needs
			// 2) is refused and id 2 (needs 0) is allowed.
			if(noGuild&&blockPermissionTable[bl.getTypeId()]>plugin.config.getInt("startlevel")) {
				event.setBuild(false);
				ply.sendMessage("You need to be in a guild to use this material.");
			}
		}
		
		// Returns the build state, so a denial set earlier by another handler also yields true.
		return !event.canBuild();
	}
	
}
