package arc.persistence.callback;

import java.util.Iterator;

/**
 * Stand-in for the host's request callback: a namespace and the key requests to serve in it.
 */
public interface IPersistenceGeneralCallback {

	public IPersistenceNamespace getPersistenceNamespace();

	public String getVersion();

	public boolean checkVersion(String version);

	public void handleIncompatibleVersion();

	public void handleUnexpectedError(Throwable e);

	/** Iterates the IPersistenceSingleKey requests. */
	public Iterator getRequestCallbackIterator();

	public int getRequestCallbackCount();
}
