// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Flat ground at y=64, made of chunks that can be unloaded and loaded again.
 */
public class World {
    public static final double GROUND = 64;

    private final String name;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Set<String> unloadedChunks = new HashSet<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The live list of the entities in this world, those in unloaded chunks included.
     */
    public List<Entity> getEntities() {
        return entities;
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        return entities.stream().filter(type::isInstance).filter(Entity::isValid).map(type::cast).toList();
    }

    /**
     * Only text displays are spawned this way; no event is fired.
     */
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        if (type != TextDisplay.class) throw new UnsupportedOperationException(type.getName());
        T entity = type.cast(new TextDisplay(location.clone()));
        entities.add(entity);
        return entity;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        return dropItemNaturally(location, item, null);
    }

    /**
     * The function runs on the item before it enters the world.
     */
    public Item dropItemNaturally(Location location, ItemStack item, Consumer<? super Item> function) {
        Item dropped = new Item(location.clone(), item);
        if (function != null) function.accept(dropped);
        addItem(dropped);
        return dropped;
    }

    /**
     * An item entering the world fires ItemSpawnEvent and goes again when that is cancelled.
     */
    public void addItem(Item item) {
        entities.add(item);
        if (Bukkit.getServer().getPluginManager().callEvent(new ItemSpawnEvent(item)).isCancelled()) {
            item.remove();
        }
    }

    public boolean isChunkLoaded(int x, int z) {
        return !unloadedChunks.contains(x + "," + z);
    }

    /**
     * The event fires while the chunk's entities are still valid.
     */
    public void unloadChunk(int x, int z) {
        Bukkit.getServer().getPluginManager().callEvent(new ChunkUnloadEvent(new Chunk(this, x, z)));
        unloadedChunks.add(x + "," + z);
    }

    public void loadChunk(int x, int z) {
        unloadedChunks.remove(x + "," + z);
        Bukkit.getServer().getPluginManager().callEvent(new ChunkLoadEvent(new Chunk(this, x, z)));
    }

    void restart() {
        entities.removeIf(entity -> !entity.isPersistent());
        for (Entity entity : entities) {
            entity.forgetMetadata();
            unloadedChunks.add((entity.getLocation().getBlockX() >> 4) + "," + (entity.getLocation().getBlockZ() >> 4));
        }
    }

    void tick() {
        for (Entity entity : entities) {
            if (entity instanceof Item item && item.isValid()) item.tick();
        }
    }
}
