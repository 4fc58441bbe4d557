/*
 * Handles /changepwd in two forms: with two arguments a player changes their own password, and
 * with three a sender holding solidlogin.admin first names an online player and then gives the new
 * password twice. An offset of 0 or 1 shifts the argument indexes so both forms share the match
 * check and the call to changePass.
 */
package net.sf.eldalix.solidLogin.commands;

import net.sf.eldalix.solidLogin.Messages;
import net.sf.eldalix.solidLogin.SolidLogin;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChangePwdCommand implements CommandExecutor{
    private final SolidLogin p;
    
    public ChangePwdCommand(SolidLogin p) {
        this.p = p;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String name, String[] args) {         
        Player player = null;
        // Example: "/changepwd Steve abc abc" has three arguments, so offset becomes 1, pass is
        // args[1] and match is args[2].
        short offset = 0;
        
        if (args.length == 2) {
            // The self form needs a player sender, since the password being changed is the
            // sender's own.
            if (!(sender instanceof Player)) {
                Messages.PLAYER_CMD.send(sender);                                
                return false;
            }
            player = (Player) sender;
        }else if(args.length == 3) {
            if (!sender.hasPermission("solidlogin.admin")) {
                Messages.NO_PERM.send(sender, "solidlogin.admin");                                
                return false;
            }
            offset = 1;
            // Bukkit's getPlayer by name finds only online players, so an offline name reports
            // PLAYER_NOT_EXIST.
            player = Bukkit.getServer().getPlayer(args[0]);
            if (player == null) {
                Messages.PLAYER_NOT_EXIST.send(sender, args[0]);
                return false;
            }
        }else {
            Messages.WRONG_USAGE.send(sender);
            return false;
        }
                          
        String pass = args[0+offset];
        String match = args[1+offset];
        
        if (pass.equals(match)) {
            p.changePass(player, pass);
            Messages.PWD_CHANGED.send(sender);
        }else Messages.REG_PWD_NO_MATCH.send(sender);       

        // Returns true after a mismatch as well, since a message was already sent; returning false
        // would make Bukkit also show the command's usage text.
        return true;
    }
}
