/*
 * Holds each joining player in the shared SolidLogin.NotLogged map with value 0 and sets their
 * walk and fly speed to 0. It then prompts them to log in or to register, chosen by
 * SolidLogin.isRegistered, and quitting drops the entry.
 */
package net.sf.eldalix.solidLogin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
    private final SolidLogin p;
    
    public PlayerListener(SolidLogin p) {
        this.p = p;
    }
    
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        SolidLogin.NotLogged.put(player, 0);
        
        // take player's abilities until login
        player.setWalkSpeed(0);
        player.setFlySpeed(0);
        
        if (SolidLogin.isRegistered(player))
            Messages.LOGIN_PROMPT.send(player);
        else Messages.REGISTER_PROMPT.send(player);
    }
    
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // The map is keyed by Player, so this drops the entry that the join added, and a rejoin
        // adds a new one.
        SolidLogin.NotLogged.remove(event.getPlayer());
    }
}
