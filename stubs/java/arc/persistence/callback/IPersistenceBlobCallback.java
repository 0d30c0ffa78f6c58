package arc.persistence.callback;

import arc.persistence.result.IPersistenceBlobResult;

/**
 * Stand-in for the host's read of a blob key.
 */
public interface IPersistenceBlobCallback extends IPersistenceSingleKey {

	public void handleBlobResult(IPersistenceBlobResult result);
}
