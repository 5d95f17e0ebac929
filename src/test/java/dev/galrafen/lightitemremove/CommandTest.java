/*
 * Tests the plug-in's startup, shutdown and its lightitemremove command, each on a fresh server
 * with the plug-in loaded by ServerTest. Commands and tab completion go through the server's
 * dispatchCommand and tabComplete, as a player or the console would send them. What each sender
 * was sent is read back with getReceived, so the assertions compare exact strings with their §
 * colour codes. Labels are checked through the TextDisplay held in the ItemManager's tracked data.
 */
package dev.galrafen.lightitemremove;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    @Test
    void enableWritesConfigAndStartsMetricsFirstCleanupAndDisableRemoveLabels() {
        assertTrue(new File(folder, "plugins/LightItemRemove/config.yml").isFile());
        assertTrue(new File(folder, "plugins/bStats/config.yml").isFile());

        // Spawned inside the first 20 ticks, so the startup cleanup is expected to take both the
        // label and the tracking entry.
        Item early = spawn(5, Material.DIAMOND, 1);
        TextDisplay earlyLabel = data(early).hologram;
        server.tick(20);
        assertTrue(earlyLabel.isDead());
        assertNull(data(early));

        // This label is made after the first cleanup, so only disabling the plug-in should kill
        // it.
        TextDisplay label = data(spawn(5, Material.DIAMOND, 1)).hologram;
        server.stop();
        assertFalse(plugin.isEnabled());
        assertTrue(label.isDead());
    }

    @Test
    void reloadNeedsThePermissionThenAppliesTheFile() throws IOException {
        Player alex = server.join("Alex");
        Player steve = server.join("Steve");
        steve.setOp(true);
        TextDisplay label = data(spawn(5, Material.DIAMOND, 5)).hologram;
        Path config = new File(folder, "plugins/LightItemRemove/config.yml").toPath();
        // Only the file changes here, so the label keeps its old text until a reload with
        // permission reads the file.
        Files.writeString(config, Files.readString(config).replace("\"#9842f5⚠ %item% x%stack% (%player%) - %time%s\"", "\"&a%item% %time%\""));

        server.dispatchCommand(alex, "lightitemremove reload");
        // Alex was never made operator, so the reload is refused and the existing label still
        // shows the old format.
        assertEquals(List.of("§bʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ➜ §x§f§f§0§0§0§0✘You don't have permission to use this command!"), server.getReceived("Alex"));
        assertEquals("§x§9§8§4§2§f§5⚠ DIAMOND x5 (Unknown) - 30s", label.getText());

        // The upper-case subcommand is expected to work. The reload rewrites existing labels at
        // once: &a becomes §a, and %item% and %time% are filled in.
        server.dispatchCommand(steve, "lightitemremove RELOAD");
        assertEquals(List.of("§bʟɪɢʜᴛɪᴛᴇᴍʀᴇᴍᴏᴠᴇ➜ §x§f§5§d§9§8§4Configuration reloaded successfully."), server.getReceived("Steve"));
        assertEquals("§aDIAMOND 30", label.getText());
    }

    @Test
    void discordSendsTheClickableLine() {
        server.dispatchCommand(server.join("Alex"), "lightitemremove discord");
        assertEquals(List.of("§bJoin the Discord - §aclick to go discord.gg/ExampleInv1 [https://discord.gg/ExampleInv1]"), server.getReceived("Alex"));
    }

    @Test
    void noArgumentGivesUsageAndUnknownSubcommandTheInvalidMessage() {
        Player alex = server.join("Alex");
        // A false return matches Bukkit, where the command's plugin.yml usage follows; that is the
        // uncoloured second message.
        assertFalse(server.dispatchCommand(alex, "lightitemremove"));
        assertTrue(server.dispatchCommand(alex, "lightitemremove foo"));
        assertEquals(List.of("§cUsage: /lightitemremove reload | /lightitemremove discord",
                "/lightitemremove reload | discord",
                "§cInvalid command! Usage: /lightitemremove reload | /lightitemremove discord"), server.getReceived("Alex"));
    }

    @Test
    void tabCompletesTheFirstArgumentOnly() {
        Player alex = server.join("Alex");
        // split with limit -1 keeps the trailing empty word, so "lightitemremove " has one empty
        // argument that both subcommands match. "reload " has two arguments, so nothing is
        // offered.
        assertEquals(List.of("reload", "discord"), server.tabComplete(alex, "lightitemremove "));
        assertEquals(List.of("discord"), server.tabComplete(alex, "lightitemremove D"));
        assertEquals(List.of(), server.tabComplete(alex, "lightitemremove x"));
        assertEquals(List.of(), server.tabComplete(alex, "lightitemremove reload "));
    }
}
