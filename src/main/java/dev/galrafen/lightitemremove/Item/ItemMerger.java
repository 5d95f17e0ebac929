/*
 * Merges a newly tracked dropped item into a nearby tracked item that matches it, using the shared
 * map of HologramData kept by ItemManager. attemptMerge picks the first candidate that is a
 * different live item, is not marked as removed, has the same type and meta, is in the same world
 * and lies within the radius. It then hands the pair to one of two merge paths, chosen by the
 * delayed-hologram setting. If the combined amount fits in one stack, the existing item absorbs
 * it, takes over the new item's hologram and timer rule, and the new item is force-removed;
 * otherwise the existing item is filled to the maximum and the new item keeps the rest.
 */
package dev.galrafen.lightitemremove.Item;

import dev.galrafen.lightitemremove.LightItemRemove;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemMerger {

    private final ItemManager itemManager;
    private final LightItemRemove plugin;
    private boolean enabled;
    private double mergeRadius;
    private boolean useMinTime;
    private boolean useMaxTime;
    private boolean useNewItemTime;
    private boolean useFullReset;
    private boolean useDelayedHologram;

    public ItemMerger(ItemManager itemManager, LightItemRemove plugin) {
        this.itemManager = itemManager;
        this.plugin = plugin;
        loadConfig();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void loadConfig() {
        // Set default values based on the configuration file
        this.enabled = plugin.getConfig().getBoolean("item-merging.enabled", true);
        // When merging is disabled the method returns here, so the radius and time flags keep
        // their earlier values (false and 0.0 on first load); attemptMerge never reads them while
        // disabled.
        if (!enabled) return;

        // The radius is in blocks and is compared squared in attemptMerge, so the default 4.0
        // becomes a limit of 16.
        this.mergeRadius = plugin.getConfig().getDouble("item-merging.radius", 4.0);
        // completeMerge tests these flags in the order min, max, new item, full reset, and the
        // first true one wins; with the defaults the minimum rule applies, and if all four are
        // false the timer is left unchanged.
        this.useMinTime = plugin.getConfig().getBoolean("item-merging.use-min-time", true);
        this.useMaxTime = plugin.getConfig().getBoolean("item-merging.use-max-time", false);
        this.useNewItemTime = plugin.getConfig().getBoolean("item-merging.use-new-item-time", false);
        this.useFullReset = plugin.getConfig().getBoolean("item-merging.use-full-reset", false);
        this.useDelayedHologram = plugin.getConfig().getBoolean("item-merging.use-delayed-hologram", false);
    }

    /**
     * Merges the given item into at most one other item, because the loop breaks after the first
     * match even if that merge only partly moved the amount.
     */
    public void attemptMerge(ItemManager.HologramData newData) {
        // Check if merging is enabled in the configuration
        if (!enabled) return;

        // Ensure the new item data is valid
        if (newData == null || !newData.item.isValid() || newData.item.isDead()) return;

        Item newItem = newData.item;
        ItemStack newStack = newItem.getItemStack();

        // Ensure the new item has a positive stack count
        if (newStack.getAmount() <= 0) return;

        // Iterate through existing items to find a suitable merge candidate
        for (Map.Entry<UUID, ItemManager.HologramData> entry : itemManager.getItems().entrySet()) {
            ItemManager.HologramData existingData = entry.getValue();
            // Items carrying the removed marker are skipped so that an item already being removed
            // is never chosen as the merge target.
            Item existingItem = existingData.item;

            // Skip if the existing item is the same as the new item or invalid
            if (existingItem.getUniqueId().equals(newItem.getUniqueId())
                    || !existingItem.isValid()
                    || existingItem.isDead()
                    || existingItem.hasMetadata(ItemManager.REMOVED_METADATA)) {
                continue;
            }

            ItemStack existingStack = existingItem.getItemStack();

            // Check if the items are of the same type and have matching metadata
            if (!isSameItemType(newStack, existingStack)) continue;

            // Check if both items are in the same world and within the merge radius
            Location newLoc = newItem.getLocation();
            Location existingLoc = existingItem.getLocation();
            // The worlds are compared first because Location.distanceSquared throws when the two
            // locations are in different worlds.
            if (!newLoc.getWorld().equals(existingLoc.getWorld())) continue;

            // Squared distance avoids a square root; for example, an offset of 3 on x and 3 on z
            // gives 18, which exceeds 16, so at radius 4 the items do not merge even though each
            // axis is within range.
            double distanceSquared = newLoc.distanceSquared(existingLoc);
            if (distanceSquared > (mergeRadius * mergeRadius)) continue;

            // If we reach here, we found a match. Now, perform the merge.
            if (useDelayedHologram) {
                mergeWithDelayedHologram(newData, existingData);
            } else {
                mergeItems(newData, existingData);
            }

            // Break after first successful merge
            break;
        }
    }

    /**
     * Stack amounts are ignored; two stacks match only when their material is the same and their
     * meta is either absent on both or equal.
     */
    private boolean isSameItemType(ItemStack stack1, ItemStack stack2) {
        if (stack1 == null || stack2 == null) return false;
        if (stack1.getType() != stack2.getType()) return false;

        ItemMeta meta1 = stack1.getItemMeta();
        ItemMeta meta2 = stack2.getItemMeta();

        if (meta1 == null && meta2 == null) return true;
        if (meta1 == null || meta2 == null) return false;

        return meta1.equals(meta2);
    }

    /**
     * Example with a maximum stack of 64: 20 plus 10 gives 30, which fits, so the existing item
     * holds 30 and the new one is removed; 40 plus 30 gives 70, so the existing item is set to 64
     * and the new item keeps 6.
     */
    private void mergeItems(ItemManager.HologramData newData, ItemManager.HologramData existingData) {
        Item existingItem = existingData.item;
        Item newItem = newData.item;

        // Double-check validity
        if (!existingItem.isValid() || existingItem.isDead() || !newItem.isValid() || newItem.isDead()) {
            return;
        }

        ItemStack existingStack = existingItem.getItemStack();
        ItemStack newStack = newItem.getItemStack();

        int newAmount = existingStack.getAmount() + newStack.getAmount();
        int maxStackSize = existingStack.getMaxStackSize();

        if (newAmount <= maxStackSize) {
            existingStack.setAmount(newAmount);
            existingItem.setItemStack(existingStack);
            // stackAmount mirrors the stack count so that the hologram text shows the merged
            // amount.
            existingData.stackAmount = newAmount;

            if (newData.hologram != null && newData.hologram.isValid()) {
                if (existingData.hologram != null && existingData.hologram.isValid()) {
                    existingData.hologram.remove();
                }
                // The existing item's old label is removed and the new item's label is moved over
                // and cleared from newData, so only existingData refers to it when the new item is
                // removed.
                existingData.hologram = newData.hologram;
                newData.hologram = null;
                itemManager.updateHologramPosition(existingItem, existingData.hologram);
            }

            completeMerge(newData, existingData);
        } else {
            existingStack.setAmount(maxStackSize);
            existingItem.setItemStack(existingStack);
            existingData.stackAmount = maxStackSize;

            newStack.setAmount(newAmount - maxStackSize);
            newItem.setItemStack(newStack);
            newData.stackAmount = newAmount - maxStackSize;

            // On overflow, both items stay and timers are untouched; both labels are refreshed.
            itemManager.updateHologramText(existingData);
            itemManager.updateHologramText(newData);
        }
    }

    /**
     * Same as mergeItems, except that a moved hologram gets its text refreshed before it is
     * repositioned onto the existing item.
     */
    private void mergeWithDelayedHologram(ItemManager.HologramData newData, ItemManager.HologramData existingData) {
        Item existingItem = existingData.item;
        Item newItem = newData.item;

        // Double-check validity
        if (!existingItem.isValid() || existingItem.isDead() || !newItem.isValid() || newItem.isDead()) {
            return;
        }

        ItemStack existingStack = existingItem.getItemStack();
        ItemStack newStack = newItem.getItemStack();

        int newAmount = existingStack.getAmount() + newStack.getAmount();
        int maxStackSize = existingStack.getMaxStackSize();

        if (newAmount <= maxStackSize) {
            existingStack.setAmount(newAmount);
            existingItem.setItemStack(existingStack);
            existingData.stackAmount = newAmount;

            if (newData.hologram != null && newData.hologram.isValid()) {
                if (existingData.hologram != null && existingData.hologram.isValid()) {
                    existingData.hologram.remove();
                }
                existingData.hologram = newData.hologram;
                newData.hologram = null;
                itemManager.updateHologramText(existingData);
                itemManager.updateHologramPosition(existingItem, existingData.hologram);
            }

            completeMerge(newData, existingData);
        } else {
            existingStack.setAmount(maxStackSize);
            existingItem.setItemStack(existingStack);
            existingData.stackAmount = maxStackSize;

            newStack.setAmount(newAmount - maxStackSize);
            newItem.setItemStack(newStack);
            newData.stackAmount = newAmount - maxStackSize;

            itemManager.updateHologramText(existingData);
            itemManager.updateHologramText(newData);
        }
    }

    /**
     * Example with 120 remaining on the existing item and 300 on the new one: the minimum rule
     * keeps 120, the maximum and new-item rules give 300, and a full reset takes ItemManager's
     * remove time.
     */
    private void completeMerge(ItemManager.HologramData newData, ItemManager.HologramData existingData) {
        if (useMinTime) {
            existingData.remainingTime = Math.min(existingData.remainingTime, newData.remainingTime);
        } else if (useMaxTime) {
            existingData.remainingTime = Math.max(existingData.remainingTime, newData.remainingTime);
        } else if (useNewItemTime) {
            existingData.remainingTime = newData.remainingTime;
        } else if (useFullReset) {
            existingData.remainingTime = itemManager.getRemoveTime();
        }

        if (existingData.hologram != null && existingData.hologram.isValid()) {
            itemManager.updateHologramText(existingData);
        }

        // The new item is removed last, after its amount, hologram and timer have been moved to
        // the existing item.
        itemManager.forceRemoveItem(newData.item);
    }
}
