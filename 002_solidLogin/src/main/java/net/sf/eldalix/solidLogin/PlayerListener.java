/*
 * On join, records the player in the shared SolidLogin.NotLogged map with value 0, zeroes walk and
 * fly speed and sends a gold prompt to log in or register, chosen by SolidLogin.isRegistered. On
 * quit, it removes the entry.
 */
package net.sf.eldalix.solidLogin;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

	private final SolidLogin plugin;

	public PlayerListener(SolidLogin plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		// Both handlers lock the map itself, so they exclude any other code that synchronizes on
		// the same object.
		synchronized (SolidLogin.NotLogged) {
			SolidLogin.NotLogged.put(player, 0);
		}
		player.setWalkSpeed(0);
		player.setFlySpeed(0);

		if (SolidLogin.isRegistered(player))
			player.sendMessage(ChatColor.GOLD
					+ "[SolidLogin] Please log in with /login <password>"
					+ ChatColor.WHITE);
		else
			player.sendMessage(ChatColor.GOLD
					+ "[SolidLogin] Please register with /register <password> <password>"
					+ ChatColor.WHITE);
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		synchronized (SolidLogin.NotLogged) {
			SolidLogin.NotLogged.remove(event.getPlayer());
		}
	}

}
