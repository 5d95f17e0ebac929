package dev.galrafen.lightitemremove;

import dev.galrafen.lightitemremove.Item.ItemManager;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in from its plugin.yml into the server stand-in, as a server loads plugins/.
 */
abstract class ServerTest {
    @TempDir
    File folder;
    Server server;
    LightItemRemove plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        plugin = (LightItemRemove) server.loadPlugin(null);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * An item appearing as from a broken block, at z = 0.
     */
    Item spawn(String worldName, double x, double y, ItemStack stack) {
        return server.getWorld(worldName).dropItemNaturally(new Location(server.getWorld(worldName), x, y, 0), stack);
    }

    Item spawn(double x, Material material, int amount) {
        return spawn("world", x, 64, new ItemStack(material, amount));
    }

    ItemManager.HologramData data(Item item) {
        return plugin.getItemManager().getItems().get(item.getUniqueId());
    }
}
