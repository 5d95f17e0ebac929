// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit.util;

/**
 * Only the height of an entity's box.
 */
public class BoundingBox {
    private final double height;

    public BoundingBox(double height) {
        this.height = height;
    }

    public double getHeight() {
        return height;
    }
}
