/*
 * Handles /register for players: the password must be given twice and match before
 * SolidLogin.register stores its hash, which also refuses players already registered.
 */
package net.sf.eldalix.solidLogin.commands;

import net.sf.eldalix.solidLogin.Messages;
import net.sf.eldalix.solidLogin.SolidLogin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RegisterCommand implements CommandExecutor{
    private final SolidLogin p;
    
    public RegisterCommand(SolidLogin p) {        
        this.p = p;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String name,
                        String[] args) {
        if (!(sender instanceof Player player)) {
            Messages.PLAYER_CMD.send(sender);
            return false;
        }
        
        // Arguments past the second are ignored, so "/register a a b" registers "a".
        if (args.length < 2) {
            Messages.WRONG_USAGE.send(player); 
            return false;
        }
        
        String pass = args[0];
        
        // Exact, case-sensitive comparison of the two typed passwords.
        if (pass.equals(args[1]))
            p.register(player, pass);
        else Messages.REG_PWD_NO_MATCH.send(player);
            
               
        return true;
    }
    
}
