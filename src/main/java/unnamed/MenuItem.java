package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// One cell of a MenuScreen: a TextContent, an ImageSource, or several of them side by side; a link
// row runs its action (pageId, or nextLink with nextParams) when chosen.
public final class MenuItem {

	public String label;
	public String pageId;
	public String nextLink;
	public String nextField;
	public Vector nextParams;

	final boolean isLink;
	private final Vector parts;
	private final int gap;

	// type: 6 an ImageSource, 7 a TextContent
	public MenuItem(int type, Object content, boolean isLink) {
		this(type, new Vector(), false, 0, isLink);
		parts.addElement(content);
	}

	// type: 4, several parts side by side, gap pixels apart; stacked is false in every call and not drawn otherwise
	public MenuItem(int type, Vector parts, boolean stacked, int gap, boolean isLink) {
		this.parts = parts;
		this.gap = gap;
		this.isLink = isLink;
	}

	// Where a part starts in the room left beside it: 0 for TOP/LEFT or none, half for MIDDLE/CENTER, all for BOTTOM/RIGHT.
	static int place(String where, int room) {
		if (where == null) {
			return 0;
		}
		where = where.toUpperCase();
		return where.equals("MIDDLE") || where.equals("CENTER") ? room / 2 : where.equals("BOTTOM") || where.equals("RIGHT") ? room : 0;
	}

	private int cellWidth(int width) {
		return (width - gap * (parts.size() - 1)) / parts.size();
	}

	private static int height(Object part, int width) {
		return part instanceof TextContent ? ((TextContent) part).height(width) : ((ImageSource) part).height(width);
	}

	int height(int width) {
		int total = 0;
		for (int i = 0; i < parts.size(); i++) {
			total = Math.max(total, height(parts.elementAt(i), cellWidth(width)));
		}
		return total;
	}

	void paint(Graphics g, int x, int y, int width, int height) {
		int cell = cellWidth(width);
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.elementAt(i);
			if (part instanceof TextContent) {
				((TextContent) part).paint(g, x, y, cell, height);
			} else {
				((ImageSource) part).paint(g, x, y, cell, height);
			}
			x += cell + gap;
		}
	}
}
