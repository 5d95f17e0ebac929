/*
 * Asks the SpigotMC update endpoint for this resource's latest version on an async thread and
 * keeps the reply in latestVersion. If that reply differs from the plugin's own version string, a
 * notice goes to the console and to every online operator, with a clickable link for players. The
 * constructor registers the object as a listener, so operators who join later see the notice based
 * on the last stored result without a new request. checkOnStartup runs one check shortly after
 * startup and startUpdateCheckTask repeats it on a fixed interval.
 */
package dev.galrafen.lightitemremove.Update;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class UpdateChecker implements Listener {

    private final JavaPlugin plugin;
    private final int resourceId;
    /**
     * Stays null until a check succeeds; until then the join handler shows nothing.
     */
    private String latestVersion = null;
    /**
     * 72000 ticks is one hour at the normal rate of 20 ticks per second.
     */
    private static final long CHECK_INTERVAL = 72000L;
    private final String spigotLink = "https://www.spigotmc.org/resources/lightitemremove.123678/";

    public UpdateChecker(JavaPlugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
        // Registering here makes onPlayerJoin active as soon as the object is built, before any
        // check has run.
        this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void checkForUpdate() {
        // The network read runs off the main server thread, and sendUpdateMessage is called from
        // that same async thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (InputStream is = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + resourceId).openStream();
                 Scanner scanner = new Scanner(is)) {

                if (scanner.hasNext()) {
                    // Only the first whitespace-separated token of the reply is kept as the
                    // version.
                    latestVersion = scanner.next();
                    String currentVersion = plugin.getDescription().getVersion();

                    // This is plain string inequality, so any difference counts as an update,
                    // including a local build that is newer.
                    if (!currentVersion.equals(latestVersion)) {
                        sendUpdateMessage(false);
                    }
                }
            } catch (IOException e) {
                // A failed request is only logged; no update is reported until a later check
                // succeeds.
                plugin.getLogger().info("Could not check for updates: " + e.getMessage());
            }
        });
    }

    /**
     * Does nothing when isLatest is true; the only call in this class passes false.
     */
    private void sendUpdateMessage(boolean isLatest) {
        if (!isLatest) {
            // The '&' colour codes are turned into section-sign codes before the text is sent.
            String consoleMessage = ChatColor.translateAlternateColorCodes('&',
                    "&8-------------------ʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ-------------------\n\n" +
                            "&bʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ➜ &e⚠ A new update is available: &b" + latestVersion + "\n" +
                            "&bʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ➜ &7Your current version: &c" + plugin.getDescription().getVersion() + "\n" +
                            "&bʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ➜ &ePlease download the latest version: &f" + spigotLink + "\n" +
                            "&8-------------------ʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ-------------------\n"
            );
            Bukkit.getConsoleSender().sendMessage(consoleMessage);

            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.isOp()) {

                    // The player notice is built in three parts: the header with both versions,
                    // then a clickable part that opens the resource page, then a struck-through
                    // footer, all joined with addExtra.
                    TextComponent message = new TextComponent(
                            ChatColor.translateAlternateColorCodes('&',
                                    "&8&m-------------------ʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ-------------------\n\n" +
                                            "&bʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ➜ &e⚠ A new update is available: &b" + latestVersion + "\n" +
                                            "&bʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ➜ &7Your current version: &c" + plugin.getDescription().getVersion() + "\n")
                    );

                    TextComponent clickablePart = new TextComponent(
                            ChatColor.translateAlternateColorCodes('&', "&e[Click to Update]")
                    );

                    clickablePart.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL,
                            spigotLink));

                    message.addExtra(clickablePart);

                    message.addExtra(new TextComponent(
                            ChatColor.translateAlternateColorCodes('&',
                                    "\n&8&m-------------------ʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ-------------------")
                    ));

                    player.spigot().sendMessage(message);
                }
            }
        }
    }

    public void checkOnStartup() {
        // A delay of 20 ticks is about one second; checkForUpdate itself moves the request onto an
        // async thread.
        plugin.getServer().getScheduler().runTaskLater(plugin, this::checkForUpdate, 20L);
    }

    public void startUpdateCheckTask() {
        // The first timed run comes after one full interval, not at once, so the check right after
        // startup depends on checkOnStartup.
        new BukkitRunnable() {
            @Override
            public void run() {
                checkForUpdate();
            }
        }.runTaskTimerAsynchronously(plugin, CHECK_INTERVAL, CHECK_INTERVAL);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Only operators are considered, and only the stored latestVersion is compared, so a join
        // never starts a network request.
        if (player.isOp()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                if (latestVersion != null && !plugin.getDescription().getVersion().equals(latestVersion)) {

                    TextComponent message = new TextComponent(
                            ChatColor.translateAlternateColorCodes('&',
                                    "&8&m-------------------ʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ-------------------\n\n" +
                                            "&bʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ➜ &e⚠ A new update is available: &b" + latestVersion + "\n" +
                                            "&bʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ➜ &7Your current version: &c" + plugin.getDescription().getVersion() + "\n")
                    );


                    TextComponent clickablePart = new TextComponent(
                            ChatColor.translateAlternateColorCodes('&', "&e[Click to Update]")
                    );


                    clickablePart.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL,
                            spigotLink));


                    message.addExtra(clickablePart);


                    message.addExtra(new TextComponent(
                            ChatColor.translateAlternateColorCodes('&',
                                    "\n&8&m-------------------ʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ-------------------")
                    ));


                    player.spigot().sendMessage(message);
                }
            });
        }
    }
}
