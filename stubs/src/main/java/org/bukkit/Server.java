// Stand-in for the game server (not the real one): loads the plugin that plugin.yml on the classpath names,
// lets players join, quit and type commands, and reads such lines from standard input in main().
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final Logger LOGGER = Logger.getLogger("Server");

    static {
        LOGGER.setUseParentHandlers(false);
        LOGGER.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLoggerName() + "] " + ChatColor.stripColor(record.getMessage()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** The console: it has every permission. */
    public static class Console implements CommandSender {
        private final List<String> messages = new ArrayList<>();

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println("console <- " + ChatColor.stripColor(message));
        }

        public List<String> getMessages() {
            return messages;
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    }

    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>();
    private final Console console = new Console();
    private JavaPlugin plugin;

    /** A server whose plugins keep their data under folder/plugins/. */
    public Server(File folder) {
        this.pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        Bukkit.server = this;
    }

    /**
     * Exact, case-sensitive lookup in this stub; Bukkit's getPlayer(String) also matches a
     * case-insensitive prefix of an online player's name.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Logger getLogger() {
        return LOGGER;
    }

    public Console getConsole() {
        return console;
    }

    /** Creates the main class that plugin.yml on the classpath names, and enables it. */
    @SuppressWarnings("unchecked")
    public void loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("no plugin.yml on the classpath");
            }
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), commands.keySet());
        plugin.onEnable();
    }

    public Player join(String name) {
        Player player = new Player(name);
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        Player player = players.remove(name);
        if (player != null) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
        }
    }

    /** Runs a command line, given without its leading slash, as the sender typed it. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = plugin == null ? null : plugin.getCommand(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        // When the command returns false, this stub sends nothing more, whereas Bukkit's
        // PluginCommand then sends the command's usage text.
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void stop() {
        if (plugin != null) {
            plugin.onDisable();
            plugin = null;
        }
    }

    /**
     * Reads lines: "join NAME", "quit NAME", "NAME /command args" (typed by that player),
     * "command args" (typed by the console) and "stop", which the end of input also does.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "."));
        server.loadPlugin();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words.length == 2 && words[0].equals("join")) {
                server.join(words[1]);
            } else if (words.length == 2 && words[0].equals("quit")) {
                server.quit(words[1]);
            } else if (words.length == 2 && words[1].startsWith("/") && server.getPlayer(words[0]) != null) {
                server.dispatch(server.getPlayer(words[0]), words[1].substring(1));
            } else {
                server.dispatch(server.console, line);
            }
        }
        server.stop();
    }
}
