package arc.persistence;

import arc.persistence.callback.IPersistenceGeneralCallback;
import arc.persistence.callback.IPersistenceSubscribeCallback;

/**
 * Stand-in for the host's persistence service: requests are answered through their callbacks.
 */
public interface IPersistenceService {

	/** Reads or writes every key request that the callback carries. */
	public void handlePersistenceRequests(IPersistenceGeneralCallback callback);

	/** Calls the callback with the current value of its keys and again on every change. */
	public void subscribe(IPersistenceSubscribeCallback callback);

	public void unsubscribe(IPersistenceSubscribeCallback callback);
}
