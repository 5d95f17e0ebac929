// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit;

import org.bukkit.entity.Entity;

/**
 * A 16x16 column of a world, named by its chunk coordinates.
 */
public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public boolean isLoaded() {
        return world.isChunkLoaded(x, z);
    }

    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(entity -> entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }
}
