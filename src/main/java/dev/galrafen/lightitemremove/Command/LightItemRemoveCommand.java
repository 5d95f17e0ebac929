/*
 * Routes the /lightitemremove command by its first argument. "reload" goes to a new ReloadCommand,
 * "discord" goes to a DiscordCommand, and anything else gets an error message read from config.
 * Both messages fall back to built-in text when the config key is missing.
 */
package dev.galrafen.lightitemremove.Command;

import dev.galrafen.lightitemremove.HexColor;
import dev.galrafen.lightitemremove.Item.ItemManager;
import dev.galrafen.lightitemremove.LightItemRemove;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class LightItemRemoveCommand implements CommandExecutor {

    private final LightItemRemove plugin;
    private final ItemManager itemManager;

    public LightItemRemoveCommand(LightItemRemove plugin, ItemManager itemManager) {
        this.plugin = plugin;
        this.itemManager = itemManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no subcommand, the usage text is sent and false is returned, so Bukkit also prints
        // the command's registered usage.
        if (args.length == 0) {
            sender.sendMessage(HexColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.usage", "&cUsage: /lightitemremove reload | /lightitemremove discord")));
            return false;
        }

        // Lowercasing lets "Reload" or "DISCORD" match as well.
        switch (args[0].toLowerCase()) {
            case "reload":
                // The whole args array, "reload" token included, is passed along, and
                // ReloadCommand does its own permission check.
                new ReloadCommand(plugin).onCommand(sender, command, label, args);
                break;
            case "discord":
                new DiscordCommand().execute(sender);
                break;
            default:
                sender.sendMessage(HexColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.invalid-command", "&cInvalid command! Usage: /lightitemremove reload | /lightitemremove discord")));
                break;
        }
        // Unknown subcommands also return true, so Bukkit adds no usage text after the custom
        // error.
        return true;
    }
}
