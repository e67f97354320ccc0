package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// A block of text, wrapped at spaces to the width it is given, in the colour (hex), style, size and
// face the page names, placed in its cell by valign (TOP, MIDDLE, BOTTOM) and align (LEFT, CENTER, RIGHT).
public final class TextContent {

	private final String text;
	private final StyledText font;
	private final String valign;
	private final String align;

	public TextContent(String text) {
		this(text, null, null, null, null, null, null);
	}

	public TextContent(String text, String color, String fontstyle, String fontsize, String fonttype, String valign, String align) {
		this.text = text;
		this.font = new StyledText(fonttype, fontstyle, fontsize, color);
		this.valign = valign;
		this.align = align;
	}

	private Vector lines(int width) {
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf(' ', start);
			String word = text.substring(start, end < 0 ? text.length() : end);
			if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = line.length() > 0 ? line + " " + word : word;
			}
			start = end < 0 ? text.length() + 1 : end + 1;
		}
		lines.addElement(line);
		return lines;
	}

	int height(int width) {
		return lines(width).size() * font.getHeight();
	}

	void paint(Graphics g, int x, int y, int width, int height) {
		Vector lines = lines(width);
		y += MenuItem.place(valign, height - lines.size() * font.getHeight());
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			font.drawString(g, line, x + MenuItem.place(align, width - font.stringWidth(line)), y + i * font.getHeight());
		}
	}
}
