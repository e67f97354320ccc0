/*
 * Encodes the bytes of a string in the named charset: letters, digits and . - * _ stay, a space
 * becomes '+', and any other byte becomes '%' and two uppercase hex digits.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

// Form-URL encoding (application/x-www-form-urlencoded), which CLDC lacks.
public final class UrlEncoder {

	private static final String HEX = "0123456789ABCDEF";

	public static String encode(String s, String encoding) throws UnsupportedEncodingException {
		byte[] bytes = s.getBytes(encoding);
		StringBuffer out = new StringBuffer(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			// Masking gives 0 to 255, so b >> 4 and b & 0xF index HEX.
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '.' || b == '-' || b == '*' || b == '_') {
				out.append((char) b);
			} else if (b == ' ') {
				out.append('+');
			} else {
				// UTF-8 ü is bytes C3 BC, giving "%C3%BC".
				out.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xF));
			}
		}
		return out.toString();
	}
}
