/*
 * Each test starts Home afresh through start, optionally wiping its records, then acts only
 * through key presses, commands and form fields as a user would. Screens change on other threads,
 * so every step waits with waitFor for the screen it expects. Private state of MenuScreen and
 * MenuItem is read by reflection to find rows, focus and titles. The site server runs for the
 * whole class, and the JVM's HTTP proxy points at it so the app's requests reach it; tests that
 * need a failing site point the proxy elsewhere and restore it in finally.
 */
package epoch.mobile.predict2win;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import site.SiteServer;
import unnamed.MenuItem;
import unnamed.MenuScreen;
import unnamed.PreferenceStore;
import unnamed.TextContent;
import unnamed.UrlEncoder;

// Drives the MIDlet under headless MicroEmulator against the stand-in site, as a user would.
public class HomeTest {

	/**
	 * Shared by every test; its feedback list is checked after a feedback is sent.
	 */
	static final SiteServer site = new SiteServer();
	static String port;
	/**
	 * Counter behind newNick, so each sign-up in the run uses a new nickname and email.
	 */
	static int users = 0;

	@BeforeClass
	public static void startSite() throws Exception {
		// start(0) takes a free port; it is kept so tests that move the proxy can set it back.
		port = "" + site.start(0).getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls every 20 ms for up to 10 seconds; the failure message names the screen showing, which
	 * tells where a flow stopped.
	 */
	static void waitFor(Check check) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !check.ok(); Thread.sleep(20)) {
			assertTrue("timed out on " + current(), System.currentTimeMillis() < end);
		}
	}

	static DisplayAccess display() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		// Null while no MIDlet runs, so current() is then null and checks keep polling.
		return access == null ? null : access.getDisplayAccess();
	}

	static Displayable current() {
		return display() == null ? null : display().getCurrent();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// Ends the running MIDlet, optionally wipes its record stores, and starts Home on its start menu.
	static Home start(boolean clean) throws Exception {
		// Kept so the wait below can tell the new MIDlet from this one.
		MIDlet running = MIDletBridge.getCurrentMIDlet();
		if (running instanceof Home) {
			((Home) running).destroyApp(true);
			running.notifyDestroyed();
		}
		File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
		// With clean, each file one level inside the directories under ~/.microemulator is
		// deleted, emptying the file record stores Home runs with, so it starts as for a new user.
		for (int i = 0; clean && suites != null && i < suites.length; i++) {
			for (File f : suites[i].isDirectory() ? suites[i].listFiles() : new File[0]) {
				f.delete();
			}
		}
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "epoch.mobile.predict2win.Home" });
		// The start menu is a MenuScreen of the new MIDlet.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != running && current() instanceof MenuScreen);
		return (Home) MIDletBridge.getCurrentMIDlet();
	}

	static List<String> rows(Displayable screen) throws Exception {
		List<String> rows = new ArrayList<String>();
		for (MenuItem[] row : (MenuItem[][]) field(screen, "items")) {
			String text = "";
			// A row's text is the TextContent parts of its first cell joined by spaces, so parts
			// "Brazil" and "win" give "Brazil win"; a null first cell or images only give "".
			for (Object part : row[0] == null ? new Vector<Object>() : (Vector<?>) field(row[0], "parts")) {
				text += part instanceof TextContent ? field(part, "text") + " " : "";
			}
			rows.add(text.trim());
		}
		return rows;
	}

	static void game(int action) {
		display().keyPressed(((Canvas) current()).getKeyCode(action));
	}

	// Moves the focus to the link row with this text and presses FIRE.
	static void choose(String row) throws Exception {
		MenuScreen screen = (MenuScreen) current();
		int target = rows(screen).indexOf(row);
		assertTrue(row, target >= 0);
		// One key at a time, waiting for the focus to move before the next; the row must be a link
		// row, since the focus skips other rows and never reaches it, and waitFor then fails.
		while ((Integer) field(screen, "focus") != target) {
			Object before = field(screen, "focus");
			game(target > (Integer) before ? Canvas.DOWN : Canvas.UP);
			waitFor(() -> !field(screen, "focus").equals(before));
		}
		game(Canvas.FIRE);
	}

	// Opens the pop-up with the left soft key and chooses the title.
	static void menu(String title) throws Exception {
		// -6 is the code MenuScreen takes as the left soft key; it opens the pop-up on entry 0,
		// and each DOWN moves one entry, so title index 2 takes two presses.
		display().keyPressed(-6);
		for (int i = Arrays.asList((String[]) field(current(), "titles")).indexOf(title); i > 0; i--) {
			game(Canvas.DOWN);
		}
		game(Canvas.FIRE);
	}

	static Form form(String title) throws Exception {
		waitFor(() -> current() instanceof Form && title.equals(current().getTitle()));
		return (Form) current();
	}

	static void fill(String label, String text) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			// Every item carrying that label gets the text.
			if (label.equals(form.get(i).getLabel())) {
				((TextField) form.get(i)).setString(text);
			}
		}
	}

	static void remember() {
		Form form = (Form) current();
		((ChoiceGroup) form.get(form.size() - 1)).setSelectedIndex(0, true);
	}

	static void command(String label) {
		// Sends the command with this label from the current screen, as if its key were pressed.
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command command = ((CommandUI) ui).getCommand();
			if (command.getLabel().equals(label)) {
				display().commandAction(command, current());
				return;
			}
		}
		fail("no command " + label);
	}

	static MenuScreen page(Displayable after) throws Exception {
		// More than two rows means build has filled the new page; a MenuScreen has no rows before
		// that.
		waitFor(() -> current() instanceof MenuScreen && current() != after && rows(current()).size() > 2);
		return (MenuScreen) current();
	}

	static String alert() throws Exception {
		waitFor(() -> current() instanceof Alert);
		// Gives "Title: message", the form the assertions compare.
		return current().getTitle() + ": " + ((Alert) current()).getString();
	}

	// Signs a new user up from the start menu; the site's home page.
	static MenuScreen signUp(String nick, boolean remember) throws Exception {
		// Kept so page() waits for a screen other than the start menu.
		Displayable menu = current();
		choose("New user?");
		form("Signup");
		fill("Enter nickname", nick);
		fill("Enter email", nick + "@x.org");
		fill("Enter Password", "pw");
		fill("Confirm Password", "pw");
		if (remember) {
			remember();
		}
		command("Signup");
		return page(menu);
	}

	// '+' and '&' are plain in an email address and must reach the site as typed
	static String newNick() {
		return "bo+jo&" + (++users);
	}

	@Test
	public void startShowsTheMenuOfANewUserThenOfARememberedOneEvenWhileTheSiteHangs() throws Exception {
		start(true);
		assertEquals(Arrays.asList("Existing user", "New user?", "footer"), rows(current()).subList(2, 5));
		signUp(newNick(), true);
		// The socket listens but never answers, so any request made during start hangs; a thread
		// closes it after 5 seconds, and finding it still open shows the menu came up without
		// waiting for the site.
		ServerSocket hanging = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + hanging.getLocalPort());
		new Thread(() -> { try { Thread.sleep(5000); hanging.close(); } catch (Exception e) { } }).start();
		try {
			start(false);
			assertFalse("the start waited for the site", hanging.isClosed());
		} finally {
			System.setProperty("http.proxyPort", port);
			hanging.close();
		}
		// A remembered user's menu offers Home and Use diff user id in place of Existing user.
		assertEquals(Arrays.asList("Home", "Use diff user id", "New user?"), rows(current()).subList(2, 5));
	}

	@Test
	public void signUpShowsTheSitesHomePageAndAnEmptyFieldTheAppsAlert() throws Exception {
		start(true);
		String nick = newNick();
		// A new user starts with 10000 points.
		assertTrue(rows(signUp(nick, false)).contains(nick + " 10000 pts"));
		start(true);
		choose("New user?");
		form("Signup");
		fill("Enter nickname", "x");
		command("Signup");
		assertEquals("Error: Plase provide Nick Name, Email, Password & Confirm Password", alert());
		command("OK");
		form("Signup");
		fill("Enter email", "x@x.org");
		fill("Enter Password", "pw");
		fill("Confirm Password", "wp");
		command("Signup");
		assertEquals("Error: Password & Confirm Password differ", alert());
	}

	@Test
	public void logInWithRememberMeStoresThePairAndAWrongOneShowsTheSitesMessage() throws Exception {
		start(true);
		String nick = newNick();
		signUp(nick, false);
		start(true);
		Displayable menu = current();
		choose("Existing user");
		form("Login");
		command("Login");
		assertEquals("Error: Plase provide Email & Password", alert());
		command("OK");
		form("Login");
		fill("Enter email", nick + "@x.org");
		fill("Enter Password", "wrong");
		command("Login");
		assertEquals("Error: Wrong email or password", alert());
		command("OK");
		form("Login");
		fill("Enter Password", "pw");
		remember();
		command("Login");
		// Remember-me was ticked, so the email and password are kept under userid and password.
		assertTrue(rows(page(menu)).contains(nick + " 10000 pts"));
		assertEquals(nick + "@x.org", Home.store.get("userid"));
		assertEquals("pw", Home.store.get("password"));
	}

	@Test
	public void aRememberedUserLogsInFromHomeOrClearsThePairWithUseDiffUserId() throws Exception {
		start(true);
		String nick = newNick();
		signUp(nick, true);
		// false keeps the records, so the pair saved at sign-up is still there.
		start(false);
		Displayable menu = current();
		choose("Home");
		assertTrue(rows(page(menu)).contains(nick + " 10000 pts"));
		start(false);
		choose("Use diff user id");
		form("Login");
		// Choosing Use diff user id has already cleared both keys.
		assertNull(Home.store.get("userid"));
		assertNull(Home.store.get("password"));
	}

	@Test
	public void aPredictionTakesItsPointsWithinTheAppsBounds() throws Exception {
		start(true);
		String nick = newNick();
		MenuScreen page = signUp(nick, false);
		choose("Brazil win");
		Form points = form("Points");
		fill("Enter Points", "5");
		command("Submit");
		// 5 is below 10; the alert returns to the same Points form, not a new one.
		assertEquals("Error: Points should be between  10 and  999", alert());
		command("OK");
		assertSame(points, form("Points"));
		fill("Enter Points", "50");
		command("Submit");
		page = page(page);
		List<String> rows = rows(page);
		assertTrue(rows.contains(nick + " 9950 pts"));
		assertTrue(rows.contains("Brazil v Spain: Brazil win, 50 pts"));
		// Each Draw takes 994, so ten of them take 9940 of the 9950 left, leaving 10; then 20 is
		// refused and 10 is accepted, leaving 0.
		for (int i = 0; i < 10; i++) {
			choose("Draw");
			form("Points");
			fill("Enter Points", "994");
			command("Submit");
			page = page(page);
		}
		choose("Draw");
		points = form("Points");
		fill("Enter Points", "20");
		command("Submit");
		assertEquals("Error: You have only 10 points left", alert());
		command("OK");
		assertSame(points, form("Points"));
		fill("Enter Points", "10");
		command("Submit");
		assertTrue(rows(page(page)).contains(nick + " 0 pts"));
	}

	@Test
	public void aMenuTitleLoadsItsPage() throws Exception {
		start(true);
		String nick = newNick();
		MenuScreen home = signUp(nick, false);
		menu("Home");
		assertTrue(rows(page(home)).contains(nick + " 10000 pts"));
	}

	@Test
	public void feedbackReachesTheSiteAndTheAppFollowsItsActionHome() throws Exception {
		start(true);
		String nick = newNick();
		MenuScreen home = signUp(nick, false);
		menu("Feedback");
		form("Text Message");
		command("Back");
		// Back returns to the very page the pop-up was opened from.
		waitFor(() -> current() == home);
		menu("Feedback");
		form("Text Message");
		fill("Feedback", "Nice game");
		command("Submit");
		assertTrue(rows(page(home)).contains(nick + " 10000 pts"));
		assertTrue(site.feedback.contains(nick + ": Nice game"));
	}

	@Test
	public void inviteFriendsSendsTheInviteBySms() throws Exception {
		start(true);
		MenuScreen home = signUp(newNick(), false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output is captured so the line the send writes can be waited for; it is
		// restored in finally.
		System.setOut(new PrintStream(out, true));
		try {
			menu("Invite friends");
			form("Text Message");
			fill("To", "5551234");
			command("Send");
			waitFor(() -> out.toString().contains("SMS to 5551234: Hi, I am using Football Score Predictor"));
		} finally {
			System.setOut(stdout);
		}
		command("Back");
		waitFor(() -> current() == home);
	}

	@Test
	public void exitForgetsTheSessionAndDestroysTheMidlet() throws Exception {
		Home home = start(true);
		signUp(newNick(), false);
		assertEquals("true", Home.store.get("login"));
		// -7 is MenuScreen's right soft key, which fires the EXIT command; after the MIDlet ends,
		// the login and session keys are gone.
		display().keyPressed(-7);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != home);
		assertNull(Home.store.get("login"));
		assertNull(Home.store.get("sessid"));
	}

	@Test
	public void aMalformedPageOrAnUnreachableSiteShowsAnError() throws Exception {
		Home home = start(true);
		// A page cut off after <ROWS> must give the exception alert, not a MenuScreen.
		new ActionController().process(home, current(), "<HOME><MSG></MSG><STATUS>1</STATUS><ROWS>");
		assertEquals("Exception: Server Error Code 302", alert());
		start(true);
		MenuScreen page = signUp(newNick(), false);
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		// A port bound and then closed has nothing listening, so the request fails to connect.
		closed.close();
		try {
			menu("Home");
			assertTrue(alert().startsWith("Exception: "));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// After the failed request, the controller still holds the page shown before it.
		assertSame(page, ActionController.menuScreen);
	}

	@Test
	public void urlEncodingTakesTheBytesOfNonAsciiText() throws Exception {
		// ü, ß and ö become their UTF-8 bytes, / and & are escaped, the spaces become '+', and * -
		// . _ stay.
		assertEquals("Gr%C3%BC%C3%9Fe+aus+K%C3%B6ln%2F%26*-._", UrlEncoder.encode("Grüße aus Köln/&*-._", "UTF-8"));
	}

	@Test
	public void thePreferenceStoreKeepsValuesAcrossCloseAndReopen() throws Exception {
		start(true);
		Home.store.put("userid", "a");
		// The second put replaces the first value, and remove drops the key.
		Home.store.put("userid", "b");
		Home.store.put("sessid", "s");
		Home.store.remove("sessid");
		Home.store.close();
		// Opened again by name after close, the store still holds "b" and no sessid.
		PreferenceStore reopened = new PreferenceStore("p2win");
		assertEquals("b", reopened.get("userid"));
		assertNull(reopened.get("sessid"));
		reopened.close();
	}
}
