/*
 * Plugin entry point that, on enable, sets up the item manager, update checks, bStats metrics and
 * the /lightitemremove command. Shutdown is passed on to the item manager. The one ItemManager
 * instance is registered as an event listener and also handed out through getItemManager, which
 * reload uses.
 */
package dev.galrafen.lightitemremove;

import dev.galrafen.lightitemremove.Command.LightItemRemoveCommand;
import dev.galrafen.lightitemremove.Command.LightItemRemoveTabComplete;
import dev.galrafen.lightitemremove.Item.ItemManager;
import dev.galrafen.lightitemremove.Update.UpdateChecker;
import org.bstats.bukkit.Metrics;

import org.bukkit.plugin.java.JavaPlugin;

public class LightItemRemove extends JavaPlugin {

    private ItemManager itemManager;
    private UpdateChecker updateChecker;

    @Override
    public void onEnable() {
        // Writes the bundled config only when none exists, and does so before ItemManager is built
        // so it can read settings.
        saveDefaultConfig();

        itemManager = new ItemManager(this);

        getServer().getPluginManager().registerEvents(itemManager, this);

        // cleanupAll is delayed 20 ticks, about one second at normal tick rate, so it runs after
        // onEnable returns.
        getServer().getScheduler().runTaskLater(this, () -> itemManager.cleanupAll(), 20L);

        // Update checker
        updateChecker = new UpdateChecker(this, 123678); // Resource ID to check update
        updateChecker.checkOnStartup();
        updateChecker.startUpdateCheckTask();

        // bStats
        int pluginId = 25346;
        new Metrics(this, pluginId);

        // Commands
        getCommand("lightitemremove").setExecutor(new LightItemRemoveCommand(this, itemManager));
        getCommand("lightitemremove").setTabCompleter(new LightItemRemoveTabComplete());
    }


    @Override
    public void onDisable() {
        // Passes shutdown work to the item manager created in onEnable.
        itemManager.onDisable();
    }

    public ItemManager getItemManager() {
        return itemManager;
    }
}
