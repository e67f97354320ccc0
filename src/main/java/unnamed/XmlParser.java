package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

// Pull parser for the site's pages; hands on to kxml2 and reports its errors as XmlParseException.
public final class XmlParser {

	private final KXmlParser parser = new KXmlParser();

	public void setInput(Reader reader) throws XmlParseException {
		try {
			parser.setInput(reader);
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e.getMessage());
		}
	}

	public int next() throws XmlParseException, IOException {
		try {
			return parser.next();
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e.getMessage());
		}
	}

	public void require(int type, String namespace, String name) throws XmlParseException, IOException {
		try {
			parser.require(type, namespace, name);
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e.getMessage());
		}
	}

	public String nextText() throws XmlParseException, IOException {
		try {
			return parser.nextText();
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e.getMessage());
		}
	}

	public String getName() {
		return parser.getName();
	}

	public int getAttributeCount() {
		return parser.getAttributeCount();
	}

	public String getAttributeName(int index) {
		return parser.getAttributeName(index);
	}

	public String getAttributeValue(int index) {
		return parser.getAttributeValue(index);
	}
}
