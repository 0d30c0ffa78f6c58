package arc.winstone;

/**
 * Stand-in for the host web server's licence restriction: the feature activations (FSIDs) the
 * unit must hold.
 */
public interface IFSIDRestriction extends IWinstoneRestriction {

	public long[] getFSIDList();
}
