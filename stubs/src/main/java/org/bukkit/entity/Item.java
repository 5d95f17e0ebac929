// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

/**
 * A dropped stack. It falls until it lies on the ground, and despawns at 6000 ticks of age unless
 * its lifetime is unlimited or the despawn event is cancelled.
 */
public class Item extends Entity {
    private ItemStack itemStack;
    private boolean unlimitedLifetime;
    private int age;

    public Item(Location location, ItemStack itemStack) {
        super(location);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public boolean isUnlimitedLifetime() {
        return unlimitedLifetime;
    }

    public void setUnlimitedLifetime(boolean unlimited) {
        this.unlimitedLifetime = unlimited;
    }

    public BoundingBox getBoundingBox() {
        return new BoundingBox(0.25);
    }

    public void tick() {
        if (!isOnGround()) {
            velocity.setY(velocity.getY() - 0.04);
            location.setY(Math.max(World.GROUND, location.getY() + velocity.getY()));
            if (isOnGround()) velocity.setY(0);
        }
        if (!unlimitedLifetime && ++age >= 6000) {
            age = 0;
            if (!Bukkit.getServer().getPluginManager().callEvent(new ItemDespawnEvent(this)).isCancelled()) remove();
        }
    }
}
