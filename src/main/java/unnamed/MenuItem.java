package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// One cell of a MenuScreen: a TextContent, an ImageSource, or several of them in one row; a link
// row runs its action (pageId, or nextLink with nextParams) when chosen.
public final class MenuItem {

	public String label;
	public String pageId;
	public String nextLink;
	public String nextField;
	public Vector nextParams;

	final boolean isLink;
	private final Vector parts;
	private final boolean stacked;
	private final int gap;

	// type: 6 an ImageSource, 7 a TextContent
	public MenuItem(int type, Object content, boolean isLink) {
		this(type, new Vector(), false, 0, isLink);
		parts.addElement(content);
	}

	// type: 4, several parts, side by side or stacked, gap pixels apart
	public MenuItem(int type, Vector parts, boolean stacked, int gap, boolean isLink) {
		this.parts = parts;
		this.stacked = stacked;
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
		return stacked ? width : (width - gap * (parts.size() - 1)) / parts.size();
	}

	private static int height(Object part, int width) {
		return part instanceof TextContent ? ((TextContent) part).height(width) : ((ImageSource) part).height(width);
	}

	int height(int width) {
		int total = 0;
		for (int i = 0; i < parts.size(); i++) {
			int h = height(parts.elementAt(i), cellWidth(width));
			total = stacked ? total + h + (i > 0 ? gap : 0) : Math.max(total, h);
		}
		return total;
	}

	void paint(Graphics g, int x, int y, int width, int height) {
		int cell = cellWidth(width);
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.elementAt(i);
			int h = stacked ? height(part, cell) : height;
			if (part instanceof TextContent) {
				((TextContent) part).paint(g, x, y, cell, h);
			} else {
				((ImageSource) part).paint(g, x, y, cell, h);
			}
			if (stacked) {
				y += h + gap;
			} else {
				x += cell + gap;
			}
		}
	}
}
