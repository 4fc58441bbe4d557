// Stand-in for the Bukkit API (not the real API): the colours that the plugins use.
package org.bukkit;

public enum ChatColor {
    RED('c'), GOLD('6'), WHITE('f'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /** The colour code, as the game reads it inside a message. */
    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** The text without its colour codes, as the stand-in server prints it. */
    public static String stripColor(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
