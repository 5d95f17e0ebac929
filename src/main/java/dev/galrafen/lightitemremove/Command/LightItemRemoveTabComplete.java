package dev.galrafen.lightitemremove.Command;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class LightItemRemoveTabComplete implements TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("reload", "discord");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed, with the subcommands that start with what was
        // typed, in any case.
        if (args.length != 1) return List.of();
        return SUBCOMMANDS.stream()
                .filter(subcommand -> subcommand.startsWith(args[0].toLowerCase()))
                .toList();
    }
}
