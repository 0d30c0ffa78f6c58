package arc;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the host platform's plug-in base class: keeps the bundle context it was started
 * with and writes log entries to standard error.
 */
public abstract class Plugin implements BundleActivator {

	private BundleContext context;

	/** Remembers the context; the host calls this when it starts the plug-in. */
	public void start(BundleContext context) throws Exception {
		this.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		this.context = null;
	}

	/** Returns the bundle of the start context, or null before start. */
	public Bundle getBundle() {
		return context == null ? null : context.getBundle();
	}

	/** Writes one log entry with its level (2 info, 4 warning, 16 error). */
	public void log(int level, String msg) {
		System.err.println("[" + level + "] " + msg);
	}

	/** Writes one log entry and the stack trace of the throwable. */
	public void log(int level, String msg, Throwable t) {
		log(level, msg);
		if (t != null) {
			t.printStackTrace();
		}
	}
}
