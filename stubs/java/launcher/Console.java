/*
 * Reads command lines until the input ends. For each command, every registered provider that
 * declares a matching public method runs it, and an error in one provider is printed without
 * stopping the others.
 */
package launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import osgi.service.console.CommandInterpreter;
import osgi.service.console.CommandProvider;

/**
 * Stand-in for the host's console: "help" prints the help of every registered CommandProvider,
 * any other word calls the providers' public "_word(CommandInterpreter)" method.
 */
public class Console implements CommandInterpreter {

	private final BundleContext context;
	private final PrintStream out;

	public Console(BundleContext context, PrintStream out) {
		this.context = context;
		this.out = out;
	}

	public void println(Object o) {
		out.println(o);
	}

	/** Runs every line of the input as a command until the input ends. */
	public void run(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		out.print("osgi> ");
		out.flush();
		while ((line = reader.readLine()) != null) {
			execute(line.trim());
			out.print("osgi> ");
			out.flush();
		}
	}

	/** Runs one command line. */
	public void execute(String line) {
		if (line.length() == 0) {
			return;
		}
		String word = line.split("\\s+")[0];
		Object[] providers = getProviders();
		boolean found = false;
		for (int i = 0; i < providers.length; i++) {
			CommandProvider provider = (CommandProvider) providers[i];
			if (word.equals("help")) {
				out.print(provider.getHelp());
				found = true;
				continue;
			}
			try {
				// A provider without the method throws NoSuchMethodException and is skipped; the
				// command is reported as unknown only if no provider ran it.
				Method m = provider.getClass().getMethod("_" + word, new Class[] { CommandInterpreter.class });
				m.invoke(provider, new Object[] { this });
				found = true;
			} catch (NoSuchMethodException e) {
				// not this provider's command
			} catch (InvocationTargetException e) {
				out.println("Error in " + word + ": " + e.getTargetException());
				found = true;
			} catch (IllegalAccessException e) {
				out.println("Error in " + word + ": " + e);
				found = true;
			}
		}
		if (!found) {
			out.println("Unknown command: " + word);
		}
	}

	private Object[] getProviders() {
		try {
			ServiceReference[] refs = context.getServiceReferences(CommandProvider.class.getName(), null);
			Object[] providers = new Object[refs == null ? 0 : refs.length];
			for (int i = 0; i < providers.length; i++) {
				providers[i] = context.getService(refs[i]);
			}
			return providers;
		} catch (InvalidSyntaxException e) {
			return new Object[0];
		}
	}
}
