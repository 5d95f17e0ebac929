// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The stand-in's console: loads the plug-in jar named by the first argument, with the current
 * folder as the server's folder, then runs the lines of standard input until "stop".
 */
public final class Console {
    private static File jar;

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        Server server = new Server(new File("."));
        try {
            jar = new File(args[0]);
            server.loadPlugin(jar);
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            System.exit(1);
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            if (line.isBlank()) continue;
            try {
                run(server, line.trim().split(" "));
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        server.stop();
        System.exit(0);
    }

    private static void run(Server server, String[] words) throws Exception {
        Player player = words.length > 1 ? server.getPlayer(words[1]) : null;
        switch (words[0]) {
            case "join" -> server.join(words[1]);
            case "op" -> player.setOp(true);
            case "tp" -> player.teleport(location(server, words, 2));
            case "drop" -> {
                ItemStack stack = new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3]));
                if (words.length > 4) {
                    ItemMeta meta = new ItemMeta();
                    meta.setDisplayName(String.join(" ", Arrays.copyOfRange(words, 4, words.length)));
                    stack.setItemMeta(meta);
                }
                player.drop(stack);
            }
            case "spawn" -> {
                Location location = location(server, words, 1);
                location.getWorld().dropItemNaturally(location, new ItemStack(Material.valueOf(words[5]), Integer.parseInt(words[6])));
            }
            case "pickup" -> {
                Item item = player.pickup();
                System.out.println(item == null ? "nothing to pick up" : (item.isDead() ? "picked up " : "pickup cancelled: ") + describe(item));
            }
            case "die" -> {
                List<ItemStack> drops = new ArrayList<>();
                for (int i = 2; i + 1 < words.length; i += 2) {
                    drops.add(new ItemStack(Material.valueOf(words[i]), Integer.parseInt(words[i + 1])));
                }
                player.die(drops, false);
            }
            case "unload" -> server.getWorld(words[1]).unloadChunk(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            case "load" -> server.getWorld(words[1]).loadChunk(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            case "restart", "crash" -> {
                if (words[0].equals("restart")) server.stop();
                server.restart();
                server.loadPlugin(jar);
            }
            case "tick" -> server.tick(Integer.parseInt(words[1]));
            case "entities" -> server.getWorlds().forEach(world -> world.getEntities().forEach(entity -> System.out.println(describe(entity))));
            case "chat" -> {
                String text = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
                if (text.startsWith("/")) server.dispatchCommand(player, text.substring(1));
                else System.out.println("<" + words[1] + "> " + text);
            }
            case "tab" -> System.out.println(server.tabComplete(player, String.join(" ", Arrays.copyOfRange(words, 2, words.length))));
            case "latest" -> Server.setLatestVersion(Integer.parseInt(words[1]), words[2]);
            default -> server.dispatchCommand(server.getConsoleSender(), String.join(" ", words));
        }
    }

    private static Location location(Server server, String[] words, int from) {
        return new Location(server.getWorld(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2]), Double.parseDouble(words[from + 3]));
    }

    /**
     * An item as its stack, a text display as its text with colour codes shown as &amp;.
     */
    private static String describe(Entity entity) {
        String what = entity instanceof Item item
                ? "ITEM " + item.getItemStack().getType() + " x" + item.getItemStack().getAmount()
                : "TEXT_DISPLAY \"" + ((TextDisplay) entity).getText().replace('\u00a7', '&') + "\"";
        return what + " at " + entity.getLocation() + (entity.isValid() ? "" : " (unloaded)");
    }
}
