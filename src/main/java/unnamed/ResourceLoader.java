package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// Images packed in the application's JAR.
public final class ResourceLoader {

	public static Image loadImage(String name) throws IOException {
		return Image.createImage(name.startsWith("/") ? name : "/" + name);
	}
}
