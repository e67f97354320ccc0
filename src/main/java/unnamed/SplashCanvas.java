/*
 * Full-screen canvas that records its size once at construction, then on each paint loads two
 * images, clears to black and stacks a logo, two bold labels and a second image down the
 * horizontal centre.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Screen that shows a splash of the app logo and creator info.
public final class SplashCanvas extends Canvas {

	// Class variables
	private int screenHeight = 0;
	private int screenWidth = 0;
	
	/**
	 * Constructor
	 */
	public SplashCanvas() {
		this.setFullScreenMode(true);
		// Size is read after full-screen mode is set, so the cached values are the ones reported
		// in that mode.
		screenHeight = this.getHeight();
		screenWidth = this.getWidth();
	}
	
	/**
	 * Renders screen.
	 */
	public final void paint(Graphics g) {
		try {
			Image logo = Image.createImage("/logo_pnw.png");
			Image creatorLogo = Image.createImage("/120x20-logo-white.png");
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
			// Places the logo's bottom edge at mid-height; e.g. height 320 and logo 100 gives top
			// 60, bottom 160.
			int centerY = (screenHeight / 2) - logo.getHeight();
			int centerX = (screenWidth / 2) - (logo.getWidth() / 2);
			int creatorLogoX = (screenWidth / 2) - (creatorLogo.getWidth() / 2);
			g.drawImage(logo, centerX, centerY, 0);
			StyledText labelText = new StyledText("tahoma", "BOLD", "0033CC");
			labelText.drawString(g, "Predict 2 Win", (screenWidth / 2) - (labelText.stringWidth("Predict 2 Win") / 2), centerY + logo.getHeight() + 10);
			// Vertical step uses the Graphics object's current font height.
			labelText.drawString(g, "Created by:", (screenWidth / 2) - (labelText.stringWidth("Created by:") / 2), centerY + logo.getHeight() + 20 + g.getFont().getHeight());
			g.drawImage(creatorLogo, creatorLogoX, centerY + logo.getHeight() + 20 + (2 * g.getFont().getHeight()), 0);
		} catch (Exception e) {
			// Failures, including a missing image resource, are only printed, so the screen may
			// stay partly drawn.
			e.printStackTrace();
		}
	}
}
