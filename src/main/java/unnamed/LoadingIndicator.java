package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

// The wait screen shown while a request runs; dismiss() goes back to the screen it was opened from.
public final class LoadingIndicator extends Form {

	private final Display display;
	private final Displayable returnScreen;

	public LoadingIndicator(String text, MIDlet midlet, Displayable returnScreen, HttpRequest request) {
		super(text);
		append(new Gauge("Loading...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
		this.display = Display.getDisplay(midlet);
		this.returnScreen = returnScreen;
		display.setCurrent(this);
		request.shown();
	}

	public void dismiss() {
		display.setCurrent(returnScreen);
	}
}
