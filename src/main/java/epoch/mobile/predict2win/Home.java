/*
 * A MIDlet that shows a splash screen and then a menu whose entries depend on whether a user ID
 * and password are saved in the shared PreferenceStore. startApp starts a background reachability
 * check that sets offline to 1 when the site cannot be reached, and builds the menu without
 * waiting for that check. The top bar image loaded in the constructor decides whether the menu
 * header is an image or the text "logo", and AuthForm reads it too. Exiting removes the login and
 * session keys from the store before closing it.
 */
package epoch.mobile.predict2win;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import unnamed.ImageSource;
import unnamed.MenuItem;
import unnamed.MenuScreen;
import unnamed.PreferenceStore;
import unnamed.ScreenCallback;
import unnamed.SplashCanvas;
import unnamed.ResourceLoader;
import unnamed.TextContent;
import unnamed.HttpRequest;

public class Home extends MIDlet implements ScreenCallback, CommandListener
{
	// Exit Command for this application to finish.
	Command exitCommand = new Command("Exit", Command.EXIT, 2);

	/**
	 * Stays null if the resource cannot be loaded, since the constructor ignores the failure.
	 */
	protected Image topBarImage;
	
	//flag to indicate if startApp has been called at least once
	private boolean started = false;

	/**
	 * Set only in startApp, so showException works only after the first start.
	 */
	private Display display;

	//GLOBAL store used for preference settings.
	public static PreferenceStore store=new PreferenceStore("p2win");

	// Set to 1 when the site could not be reached at startup.
	public static int offline=0;

	/**
	   The constructor. Loads the top bar image from the JAR.
	 */
	public Home(){

		// Any loading error is ignored here; later code checks the image for null instead.
		try {
			// Try to load JAR images
			topBarImage = ResourceLoader.loadImage("bkg_top_bar.gif");
		} catch (Exception e) {}

		
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	   This method can be used to show an Exception
	   in the display.
	 */
	public final void showException(Exception e){
		Alert alert = new Alert("Exception", e.toString(), null, null);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void destroyApp(boolean unconditional) {

		try{

			// Only the login flag and session ID are removed; a remembered userid and password
			// stay in the store for the next launch.
			store.remove("login");
			store.remove("sessid");
			store.close();
		}catch(RecordStoreException e){
			e.printStackTrace();

		}

	}

	protected void pauseApp() {
		// Nothing to do here, but we have to implement this method
	}


	/**
	   The life routine of the application. It shows the
	   splash screen and then builds the start menu.
	 */
	protected void startApp() {




		// startApp is called again when the application resumes after pauseApp, and this guard
		// keeps the menu from being rebuilt.
		if(started) return;

		// the check runs in its own thread: a slow site or a permission prompt must not hold the lifecycle thread
		new Thread() {
			public void run() {
				// This runs alongside the menu setup, so offline may still be 0 while the first
				// menu is on screen.
				boolean connectionstatus = HttpRequest.isReachable("http://www.predict2win.com");

				if(!connectionstatus)
				{
					offline=1;
				}
			}
		}.start();

		SplashCanvas splash = new SplashCanvas();
		display = Display.getDisplay(this);
		display.setCurrent(splash);

		MenuScreen screen = new MenuScreen(this, null,"Predict 2 Win");

		// With saved credentials the menu has six rows, including a "Use diff user id" entry;
		// otherwise it has five rows without that entry.
		if (store.get("userid") != null && store.get("password") != null) {
			MenuItem[][] screenMenuItems = new MenuItem[6][1];
			
			if(topBarImage!=null){
				screenMenuItems[0][0] = new MenuItem(6, new ImageSource("bkg_top_bar.gif"), false);
			}
			else{
				screenMenuItems[0][0] = new MenuItem(7, new TextContent("logo"), false);
			}

			screenMenuItems[1][0] = new MenuItem(7, new TextContent("A skill based game that allows you to make predictions, win and brag about it to friends and other gamers. Each gamer gets 10,000 pts. Get your points now!", "",null,null,null,null,null), false);

			screenMenuItems[2][0] = new MenuItem(7, new TextContent("Home", null, "BOLD", "MEDIUM", null, null, null), true);

			screenMenuItems[3][0] = new MenuItem(7, new TextContent("Use diff user id", null, "BOLD", "MEDIUM", null, null, null), true);

			screenMenuItems[4][0] = new MenuItem(7, new TextContent("New user?", null, "BOLD", "MEDIUM", null, null, null), true);

			screenMenuItems[5][0] = new MenuItem(7, new TextContent("footer"), false);
			
			// The "Home" row still uses the "Login" label and the "login" page ID, the same page
			// the other menu links to for existing users.
			screenMenuItems[2][0].label = "Login";
			screenMenuItems[2][0].pageId = "login";

			screenMenuItems[3][0].label = "Login";
			screenMenuItems[3][0].pageId = "difflogin";
			
			screenMenuItems[4][0].label =   "Sign up";
			screenMenuItems[4][0].pageId = "newsignup";

			
			
			// titles, pageids and the parameter Vector each have one entry per row built with
			// true, in row order: three here and two in the other branch.
			String[] titles = { "Home", "Login", "Sign up" };

			String[] pageids = { "login", "difflogin", "newsignup" };
			Vector vect = new Vector();
			vect.addElement(null);
			vect.addElement(null);
			vect.addElement(null);
			
			screen.pageIds=pageids;
			screen.pageParams=vect;
			screen.exitLabel="Exit";

			// The same width array and null second argument are passed in both branches; only the
			// rows and titles differ.
			screen.build(new int[] { 175 }, null, screenMenuItems, titles);	

			
		}
		else {
			MenuItem[][] screenMenuItems = new MenuItem[5][1];
			
			if(topBarImage!=null){
				screenMenuItems[0][0] = new MenuItem(6, new ImageSource("bkg_top_bar.gif"), false);
			}
			else{
				screenMenuItems[0][0] = new MenuItem(7, new TextContent("logo"), false);
			}

			screenMenuItems[1][0] = new MenuItem(7, new TextContent("A skill based game that allows you to make predictions, win and brag about it to friends and other gamers. Each gamer gets 10,000 pts. Get your points now!", "",null,null,null,null,null), false);

			screenMenuItems[2][0] = new MenuItem(7, new TextContent("Existing user", null, "BOLD", "MEDIUM", null, null, null), true);

			screenMenuItems[3][0] = new MenuItem(7, new TextContent("New user?", null, "BOLD", "MEDIUM", null, null, null), true);

			screenMenuItems[4][0] = new MenuItem(7, new TextContent("footer"), false);
			
			screenMenuItems[2][0].label = "Login";
			screenMenuItems[2][0].pageId = "login";

			
			
			
			screenMenuItems[3][0].label =   "Sign up";
			screenMenuItems[3][0].pageId = "newsignup";

			
			
			String[] titles = { "Login", "Sign up" };

			String[] pageids = { "login", "newsignup" };
			Vector vect = new Vector();
			vect.addElement(null);
			vect.addElement(null);
			
			screen.pageIds=pageids;
			screen.pageParams=vect;
			screen.exitLabel="Exit";

			screen.build(new int[] { 175 }, null, screenMenuItems, titles);	

			
		}

		// The Exit command is added after build, in both branches, and this MIDlet handles it in
		// commandAction.
		screen.addCommand(exitCommand);
		screen.setCommandListener(this);
		display.setCurrent(screen);

		started = true;
	}

	/**
	 * Empty, so any reply routed to Home as a callback is ignored.
	 */
	public final void handleResponse(String response){
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////

	public void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand) {
			try {
				// destroyApp runs before notifyDestroyed so the store is cleared and closed; any
				// exception here is ignored and the exit is abandoned.
				destroyApp(false);
				notifyDestroyed();
			} catch (Exception e) {
			}
		}

	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	

	

	

}
