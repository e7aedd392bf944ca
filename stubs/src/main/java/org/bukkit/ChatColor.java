// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GREEN('a'), LIGHT_PURPLE('d'), RED('c'), GOLD('6'), YELLOW('e'), RESET('r');

    /** The section sign that starts every colour code in a message. */
    public static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /** Turns each altColorChar followed by a colour or format code into that code. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9A-FK-ORa-fk-or])", String.valueOf(COLOR_CHAR));
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }
}
