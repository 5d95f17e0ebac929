/*
 * Keeps dropped item entities alive and removes each one after a per-world countdown in seconds,
 * optionally showing a floating text display above it with name, stack size, owner and time left.
 * Drop, spawn, death and chunk-load events feed addItem. addItem tags the item, turns off its
 * vanilla despawn and stores a HologramData in the items map keyed by the item's UUID. A
 * once-per-second timer counts each entry down, refreshes or respawns its display and deletes
 * expired items. A per-tick task keeps displays attached and tries merges when items come to rest,
 * and a periodic check removes stray tagged displays. The constructor runs loadConfig, which
 * restarts every task, so tasks never exist before configuration is read.
 */
package dev.galrafen.lightitemremove.Item;

import dev.galrafen.lightitemremove.HexColor;
import dev.galrafen.lightitemremove.LightItemRemove;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class ItemManager implements Listener {
    /**
     * Metadata keys held as Bukkit in-memory metadata, so they are lost when the server restarts.
     */
    public static final String HOLOGRAM_METADATA = "LightItemRemove";
    public static final String OWNER_METADATA = "LightItemRemoveOwner";
    public static final String REMOVED_METADATA = "LightItemRemoveRemoved";
    public static final String TRACKED_METADATA = "LightItemRemoveTracked";
    public static final String PROCESSED_METADATA = "LightItemRemoveProcessed";

    private final LightItemRemove plugin;
    /**
     * Tracked items keyed by item UUID; an item counts as tracked exactly when it has an entry
     * here, and the tasks iterate over copies of it.
     */
    private final Map<UUID, HologramData> items = new ConcurrentHashMap<>();
    /**
     * UUIDs of displays spawned here, added on spawn, removed in cleanupHologram and pruned by the
     * check task to those still attached to an entry.
     */
    private final Set<UUID> activeHolograms = ConcurrentHashMap.newKeySet();
    /**
     * Item UUID to millisecond timestamp; addItem refuses any UUID present here, so a picked-up or
     * just-dropped item is not re-tracked until the cleanup task drops the entry.
     */
    private final Map<UUID, Long> recentlyPickedUp = new ConcurrentHashMap<>();
    private final ItemMerger itemMerger;

    /**
     * Materials whose items are never tracked, rebuilt on each loadConfig.
     */
    private Set<Material> disabledItems = ConcurrentHashMap.newKeySet();
    /**
     * World names stored lowercased so lookups in isWorldDisabled ignore case.
     */
    private Set<String> disabledWorlds = ConcurrentHashMap.newKeySet();
    /**
     * Global countdown in seconds, since the timer subtracts one per 20-tick run; also the
     * fallback for worlds without their own time.
     */
    private int removeTime;
    private String hologramText;
    /**
     * Configured in blocks and converted by convertBlocksToViewRange before being applied to
     * displays.
     */
    private float hologramViewRange;
    private boolean hologramSeeThrough;
    private boolean hologramEnabled;
    private boolean hologramOnlyOnGround;
    /**
     * Period in ticks of the position task; loadConfig always sets it to 1.
     */
    private int hologramUpdateInterval;
    private boolean enabled;
    private boolean useCustomItemName;
    private String unknownOwnerText;
    private boolean ownerProtectionEnabled;
    private int ownerProtectionTime;
    /**
     * Lowercased world name to seconds, replaced with a new map on every loadConfig.
     */
    private Map<String, Integer> worldRemoveTimes;

    /**
     * Task handles are null whenever stopTasks has run, which lets stopTasks be called repeatedly.
     */
    private BukkitTask timerTask;
    private BukkitTask hologramTask;
    private BukkitTask hologramCheckTask;
    private BukkitTask cleanupTask;

    private static final long PICKUP_COOLDOWN = 2000L;
    /**
     * Compared against a squared distance, so a display only moves when it is more than about
     * 0.032 blocks (the square root of 0.001) from its target.
     */
    private static final double POSITION_UPDATE_THRESHOLD = 0.001;

    /**
     * Per-item tracking record. hologram is null while displays are off, while the item is
     * airborne in only-on-ground mode, or after cleanupHologram.
     */
    public static class HologramData {
        public TextDisplay hologram;
        public final Item item;
        public final String owner;
        /**
         * Seconds left; the timer removes the item once this reaches zero or below.
         */
        public int remainingTime;
        public long lastPositionUpdate;
        /**
         * Edge flag so a merge is attempted once per landing rather than every tick the item lies
         * still.
         */
        public boolean wasOnGround = false;
        /**
         * Milliseconds when tracking began, used for owner protection. A chunk reload builds a new
         * record, so the protection window starts again then.
         */
        public final long spawnTime;
        public final UUID itemUUID;
        /**
         * Stack size snapshot refreshed each second by the timer and shown in the display text.
         */
        public int stackAmount;

        public HologramData(TextDisplay hologram, Item item, int remainingTime, String owner) {
            this.hologram = hologram;
            this.item = item;
            this.remainingTime = remainingTime;
            this.owner = owner;
            this.itemUUID = item.getUniqueId();
            this.lastPositionUpdate = System.currentTimeMillis();
            this.spawnTime = System.currentTimeMillis();
            this.stackAmount = item.getItemStack().getAmount();
        }
    }

    /**
     * ItemMerger is built before loadConfig because loadConfig ends by calling
     * itemMerger.loadConfig.
     */
    public ItemManager(LightItemRemove plugin) {
        this.plugin = plugin;
        this.itemMerger = new ItemMerger(this, plugin);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        loadConfig();
    }

    /**
     * Returns the live map, so callers share and can change this manager's state.
     */
    public Map<UUID, Long> getRecentlyPickedUp() {
        return recentlyPickedUp;
    }

    public ItemMerger getItemMerger() {
        return itemMerger;
    }

    /**
     * Reads every setting, then restarts tasks. Stopping first keeps a reload from leaving
     * duplicate timers running. Existing entries keep their remaining time. When
     * itemremove.enabled is false, the countdown and display tasks stay stopped while existing
     * entries remain in items; the cleanup task is started either way.
     */
    public void loadConfig() {
        stopTasks();

        this.enabled = plugin.getConfig().getBoolean("itemremove.enabled", true);
        this.removeTime = plugin.getConfig().getInt("remove-time", 30);
        // Supported placeholders are %item%, %stack%, %player% and %time%, filled in by
        // configureHologram and updateHologramText.
        this.hologramText = plugin.getConfig().getString("hologram.text", "#9842f5\u26a0 %item% x%stack% (%player%) - %time%s");
        this.hologramViewRange = (float) plugin.getConfig().getDouble("hologram.view-range", 10.0);
        this.hologramSeeThrough = plugin.getConfig().getBoolean("hologram-visible-through-blocks", false);
        this.hologramEnabled = plugin.getConfig().getBoolean("hologram.enabled", true);
        this.hologramOnlyOnGround = plugin.getConfig().getBoolean("hologram.only-on-ground", false);
        this.useCustomItemName = plugin.getConfig().getBoolean("hologram.use-custom-item-name", true);
        this.unknownOwnerText = plugin.getConfig().getString("messages.unknown", "Unknown");
        this.ownerProtectionEnabled = plugin.getConfig().getBoolean("owner-protection.enabled", true);
        this.ownerProtectionTime = plugin.getConfig().getInt("owner-protection.time", 10);

        disabledWorlds.clear();
        plugin.getConfig().getStringList("disabled-worlds").stream()
                .map(String::toLowerCase)
                .forEach(disabledWorlds::add);

        worldRemoveTimes = new ConcurrentHashMap<>();
        if (plugin.getConfig().isConfigurationSection("worlds")) {
            for (String worldName : plugin.getConfig().getConfigurationSection("worlds").getKeys(false)) {
                // A worlds section entry without its own remove-time falls back to the global
                // removeTime.
                int time = plugin.getConfig().getInt("worlds." + worldName + ".remove-time", removeTime);
                worldRemoveTimes.put(worldName.toLowerCase(), time);
            }
        }

        this.hologramUpdateInterval = 1;

        disabledItems.clear();
        // Names are uppercased before lookup; names that Material.getMaterial does not recognise
        // give null and are dropped without notice.
        plugin.getConfig().getStringList("disabled-items").stream()
                .map(materialName -> Material.getMaterial(materialName.toUpperCase()))
                .filter(Objects::nonNull)
                .forEach(disabledItems::add);

        boolean hologramCheckEnabled = plugin.getConfig().getBoolean("hologram.check-cleanup.enabled", true);
        // Parsed into seconds, so the default "5m" becomes 300, and the check task then runs every
        // 6000 ticks.
        int hologramCheckInterval = parseTime(plugin.getConfig().getString("hologram.check-cleanup.interval", "5m"));

        if (enabled) {
            startTasks();
            if (hologramCheckEnabled) {
                startHologramCheckTask(hologramCheckInterval);
            }
        }

        // Applies the new view range, see-through flag and text format to displays that already
        // exist.
        updateExistingHolograms();
        startCleanupTask();
        itemMerger.loadConfig();
    }

    /**
     * Uses the item's display name when custom names are allowed and one is set; otherwise uses
     * the material constant, such as DIAMOND_SWORD.
     */
    private String getItemName(ItemStack itemStack) {
        if (useCustomItemName && itemStack.hasItemMeta()) {
            ItemMeta meta = itemStack.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                return meta.getDisplayName();
            }
        }
        return itemStack.getType().toString();
    }

    /**
     * Accepts a number with an optional s, m or h suffix and returns seconds: "45s" gives 45, "2h"
     * gives 7200, and "90" gives 90. Anything unparsable, including an empty string, makes
     * parseInt throw, and the method then returns 30.
     */
    private int parseTime(String timeString) {
        try {
            timeString = timeString.toLowerCase();
            if (timeString.endsWith("s")) {
                return Integer.parseInt(timeString.substring(0, timeString.length() - 1));
            } else if (timeString.endsWith("m")) {
                return Integer.parseInt(timeString.substring(0, timeString.length() - 1)) * 60;
            } else if (timeString.endsWith("h")) {
                return Integer.parseInt(timeString.substring(0, timeString.length() - 1)) * 3600;
            }
            return Integer.parseInt(timeString);
        } catch (NumberFormatException e) {
            return 30;
        }
    }

    /**
     * A null world is treated as enabled.
     */
    private boolean isWorldDisabled(World world) {
        if (world == null) return false;
        return disabledWorlds.contains(world.getName().toLowerCase());
    }

    /**
     * Worlds without an entry get removeTime. A configured value of zero or below is replaced by
     * removeTime later in addItem.
     */
    private int getWorldRemoveTime(World world) {
        if (world == null) return removeTime;
        return worldRemoveTimes.getOrDefault(world.getName().toLowerCase(), removeTime);
    }

    /**
     * Runs every 6000 ticks, first after 6000, which is 5 minutes at 20 ticks per second. It drops
     * pickup entries older than 10 seconds, so a UUID stays blocked from re-tracking for between
     * 10 seconds and about 5 minutes 10 seconds.
     */
    private void startCleanupTask() {
        cleanupTask = new BukkitRunnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                recentlyPickedUp.entrySet().removeIf(entry ->
                        now - entry.getValue() > 10000);
            }
        }.runTaskTimer(plugin, 6000L, 6000L);
    }

    /**
     * Vanilla despawn is cancelled for tracked items, leaving the countdown as their removal path.
     */
    @EventHandler
    public void onItemDespawn(ItemDespawnEvent event) {
        Item item = event.getEntity();
        if (item.hasMetadata(TRACKED_METADATA)) {
            event.setCancelled(true);
        }
    }

    /**
     * Records the dropping player as owner and marks the item processed so onItemSpawn skips it.
     * addItem runs before the recentlyPickedUp entry is written, so the item is tracked first and
     * the entry then stops it being re-added until the entry is cleaned up.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        if (isWorldDisabled(event.getPlayer().getWorld())) return;

        Item item = event.getItemDrop();
        item.setMetadata(OWNER_METADATA, new FixedMetadataValue(plugin, event.getPlayer().getName()));
        item.setMetadata(PROCESSED_METADATA, new FixedMetadataValue(plugin, true));
        addItem(item);
        recentlyPickedUp.put(item.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Handles items that appear without a drop or death handler, such as from broken blocks; these
     * get the unknown-owner text and no owner protection.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onItemSpawn(ItemSpawnEvent event) {
        if (isWorldDisabled(event.getEntity().getWorld())) return;

        Item item = event.getEntity();
        if (item.hasMetadata(PROCESSED_METADATA)) return;
        if (item.hasMetadata(TRACKED_METADATA)) return;

        addItem(item);
    }

    /**
     * Only player pickups of tracked items matter here. Mobs and untracked items pass through
     * untouched.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Item item = event.getItem();
        if (!items.containsKey(item.getUniqueId())) return;

        // Owner protection applies only to items carrying an owner, which means drops and death
        // drops.
        if (ownerProtectionEnabled && item.hasMetadata(OWNER_METADATA)) {
            HologramData data = items.get(item.getUniqueId());
            if (data != null) {
                // Whole seconds, truncated: with a 10-second window, 9.9 s gives 9 and is still
                // blocked, while 10.0 s gives 10 and is allowed.
                long elapsed = (System.currentTimeMillis() - data.spawnTime) / 1000;
                if (elapsed < ownerProtectionTime) {
                    String owner = item.getMetadata(OWNER_METADATA).get(0).asString();
                    Player picker = (Player) event.getEntity();
                    if (!picker.getName().equals(owner)) {
                        event.setCancelled(true);
                        return;
                    }
                }
            }
        }

        // The pickup timestamp blocks re-tracking, and removeItem drops the entry and its display
        // without removing the entity, which the pickup itself consumes.
        recentlyPickedUp.put(item.getUniqueId(), System.currentTimeMillis());
        removeItem(item);
    }

    /**
     * Entries and displays for items leaving memory are discarded. The item keeps its unlimited
     * lifetime, so onChunkLoad can pick it up again.
     */
    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        for (Entity entity : event.getChunk().getEntities()) {
            if (entity instanceof Item item) {
                UUID itemId = item.getUniqueId();
                HologramData data = items.remove(itemId);
                if (data != null) {
                    cleanupHologram(data);
                }
            }
        }
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        for (Entity entity : event.getChunk().getEntities()) {
            if (entity instanceof Item item) {
                // Items unloaded while tracked are only resumed if they still carry the tracked
                // tag, or, after a restart has lost the tag, the unlimited lifetime that tracking
                // gave them. They start again with a full countdown, because a new HologramData
                // is created.
                if ((item.hasMetadata(TRACKED_METADATA) || item.isUnlimitedLifetime()) && !items.containsKey(item.getUniqueId())) {
                    addItem(item);
                }
            }
        }
    }

    /**
     * Replaces vanilla death drops with its own drops that carry the dead player as owner, then
     * clears the drop list so the server does not drop the same stacks again.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (!event.getKeepInventory()) {
            event.getDrops().forEach(item -> {
                if (item != null && item.getType() != Material.AIR) {
                    // Tagged before the item enters the world, so onItemSpawn skips it.
                    Item dropped = event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), item, drop -> {
                        drop.setMetadata(OWNER_METADATA, new FixedMetadataValue(plugin, event.getEntity().getName()));
                        drop.setMetadata(PROCESSED_METADATA, new FixedMetadataValue(plugin, true));
                    });
                    addItem(dropped);
                }
            });
            event.getDrops().clear();
        }
    }

    /**
     * Copies the values so the loop is unaffected by concurrent changes to items.
     */
    private void updateExistingHolograms() {
        for (HologramData data : new ArrayList<>(items.values())) {
            if (data.hologram != null && data.hologram.isValid()) {
                data.hologram.setViewRange(convertBlocksToViewRange(hologramViewRange));
                data.hologram.setSeeThrough(hologramSeeThrough);
                updateHologramText(data);
            }
        }
    }

    /**
     * The guards run in order, and any one returns with no change: tracking disabled, world
     * disabled, material disabled, already tracked, or recently picked up.
     */
    public void addItem(Item item) {
        if (!enabled) return;
        if (isWorldDisabled(item.getWorld())) return;
        if (disabledItems.contains(item.getItemStack().getType())) return;
        if (items.containsKey(item.getUniqueId())) return;
        if (recentlyPickedUp.containsKey(item.getUniqueId())) return;
    
        // Unlimited lifetime stops vanilla aging from despawning the item, so only this manager's
        // countdown removes it.
        item.setUnlimitedLifetime(true);
        item.setMetadata(TRACKED_METADATA, new FixedMetadataValue(plugin, true));
    
        String owner = item.hasMetadata(OWNER_METADATA)
                ? item.getMetadata(OWNER_METADATA).get(0).asString()
                : unknownOwnerText;
    
        int worldTime = getWorldRemoveTime(item.getWorld());
        // Example: a world configured with 0 and a global removeTime of 30 gives 30 seconds.
        int initialTime = worldTime > 0 ? worldTime : removeTime;
        boolean isOnGround = item.isOnGround();
    
        TextDisplay hologram = null;
        // A display is spawned only in a loaded chunk, and in only-on-ground mode only when the
        // item is resting. Otherwise the timer may spawn one later.
        if (hologramEnabled && item.getLocation().getChunk().isLoaded() && 
            (!hologramOnlyOnGround || isOnGround)) {
    
            Location loc = item.getLocation().clone().add(0, 0.5, 0);
            hologram = loc.getWorld().spawn(loc, TextDisplay.class);
    
            hologram.setMetadata(HOLOGRAM_METADATA, new FixedMetadataValue(plugin, true));
            activeHolograms.add(hologram.getUniqueId());
            configureHologram(hologram, initialTime, owner, item);
        }
    
        // The record is stored before the merge attempt, so the new entry is already in items when
        // attemptMerge runs.
        HologramData newData = new HologramData(hologram, item, initialTime, owner);
        items.put(item.getUniqueId(), newData);
    
        if (hologram != null) {
            updateHologramPosition(item, hologram);
        }
    
        if (itemMerger.isEnabled()) {
            itemMerger.attemptMerge(newData);
        }
    }
    

    /**
     * Divides the block count by 64, so the default 10 blocks becomes 0.15625.
     */
    private float convertBlocksToViewRange(double blocks) {
        return (float) (blocks / 64.0);
    }

    /**
     * Builds the text with the given time and applies the fixed styling, including a fully
     * transparent ARGB background and a line width of 150.
     */
    private void configureHologram(TextDisplay hologram, int time, String owner, Item item) {
        // Item-Name und Stackgröße holen
        String itemName = getItemName(item.getItemStack());
        int amount = item.getItemStack().getAmount();
    
        String text = HexColor.translateAlternateColorCodes('&',
            hologramText
                .replace("%item%", itemName)
                .replace("%time%", String.valueOf(time))
                .replace("%player%", owner)
                .replace("%stack%", String.valueOf(amount))
        );
    
        hologram.setText(text);
        hologram.setAlignment(TextDisplay.TextAlignment.CENTER);
        hologram.setSeeThrough(hologramSeeThrough);
        hologram.setBillboard(Display.Billboard.CENTER);
        hologram.setShadowed(true);
        hologram.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
        hologram.setLineWidth(150);
        hologram.setViewRange(convertBlocksToViewRange(hologramViewRange));
        hologram.setInterpolationDuration(0);
        // Not saved with its chunk, so a stop without onDisable leaves no untagged display behind.
        hologram.setPersistent(false);
    }
    

    /**
     * Does nothing for dead or invalid entities or unloaded chunks, so it is safe to call every
     * tick.
     */
    public void updateHologramPosition(Item item, TextDisplay hologram) {
        if (!item.isValid() || item.isDead() || !hologram.isValid()) return;
        if (!item.getLocation().getChunk().isLoaded()) return;

        // Offset is at least 0.5. An item whose bounding box is 0.25 tall gives 0.125 + 0.2 =
        // 0.325, so 0.5 is used.
        double yOffset = Math.max(0.5, (item.getBoundingBox().getHeight() / 2) + 0.2);
        Location newLoc = item.getLocation().clone().add(0, yOffset, 0);

        if (hologram.getLocation().distanceSquared(newLoc) > POSITION_UPDATE_THRESHOLD) {
            hologram.teleport(newLoc);
        }
    }

    private void startTasks() {
        // Countdown task, first run after 20 ticks and then every 20. Within each run, the
        // decrement comes before the expiry check, so an item with 30 seconds shows 29 down to 0
        // and is removed on the 30th run.
        timerTask = new BukkitRunnable() {
            @Override
            public void run() {
                List<UUID> toRemove = new ArrayList<>();
    
                // Iterates a copy and collects removals, deleting them after the loop.
                for (Map.Entry<UUID, HologramData> entry : new ArrayList<>(items.entrySet())) {
                    HologramData data = entry.getValue();
    
                    if (!data.item.isValid() || data.item.isDead()) {
                        cleanupHologram(data);
                        toRemove.add(entry.getKey());
                        continue;
                    }
    
                    data.remainingTime--;
                    // Refreshes the shown stack size so merges and partial changes appear in the
                    // text.
                    data.stackAmount = data.item.getItemStack().getAmount();
    
                    if (hologramEnabled) {
                        boolean isOnGround = data.item.isOnGround();
    
                        // Hologramm existiert bereits?
                        if (data.hologram != null && data.hologram.isValid()) {
                            if (hologramOnlyOnGround && !isOnGround) {
                                // Entfernen, wenn nicht auf Boden
                                cleanupHologram(data);
                            } else {
                                // Update Text
                                updateHologramText(data);
                            }
                        } else {
                            // Kein Hologram, aber Item auf dem Boden? => Neu spawnen
                            if (!hologramOnlyOnGround || isOnGround) {
                                if (data.item.getLocation().getChunk().isLoaded()) {
                                    Location loc = data.item.getLocation().clone().add(0, 0.5, 0);
                                    TextDisplay newHologram = loc.getWorld().spawn(loc, TextDisplay.class);
    
                                    newHologram.setMetadata(HOLOGRAM_METADATA, new FixedMetadataValue(plugin, true));
                                    activeHolograms.add(newHologram.getUniqueId());
    
                                    configureHologram(newHologram, data.remainingTime, data.owner, data.item);
    
                                    data.hologram = newHologram;
                                }
                            }
                        }
                    }
    
                    if (data.remainingTime <= 0) {
                        // The removed tag is set before removal, so forceRemoveItem later returns
                        // early for this item.
                        data.item.setMetadata(REMOVED_METADATA, new FixedMetadataValue(plugin, true));
                        data.item.remove();
                        cleanupHologram(data);
                        toRemove.add(entry.getKey());
                    }
                }
    
                for (UUID id : toRemove) {
                    items.remove(id);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    
        // Runs every hologramUpdateInterval ticks, starting at once. Only entries with a valid
        // display get repositioned and reach the landing-merge check below.
        hologramTask = new BukkitRunnable() {
            @Override
            public void run() {
                List<HologramData> snapshot = new ArrayList<>(items.values());
    
                for (HologramData data : snapshot) {
                    if (!data.item.isValid() || data.item.isDead() || !hologramEnabled) continue;
                    if (data.hologram == null || !data.hologram.isValid()) continue;
    
                    updateHologramPosition(data.item, data.hologram);
    
                    Vector velocity = data.item.getVelocity();
                    boolean isOnGround = data.item.isOnGround();
                    // Stationary means squared speed below 0.001, that is, slower than about 0.032
                    // blocks per tick.
                    boolean isStationary = velocity.lengthSquared() < 0.001;
    
                    if (isOnGround && isStationary) {
                        if (!data.wasOnGround) {
                            if (itemMerger.isEnabled()) {
                                itemMerger.attemptMerge(data);
                            }
                            data.wasOnGround = true;
                        }
                    } else {
                        data.wasOnGround = false;
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, hologramUpdateInterval);
    }
    

    /**
     * Interval is in seconds and is turned into ticks by multiplying by 20.
     */
    private void startHologramCheckTask(int interval) {
        hologramCheckTask = new BukkitRunnable() {
            @Override
            public void run() {
                Set<UUID> validHologramIds = new HashSet<>();
                for (HologramData data : items.values()) {
                    if (data.hologram != null && data.hologram.isValid()) {
                        validHologramIds.add(data.hologram.getUniqueId());
                    }
                }

                // Keeps only display IDs still attached to a live entry.
                activeHolograms.retainAll(validHologramIds);

                // Removes any tagged display in a loaded world that no entry points to, such as
                // one left behind when an entry was discarded.
                for (World world : plugin.getServer().getWorlds()) {
                    for (TextDisplay hologram : world.getEntitiesByClass(TextDisplay.class)) {
                        if (!hologram.hasMetadata(HOLOGRAM_METADATA)) continue;
                        UUID hologramId = hologram.getUniqueId();
                        if (!validHologramIds.contains(hologramId)) {
                            hologram.remove();
                        }
                    }
                }

                // Also drops entries whose item has died or become invalid, in case the timer is
                // not running.
                List<UUID> toRemove = new ArrayList<>();
                for (Map.Entry<UUID, HologramData> entry : items.entrySet()) {
                    HologramData data = entry.getValue();
                    if (!data.item.isValid() || data.item.isDead()) {
                        cleanupHologram(data);
                        toRemove.add(entry.getKey());
                    }
                }
                for (UUID id : toRemove) {
                    items.remove(id);
                }
            }
        }.runTaskTimer(plugin, interval * 20L, interval * 20L);
    }

    /**
     * Removes only the display. The entry stays in items, so callers remove it themselves, and the
     * timer will spawn a fresh display next run if the entry remains. Calling it twice is
     * harmless.
     */
    private void cleanupHologram(HologramData data) {
        if (data == null) return;
    
        if (data.hologram != null) {

            if (data.hologram.isValid()) {
                data.hologram.remove();
            }
    
            // Forgets the display ID even when the entity is already gone.
            activeHolograms.remove(data.hologram.getUniqueId());
            data.hologram = null;
        }
    }

    /**
     * Same format as configureHologram but uses the tracked remaining time and stack snapshot.
     */
    public void updateHologramText(HologramData data) {
        if (data.hologram == null || !data.hologram.isValid()) return;
    
        String itemName = getItemName(data.item.getItemStack());
        // Falls back to the live stack size while the snapshot is zero.
        int amount = data.stackAmount > 0 ? data.stackAmount : data.item.getItemStack().getAmount();
    
        String newText = HexColor.translateAlternateColorCodes('&',
            hologramText
                .replace("%item%", itemName)
                .replace("%time%", String.valueOf(data.remainingTime))
                .replace("%player%", data.owner)
                .replace("%stack%", String.valueOf(amount))
        );
    
        data.hologram.setText(newText);
    }
    
    

    /**
     * Tags and untracks the item but does not remove the entity or restore its vanilla lifetime.
     */
    public void removeItem(Item item) {
        if (item.isValid() && !item.isDead()) {
            item.setMetadata(REMOVED_METADATA, new FixedMetadataValue(plugin, true));
        }
        HologramData data = items.remove(item.getUniqueId());
        if (data != null) {
            cleanupHologram(data);
        }
    }

    /**
     * Removes every tagged display in loaded worlds and clears all tracking state. Item entities
     * keep their unlimited lifetime.
     */
    public void cleanupAll() {
        for (World world : plugin.getServer().getWorlds()) {
            for (TextDisplay hologram : world.getEntitiesByClass(TextDisplay.class)) {
                if (hologram.hasMetadata(HOLOGRAM_METADATA)) {
                    hologram.remove();
                }
            }
        }
    
        items.clear();
        activeHolograms.clear();
        recentlyPickedUp.clear();
    }
    

    /**
     * Cancels and nulls every handle, so calling it again is a no-op.
     */
    public void stopTasks() {
        if (timerTask != null) timerTask.cancel();
        if (hologramTask != null) hologramTask.cancel();
        if (hologramCheckTask != null) hologramCheckTask.cancel();
        if (cleanupTask != null) cleanupTask.cancel();

        timerTask = null;
        hologramTask = null;
        hologramCheckTask = null;
        cleanupTask = null;
    }

    /**
     * Tasks stop first so no timer respawns a display while cleanupAll runs.
     */
    public void onDisable() {
        stopTasks();
        cleanupAll();
    }

    public Map<UUID, HologramData> getItems() {
        return items;
    }

    /**
     * The removed tag makes repeated calls no-ops. It also skips items already expired by the
     * timer, and items untracked by removeItem while still valid.
     */
    public void forceRemoveItem(Item item) {
        if (item.hasMetadata(REMOVED_METADATA)) return;

        item.setMetadata(REMOVED_METADATA, new FixedMetadataValue(plugin, true));
        HologramData data = items.remove(item.getUniqueId());
        if (data != null) {
            cleanupHologram(data);
        }
        if (item.isValid() && !item.isDead()) {
            item.remove();
        }
    }

    /**
     * Returns the global default, not any per-world override.
     */
    public int getRemoveTime() {
        return removeTime;
    }
}
