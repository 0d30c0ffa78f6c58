package arc.persistence.callback;

import arc.persistence.result.IPersistenceWriteResult;

/**
 * Stand-in for the host's write of one key: a Long, String or short[] value.
 */
public interface IPersistenceWriteCallback extends IPersistenceSingleKey {

	public Object getValue();

	public void handleWriteResult(IPersistenceWriteResult result);
}
