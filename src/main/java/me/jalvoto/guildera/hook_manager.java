/*
 * Routes Bukkit events to the plugin's dungeon and guild delegate objects, all at LOWEST priority
 * so these handlers run ahead of listeners at higher priorities. Before each dispatch a handler
 * reads feature switches through plugin.config.getBool, so a disabled feature's delegate is not
 * called. For most events the delegates return a boolean, and true ends the chain so later
 * delegates never see that event. Dungeon delegates run before guild ones, except on block break,
 * where the iron golem check comes first.
 */
package me.jalvoto.guildera;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class hook_manager implements Listener {

    /**
     * Gives access to the config switches and every delegate; set once in the constructor and
     * never reassigned.
     */
    private guildera plugin;

    /**
     * Package-private, so only code in this package can build and register the router.
     */
    hook_manager(guildera pl)
    {
        this.plugin = pl;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(PlayerChatEvent chat)
    {
        // Events already cancelled by an earlier listener pass through untouched.
        if(!chat.isCancelled())
        {
            boolean end = false;

            if(plugin.config.getBool("use_dungeons"))
            {
                // With use_dungeons and use_guilds both true and this call returning true, the
                // guild chat delegate is never reached.
                end = plugin.i_d_chat.onPlayerChat(chat);
                if (end) return;
            }

            if(plugin.config.getBool("use_guilds"))
            {
                end = plugin.i_g_chat.onPlayerChat(chat);
                if (end) return;
            }
        }
    }


    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockPlace(BlockPlaceEvent event)
    {
        // A placement the server already marks as not buildable is skipped entirely, as is a
        // cancelled one.
        if(!event.isCancelled()&&event.canBuild())
        {
            boolean end = false;

            if(plugin.config.getBool("use_dungeons"))
            {
                end = plugin.i_d_protection.onBlockPlace(event);
                if (end) return;
            }

            if(plugin.config.getBool("use_guilds"))
            {
                end = plugin.i_g_war.onBlockPlace(event);
                if (end) return;

                // Nested under use_guilds, so block restriction needs both switches true and runs
                // only after the war delegate returned false.
                if(plugin.config.getBool("use_block_restriction"))
                {
                    end = plugin.i_g_block_res.onBlockPlace(event);
                    if (end) return;
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockBreak(BlockBreakEvent event)
    {
        if(!event.isCancelled())
        {
            boolean end = false;

            if(plugin.config.getBool("use_guilds"))
            {
                // The iron golem check runs before dungeon protection, so a true result here keeps
                // both protection and the later guild delegates from seeing the break.
                end = plugin.i_g_irongolem.onBlockBreak(event);
                if (end) return;
            }

            if(plugin.config.getBool("use_dungeons"))
            {
                end = plugin.i_d_protection.onBlockBreak(event);
                if (end) return;
            }

            // use_guilds is read a second time here; this block and the golem check both depend on
            // the same switch.
            if(plugin.config.getBool("use_guilds"))
            {
                end = plugin.i_g_war.onBlockBreak(event);
                if (end) return;

                // Experience handling runs only if no earlier delegate ended the chain.
                end = plugin.i_g_experience.onBlockBreak(event);
                if (end) return;
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityExplode(EntityExplodeEvent event)
    {
        if(!event.isCancelled())
        {
            boolean end = false;

            if(plugin.config.getBool("use_dungeons"))
            {
                end = plugin.i_d_protection.onEntityExplode(event);
                if (end) return;
            }

            if(plugin.config.getBool("use_guilds"))
            {
                end = plugin.i_g_war.onEntityExplode(event);
                if (end) return;
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClose(InventoryCloseEvent event)
    {
        // There is no cancellation check and no return value is used, so every enabled delegate
        // runs for each closed inventory.
        if(plugin.config.getBool("use_guilds"))
        {
            if(plugin.config.getBool("use_armor_restriction"))
                plugin.i_g_armor_res.onInventoryClose(event);

            if(plugin.config.getBool("use_tool_restriction"))
                plugin.i_g_tool_res.onInventoryClose(event);

            // The war delegate runs whenever use_guilds is true, whatever the restriction switches
            // say.
            plugin.i_g_war.onInventoryClose(event);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event)
    {
        if(plugin.config.getBool("use_guilds"))
        {
            if(plugin.config.getBool("use_armor_restriction"))
                plugin.i_g_armor_res.onPlayerJoin(event);

            if(plugin.config.getBool("use_tool_restriction"))
                plugin.i_g_tool_res.onPlayerJoin(event);

            // As on inventory close, war runs after the optional restriction delegates, with no
            // early exit.
            plugin.i_g_war.onPlayerJoin(event);
        }
    }


    @EventHandler(priority = EventPriority.LOWEST)
    public void onBrew(BrewEvent event)
    {
        if(!event.isCancelled())
        {
            boolean end = false;
            if(plugin.config.getBool("use_guilds"))
            {
                // With a single delegate, the early return here ends nothing that would otherwise
                // run.
                end = plugin.i_g_experience.onBrew(event);
                if (end) return;
            }
        }
    }


    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDeath(PlayerDeathEvent event)
    {
        if(plugin.config.getBool("use_guilds"))
        {
            // Death and experience-change events are passed on without a cancellation check, and
            // nothing is returned to stop on.
            plugin.i_g_experience.onPlayerDeath(event);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerExpChange(PlayerExpChangeEvent event)
    {
        if(plugin.config.getBool("use_guilds"))
        {
            plugin.i_g_experience.onPlayerExpChange(event);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onFurnaceSmelt(FurnaceSmeltEvent event)
    {
        if(!event.isCancelled())
        {
            boolean end = false;
            if(plugin.config.getBool("use_guilds"))
            {
                // Like brewing, smelting has one delegate, so the returned flag does not change
                // what runs.
                end = plugin.i_g_experience.onFurnaceSmelt(event);
                if (end) return;
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerItemHeld(PlayerItemHeldEvent event)
    {
        if(plugin.config.getBool("use_guilds"))
        {
            // Tool restriction sees the slot change before the war delegate, and neither can stop
            // the other.
            if (plugin.config.getBool("use_tool_restriction"))
                plugin.i_g_tool_res.onPlayerItemHeld(event);

            plugin.i_g_war.onPlayerItemHeld(event);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerPickupItem(PlayerPickupItemEvent event)
    {
        if(!event.isCancelled())
        {
            boolean end = false;

            if(plugin.config.getBool("use_guilds"))
            {
                // War runs first on pickup; a true result skips the tool restriction check.
                end = plugin.i_g_war.onPlayerPickupItem(event);
                if (end) return;

                if (plugin.config.getBool("use_tool_restriction"))
                {
                    end = plugin.i_g_tool_res.onPlayerPickupItem(event);
                    if (end) return;
                }
            }
        }
    }


    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityDamagebyEntity(EntityDamageByEntityEvent event)
    {
        if(!event.isCancelled())
        {
            boolean end = false;

            if(plugin.config.getBool("use_guilds"))
            {
                // War handling comes before the iron golem damage check, the reverse of the order
                // used for block breaks.
                end = plugin.i_g_war.onEntityDamagebyEntity(event);
                if (end) return;

                end = plugin.i_g_irongolem.onEntityDamagebyEntity(event);
                if (end) return;
            }
        }
    }


}
