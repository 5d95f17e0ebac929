/*
 * Keeps the plugin's item manager in step with item entities in the world as Bukkit events fire.
 * Spawned and player-dropped items are added and picked-up items removed, each through the manager
 * fetched from the plugin at event time.
 */
package dev.galrafen.lightitemremove.Item;

import dev.galrafen.lightitemremove.LightItemRemove;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;

public class ItemListener implements Listener {

    /**
     * Used only to reach the item manager, which is looked up on each event rather than cached.
     */
    private final LightItemRemove plugin;

    public ItemListener(LightItemRemove plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onItemSpawn(ItemSpawnEvent e) {
        // Registered without ignoreCancelled, so a cancelled spawn is still added.
        plugin.getItemManager().addItem(e.getEntity());
    }

    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent e) {
        // Cancelled pickups are skipped, so an item that stays on the ground stays tracked.
        plugin.getItemManager().removeItem(e.getItem());
    }

    @EventHandler
    public void onPlayerDrop(PlayerDropItemEvent e) {
        plugin.getItemManager().addItem(e.getItemDrop());
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        if (!e.getKeepInventory()) {
            e.getDrops().forEach(item -> {});
        }
    }

}
