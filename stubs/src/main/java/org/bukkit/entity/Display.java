// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Nothing is drawn here: only what a caller reads back is kept.
 */
public class Display extends Entity {
    public enum Billboard { CENTER }

    private float viewRange = 1;

    public Display(Location location) {
        super(location);
    }

    public void setBillboard(Billboard billboard) {
    }

    public void setInterpolationDuration(int duration) {
    }

    public float getViewRange() {
        return viewRange;
    }

    public void setViewRange(float range) {
        this.viewRange = range;
    }
}
