package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A MIDP font picked by face, style and size names, and a colour given in hex, to draw text with.
// A name that is null, empty or unknown keeps the default (proportional, plain, medium, black).
public final class StyledText {

	private final Font font;
	private final int color;

	public StyledText(String face, String style, String colorHex) {
		this(face, style, null, colorHex);
	}

	StyledText(String face, String style, String size, String colorHex) {
		font = Font.getFont(pick(face, new String[] { "SYSTEM", "MONOSPACE" }, new int[] { Font.FACE_SYSTEM, Font.FACE_MONOSPACE }, Font.FACE_PROPORTIONAL),
				pick(style, new String[] { "BOLD", "ITALIC", "UNDERLINED" }, new int[] { Font.STYLE_BOLD, Font.STYLE_ITALIC, Font.STYLE_UNDERLINED }, Font.STYLE_PLAIN),
				pick(size, new String[] { "SMALL", "LARGE" }, new int[] { Font.SIZE_SMALL, Font.SIZE_LARGE }, Font.SIZE_MEDIUM));
		color = colorHex == null || colorHex.length() == 0 ? 0 : Integer.parseInt(colorHex, 16);
	}

	private static int pick(String name, String[] names, int[] values, int otherwise) {
		for (int i = 0; name != null && i < names.length; i++) {
			if (names[i].equals(name.toUpperCase())) {
				return values[i];
			}
		}
		return otherwise;
	}

	public void drawString(Graphics g, String text, int x, int y) {
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public int getHeight() {
		return font.getHeight();
	}
}
