package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

// A GET of the site in its own thread; the body, as text, goes to the callback's handleResponse and a
// failure to its showException.
public final class HttpRequest implements Runnable {

	private final String url;
	private final ScreenCallback callback;
	// the wait screen made for this request before it starts
	LoadingIndicator indicator;

	// type: 0, the only kind the app sends, a GET whose body is read as text
	public HttpRequest(String url, int type, ScreenCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	public void start() {
		new Thread(this).start();
	}

	public void run() {
		String body = null;
		Exception error = null;
		try {
			HttpConnection connection = (HttpConnection) Connector.open(url);
			try {
				InputStream in = connection.openInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				in.close();
				body = new String(out.toByteArray(), "UTF-8");
			} finally {
				connection.close();
			}
		} catch (Exception e) {
			error = e;
		}
		indicator.settle();
		if (error != null) {
			callback.showException(error);
		} else {
			callback.handleResponse(body);
		}
	}

	public static boolean isReachable(String url) {
		try {
			HttpConnection connection = (HttpConnection) Connector.open(url);
			try {
				return connection.getResponseCode() == HttpConnection.HTTP_OK;
			} finally {
				connection.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	// The image scaled to width; a height of -1 keeps the aspect ratio.
	public static Image scaleImage(Image source, int height, int width) {
		int w = source.getWidth();
		int h = source.getHeight();
		if (height == -1) {
			height = Math.max(1, h * width / w);
		}
		int[] in = new int[w * h];
		source.getRGB(in, 0, w, 0, 0, w, h);
		int[] out = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				out[y * width + x] = in[(y * h / height) * w + x * w / width];
			}
		}
		return Image.createRGBImage(out, width, height, true);
	}
}
