/*
 * A Bukkit plugin that keeps a map from player UUID to the SHA-256 digest of that player's
 * password, stored with Java serialization in registered.db in the plugin data folder. onEnable
 * loads or creates that file and registers the listener. onCommand sends the login, register and
 * changepass commands to the methods of the same purpose, which read or change the map while
 * holding its lock. NotLogged is a shared set of players still waiting to log in. A successful
 * login removes the player from it.
 */
package net.sf.eldalix.solidLogin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SolidLogin extends JavaPlugin {

	/**
	 * Every access in this class locks on the map itself.
	 */
	public final static HashMap<Player, Integer> NotLogged = new HashMap<Player, Integer>();
	/**
	 * Holds null until onEnable loads it, and stays null if loading fails, which onCommand treats
	 * as a reason to reject every command.
	 */
	private static HashMap<UUID, byte[]> registered;
	/**
	 * Set only for the duration of save; onDisable waits on it.
	 */
	private boolean saving = false;
	private File regFl;

	public static boolean isRegistered(Player p) {
		synchronized (registered) {
			return registered.containsKey(p.getUniqueId());
		}
	}

	public void onEnable() {
		if (!this.getDataFolder().exists())
			this.getDataFolder().mkdir();

		regFl = new File(this.getDataFolder().getPath() + File.separator
				+ "registered.db");

		// Reset first so that a failed read below leaves the map null instead of keeping an
		// earlier value.
		registered = null;
		// A zero-length file, such as the one created on a first start, is handled like a missing
		// one, because ObjectInputStream cannot read a stream header from zero bytes.
		if (regFl.exists() && regFl.length() > 0) {
			try (FileInputStream fileIn = new FileInputStream(regFl);
					ObjectInputStream in = new ObjectInputStream(fileIn)) {
				// The cast is unchecked; the file holds whatever save last wrote.
				registered = (HashMap<UUID, byte[]>) in.readObject();
			} catch (IOException i) {
				i.printStackTrace();
				return;
			} catch (ClassNotFoundException c) {
				getLogger().info(
						ChatColor.RED + "[SolidLogin] Class not found"
								+ ChatColor.WHITE);
				c.printStackTrace();
				return;
			}
		} else {
			try {
				regFl.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			registered = new HashMap<UUID, byte[]>();
		}

		// The early returns above skip this, so no listener runs when the map could not be loaded.
		getServer().getPluginManager().registerEvents(
				new PlayerListener(this), this);
		
		getLogger().info(
				ChatColor.GOLD + "v0.0.1 by Jane Doe ENABLED!"
						+ ChatColor.WHITE);
		
	}

	public void save() {
		saving = true;
		// FileOutputStream truncates the file, then the whole map is written while holding its
		// lock, so register or changePass cannot change it in the middle of the write.
		try (FileOutputStream fileOut = new FileOutputStream(regFl);
				ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
			synchronized (registered) {
				out.writeObject(registered);
			}
		} catch (IOException i) {
			i.printStackTrace();
		}
		saving = false;
	}

	/**
	 * Yields a 32-byte digest of the UTF-8 bytes, so the same password always hashes the same way
	 * on any platform; returns null if SHA-256 is unavailable.
	 */
	public byte[] sha256(String text) {
		byte[] textHash = null;
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-256");
			textHash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			this.getServer().getLogger().info(e.getMessage());
		}
		return textHash;
	}

	public void onDisable() {
		// When loading failed, nothing is saved, so the existing file is not replaced.
		if (registered != null)
			save();
		// wait until the registration data has been written
		while (saving)
			;
		getLogger().info("[SolidLogin] DISABLED!");
	}

	public boolean login(Player player, String password) {
		byte[] userPassHash = null;
		
		// The lock is held only for the lookup; hashing runs outside it.
		synchronized (registered) {
			userPassHash = registered.get(player.getUniqueId());
		}

		// An unregistered player gets a null stored hash, which Arrays.equals never matches with a
		// non-null digest, so the login fails.
		if (!Arrays.equals(this.sha256(password), userPassHash)) {
			player.sendMessage(ChatColor.RED + "[SolidLogin] Invalid login!"
					+ ChatColor.WHITE);
			return false;
		} else {
			player.setWalkSpeed(0.2f);
			player.setFlySpeed(0.2f);
			synchronized (NotLogged) {
				NotLogged.remove(player);
			}
			player.sendMessage(ChatColor.GOLD
					+ "[SolidLogin] You are now logged in!" + ChatColor.WHITE);
			return true;
		}
	}

	public void register(Player player, String password) {
		byte[] hashpass = this.sha256(password);
		boolean success = false;

		// The check and the put share one lock, so two registrations for the same UUID cannot both
		// succeed and an existing hash is never overwritten here.
		synchronized (registered) {
			if (!registered.containsKey(player.getUniqueId())) {
				registered.put(player.getUniqueId(), hashpass);
				success = true;
			}
		}
		if (success) {
			player.sendMessage(ChatColor.GOLD
					+ "[SolidLogin] You are now registered!" + ChatColor.WHITE);
			// Called after releasing the lock because save takes the lock itself.
			save();
		} else
			player.sendMessage(ChatColor.RED
					+ "[SolidLogin] You are already registered!" + ChatColor.WHITE);
	}

	public void changePass(Player player, String password) {
		byte[] hashpass = this.sha256(password);
		synchronized (registered) {
			// Replaces any stored hash without checking whether one exists.
			registered.put(player.getUniqueId(), hashpass);
		}
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// the registration data could not be loaded
		if (registered == null)
			return false;
		if (cmd.getName().equalsIgnoreCase("login")) {
			if (!(sender instanceof Player)) {
				sender.sendMessage("This command can only be run by a player.");
				return false;
			}

			Player player = (Player) sender;

			if (args.length < 1) {
				player.sendMessage(ChatColor.RED
						+ "[SolidLogin] Wrong command usage!" + ChatColor.WHITE);
				return false;
			}

			String pass = args[0];

			// Returns true even for a wrong password, because login has already told the player.
			login(player, pass);
			return true;
		} else if (cmd.getName().equalsIgnoreCase("register")) {
			if (!(sender instanceof Player)) {
				sender.sendMessage("This command can only be run by a player.");
				return false;
			}

			Player player = (Player) sender;

			// The password has to be given twice, and both copies must be equal.
			if (args.length < 2) {
				player.sendMessage(ChatColor.RED
						+ "[SolidLogin] Wrong command usage!" + ChatColor.WHITE);
				return false;
			}

			String pass = args[0];
			String match = args[1];

			if (pass.equals(match)) {
				register(player, pass);
			} else
				player.sendMessage(ChatColor.RED
						+ "[SolidLogin] password doesn't match!" + ChatColor.WHITE);
			return true;
		} else if (cmd.getName().equalsIgnoreCase("changepass")) {
			Player player = null;
			// offset of the password arguments; 1 when a target player name comes first
			short offset = 0;

			// Two arguments change the sender's own password. Three arguments let a player with
			// the admin permission change the password of a named online player.
			if (args.length == 2) {
				if (!(sender instanceof Player)) {
					sender.sendMessage("This command can only be run by a player.");
					return false;
				}
				player = (Player) sender;
				boolean notLogged;
				synchronized (NotLogged) {
					notLogged = NotLogged.containsKey(player);
				}
				if (notLogged) {
					player.sendMessage(ChatColor.RED
							+ "[SolidLogin] You have to log in first!"
							+ ChatColor.WHITE);
					return true;
				}
			} else if (args.length == 3) {
				if (!sender.hasPermission("solidlogin.admin.changepass")) {
					sender.sendMessage(ChatColor.RED
							+ "You don't have the apropriate permission!"
							+ ChatColor.WHITE);
					return false;
				}
				offset = 1;
				// Looked up by name; null when no such player is online.
				player = this.getServer().getPlayer(args[0]);
				if (player == null) {
					sender.sendMessage("Player doesn't exist!");
					return false;
				}
			} else {
				sender.sendMessage(ChatColor.RED
						+ "[SolidLogin] Wrong command usage!" + ChatColor.WHITE);
				return false;
			}

			// For "changepass name x x" the offset is 1, so args[1] and args[2] are compared. For
			// "changepass x x" it is 0, so args[0] and args[1] are compared.
			String pass = args[0 + offset];
			String match = args[1 + offset];

			if (pass.equals(match)) {
				changePass(player, pass);
				sender.sendMessage(ChatColor.GOLD
						+ "[SolidLogin] password was changed!" + ChatColor.WHITE);
			} else
				sender.sendMessage(ChatColor.RED
						+ "[SolidLogin] passwords doesn't match!" + ChatColor.WHITE);
			return true;
		} else {
			return false;
		}
	}

}
