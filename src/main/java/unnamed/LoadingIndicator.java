package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

// The wait screen shown while a request runs (the caller starts the request once this is made, so that
// the answer finds it); dismiss() goes back to the screen it was opened from.
public final class LoadingIndicator extends Form {

	private final Display display;
	private final Displayable returnScreen;

	public LoadingIndicator(String text, MIDlet midlet, Displayable returnScreen, HttpRequest request) {
		super(text);
		append(new Gauge("Loading...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
		this.display = Display.getDisplay(midlet);
		this.returnScreen = returnScreen;
		display.setCurrent(this);
		request.indicator = this;
	}

	public void dismiss() {
		display.setCurrent(returnScreen);
		settle();
	}

	// Waits until the screen changes asked for so far are made. MicroEmulator queues them but shows an
	// Alert at once, so an alert shown after this stays on top. Called from the request's thread.
	void settle() {
		final Object done = new Object();
		synchronized (done) {
			display.callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notify();
					}
				}
			});
			try {
				done.wait();
			} catch (InterruptedException e) {
			}
		}
	}
}
