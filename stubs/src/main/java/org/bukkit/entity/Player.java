// Stand-in for the Bukkit API (not the real API): an online player of the stand-in server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private float walkSpeed = 0.2f;
    private float flySpeed = 0.1f;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The same id for the same name on every start. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(name + " <- " + ChatColor.stripColor(message));
    }

    /** What the player has been told, in turn. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }

    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    public float getFlySpeed() {
        return flySpeed;
    }

    public void setFlySpeed(float flySpeed) {
        this.flySpeed = flySpeed;
    }
}
