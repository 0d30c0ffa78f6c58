package osgi.service.console;

/**
 * Stand-in for the host console's help formatting.
 */
public class ConsoleFormatterUtil {

	/** Appends a header line such as "---RemGem---". */
	public static void addHeader(String header, StringBuffer sb) {
		sb.append("---").append(header).append("---\n");
	}

	/** Appends one indented command line with its description. */
	public static void addCommand(String command, String description, StringBuffer sb) {
		sb.append("\t").append(command).append(" - ").append(description).append("\n");
	}
}
