// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;

/**
 * An online player; only an operator has permissions.
 */
public class Player extends Entity implements CommandSender {
    private final String name;
    private boolean op;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    /**
     * PlayerDropItemEvent fires on the item before it enters the world; it spawns unless cancelled.
     */
    public Item drop(ItemStack stack) {
        Item item = new Item(getLocation().add(0, 1.3, 0), stack);
        if (!events().callEvent(new PlayerDropItemEvent(this, item)).isCancelled()) getWorld().addItem(item);
        return item;
    }

    /**
     * Takes the nearest item within 2 blocks, unless the pickup event is cancelled. Returns it, or
     * null when there was none.
     */
    public Item pickup() {
        Item nearest = getWorld().getEntitiesByClass(Item.class).stream()
                .filter(item -> item.getLocation().distanceSquared(location) <= 4)
                .min(Comparator.comparingDouble(item -> item.getLocation().distanceSquared(location)))
                .orElse(null);
        if (nearest != null && !events().callEvent(new EntityPickupItemEvent(this, nearest)).isCancelled()) nearest.remove();
        return nearest;
    }

    /**
     * The drops left in the event's list fall at the body, unless the inventory is kept.
     */
    public void die(List<ItemStack> drops, boolean keepInventory) {
        PlayerDeathEvent event = events().callEvent(new PlayerDeathEvent(this, new ArrayList<>(drops), keepInventory));
        if (!event.getKeepInventory()) event.getDrops().forEach(stack -> getWorld().dropItemNaturally(location, stack));
    }

    private static PluginManager events() {
        return Bukkit.getServer().getPluginManager();
    }
}
