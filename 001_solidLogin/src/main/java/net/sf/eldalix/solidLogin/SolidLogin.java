/*
 * Keeps a map from player UUID to the SHA-256 hash of that player's password, read from
 * registered.db in the plugin data folder by Java serialization on enable and written back on each
 * registration and on disable. onEnable loads this map first and only then registers the login,
 * register and changepwd executors and the listener, so no handler runs against an unloaded map.
 * login hashes the typed password and compares it with the stored hash; on a match it sets
 * movement speeds and removes the player from the shared NotLogged map.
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

import net.sf.eldalix.solidLogin.commands.ChangePwdCommand;
import net.sf.eldalix.solidLogin.commands.LoginCommand;
import net.sf.eldalix.solidLogin.commands.RegisterCommand;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SolidLogin extends JavaPlugin {     
    /**
     * Static and public so other classes can reach it without an instance; login removes a player
     * from it on success.
     */
    public static final HashMap<Player, Integer> NotLogged = new HashMap<>();
    /**
     * Static so isRegistered can be called without an instance; stays null if loading fails.
     */
    private static HashMap<UUID, byte[]> registered;
    private File regFl;
    
    public static boolean isRegistered(Player p) {
        return registered.containsKey(p.getUniqueId());
    }
    
    @Override
    public void onEnable() {
        // On a failed load, return before any command or listener is registered.
        if (loadData() == false) return;           
        getCommand("login").setExecutor(new LoginCommand(this));
        getCommand("register").setExecutor(new RegisterCommand(this));
        getCommand("changepwd").setExecutor(new ChangePwdCommand(this));     
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);             
        getLogger().info(ChatColor.GOLD + "v0.1.0 by Kell M. ENABLED!" + ChatColor.RESET);
    }
    
    /**
     * loads the valid login data
     * @return true on success
     */
    private boolean loadData() {
        if (!getDataFolder().exists()) getDataFolder().mkdir();
        regFl = new File(getDataFolder().getPath() + File.separator + "registered.db");
        
        // Reset first so a failed read leaves the map null, which onDisable checks to skip saving
        // and so leaves the existing file unwritten.
        registered = null;
        if (regFl.exists()) {
            try (FileInputStream fileIn = new FileInputStream(regFl);
                 ObjectInputStream in = new ObjectInputStream(fileIn)) {
                // The cast is unchecked; the file must hold the map that save wrote.
                registered = (HashMap<UUID, byte[]>) in.readObject();
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            } catch (ClassNotFoundException ex) {
                getLogger().warning(ChatColor.RED + "[SolidLogin] Class not found" + ChatColor.WHITE);
                ex.printStackTrace();
                return false;
            }
        }else {  
            // No file yet means a first run, so start with an empty map.
            registered = new HashMap<>();
        }
        return true;
    }
    
    public void save() {
        try (FileOutputStream fileOut = new FileOutputStream(regFl);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(registered);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
       
    /**
     * Hash password.
     * @param text
     * @return the password hash as a byte array
     */
    public byte[] sha256(String text) {              
        try {
            // Hashes the UTF-8 bytes with no salt, so equal passwords always give equal hashes and
            // login can compare them byte for byte.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException ex) {
            getServer().getLogger().info(ex.getMessage());                       
            return null;
        }
    }
       
    @Override
    public void onDisable() {
        // A null map means loading failed, so saving is skipped.
        if (registered != null) save();
        getLogger().info("[SolidLogin] DISABLED!");
    }    
    
    public boolean login(Player player,  String password) {        
        // Returns null when the UUID has no entry, which is the unregistered case below.
        byte[] userPassHash = registered.get(player.getUniqueId());   
        
        // player hasn't been registered yet
        if (userPassHash == null) {           
            Messages.PLAYER_NOT_REGISTERED.send(player);
            return false;
        }                           
        // If sha256 returned null, Arrays.equals against the non-null stored hash yields false, so
        // the login is refused.
        if (!Arrays.equals(sha256(password), userPassHash)) {
            Messages.INVALID_LOGIN.send(player);           
            return false;   
        }
        
        // return player's abilities        
        player.setWalkSpeed(0.2f);
        player.setFlySpeed(0.2f);
        
        // it was therefore a valid login        
        NotLogged.remove(player);        
        Messages.LOGIN_OK.send(player);
        return true;
    } 
      
    public void register(Player player, String password) {
        if (!registered.containsKey(player.getUniqueId())) {
            // Saved at once, so a new registration survives a stop that skips onDisable.
            registered.put(player.getUniqueId(), sha256(password));
            player.sendMessage(ChatColor.GOLD + "[SolidLogin] You are now registered!" + ChatColor.WHITE);            
            save();
        }else {
            player.sendMessage(ChatColor.RED + "[SolidLogin] You are already registered!" + ChatColor.WHITE);
        }
    }
    
    public void changePass(Player player, String password) {
        byte[] hashpass = sha256(password);
        // Overwrites any entry, so this also adds a player who was never registered; the change
        // reaches disk only on the next save call.
        registered.put(player.getUniqueId(), hashpass);        
    }
    
}
