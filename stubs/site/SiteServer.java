// Stand-in for the game's site (http://www.scoreapp.example/index_fifa.php), which can't be had here.
// The app reaches it through the JVM settings http.proxyHost/http.proxyPort, so each request line
// carries the whole URL. Users, sessions, points, predictions and feedback are kept in memory and
// each page is computed from them. Any other host or path (the app's start-up check) answers 200.
// Run: java -cp target/classes site.SiteServer [port]   (8080 unless given)
package site;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SiteServer {

	static final String[][] MATCHES = { { "Brazil", "Spain" }, { "Germany", "Italy" } };
	static final String[] PICKS = { "1", "X", "2" };

	static final class User {
		String password, nick;
		int points = 10000;
		final List<String> predictions = new ArrayList<String>();
	}

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final Random random = new Random();
	/** Each feedback received, as "nick: text". */
	public final List<String> feedback = new ArrayList<String>();

	public static void main(String[] args) throws IOException {
		HttpServer server = new SiteServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Site stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String body = "";
		if ("www.scoreapp.example".equals(uri.getHost()) && "/index_fifa.php".equals(uri.getPath())) {
			synchronized (this) {
				body = answer(query(uri.getRawQuery()));
			}
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private String answer(Map<String, String> q) {
		String action = String.valueOf(q.get("action"));
		User user = sessions.get(q.get("sessid"));
		if (action.equals("register")) {
			if (users.containsKey(q.get("email"))) {
				return status0("This email is already registered", null);
			}
			user = new User();
			user.password = q.get("password");
			user.nick = q.get("nick_name");
			users.put(q.get("email"), user);
			return homePage(user, newSession(user));
		} else if (action.equals("login")) {
			user = users.get(q.get("email"));
			if (user == null || !user.password.equals(q.get("password"))) {
				return status0("Wrong email or password", null);
			}
			return homePage(user, newSession(user));
		} else if (user == null) {
			return status0("Your session has ended", "difflogin");
		} else if (action.equals("home")) {
			return homePage(user, q.get("sessid"));
		} else if (action.equals("add_prediction")) {
			int points = Integer.parseInt(q.get("points"));
			if (points > user.points) {
				return status0("You have only " + user.points + " points left", null);
			}
			String[] match = MATCHES[Integer.parseInt(q.get("match"))];
			user.points -= points;
			user.predictions.add(match[0] + " v " + match[1] + ": " + outcome(match, q.get("pick")) + ", " + points + " pts");
			return homePage(user, q.get("sessid"));
		} else if (action.equals("Feedback")) {
			feedback.add(user.nick + ": " + q.get("feedback_text"));
			return status0("Thank you for your feedback", "login");
		}
		return status0("Unknown action " + action, null);
	}

	private String newSession(User user) {
		String sessid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		sessions.put(sessid, user);
		return sessid;
	}

	static String outcome(String[] match, String pick) {
		return pick.equals("X") ? "Draw" : (pick.equals("1") ? match[0] : match[1]) + " win";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String status0(String msg, String action) {
		return "<HOME><MSG>" + esc(msg) + "</MSG><STATUS>0</STATUS>"
				+ (action == null ? "" : "<ACTION NAME=\"" + action + "\" VALUE=\"\"></ACTION>") + "</HOME>";
	}

	private static String text(String value, String style, String halign) {
		return "<COMP TYPE=\"TEXT\" VALUE=\"" + esc(value) + "\" COLOR=\"000000\" FONTSTYLE=\"" + style
				+ "\" FONTSIZE=\"MEDIUM\" FONTTYPE=\"PROPORTIONAL\" VALIGN=\"TOP\" HALIGN=\"" + halign + "\"></COMP>";
	}

	private static String param(String name, String value) {
		return "<PARAM NAME=\"" + name + "\" VALUE=\"" + esc(value) + "\"></PARAM>";
	}

	private String homePage(User user, String sessid) {
		List<String> rows = new ArrayList<String>();
		rows.add("<COMP TYPE=\"IMG\" VALUE=\"bkg_top_bar.gif\" VALIGN=\"TOP\" HALIGN=\"CENTER\"></COMP>");
		rows.add(text(user.nick, "BOLD", "LEFT") + text(user.points + " pts", "PLAIN", "RIGHT"));
		for (int m = 0; m < MATCHES.length; m++) {
			rows.add(text(MATCHES[m][0] + " v " + MATCHES[m][1], "BOLD", "LEFT"));
			for (String pick : PICKS) {
				rows.add(text(outcome(MATCHES[m], pick), "UNDERLINED", "LEFT") + "<ACTION NAME=\"Predict\" VALUE=\"add_prediction\"></ACTION>"
						+ param("action", "add_prediction") + param("match", "" + m) + param("pick", pick) + param("sessid", sessid));
			}
		}
		rows.add(text(user.predictions.isEmpty() ? "No predictions yet" : "Your predictions:", "BOLD", "LEFT"));
		for (String prediction : user.predictions) {
			rows.add(text(prediction, "PLAIN", "LEFT"));
		}
		StringBuilder page = new StringBuilder("<HOME><MSG></MSG><STATUS>1</STATUS><ROWCOUNT>" + rows.size()
				+ "</ROWCOUNT><TITLE>Predict 2 Win</TITLE><SESSID>" + sessid + "</SESSID><ROWS>");
		for (String row : rows) {
			page.append("<ROW>").append(row).append("</ROW>");
		}
		return page.append("</ROWS><MENUS><MENU NAME=\"Home\">").append(param("action", "home")).append(param("sessid", sessid))
				.append("</MENU><MENU NAME=\"Feedback\">").append(param("sessid", sessid)).append(param("nick_name", user.nick))
				.append(param("page", "home")).append("</MENU><MENU NAME=\"Invite friends\"></MENU></MENUS></HOME>").toString();
	}
}
