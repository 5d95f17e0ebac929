package dev.galrafen.lightitemremove;

import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

/**
 * Colour codes for messages and labels: each #rrggbb becomes that hex colour, and the codes after
 * the given character (usually &) become colour codes.
 */
public class HexColor {
    private static final Pattern HEX_PATTERN = Pattern.compile("#[0-9a-fA-F]{6}");

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        String withHex = HEX_PATTERN.matcher(text).replaceAll(match -> ChatColor.of(match.group()).toString());
        return ChatColor.translateAlternateColorCodes(altColorChar, withHex);
    }
}
