/*
 * Tests how dropped items are tracked, labelled, protected, merged and removed, reading the
 * ItemManager's HologramData for an item through data(). Each test first lets the startup cleanup
 * pass, then spawns items with the ServerTest helpers or by player drops and deaths. Settings
 * change through configure, which puts values into the loaded config and applies them with
 * loadConfig, so they reach both new items and existing labels. Time moves only through
 * server.tick, and the countdown runs at 20 ticks a second.
 */
package dev.galrafen.lightitemremove;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galrafen.lightitemremove.Item.ItemManager;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ItemTest extends ServerTest {

    /**
     * The startup cleanup removes items spawned in the first 20 ticks, so each test waits past it
     * before spawning.
     */
    @BeforeEach
    void passFirstCleanup() {
        server.tick(20);
    }

    /**
     * Sets config values and applies them as a reload does.
     */
    private void configure(Object... pathsAndValues) {
        // Arguments come as path, value pairs; an odd count throws on the last pathsAndValues[i +
        // 1].
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            plugin.getConfig().set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        plugin.getItemManager().loadConfig();
    }

    /**
     * A one-diamond stack with a custom display name, used for the custom-name label and to show
     * named stacks don't merge with plain ones.
     */
    private static ItemStack named(String name) {
        ItemStack stack = new ItemStack(Material.DIAMOND, 1);
        ItemMeta meta = new ItemMeta();
        meta.setDisplayName(name);
        stack.setItemMeta(meta);
        return stack;
    }

    @Test
    void labelCountsDownOverTheFallingItemAndBothGoAtZero() {
        // At y 70 the item starts above the ground and is still falling when its label is made.
        Item item = spawn("world", 5, 70, new ItemStack(Material.DIAMOND, 5));
        TextDisplay label = data(item).hologram;
        assertEquals("§x§9§8§4§2§f§5⚠ DIAMOND x5 (Unknown) - 30s", label.getText());
        // Vanilla despawning is expected to be cancelled for a tracked item, leaving removal to
        // the countdown.
        assertTrue(server.getPluginManager().callEvent(new ItemDespawnEvent(item)).isCancelled());

        server.tick(20);
        assertEquals("§x§9§8§4§2§f§5⚠ DIAMOND x5 (Unknown) - 29s", label.getText());
        // Once landed, the label sits half a block above the ground.
        assertEquals(World.GROUND + 0.5, label.getLocation().getY());

        // 20 + 579 = 599 ticks leaves the item one tick short of 30 seconds; the 600th tick
        // removes the item and its label.
        server.tick(29 * 20 - 1);
        assertFalse(item.isDead());
        server.tick(1);
        assertTrue(item.isDead());
        assertTrue(label.isDead());
    }

    @Test
    void playerDropIsOwnedAndProtectedForItsOwner() {
        Player steve = server.join("Steve");
        Player alex = server.join("Alex");
        // A player's drop names its owner in the label in place of Unknown.
        Item item = steve.drop(new ItemStack(Material.DIAMOND, 5));
        server.tick(20);
        assertTrue(data(item).hologram.getText().endsWith("DIAMOND x5 (Steve) - 29s"));

        // Alex's pickup returns the item, but it stays alive and tracked, so the pickup was
        // refused. The owner's pickup then goes through.
        assertSame(item, alex.pickup());
        assertFalse(item.isDead());
        assertNotNull(data(item));
        steve.pickup();
        assertTrue(item.isDead());
    }

    @Test
    void protectionEndsWithItsTimeOrWhenDisabled() {
        Player steve = server.join("Steve");
        Player alex = server.join("Alex");
        // A protection time of 0 protects nothing, so Alex takes Steve's drop.
        configure("owner-protection.time", 0);
        Item first = steve.drop(new ItemStack(Material.DIAMOND, 1));
        server.tick(20);
        alex.pickup();
        assertTrue(first.isDead());

        // With protection disabled, a 10 second time protects nothing either.
        configure("owner-protection.time", 10, "owner-protection.enabled", false);
        Item second = steve.drop(new ItemStack(Material.STONE, 1));
        server.tick(20);
        alex.pickup();
        assertTrue(second.isDead());
    }

    @Test
    void pickupStopsTrackingAndRemovesTheLabel() {
        Item item = spawn(1, Material.DIAMOND, 5);
        TextDisplay label = data(item).hologram;
        // Any successful pickup ends tracking and removes the label with the item.
        server.join("Alex").pickup();
        assertTrue(item.isDead());
        assertNull(data(item));
        assertTrue(label.isDead());
    }

    @Test
    void deathDropsFallOnceOwnedByTheDeadPlayer() {
        Player steve = server.join("Steve");
        // Each death drop is owned by the dead player, so Alex can't take them. A second death
        // with the flag true is expected to add no item.
        steve.die(List.of(new ItemStack(Material.DIAMOND, 3), new ItemStack(Material.STONE, 10)), false);
        List<Item> drops = List.copyOf(server.getWorld("world").getEntitiesByClass(Item.class));
        assertEquals(2, drops.size());
        for (Item drop : drops) {
            assertTrue(data(drop).hologram.getText().contains("(Steve)"), data(drop).hologram.getText());
        }
        server.join("Alex").pickup();
        assertFalse(drops.get(0).isDead());

        steve.die(List.of(new ItemStack(Material.DIRT, 1)), true);
        assertEquals(2, server.getWorld("world").getEntitiesByClass(Item.class).size());
    }

    @Test
    void nearbyItemsOfTheSameKindMergeIntoOneWithOneLabel() {
        // The merge runs once with the label made at once and once delayed. The second pass spawns
        // at x 100, and every entity and tracking entry is cleared after each pass.
        for (boolean delayed : new boolean[] {false, true}) {
            configure("item-merging.use-delayed-hologram", delayed);
            double x = delayed ? 100 : 0;
            Item first = spawn(x, Material.DIAMOND, 5);
            Item second = spawn(x + 3, Material.DIAMOND, 7);
            // 3 blocks apart, the later item merges into the first: 5 + 7 = 12, with one tracked
            // entry left.
            assertTrue(second.isDead());
            assertEquals(12, first.getItemStack().getAmount());
            assertTrue(data(first).hologram.getText().contains("DIAMOND x12"), data(first).hologram.getText());
            assertEquals(1, plugin.getItemManager().getItems().size());
            server.getWorld("world").getEntities().forEach(Entity::remove);
            plugin.getItemManager().cleanupAll();
        }

        // No merge at 5 blocks, across materials, or with a custom-named stack, so the first item
        // keeps its 1.
        Item first = spawn(0, Material.DIAMOND, 1);
        assertFalse(spawn(5, Material.DIAMOND, 1).isDead());
        assertFalse(spawn(0, Material.STONE, 1).isDead());
        assertFalse(spawn("world", 0, 64, named("Shiny")).isDead());
        assertEquals(1, first.getItemStack().getAmount());
    }

    @Test
    void mergingPastTheMaxStackSizeLeavesTheRestOnTheNewItem() {
        Item first = spawn(0, Material.ENDER_PEARL, 10);
        Item second = spawn(1, Material.ENDER_PEARL, 10);
        // Ender pearls stack to 16, so 10 + 10 fills the first to 16 and leaves 4 on the new item,
        // which stays tracked with its own label.
        assertEquals(16, first.getItemStack().getAmount());
        assertEquals(4, second.getItemStack().getAmount());
        assertTrue(data(second).hologram.getText().contains("ENDER_PEARL x4"));
    }

    @Test
    void mergedTimerFollowsTheFirstEnabledRule() {
        // The new item starts at the world's 20 seconds; the global time is 30.
        Object[][] cases = {{"use-min-time", 5, 5}, {"use-max-time", 50, 50}, {"use-new-item-time", 50, 20}, {"use-full-reset", 5, 30}};
        for (int i = 0; i < cases.length; i++) {
            // use-min-time is turned off before the case's rule is turned on, and the rule is
            // turned off again after. Items sit 20 blocks per case apart, so earlier cases don't
            // merge in. Example: with use-new-item-time and 50 seconds left, the merge gives 20,
            // the new item's world time.
            configure("worlds.world.remove-time", 20, "item-merging.use-min-time", false, "item-merging." + cases[i][0], true);
            Item existing = spawn(i * 20, Material.DIAMOND, 1);
            data(existing).remainingTime = (int) cases[i][1];
            spawn(i * 20 + 1, Material.DIAMOND, 1);
            assertEquals(cases[i][2], data(existing).remainingTime, (String) cases[i][0]);
            configure("item-merging." + cases[i][0], false);
        }
    }

    @Test
    void worldAndItemRulesDecideWhatIsTracked() {
        // Names are expected to match without regard to case: "World_Nether" disables
        // world_nether, and "stone" disables STONE.
        configure("disabled-worlds", List.of("World_Nether"), "disabled-items", List.of("stone"),
                "worlds.world_the_end.remove-time", 60);
        assertNull(data(spawn("world_nether", 0, 64, new ItemStack(Material.DIAMOND, 1))));
        assertNull(data(spawn(0, Material.STONE, 1)));
        // A world's own remove-time, 60, wins over the global 30.
        assertEquals(60, data(spawn("world_the_end", 0, 64, new ItemStack(Material.DIAMOND, 1))).remainingTime);
        assertEquals(30, data(spawn(50, Material.DIAMOND, 1)).remainingTime);

        // With removal off, new items aren't tracked at all.
        configure("itemremove.enabled", false);
        assertNull(data(spawn(100, Material.DIAMOND, 1)));
    }

    @Test
    void labelCanBeOffOrWaitForTheGround() {
        // With labels off the item is still tracked, only without a label.
        configure("hologram.enabled", false);
        Item unlabelled = spawn(0, Material.DIAMOND, 1);
        assertNotNull(data(unlabelled));
        assertNull(data(unlabelled).hologram);

        configure("hologram.enabled", true, "hologram.only-on-ground", true);
        // only-on-ground holds the label back while the item falls from y 70. After a second it
        // has landed and gets one.
        Item falling = spawn("world", 50, 70, new ItemStack(Material.DIAMOND, 1));
        assertNull(data(falling).hologram);
        server.tick(20);
        assertNotNull(data(falling).hologram);
    }

    @Test
    void labelSettingsApplyToExistingLabelsOnReload() {
        TextDisplay label = data(spawn("world", 0, 64, named("Shiny"))).hologram;
        assertTrue(label.getText().contains("Shiny x1"));
        // Both view ranges fit a block distance divided by 64: 0.15625 is 10 / 64, and 32.0 gives
        // 0.5.
        assertEquals(0.15625f, label.getViewRange());
        assertFalse(label.isSeeThrough());

        // Reloading rewrites the existing label: its text drops the custom name, and its range and
        // see-through change.
        configure("hologram.view-range", 32.0, "hologram-visible-through-blocks", true, "hologram.use-custom-item-name", false);
        assertTrue(label.getText().contains("DIAMOND x1"));
        assertEquals(0.5f, label.getViewRange());
        assertTrue(label.isSeeThrough());
    }

    @Test
    void checkCleanupRemovesLabelsNoItemHolds() {
        // 2 * 60 * 20 = 2400 ticks after this configure, the tagged TextDisplay that no tracked
        // item holds is removed, and not one tick sooner. The item's own label, kept by a 1000
        // second timer, stays.
        configure("hologram.check-cleanup.interval", "2m");
        Item item = spawn(0, Material.DIAMOND, 1);
        data(item).remainingTime = 1000;
        World world = server.getWorld("world");
        TextDisplay orphan = world.spawn(new Location(world, 8, 65, 0), TextDisplay.class);
        orphan.setMetadata(ItemManager.HOLOGRAM_METADATA, new FixedMetadataValue(plugin, true));
        server.tick(2 * 60 * 20 - 1);
        assertFalse(orphan.isDead());
        server.tick(1);
        assertTrue(orphan.isDead());
        assertFalse(data(item).hologram.isDead());
    }

    @Test
    void unloadingTheChunkStopsTrackingAndLoadingResumesIt() throws Exception {
        Item item = spawn(5, Material.DIAMOND, 1);
        server.tick(100);
        TextDisplay label = data(item).hologram;
        // x 5 lies in chunk 0, 0, so unloading it stops tracking the item and kills its label.
        server.getWorld("world").unloadChunk(0, 0);
        assertNull(data(item));
        assertTrue(label.isDead());

        server.getWorld("world").loadChunk(0, 0);
        // After 100 ticks the old countdown had 25 seconds left, but the reloaded item starts
        // again at a full 30 and gets a new label.
        assertEquals(30, data(item).remainingTime);
        assertNotNull(data(item).hologram);

        // A restart without onDisable loses the tags; the item comes back, its old label does not.
        server.restart();
        // The field now holds the new instance, so data() reads its manager.
        plugin = (LightItemRemove) server.loadPlugin(null);
        server.tick(20);
        server.getWorld("world").loadChunk(0, 0);
        // The old label is gone, so the new one is the world's only text display.
        assertEquals(List.of(data(item).hologram), server.getWorld("world").getEntitiesByClass(TextDisplay.class));
        server.tick(30 * 20);
        assertTrue(item.isDead());
    }
}
