/*
 * Builds the sign-up, login and points-entry screens on one form, chosen by the control code
 * passed to configure, which must run before any command arrives because it creates the fields and
 * commands. commandAction checks the input, appends the values as query parameters to requestUrl,
 * and starts an HttpRequest with this form as the callback while a LoadingIndicator is shown.
 * handleResponse then reads the STATUS and MSG tags from the reply. On success it records the
 * login in Home.store and passes the reply to ActionController; otherwise it shows the message.
 */
package epoch.mobile.predict2win;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import unnamed.ScreenCallback;
import unnamed.LoadingIndicator;
import unnamed.HttpRequest;
import unnamed.UrlEncoder;

public final class AuthForm extends Form implements ScreenCallback,CommandListener {
	private TextField nickField = null;
	private TextField emailField = null;
	private TextField passwordField = null;
	private TextField confirmField = null;
	/**
	 * Screen shown on Back and after an exception alert, and handed to the loader and
	 * ActionController.
	 */
	private Displayable returnScreen = null;
	private ChoiceGroup rememberChoice = null;
		
	/**
	 * Used only by the points screen (control 2); stays null on the sign-up and login screens.
	 */
	private TextField pointsField = null;
	
	
	private Command backCommand = null;
	private Command loginCommand= null;
	private Command signupCommand= null;
	
	private Command submitCommand= null;
	
	
    private  Home home = null;
    private LoadingIndicator loader = null;
    /**
     * Parameters are appended straight after this text with no separator added, so the URL must
     * end where a query parameter can begin.
     */
    private String requestUrl = "";
    
    public AuthForm(String title) {
        super(title);
    }

    public AuthForm(String title, Displayable returnScreen, Home home, String url) {
        super(title);
        this.home = home;
        this.returnScreen = returnScreen;
        requestUrl = url;
    }

    /**
     *  control = 0 (sign up)
     *  control = 1 (login)
     *  control = 2 (enter points)
     */
    public final void configure(int control, Displayable returnScreen, Home home, String url) {
    	
        this.requestUrl = url;
        this.home = home;
        this.returnScreen = returnScreen;
        
        backCommand = new Command("Back", Command.BACK, 1);
        this.addCommand(backCommand);
        
        // The top bar image is scaled to the form width minus a 5-pixel margin; if Home could not
        // load it, the image is skipped.
        int maxWidth = this.getWidth() - 5;
		if(home.topBarImage!=null){
            this.append(HttpRequest.scaleImage(home.topBarImage, -1, maxWidth));
        }
		
        // A control value other than 0, 1 or 2 leaves only the image and the Back command.
        if (control == 0) {
        	this.append("Predict, win and brag!");
        	   
            this.nickField = new TextField("Enter nickname", "", 10, TextField.ANY);
            this.append(nickField);

            this.emailField = new TextField("Enter email", "", 50, TextField.EMAILADDR);
            this.append(emailField);    
            
            this.passwordField = new TextField("Enter Password", "", 50, TextField.PASSWORD);
            this.append(passwordField);

            this.confirmField = new TextField("Confirm Password", "", 50, TextField.PASSWORD);
            this.append(confirmField);  
            
            // Unlike the login and sign-up screens, the points screen creates no rememberChoice,
            // so it stays null there and handleResponse skips saving credentials.
            this.rememberChoice=new ChoiceGroup("", ChoiceGroup.MULTIPLE);
    		rememberChoice.append("Remember me", null);
    		this.append(rememberChoice);
            

            this.signupCommand = new Command("Signup", Command.ITEM, 1);
            this.addCommand(signupCommand);
        }else if (control == 1) {
        	this.append("Predict, win and brag!");
        	 
            this.emailField = new TextField("Enter email", "", 50, TextField.EMAILADDR);
            this.append(emailField);
            
            this.passwordField = new TextField("Enter Password", "", 50, TextField.PASSWORD);
            this.append(passwordField);

            this.rememberChoice=new ChoiceGroup("", ChoiceGroup.MULTIPLE);
    		rememberChoice.append("Remember me", null);
    		this.append(rememberChoice);
            
            this.loginCommand = new Command("Login", Command.ITEM, 1);
            this.addCommand(loginCommand);
        }
        else if (control ==2) {
        	this.append("Predict, win and brag!");
        	 
            this.pointsField = new TextField("Enter Points", "", 10, TextField.NUMERIC);
            this.append(pointsField);
            
            this.submitCommand = new Command("Submit", Command.ITEM, 1);
            this.addCommand(submitCommand);
            
        }
        this.setCommandListener(this);
    }

    /**
     * Unlike showError, this alert stays until dismissed and then returns to returnScreen, not to
     * this form.
     */
    public final void showException(Exception e) {
        Alert alert = new Alert("Exception", e.getMessage(), null, null);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(home).setCurrent(alert, returnScreen);
    }


    public final void commandAction(Command c, Displayable d) {
    	
    	 if(c==backCommand){
    		 Display.getDisplay(home).setCurrent(returnScreen);    	 }
    	
          else if (c == loginCommand) {

            // The login command exists only on the control 1 screen, so emailField and
            // passwordField are set when this branch runs.
            String login = emailField.getString();
            String password = passwordField.getString();
            if (login != null && login.length() > 0 && password != null && password.length() > 0) {
                login(login, password);
                return;
            }
            showError("Plase provide Email & Password", AlertType.ERROR);

        }
          else if (c == signupCommand) {

            String nick = nickField.getString();
            String email = emailField.getString();
            String password = passwordField.getString();
            String confirm = confirmField.getString();

            // The null checks come before the length checks in the && chain, so length() is never
            // called on a null field value.
            if (nick != null && email != null && password != null && confirm != null
                    && nick.length() > 0 && email.length() > 0 && password.length() > 0 && confirm.length() > 0) {

                // The passwords must match exactly, case included, before any request is sent.
                if (!password.equals(confirm)) {
                    showError("Password & Confirm Password differ", AlertType.ERROR);
                    return;
                }
                String url;
                try {
                    // Each value is URL-encoded as UTF-8 so that characters such as & or spaces in
                    // a password cannot split the query string.
                    url = requestUrl + "action=register&email=" + UrlEncoder.encode(email, "UTF-8") + "&password=" + UrlEncoder.encode(password, "UTF-8") + "&nick_name=" + UrlEncoder.encode(nick, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    showException(e);
                    return;
                }
                HttpRequest request = new HttpRequest(url, 0, this);
                loader = new LoadingIndicator("", home, returnScreen, request);
                request.start();
                return;
            }
            showError("Plase provide Nick Name, Email, Password & Confirm Password", AlertType.ERROR);
        }else if (c == submitCommand) {

        	String p = pointsField.getString();
            if (p!= null && p.length() > 0 ) {
            	int points=0;
            	// A value that does not parse leaves points at 0, which the range check below
            	// rejects; for example "5" becomes 5 and is also rejected, while "250" passes.
            	try { points=Integer.parseInt(p); } catch (NumberFormatException e) {}
            		
            	if(points<10 || points>999)
            	{
            		showError("Points should be between  10 and  999", AlertType.INFO);
            		return;
            		}
            	else
            	{
            	
            	// The points text is sent as typed, without URL encoding, after the range check
            	// has accepted it.
            	String url = requestUrl + "points=" + p ;
            	HttpRequest request = new HttpRequest(url, 0, this);
                loader = new LoadingIndicator("", home, returnScreen, request);
                request.start();
                return;
                
            	}
                
            }
            showError("Plase insert points", AlertType.ERROR);
        }
    }

    /**
     * Also public, so other code can start a login directly; it builds the same kind of encoded
     * query as sign-up but with action=login.
     */
    public final void login(String login, String password) {
        String url;
        try {
            url = requestUrl + "action=login&email=" + UrlEncoder.encode(login, "UTF-8") + "&password=" + UrlEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            showException(e);
            return;
        }
        HttpRequest request = new HttpRequest(url, 0, this);
        loader = new LoadingIndicator("", home, returnScreen, request);
        request.start();
    }

    


    public final void handleResponse(String response) {
        try {
            // The loader is dismissed first so the indicator never stays on screen, even when
            // parsing fails below.
            loader.dismiss();

            int status = 0;
            try {
                // The offsets 8 and 5 are the lengths of "<STATUS>" and "<MSG>", so for a reply of
                // "<STATUS>1</STATUS><MSG>ok</MSG>" status is 1 and msg is "ok"; a missing or
                // non-numeric STATUS leaves status 0.
                status = Integer.parseInt(response.substring(response.indexOf("<STATUS>") + 8, response.indexOf("</STATUS>")));
            } catch (Exception e) {
            }

            // A missing MSG tag makes substring throw, which the outer catch turns into an
            // exception alert.
            String msg = response.substring(response.indexOf("<MSG>") + 5, response.indexOf("</MSG>"));
            // Any non-zero status counts as success.
            if (status != 0) {
            	
                if (rememberChoice != null && rememberChoice.isSelected(0) ) {
                    
                	// When Remember me is ticked, the typed email and password are written to the
                	// preference store, which Home checks at startup to offer the saved login.
                	Home.store.put("userid", emailField.getString());
                    Home.store.put("password", passwordField.getString());
                }
                Home.store.put("login","true");
                
                
                ActionController controller = new ActionController();
                controller.process(home, returnScreen,response);
                return;
            }
            showError(msg, AlertType.ERROR);
        } catch (Exception e) {
            e.printStackTrace();
            showException(e);
        }
    }

    /**
     * The alert closes after 3000 ms and returns to this form so the user can correct the input.
     */
    private void showError(String msg, AlertType alertType) {
        Alert a = new Alert("Error", msg, null, alertType);
        a.setTimeout(3000);
        Display.getDisplay(home).setCurrent(a, this);
    }
}
