// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.Location;

public class TextDisplay extends Display {
    public enum TextAlignment { CENTER }

    private String text;
    private boolean seeThrough;

    public TextDisplay(Location location) {
        super(location);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSeeThrough() {
        return seeThrough;
    }

    public void setSeeThrough(boolean seeThrough) {
        this.seeThrough = seeThrough;
    }

    /**
     * Ignores its argument, as do the three setters below; in Bukkit each one changes how the text
     * is drawn.
     */
    public void setAlignment(TextAlignment alignment) {
    }

    public void setShadowed(boolean shadowed) {
    }

    public void setBackgroundColor(Color color) {
    }

    public void setLineWidth(int width) {
    }
}
