// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;

/**
 * What a sender is sent is kept by the server under the sender's name.
 */
public interface CommandSender {
    String getName();

    boolean hasPermission(String permission);

    default void sendMessage(String message) {
        Bukkit.getServer().receive(getName(), message);
    }

    default Spigot spigot() {
        return new Spigot(this);
    }

    class Spigot {
        private final CommandSender sender;

        public Spigot(CommandSender sender) {
            this.sender = sender;
        }

        /**
         * A component is kept as its text, followed by the URL of each click event in brackets.
         */
        public void sendMessage(BaseComponent component) {
            StringBuilder message = new StringBuilder(component.toLegacyText());
            appendLinks(component, message);
            sender.sendMessage(message.toString());
        }

        private static void appendLinks(BaseComponent component, StringBuilder message) {
            if (component.getClickEvent() != null) message.append(" [").append(component.getClickEvent().getValue()).append(']');
            if (component.getExtra() != null) component.getExtra().forEach(extra -> appendLinks(extra, message));
        }
    }
}
