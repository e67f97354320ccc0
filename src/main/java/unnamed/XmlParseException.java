package unnamed;

// A page that is not the XML the parser was told to expect.
public final class XmlParseException extends Exception {

	public XmlParseException(String message) {
		super(message);
	}
}
