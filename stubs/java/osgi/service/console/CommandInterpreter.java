package osgi.service.console;

/**
 * Stand-in for the host console's interpreter handed to each command.
 */
public interface CommandInterpreter {

	/** Prints the object and a line break to the console. */
	public void println(Object o);
}
