package arc.remgem.pers.callback;

/**
 * Polling callback. This class does the polling. 
 */
public abstract class PersistencePollCallback {
	private long timeout;
	
	/**
	 * Constructor.
	 * @param timeout the timeout-value for polling.
	 */
	public PersistencePollCallback(long timeout) {
		// Stored as given with no range check, so a zero or negative timeout is kept unchanged.
		this.timeout = timeout;
	}
	
	/**
	 * Returns the timeout.
	 * @return timeout timeout 
	 */
	public long getTimeout () {
		return timeout;
	}
	
	/**
	 * Polling method (implemented by the extender to 
	 * perform the poll). 
	 */
	public abstract void poll();
}
