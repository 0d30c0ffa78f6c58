package org.dsi.ifc;

/**
 * Stand-in for the host's DSI interface version.
 */
public class VersionInfo {

	public static String asString() {
		return "DSI stand-in 1.0";
	}
}
