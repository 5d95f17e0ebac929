// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration config;
    private String header;

    YamlConfigurationOptions(YamlConfiguration config) {
        this.config = config;
    }

    String header() {
        return header;
    }

    /**
     * Written as comment lines at the top of the saved file.
     */
    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    /**
     * With true, each default added so far becomes the value where none is set.
     */
    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        if (copyDefaults) config.copyDefaults();
        return this;
    }
}
