/*
 * Holds each player-facing chat line as a colored, prefixed format string; send fills any %s
 * placeholders through String.format before delivering the text to a command sender.
 */
package net.sf.eldalix.solidLogin;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public enum Messages {
    WRONG_USAGE(ChatColor.RED + "[SolidLogin] Wrong command usage!" + ChatColor.RESET),
    PLAYER_CMD(ChatColor.RED + "[SolidLogin] Command is only for players" + ChatColor.RESET),
    /**
     * The %s is filled with the missing permission node, passed as the single argument to send.
     */
    NO_PERM(ChatColor.RED + "[SolidLogin] You don't have the apropriate permission! %s" + ChatColor.RESET),
    /**
     * The %s is filled with the player name that could not be found.
     */
    PLAYER_NOT_EXIST(ChatColor.RED + "[SolidLogin] Player '%s' doesn't exist" + ChatColor.RESET),
    REG_PWD_NO_MATCH(ChatColor.RED + "[SolidLogin] password doesn't match!"  + ChatColor.RESET),
    PWD_CHANGED(ChatColor.GOLD + "[SolidLogin] password was changed!"  + ChatColor.RESET),
    PLAYER_NOT_REGISTERED(ChatColor.RED + "[SolidLogin] You must register first!" + ChatColor.RESET),
    INVALID_LOGIN(ChatColor.RED + "[SolidLogin] Invalid login!" + ChatColor.RESET),
    LOGIN_OK(ChatColor.GOLD + "[SolidLogin] You are now logged in!" + ChatColor.RESET),
    LOGIN_PROMPT(ChatColor.GOLD + "[SolidLogin] Please log in with /login <password>" + ChatColor.RESET),
    REGISTER_PROMPT(ChatColor.GOLD + "[SolidLogin] Please register with /register <password> <password>" + ChatColor.RESET);
    
    private final String msg;
    
    Messages(String message) {
        this.msg = message;
    }
    
    @Override
    public String toString() {
        return this.msg;
    }
    
    /**
     * Arguments fill the placeholders in order; constants without %s simply ignore any arguments
     * given, since String.format drops unused ones.
     */
    public void send(CommandSender to, Object... args) {
        to.sendMessage(String.format(this.toString(), args));
    }
}
