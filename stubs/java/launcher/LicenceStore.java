package launcher;

/**
 * Stand-in for the unit's store of feature activations (FSIDs). It holds none, so every licence
 * check of the web server refuses.
 */
public class LicenceStore {

	/** Always false: no feature is activated on this machine. */
	public boolean holds(long fsid) {
		return false;
	}
}
