// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

/**
 * Valid while it is in its world, not removed, and its chunk is loaded.
 */
public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();
    protected Location location;
    protected final Vector velocity = new Vector(0, 0, 0);
    private boolean removed;
    private boolean persistent = true;

    public Entity(Location location) {
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Returns the live vector, so changing it changes the entity's motion; Bukkit's getVelocity
     * gives a copy.
     */
    public Vector getVelocity() {
        return velocity;
    }

    public boolean isOnGround() {
        return location.getY() <= World.GROUND;
    }

    public boolean isValid() {
        return !removed && getWorld().getEntities().contains(this) && location.getChunk().isLoaded();
    }

    public boolean isDead() {
        return removed;
    }

    public void remove() {
        removed = true;
        getWorld().getEntities().remove(this);
    }

    /**
     * Moves the entity within its world.
     */
    public boolean teleport(Location target) {
        location = new Location(getWorld(), target.getX(), target.getY(), target.getZ());
        return true;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * Metadata lives only in memory, so a restart loses it.
     */
    public void forgetMetadata() {
        metadata.clear();
    }

    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.put(key, value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public List<FixedMetadataValue> getMetadata(String key) {
        return metadata.containsKey(key) ? List.of(metadata.get(key)) : List.of();
    }
}
