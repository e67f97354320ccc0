package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import epoch.mobile.predict2win.ActionController;
import epoch.mobile.predict2win.Home;
import epoch.mobile.predict2win.SoftKeyMenu;

// A full-screen page: a title bar, rows of MenuItems scrolled under it, and soft keys drawn by
// SoftKeyMenu. UP/DOWN move the focus over the link rows and FIRE runs the focused one; the left
// soft key opens the pop-up of titles, whose entry i runs pageIds[i] with pageParams[i]. The
// exitLabel entry and the right soft key fire the EXIT command added to the screen.
public final class MenuScreen extends Canvas {

	private static final int LEFT_SOFT_KEY = -6;
	private static final int RIGHT_SOFT_KEY = -7;

	public String[] pageIds;
	public Vector pageParams;
	public String exitLabel = "Exit";

	private final ScreenCallback callback;
	private final String title;
	private final StyledText titleFont = new StyledText("tahoma", "BOLD", "FFFFFF");
	private final StyledText font = new StyledText("tahoma", "BOLD", "000000");
	private SoftKeyMenu softKeys;
	private MenuItem[][] items = new MenuItem[0][];
	private int[] widths;
	private int[] rowHeights;
	private String[] titles;
	private int focus = -1;
	private int scroll = 0;
	// the highlighted entry of the open pop-up, -1 while it is closed
	private int popupItem = -1;
	private Command exitCommand;
	private CommandListener listener;

	// returnScreen: the screen this one was opened from
	public MenuScreen(ScreenCallback callback, Displayable returnScreen, String title) {
		this.callback = callback;
		this.title = title;
		setFullScreenMode(true);
	}

	// heights: each row's height, or null to fit each row to its content
	public void build(int[] widths, int[] heights, MenuItem[][] items, String[] titles) {
		this.widths = widths;
		this.items = items;
		this.titles = titles;
		rowHeights = new int[items.length];
		for (int r = 0; r < items.length; r++) {
			for (int c = 0; c < widths.length; c++) {
				if (heights != null) {
					rowHeights[r] = heights[r];
				} else if (items[r][c] != null) {
					rowHeights[r] = Math.max(rowHeights[r], items[r][c].height(widths[c]));
				}
			}
		}
		softKeys = new SoftKeyMenu("Menu", exitLabel, titles, font);
		focus = -1;
		move(1);
		scroll = 0;
		repaint();
	}

	public void addCommand(Command command) {
		super.addCommand(command);
		if (command.getCommandType() == Command.EXIT) {
			exitCommand = command;
		}
	}

	public void setCommandListener(CommandListener listener) {
		super.setCommandListener(listener);
		this.listener = listener;
	}

	private MenuItem link(int row) {
		for (int c = 0; c < items[row].length; c++) {
			if (items[row][c] != null && items[row][c].isLink) {
				return items[row][c];
			}
		}
		return null;
	}

	private int titleHeight() {
		return titleFont.getHeight() + 4;
	}

	private int barHeight() {
		return font.getHeight() + 10;
	}

	private int top(int row) {
		int y = 0;
		for (int r = 0; r < row; r++) {
			y += rowHeights[r];
		}
		return y;
	}

	// Focuses the next link row in the direction, or scrolls a line that way when there is none.
	private void move(int direction) {
		int view = getHeight() - titleHeight() - barHeight();
		for (int r = focus + direction; r >= 0 && r < items.length; r += direction) {
			if (link(r) != null) {
				focus = r;
				scroll = Math.min(top(r), Math.max(scroll, top(r + 1) - view));
				return;
			}
		}
		scroll = Math.max(0, Math.min(scroll + direction * font.getHeight(), top(items.length) - view));
	}

	protected void keyPressed(int keyCode) {
		if (popupItem >= 0) {
			if (keyCode == RIGHT_SOFT_KEY) {
				popupItem = -1;
			} else if (keyCode != LEFT_SOFT_KEY) {
				int action = getGameAction(keyCode);
				if (action == UP || action == DOWN) {
					popupItem = (popupItem + titles.length + (action == UP ? -1 : 1)) % titles.length;
				} else if (action == FIRE) {
					int chosen = popupItem;
					popupItem = -1;
					choose(chosen);
				}
			}
		} else if (keyCode == LEFT_SOFT_KEY) {
			popupItem = titles.length > 0 ? 0 : -1;
		} else if (keyCode == RIGHT_SOFT_KEY) {
			exit();
		} else {
			int action = getGameAction(keyCode);
			if (action == UP || action == DOWN) {
				move(action == UP ? -1 : 1);
			} else if (action == FIRE && focus >= 0) {
				MenuItem item = link(focus);
				new ActionController().handleAction(item.pageId != null ? item.pageId : item.nextLink, (Home) callback, this, item.nextParams);
			}
		}
		repaint();
	}

	private void choose(int index) {
		if (titles[index].equals(exitLabel)) {
			exit();
		} else {
			new ActionController().handleAction(pageIds[index], (Home) callback, this, (Vector) pageParams.elementAt(index));
		}
	}

	private void exit() {
		listener.commandAction(exitCommand, this);
	}

	protected void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		g.setClip(0, titleHeight(), width, height - titleHeight() - barHeight());
		int y = titleHeight() - scroll;
		for (int r = 0; r < items.length; r++) {
			if (r == focus) {
				g.setColor(0xCCDDFF);
				g.fillRect(0, y, width, rowHeights[r]);
			}
			for (int c = 0, x = 0; c < widths.length; x += widths[c], c++) {
				if (items[r][c] != null) {
					items[r][c].paint(g, x, y, widths[c], rowHeights[r]);
				}
			}
			y += rowHeights[r];
		}
		g.setClip(0, 0, width, height);
		g.setColor(0x0033CC);
		g.fillRect(0, 0, width, titleHeight());
		titleFont.drawString(g, title, 2, 2);
		if (popupItem >= 0) {
			softKeys.paintMenu(this, g, popupItem, barHeight());
		} else {
			g.setColor(0xDDDDDD);
			g.fillRect(0, height - barHeight(), width, barHeight());
			softKeys.paintLabels(this, g, barHeight());
		}
	}
}
