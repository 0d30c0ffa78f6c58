package arc.persistence.callback;

import arc.persistence.result.IPersistenceNumericResult;

/**
 * Stand-in for the host's read of an integer key.
 */
public interface IPersistenceNumericCallback extends IPersistenceSingleKey {

	public void handleIntResult(IPersistenceNumericResult result);
}
