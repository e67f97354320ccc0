package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image from the application's JAR, placed in its cell by valign and align; one that can't be
// loaded takes no room.
public final class ImageSource {

	private Image image = null;
	private final String valign;
	private final String align;

	public ImageSource(String name) {
		this(name, null, null);
	}

	public ImageSource(String name, String valign, String align) {
		this.valign = valign;
		this.align = align;
		try {
			image = ResourceLoader.loadImage(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	int height(int width) {
		return image == null ? 0 : image.getHeight();
	}

	void paint(Graphics g, int x, int y, int width, int height) {
		if (image != null) {
			g.drawImage(image, x + MenuItem.place(align, width - image.getWidth()), y + MenuItem.place(valign, height - image.getHeight()), Graphics.TOP | Graphics.LEFT);
		}
	}
}
