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
	private static final String INVALID = "[SolidLogin] Invalid login!";
	private static final String CHANGED = "[SolidLogin] password was changed!";
	private static final String WRONG_USAGE = "[SolidLogin] Wrong command usage!";

	@TempDir
	File folder;
	private Server server;
	private CommandSender console;

	@BeforeEach
	void start() throws Exception {
		server = new Server(folder);
		server.loadPlugin();
		// Taken after the new Server exists, since each server has its own Console and message
		// list.
		console = server.getConsole();
	}

	/** What the sender was told last, as the player reads it. */
	private static String last(CommandSender sender) {
		var messages = sender instanceof Player player ? player.getMessages()
				: ((Server.Console) sender).getMessages();
		return ChatColor.stripColor(messages.get(messages.size() - 1));
	}

	private String type(CommandSender sender, String line) {
		server.dispatch(sender, line);
		return last(sender);
	}

	@Test
	void joinFreezesAndPromptsAndQuitLeavesNotLogged() {
		Player cy = server.join("Cy");
		assertEquals("[SolidLogin] Please register with /register <password> <password>", last(cy));
		assertEquals(0f, cy.getWalkSpeed());
		assertEquals(0f, cy.getFlySpeed());
		assertTrue(SolidLogin.NotLogged.containsKey(cy));

		type(cy, "register pw pw");
		server.quit("Cy");
		assertFalse(SolidLogin.NotLogged.containsKey(cy));
		assertEquals("[SolidLogin] Please log in with /login <password>", last(server.join("Cy")));
	}

	@Test
	void registerRefusesBadInput() {
		Player cy = server.join("Cy");
		Player di = server.join("Di");
		assertEquals("[SolidLogin] You are now registered!", type(cy, "register pw pw"));
		assertEquals("[SolidLogin] password doesn't match!", type(di, "register a b"));
		assertEquals("[SolidLogin] You are already registered!", type(cy, "register x x"));
		assertEquals(WRONG_USAGE, type(di, "register a"));
		// This refusal carries no [SolidLogin] prefix.
		assertEquals("This command can only be run by a player.", type(console, "register a a"));
		assertFalse(SolidLogin.isRegistered(di));
	}

	@Test
	void loginGivesSpeedBackOnlyForTheRightPassword() {
		Player cy = server.join("Cy");
		type(cy, "register pw pw");
		assertEquals(INVALID, type(cy, "login nope"));
		assertEquals(0f, cy.getWalkSpeed());
		// Di never registered and gets the same reply as a wrong password.
		assertEquals(INVALID, type(server.join("Di"), "login pw"));

		assertEquals(LOGGED_IN, type(cy, "login pw"));
		assertEquals(0.2f, cy.getWalkSpeed());
		assertEquals(0.2f, cy.getFlySpeed());
		assertFalse(SolidLogin.NotLogged.containsKey(cy));
	}

	@Test
	void changePassAfterLoginOrByTheConsole() {
		Player cy = server.join("Cy");
		Player di = server.join("Di");
		type(cy, "register pw pw");
		// changepass needs a login first, even from a registered player.
		assertEquals("[SolidLogin] You have to log in first!", type(cy, "changepass new new"));
		type(cy, "login pw");
		assertEquals(CHANGED, type(cy, "changepass new new"));
		assertEquals(CHANGED, type(console, "changepass Cy other other"));
		// The console's change replaced the one Cy just made, so new is refused.
		assertEquals(INVALID, type(cy, "login new"));
		assertEquals(LOGGED_IN, type(cy, "login other"));

		assertEquals("You don't have the apropriate permission!", type(di, "changepass Cy x x"));
		assertEquals("Player doesn't exist!", type(console, "changepass Ed x x"));
		assertEquals("[SolidLogin] passwords doesn't match!", type(console, "changepass Cy x y"));
		assertEquals(WRONG_USAGE, type(cy, "changepass x"));
		// The refused attempts left the password as other.
		assertEquals(LOGGED_IN, type(cy, "login other"));
	}

	@Test
	void registrationAndChangedPasswordSurviveARestart() throws Exception {
		Path db = folder.toPath().resolve("plugins/SolidLogin/registered.db");
		// registered.db already exists after the first enable, before anyone registers.
		assertTrue(Files.isRegularFile(db));
		start(); // the last server died before it saved: registered.db is empty
		Player cy = server.join("Cy");
		assertEquals("[SolidLogin] Please register with /register <password> <password>", last(cy));
		type(cy, "register pw pw");
		type(cy, "login pw");
		type(cy, "changepass new new");
		server.stop();

		start();
		// The next start reads what the stopped server kept.
		assertEquals(LOGGED_IN, type(server.join("Cy"), "login new"));
		server.stop();

		// an unreadable database is not overwritten
		Files.writeString(db, "broken");
		start();
		// With the unreadable file, the login command reports failure by returning false.
		assertFalse(server.dispatch(server.join("Cy"), "login new"));
		server.stop();
		assertEquals("broken", Files.readString(db));
	}

}
