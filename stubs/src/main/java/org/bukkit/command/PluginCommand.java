// Stand-in for the Bukkit API (not the real API): a command that a plugin's plugin.yml declares.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, JavaPlugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the command through its executor, or through the plugin's own onCommand when none is set. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        CommandExecutor target = executor != null ? executor : owner::onCommand;
        return target.onCommand(sender, this, label, args);
    }
}
