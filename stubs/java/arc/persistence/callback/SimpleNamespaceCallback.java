/*
 * One namespace with a single key callback; in this stub the version is a fixed text and every
 * version check passes.
 */
package arc.persistence.callback;

import arc.persistence.manager.PersistenceNamespaceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the host's general callback of one namespace holding one key callback.
 */
public class SimpleNamespaceCallback implements IPersistenceGeneralCallback {

	private final IPersistenceNamespace namespace;
	private final List callbacks = new ArrayList();

	public SimpleNamespaceCallback(long namespace, IPersistenceSingleKey callback) {
		this.namespace = PersistenceNamespaceFactory.createNewNamespace((int) namespace);
		callbacks.add(callback);
	}

	public IPersistenceNamespace getPersistenceNamespace() {
		return namespace;
	}

	public String getVersion() {
		return "DSI-unversioned";
	}

	public boolean checkVersion(String version) {
		return true;
	}

	public void handleIncompatibleVersion() {
	}

	public void handleUnexpectedError(Throwable e) {
		e.printStackTrace();
	}

	public Iterator getRequestCallbackIterator() {
		return callbacks.iterator();
	}

	public int getRequestCallbackCount() {
		return callbacks.size();
	}
}
