package org.dsi.ifc.persistence;

/**
 * Stand-in for the host's DSI persistence interface: the engineering session calls.
 */
public interface DSIPersistence {

	public void enterEngineeringSession(int host);

	public void exitEngineeringSession(int host);
}
