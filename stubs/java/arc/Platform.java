package arc;

/**
 * Stand-in for the host platform: debug options are read from the system properties.
 */
public class Platform {

	/** Returns the debug option of that name, or null when it is not set. */
	public static String getDebugOption(String key) {
		return System.getProperty(key);
	}
}
