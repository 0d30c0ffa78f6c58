package arc.remgem.pers.callback;

import arc.persistence.callback.IPersistenceGeneralCallback;
import arc.persistence.callback.IPersistenceNamespace;
import arc.persistence.manager.PersistenceNamespaceFactory;
import arc.remgem.log.Logger;

import java.util.Iterator;

/**
 * Extension of PersistenceCallback.
 */
public abstract class WidgetPersistenceCallback 
	implements IPersistenceGeneralCallback {

	/** Namespace */
	private int namespace;
	/** Key */
	private long key;
	/** Flag to store if this callback shall be kept alive. */
	private boolean pers;
	
	/**
	 * Constructor.
	 * @param _namespace the namespace of the persistence
	 * @param _key corresponding key
	 * @param _pers persistant key
	 */
	public WidgetPersistenceCallback (int _namespace, long _key,
									  boolean _pers) {
		namespace = _namespace;
		key		  = _key;
		pers 	  = _pers;
	}
	
	/**
	 * Returns true if the namespace and key match the stored ones
	 * @param _namespace namespace to check
	 * @param _key key to check
	 * @return true if both of them are the same.
	 */
	public boolean matches (int _namespace, long _key) {
		// Both the namespace and the key must be equal. A matching key in another namespace does
		// not count.
		if (_namespace == namespace && _key == key)
			return true;
		return false;
	}
	
	/**
	 * Returns the namespace
	 */
	public int getNamespace () {
		return namespace;
	}
	
	/**
	 * Returns the key
	 */
	public long getKey () {
		return key;
	}
	
	/**
	 * Defines if the callback/key-combination shall be kept after
	 * firing the event.
	 */
	public boolean keepAlive () {
		// Returns the flag from the constructor unchanged. This class never removes itself;
		// callers decide that after firing.
		return pers;
	}

	public abstract void trigger (Object _params);
	
	// #########################################################
	// ############# Interface-implementation ##################
	// #########################################################
	
	/** {@inheritDoc} */
	public IPersistenceNamespace getPersistenceNamespace () {
		// Each call builds a new namespace object from the stored int rather than reusing one.
		return PersistenceNamespaceFactory.createNewNamespace(namespace);
	}
	
	/** {@inheritDoc} */
	public String getVersion () {
		return "DSI-unversioned";
	}
	
	/** {@inheritDoc} */
	public boolean checkVersion (String _version) {
		return true;
	}
	
	/** {@inheritDoc} */
	public void handleIncompatibleVersion () {
		// Nothing yet
	}
	
	/** {@inheritDoc} */
	public void handleUnexpectedError (Throwable e) {
		Logger.getInstance(this.getClass()).error(e);
	}
	
	/**
	 * Iterator to iterate over the callbacks
	 */
	public Iterator getRequestCallbackIterator () {
		// Returns null rather than an empty iterator, matching the count of 0 below.
		return null;
	}
	
	/**
	 * Returns the number of callbacks.
	 */
	public int getRequestCallbackCount () {
		return 0;
	}
}
