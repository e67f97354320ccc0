package unnamed;

// What a screen or request hands its outcome to: the page that came back, or the failure.
public interface ScreenCallback {

	public void handleResponse(String response);

	public void showException(Exception e);
}
