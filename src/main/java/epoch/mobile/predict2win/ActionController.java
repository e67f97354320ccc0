/*
 * Turns named actions into local forms or server requests, and turns the server's XML replies into
 * a menu screen. handleAction either builds a form itself (feedback, invite, or AuthForm for
 * login, signup and points) or builds a query URL and starts an HttpRequest with this object as
 * callback, paired with a LoadingIndicator. handleResponse and process both feed the reply to
 * parseResponse. A reply with STATUS 0 names an ACTION that is fed back into handleAction; any
 * other status describes rows and menus that become the MenuScreen kept in the static menuScreen
 * field. The home and returnScreen fields are set by each handleAction or process call and are
 * reused by alerts, form commands and the menu.
 */
package epoch.mobile.predict2win;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.HttpRequest;
import unnamed.ImageSource;
import unnamed.LoadingIndicator;
import unnamed.MenuItem;
import unnamed.MenuScreen;
import unnamed.ScreenCallback;
import unnamed.SmsSender;
import unnamed.TextContent;
import unnamed.UrlEncoder;

public final class ActionController implements ScreenCallback, CommandListener
{
	// Parser event types
	private static final int START_TAG = XmlPullParser.START_TAG;
	private static final int END_TAG = XmlPullParser.END_TAG;

	/**
	 * Set only when parseResponse builds a menu from a non-zero-status reply; the Back branch of
	 * commandAction shows whatever is stored here.
	 */
	public static MenuScreen menuScreen; 
	public static Home home = null;
	/**
	 * Replaced each time a request starts and dismissed in handleResponse before the reply is
	 * parsed.
	 */
	private LoadingIndicator loader = null;
	
	private Displayable returnScreen = null;
	private TextField nameField;
	private TextField feedbackField;
	/**
	 * Query prefix ending in "&" built by the Feedback branch; commandAction appends feedback_text
	 * to it when Submit is pressed.
	 */
	private String feedbackUrl;
	/**
	 * Commands are matched by identity in commandAction, so these instances must be the ones added
	 * to the forms.
	 */
	private Command sendCommand = new Command("Send", Command.OK, 1);
	private Command submitCommand = new Command("Submit", Command.OK, 1);
	private Command backCommand = new Command("Back", Command.BACK, 1);
	/**
	 * Dispatches on the action name; any name not matched by a branch, including null, is sent to
	 * the server as a request built from the base URL.
	 */
	public final void handleAction(String action,Home home, Displayable returnScreen,Vector parameters) {
			
			System.out.println("action is:"+action);
			this.home = home;
			this.returnScreen = returnScreen;
			String url = "http://www.scoreapp.example/index_fifa.php?";
			
			// Clears the stored credentials and session and then re-runs login, which therefore
			// reaches the branch that shows an empty login form.
			if(action != null && action.equals("difflogin")) {
				Home.store.remove("userid");
				Home.store.remove("password");
				Home.store.remove("login");
				Home.store.remove("sessid");
				
				handleAction("login",home,returnScreen,parameters);
			} else if(action != null && action.equals("Feedback")) {
				
				// With parameters, exactly the first three elements are appended, each followed by
				// "&", so the vector must hold at least three. Example: [a=1, b=2, c=3] gives the
				// base URL plus action=Feedback&a=1&b=2&c=3&.
				if(parameters != null) {
				String params = "";
				if(parameters != null) {
					url = url+"action=Feedback&";
					for(int j = 0; j < 3; j++) {
						params = params + parameters.elementAt(j)+"&";
					}
				}
				this.feedbackUrl = url+params;
			} else {
				this.feedbackUrl = url+"action=Feedback&";
			}
								
				// The two fields are kept in fields because the Submit command reads the feedback
				// text later in commandAction.
				Form feedbackForm = new Form("Text Message");
						this.nameField = new TextField("Name", "", 100,
								TextField.ANY);
						this.feedbackField =
					new TextField("Feedback", "", 500, TextField.ANY);
				feedbackForm.append(nameField);
				feedbackForm.append(feedbackField);
				
				feedbackForm.addCommand(submitCommand);
				feedbackForm.addCommand(backCommand);
				feedbackForm.setCommandListener(this);
				
				Display.getDisplay(home).setCurrent(feedbackForm);
				
			}
			else if(action != null && action.equals("Invite friends")) {
					// The To field only collects a number; the Send command reads it in
					// commandAction and sends its own fixed message through SmsSender.
					Form tellFriendForm = new Form("Text Message");
					this.nameField = new TextField("To", "", 100,
							TextField.PHONENUMBER);
					String postText = "Hi, I am using Football Score Predictor and love it! To get it for ur mobile, click the link http://link.example/score";
					StringItem textItem = new StringItem("Text\n",postText,Item.HYPERLINK);
					tellFriendForm.append(nameField);
					tellFriendForm.append(textItem);
					
					tellFriendForm.addCommand(sendCommand);
					tellFriendForm.addCommand(backCommand);
					tellFriendForm.setCommandListener(this);
					
					Display.getDisplay(home).setCurrent(tellFriendForm);
					
			}
			else if(action != null && action.equals("login"))
			{
				
				// Three cases: a stored login flag plus session id resumes the session with
				// action=home; a stored userid and password log in through AuthForm.login;
				// otherwise an empty login form is shown.
				if(Home.store.get("login") != null && Home.store.get("sessid") != null) {
					String sessid = Home.store.get("sessid");
					// The session id is URL-encoded because it is placed in the query string.
					try {
						url = url+"action=home&sessid="+UrlEncoder.encode(sessid, "UTF-8");
					} catch(UnsupportedEncodingException e) {
						e.printStackTrace();
						showException(new Exception("Server Error Code 301"));
					}
					HttpRequest request = new HttpRequest(url,0,this);
					this.loader = new LoadingIndicator("",home,returnScreen,request);
					request.start();
				} else if(Home.store.get("userid") != null && Home.store.get("password") != null) {
					AuthForm af = new AuthForm("Login",returnScreen,home,url);
					af.login(Home.store.get("userid"),Home.store.get("password"));
					// The caller's screen is put back in view right after login is called.
					Display.getDisplay(home).setCurrent(returnScreen);
				} else {
					AuthForm af = new AuthForm("Login"); 
						af.configure(1,returnScreen,home,url);
						Display.getDisplay(home).setCurrent(af);
					}
			} else if(action != null && action.equals("newsignup"))
			{
					AuthForm af = new AuthForm("Signup"); 
					af.configure(0,returnScreen,home,url);
					Display.getDisplay(home).setCurrent(af);
					
			} else if(action != null && (action.equals("add_prediction")))
			{
					// Without parameters the action name goes into the query; with parameters only
					// the elements are appended, each followed by "&", and no action= is added.
					if(parameters == null) {
						url = url+"action="+action;
					}
					String params = "";
					if(parameters != null) {
						for(int i = 0; i < parameters.size(); i++) {
							params = params + parameters.elementAt(i)+"&";
						}
					}
					
					url = url+params;
					
					AuthForm af = new AuthForm("Points"); 
					af.configure(2,returnScreen,home,url);
					Display.getDisplay(home).setCurrent(af);
					
				}
			else
			{
				// Example: action "table" with null parameters requests the base URL plus
				// action=table; with parameters [action=x, id=5] the request is the base URL plus
				// action=x&id=5&.
				if(parameters == null) {
					url = url+"action="+action;
				}
				String params = "";
				if(parameters != null) {
					url = "http://www.scoreapp.example/index_fifa.php?";
					for(int i = 0; i < parameters.size(); i++) {
						params = params + parameters.elementAt(i)+"&";
					}
				}
				
				url = url+params;
				HttpRequest request = new HttpRequest(url,0,this);
				this.loader = new LoadingIndicator("",home,returnScreen,request);
				request.start();
			}
			
		}
		
	/**
	 * Callback used by the requests started here; the indicator is dismissed first so the alert or
	 * menu produced by parsing can take the display.
	 */
	public final void handleResponse(String response) {
		this.loader.dismiss();
		parseResponse(response);
	}
	
	/**
	 * Parses a reply obtained outside this class, with no indicator to dismiss; home and back are
	 * stored first because parseResponse and showException use them.
	 */
	public final void process(Home home,Displayable back,String response) {
		this.home = home;
		this.returnScreen = back;
		parseResponse(response);
	}
	
	/**
	 * Reads the reply strictly in document order; any tag out of order makes require throw, which
	 * ends up as an error alert.
	 */
	private void parseResponse(String response) {
		try { 
			//Data is tokenized first
			KXmlParser parser = new KXmlParser(); 
			// getBytes uses the platform default encoding to turn the reply into bytes.
			parser.setInput(new InputStreamReader(new ByteArrayInputStream(response.getBytes())));
			
		
				// The first event must be the HOME start tag, followed by MSG, whose text is read
				// and discarded.
				parser.next();
				parser.require(START_TAG, null, "HOME");
				parser.next();
				parser.require(START_TAG, null, "MSG");
				parser.nextText(); 
				parser.require(END_TAG, null, "MSG");
				//Check if there is error
				parser.next();
				parser.require(START_TAG, null, "STATUS");
				// A non-numeric STATUS raises NumberFormatException, which is reported as code
				// 304.
				int status = Integer.parseInt(parser.nextText()); 
				parser.require(END_TAG, null, "STATUS");
				parser.next();
				
				// Status 0 means the server names the next action: its NAME attribute is run
				// through handleAction with null parameters, so NAME=login starts the login flow.
				if(status == 0) {
					String actionName = "";
					String actionValue = "";
					try {
						parser.require(START_TAG, null, "ACTION");
						for(int j = 0; j < parser.getAttributeCount(); j++) {
							String attribute = parser.getAttributeName(j).trim();
							if(attribute.equals("NAME")) {
								actionName = parser.getAttributeValue(j); 
							} else if(attribute.equals("VALUE")) {
								actionValue = parser.getAttributeValue(j);
							}
						} 
						parser.nextText();
						parser.require(END_TAG, null, "ACTION");
						handleAction(actionName, home, returnScreen, null);
					} catch(XmlPullParserException err) {
						
					}
				} else {
					// Other statuses carry a page: ROWCOUNT, TITLE and SESSID in that order; the
					// session id is stored so a later login can resume with it.
					parser.require(START_TAG, null, "ROWCOUNT");
					System.out.println("chk1");
					int rowCount = Integer.parseInt(parser.nextText());
					System.out.println("chk2");
					parser.require(END_TAG, null, "ROWCOUNT");
					parser.next();
					parser.require(START_TAG, null, "TITLE");
					String menuTitle = parser.nextText();
					parser.require(END_TAG, null, "TITLE");
					parser.next();
					parser.require(START_TAG, null, "SESSID");
					String sessid = parser.nextText();
					parser.require(END_TAG, null, "SESSID");
					Home.store.put("sessid", sessid);
					parser.next();
					
					int rowIndex = 0;
					// ROWCOUNT sizes the array and each ROW fills the next slot, so more ROW
					// elements than ROWCOUNT throw an index error (code 304).
					MenuItem menuItems[][] = new MenuItem[rowCount][1];
					
					parser.require(START_TAG, null, "ROWS");
					// Each next() must land on a tag; text between elements fails the require that
					// follows.
					while(parser.next() != END_TAG) {
						// These hold the row's values; they are not reset between COMP elements,
						// so a COMP missing an attribute keeps the value of the previous COMP in
						// the same row.
						String value = "";
						String type = "";
						String valign = "";
						String align = "";
						String color = "";
						String fontstyle = "";
						String fontsize = "";
						String fonttype = "";
						String nextLink = "";
						String nextField = "";
						Vector comps = new Vector();
						TextContent textComp = null;
						ImageSource imageComp = null;
						
						Vector nextParams = new Vector();
						
						parser.require(START_TAG, null, "ROW");
						while(parser.next() != END_TAG) {
							parser.require(START_TAG, null, null);
							String tagName = parser.getName().trim();
							// A COMP whose TYPE is IMG becomes an ImageSource; any other type
							// becomes TextContent.
							if(tagName.equals("COMP")) {
							for(int j = 0; j < parser.getAttributeCount(); j++) {
								String attribute = parser.getAttributeName(j).trim();
								if(attribute.equals("TYPE")) {
									type = parser.getAttributeValue(j); 
								} else if(attribute.equals("VALUE")) {
									value = parser.getAttributeValue(j);
								} else if(attribute.equals("VALIGN")) {
									valign = parser.getAttributeValue(j);
								} else if(attribute.equals("HALIGN")) {
									align = parser.getAttributeValue(j);
								} else if(attribute.equals("COLOR")) {
									color = parser.getAttributeValue(j);
								} else if(attribute.equals("FONTSTYLE")) {
									fontstyle = parser.getAttributeValue(j);
								} else if(attribute.equals("FONTSIZE")) {
									fontsize = parser.getAttributeValue(j);
								} else if(attribute.equals("FONTTYPE")) {
									fonttype = parser.getAttributeValue(j);
								}
							} 
								if(type.equals("IMG")) {
									imageComp = new ImageSource(value,valign,align);
									comps.addElement(imageComp);
								} else {
									textComp = new TextContent(value,color,fontstyle,fontsize,fonttype,valign,align);
									comps.addElement(textComp);
								}
							} else if(tagName.equals("PARAM")) {
								String paramName = "";
								String paramValue = "";
								for(int j = 0; j < parser.getAttributeCount(); j++) {
									String attribute = parser.getAttributeName(j).trim();
									if(attribute.equals("NAME")) {
										paramName = parser.getAttributeValue(j); 
									} else if(attribute.equals("VALUE")) {
										paramValue = parser.getAttributeValue(j);
									} 
								} 	
								
								// Only the value is URL-encoded; the name is used as given.
								nextParams.addElement(paramName+"="+UrlEncoder.encode(paramValue,"UTF-8"));
							} else if(tagName.equals("ACTION")) {
								for(int j = 0; j < parser.getAttributeCount(); j++) {
									String attribute = parser.getAttributeName(j).trim();
									if(attribute.equals("NAME")) {
										nextField = parser.getAttributeValue(j); 
									} else if(attribute.equals("VALUE")) {
										nextLink = parser.getAttributeValue(j);
									} 
								} 	
								
							}
							// nextText skips the element's content and leaves the parser on its
							// end tag, which the next line checks.
							parser.nextText();
							parser.require(END_TAG, null, tagName);
						}
						parser.require(END_TAG, null, "ROW");
						boolean isLink = false;
						// A row is a link only with more than one PARAM and a non-empty ACTION
						// VALUE; for example one PARAM plus an ACTION is not a link, and all three
						// link fields become null.
						if(nextParams.size() > 1 && !nextLink.equals("")) {
							isLink = true; 
						} else {
							nextLink = null; 
							nextField = null;
							nextParams = null;
						}
						// Two or more components build a composite item; a single component is
						// built as an image or text item, chosen by the type of the last COMP
						// read.
						if(comps.size() > 1) {
							menuItems[rowIndex][0] = new MenuItem(4,comps,false,1,isLink); 
						} else {
							if(type.equals("IMG")) {
								menuItems[rowIndex][0] = new MenuItem(6,imageComp,isLink); 
							} else {
								menuItems[rowIndex][0] = new MenuItem(7,textComp,isLink);
							}
						}
						menuItems[rowIndex][0].nextLink = nextLink; 
						menuItems[rowIndex][0].nextField = nextField; 
						menuItems[rowIndex][0].nextParams = nextParams; 
						rowIndex++;
					}
					parser.require(END_TAG, null, "ROWS");
					parser.next();
					parser.require(START_TAG, null, "MENUS");
					
					Vector menuParams = new Vector();
					Vector menuTitles = new Vector();
					
					// Each MENU's NAME becomes a title and its PARAM children become encoded
					// name=value strings, one vector per menu, so titles and parameter vectors
					// stay index-aligned.
					while(parser.next() != END_TAG) {
						parser.require(START_TAG, null, "MENU");
						String menuName = "";
						for(int j = 0; j < parser.getAttributeCount(); j++) {
							String attribute = parser.getAttributeName(j).trim();
							if(attribute.equals("NAME")) {
								menuName = parser.getAttributeValue(j); 
							} 
						}
						
						menuTitles.addElement(menuName); 
						
						Vector menuEntryParams = new Vector();
						
						while(parser.next() != END_TAG) {
							parser.require(START_TAG, null, null);
							String tag = parser.getName().trim();
							if(tag.equals("PARAM")) {
								String menuField = "";
								String menuValue = "";
								for(int j = 0; j < parser.getAttributeCount(); j++) {
									String attribute = parser.getAttributeName(j).trim();
									if(attribute.equals("NAME")) {
										menuField = parser.getAttributeValue(j); 
									} else if(attribute.equals("VALUE")) {
										menuValue = parser.getAttributeValue(j);
									} 
								} 	
								menuEntryParams.addElement(menuField+"="+UrlEncoder.encode(menuValue,"UTF-8"));
							}
							parser.nextText();
							parser.require(END_TAG, null, tag);
	
						}
						menuParams.addElement(menuEntryParams);
						
					}
					
					//Populating menu titles 
					String[] mTitles = new String[menuTitles.size()+1];
					menuTitles.copyInto(mTitles);
					
					mTitles[mTitles.length-1] = "Exit";
					menuParams.addElement(null);
					
					menuScreen = new MenuScreen(home,returnScreen,menuTitle);
					menuScreen.pageIds = mTitles;
					menuScreen.pageParams = menuParams;
					menuScreen.addCommand(home.exitCommand);
					menuScreen.setCommandListener(home);
					
					int[] alignment = new int[1];
					alignment[0] = 175;
					
					menuScreen.build(alignment,null,menuItems,mTitles);	
					
					Display.getDisplay(home).setCurrent(menuScreen);
					
					
				}
			} catch(XmlPullParserException err) {
				err.printStackTrace();
				this.showException(new Exception("Server Error Code 302"));
			} catch(IOException io) {
				io.printStackTrace();
				this.showException(new Exception("Server Error Code 303"));
			} catch(Exception ex) {
				ex.printStackTrace();
				this.showException(new Exception("Server Error Code 304"));
			}
	}
		
	/**
	 * The alert stays until dismissed and then returns to returnScreen.
	 */
	public final void showException(Exception ex) {
		Alert alert = new Alert("Exception", ex.getMessage(), null, null);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(home).setCurrent(alert, returnScreen); 
	}
	
	/**
	 * Send comes from the invite form and Submit from the feedback form; any other command, such
	 * as Back, shows the last built menu.
	 */
	public final void commandAction(Command c,Displayable d) {
		if(c == sendCommand) {
			String to = nameField.getString();
			SmsSender sms = new SmsSender(to);
			String message = "Hi, I am using Football Score Predictor and love it! To get it for ur mobile, click the link http://link.example/score";
			sms.send(message); 
		} else if(c == submitCommand) {
			String feedback = feedbackField.getString();
			try {
				feedback = UrlEncoder.encode(feedback, "UTF-8");
			} catch(UnsupportedEncodingException ue) {
				ue.printStackTrace();
			}
			String url = this.feedbackUrl;
			// Example: feedbackUrl ending in action=Feedback& plus text "ok" gives
			// ...action=Feedback&feedback_text=ok, sent as a new request whose reply goes to
			// handleResponse.
			url = url+"feedback_text="+feedback;
			HttpRequest request = new HttpRequest(url,0,this);
			this.loader = new LoadingIndicator("",home,returnScreen,request);
			request.start();
		}
		else {
			Display.getDisplay(home).setCurrent(menuScreen);
		}
		
	}
	
	
}
