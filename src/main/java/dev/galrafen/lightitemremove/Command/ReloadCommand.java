/*
 * Rereads the plugin's config file and then has the item manager reload from it, replying with
 * configurable messages. Only senders holding lightitemremove.reload can trigger it.
 */
package dev.galrafen.lightitemremove.Command;

import dev.galrafen.lightitemremove.HexColor;
import dev.galrafen.lightitemremove.LightItemRemove;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ReloadCommand implements CommandExecutor {

    private final LightItemRemove plugin;

    public ReloadCommand(LightItemRemove plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Denied senders get a message and nothing is reloaded. Returning true keeps Bukkit from
        // adding usage text.
        if (!sender.hasPermission("lightitemremove.reload")) {
            sender.sendMessage(HexColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.no-permission", "&b\u029f\u026a\u0262\u029c\u1d1b\u026a\u1d1b\u1d07\u1d0d\u0280\u1d07\u1d0d\u1d0f\u1d20\u1d07\u279c #ff0000\u2718You don't have permission to use this command!")));
            return true;
        }
        // reloadConfig must run before loadConfig so the item manager sees the new values. The
        // reply is read afterwards, so an edited "reloaded" message shows at once.
        plugin.reloadConfig();
        plugin.getItemManager().loadConfig();
        sender.sendMessage(HexColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.reloaded", "&b\u029f\u026a\u0262\u029c\u1d1b\u026a\u1d1b\u1d07\u1d0d\u0280\u1d07\u1d0d\u1d0f\u1d20\u1d07\u279c #f5d984Configuration reloaded successfully.")));
        return true;
    }
}
