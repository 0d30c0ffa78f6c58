package launcher;

import org.dsi.ifc.persistence.DSIPersistence;

/**
 * Stand-in for the host's DSI persistence: records the engineering session a client is in.
 */
public class MemoryDSIPersistence implements DSIPersistence {

	private int sessionHost = -1;

	public synchronized void enterEngineeringSession(int host) {
		sessionHost = host;
	}

	public synchronized void exitEngineeringSession(int host) {
		sessionHost = -1;
	}

	/** Returns the host of the engineering session entered, or -1 when none is. */
	public synchronized int getEngineeringSessionHost() {
		return sessionHost;
	}
}
