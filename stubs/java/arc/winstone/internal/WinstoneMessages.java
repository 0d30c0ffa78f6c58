package arc.winstone.internal;

/**
 * Stand-in for the host web server's message texts.
 */
public class WinstoneMessages {

	/** Returns the text of the key with its parameter, e.g. "File not found: /x". */
	public static String getString(String key, String param) {
		if (key.equals("StaticResourceServlet.PathNotFound")) {
			return "File not found: " + param;
		}
		return key + ": " + param;
	}
}
