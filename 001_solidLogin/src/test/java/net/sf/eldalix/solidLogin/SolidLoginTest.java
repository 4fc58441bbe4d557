package net.sf.eldalix.solidLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SolidLoginTest {
    private static final String LOGGED_IN = "[SolidLogin] You are now logged in!";
    private static final String CHANGED = "[SolidLogin] password was changed!";
    private static final String NO_MATCH = "[SolidLogin] password doesn't match!";
    private static final String WRONG_USAGE = "[SolidLogin] Wrong command usage!";

    /**
     * JUnit gives each test its own directory, so registered.db never carries over between tests,
     * while calling start() again inside a test reuses this folder.
     */
    @TempDir
    File folder;
    private Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        server.loadPlugin();
    }

    /** What the sender was told last, as the player reads it. */
    private static String last(CommandSender sender) {
        var messages = sender instanceof Player player ? player.getMessages() : ((Server.Console) sender).getMessages();
        return ChatColor.stripColor(messages.get(messages.size() - 1));
    }

    /**
     * If the command sends nothing, this returns the older last message, so the check sees an
     * earlier reply.
     */
    private String type(CommandSender sender, String line) {
        server.dispatch(sender, line);
        return last(sender);
    }

    @Test
    void joinFreezesAndPromptsAndQuitLeavesNotLogged() {
        Player alice = server.join("Alice");
        assertEquals("[SolidLogin] Please register with /register <password> <password>", last(alice));
        assertEquals(0f, alice.getWalkSpeed());
        assertEquals(0f, alice.getFlySpeed());
        assertTrue(SolidLogin.NotLogged.containsKey(alice));

        type(alice, "register pw pw");
        server.quit("Alice");
        assertFalse(SolidLogin.NotLogged.containsKey(alice));
        // The rejoin builds a new Player, and because the registration is kept, the prompt is now
        // the login one.
        assertEquals("[SolidLogin] Please log in with /login <password>", last(server.join("Alice")));
    }

    @Test
    void registerWritesTheDatabaseAndRefusesBadInput() {
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        assertEquals("[SolidLogin] You are now registered!", type(alice, "register pw pw"));
        // The file already has content right after registering, before any stop.
        assertTrue(new File(folder, "plugins/SolidLogin/registered.db").length() > 0);

        assertEquals(NO_MATCH, type(bob, "register a b"));
        assertEquals("[SolidLogin] You are already registered!", type(alice, "register x x"));
        assertEquals(WRONG_USAGE, type(bob, "register a"));
        assertEquals("[SolidLogin] Command is only for players", type(server.getConsole(), "register a a"));
        // None of Bob's refused attempts registered him.
        assertFalse(SolidLogin.isRegistered(bob));
    }

    @Test
    void loginGivesSpeedBackOnlyForTheRightPassword() {
        Player alice = server.join("Alice");
        type(alice, "register pw pw");
        assertEquals("[SolidLogin] Invalid login!", type(alice, "login nope"));
        assertEquals(WRONG_USAGE, type(alice, "login"));
        assertEquals(0f, alice.getWalkSpeed());

        assertEquals(LOGGED_IN, type(alice, "login pw"));
        assertEquals(0.2f, alice.getWalkSpeed());
        assertEquals(0.2f, alice.getFlySpeed());
        assertFalse(SolidLogin.NotLogged.containsKey(alice));

        Player bob = server.join("Bob");
        assertEquals("[SolidLogin] You must register first!", type(bob, "login pw"));
        assertTrue(SolidLogin.NotLogged.containsKey(bob));
    }

    @Test
    void changePwdByThePlayerOrTheConsole() {
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        type(alice, "register pw pw");
        // Alice has not logged in at this point, yet her two-argument changepwd is accepted.
        assertEquals(CHANGED, type(alice, "changepwd new new"));
        assertEquals(LOGGED_IN, type(alice, "login new"));
        assertEquals(CHANGED, type(server.getConsole(), "changepwd Alice other other"));
        assertEquals("[SolidLogin] Invalid login!", type(alice, "login new"));
        assertEquals(LOGGED_IN, type(alice, "login other"));

        assertEquals("[SolidLogin] You don't have the apropriate permission! solidlogin.admin",
                type(bob, "changepwd Alice x x"));
        assertEquals("[SolidLogin] Player 'Carol' doesn't exist", type(server.getConsole(), "changepwd Carol x x"));
        assertEquals(NO_MATCH, type(server.getConsole(), "changepwd Alice x y"));
        assertEquals(WRONG_USAGE, type(alice, "changepwd x"));
        // The refused changes left Alice's password as other.
        assertEquals(LOGGED_IN, type(alice, "login other"));
    }

    @Test
    void registrationAndChangedPasswordSurviveARestart() throws Exception {
        Player alice = server.join("Alice");
        type(alice, "register pw pw");
        type(alice, "changepwd new new");
        server.stop();

        // A new server on the same folder reads back what the stopped one kept.
        start();
        assertEquals(LOGGED_IN, type(server.join("Alice"), "login new"));
        server.stop();

        // an unreadable database leaves the plugin off and is not overwritten
        Path db = folder.toPath().resolve("plugins/SolidLogin/registered.db");
        Files.writeString(db, "broken");
        start();
        server.join("Bob");
        server.stop();
        assertEquals("broken", Files.readString(db));
    }
}
