package arc.persistence.callback;

import arc.persistence.result.IPersistenceStringResult;

/**
 * Stand-in for the host's read of a string key.
 */
public interface IPersistenceStringCallback extends IPersistenceSingleKey {

	public void handleStringResult(IPersistenceStringResult result);
}
