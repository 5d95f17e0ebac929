package dev.galrafen.lightitemremove.Command;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;

public class DiscordCommand {
    /**
     * Sends one clickable chat line. Only the appended link carries the click event, and its green
     * overrides the aqua it would otherwise inherit from the parent.
     */
    public void execute(CommandSender sender) {
        // Create the message components
        TextComponent message = new TextComponent("Join the Discord - ");
        TextComponent link = new TextComponent("click to go discord.gg/ExampleInv1");

        // Set click event to open URL
        link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://discord.gg/ExampleInv1"));

        // Set colors for the message components
        message.setColor(ChatColor.AQUA);  // Aqua color for the initial text
        link.setColor(ChatColor.GREEN);   // Green color for the clickable link

        // Combine the components into one message
        message.addExtra(link);

        // Send the message to the sender
        sender.spigot().sendMessage(message);
    }
}
