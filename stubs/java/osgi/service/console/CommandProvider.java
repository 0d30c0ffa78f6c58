package osgi.service.console;

/**
 * Stand-in for the host console's command interface: each public method
 * "_name(CommandInterpreter)" of a registered provider is the console command "name".
 */
public interface CommandProvider {

	/** Returns the help text that the console prints for "help". */
	public String getHelp();
}
