package osgi.framework.debug;

/**
 * Stand-in for the host's debug output: prints to standard error.
 */
public class Debug {

	public static void println(String msg) {
		System.err.println(msg);
	}
}
