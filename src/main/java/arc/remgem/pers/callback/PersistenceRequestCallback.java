package arc.remgem.pers.callback;

import arc.persistence.callback.IPersistenceBlobCallback;
import arc.persistence.callback.IPersistenceGeneralCallback;
import arc.persistence.callback.IPersistenceNamespace;
import arc.persistence.callback.IPersistenceNumericCallback;
import arc.persistence.callback.IPersistenceSingleKey;
import arc.persistence.callback.IPersistenceStringCallback;
import arc.persistence.callback.IPersistenceWriteCallback;
import arc.persistence.manager.PersistenceNamespaceFactory;
import arc.persistence.result.IPersistenceBlobResult;
import arc.persistence.result.IPersistenceNumericResult;
import arc.persistence.result.IPersistenceStringResult;
import arc.persistence.result.IPersistenceWriteResult;
import arc.remgem.log.Logger;
import arc.remgem.utils.NumberConverter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * PersistenceCallback. Extended for RemGemServer. This implementation
 * keeps its request-callbacks in a list.
 */
public abstract class PersistenceRequestCallback 
	implements IPersistenceGeneralCallback, IRemCallback { 
	/** local Logger instance */
	private static Logger logger = Logger.getInstance(PersistenceRequestCallback.class);
	
	/** READ-mode for int-type */
	public static final int MODE_READ_INTEGER = 0;
	/** READ-mode for string-type */
	public static final int MODE_READ_STRING  = 1;
	/** READ-mode for blob-type */
	public static final int MODE_READ_BLOB    = 2;
	/** WRITE-mode */
	public static final int MODE_WRITE 		  = 3;
	
	/** Persistence namespace */
	private final IPersistenceNamespace namespace;
	/** Callback key */
	private final long key;
	/** Mode to determine the type to request */
	private final int mode;

	/** All request-callbacks for this persistence-callback */
	private final List callbacks;
	/** The value saved for write-mode */
	private Object value;
	
	/**
	 * Constructor.
	 * @param _namespace the namespace
	 * @param _key the key
	 * @param _mode the mode we want to read/write
	 */
	public PersistenceRequestCallback (int _namespace, long _key, int _mode) {
		namespace = PersistenceNamespaceFactory.createNewNamespace(_namespace);
		// mode must be set before generateCallback runs, because that method picks the callback
		// type from it.
		key = _key;
		mode = _mode;
		
		// init list
		callbacks = new LinkedList();
		// The list always starts with exactly one entry. For an unknown mode that entry is null,
		// yet the count still reports 1.
		callbacks.add(generateCallback());
	}
	
	/**
	 * Constructor for write-operations (we need a value here for writing
	 * an object).
	 * @param _namespace the namespace
	 * @param _key the key
	 * @param _value the object to persist (or something else)
	 * @param _mode the mode we want to read/write
	 */
	public PersistenceRequestCallback (int _namespace, long _key, Object _value,
									   int _mode) {
		namespace = PersistenceNamespaceFactory.createNewNamespace(_namespace);
		key = _key;
		mode = _mode;
		value = _value;
		
		// init list
		callbacks = new LinkedList();
		callbacks.add(generateCallback());
	}
	
	/**
	 * Generates the right callback for the selected mode
	 */
	private IPersistenceSingleKey generateCallback() {
		// Modes are checked one at a time. Any value outside 0 to 3 falls through to the log line
		// and yields null.
		if (mode == MODE_READ_INTEGER)
			return getIntegerCallback();
		if (mode == MODE_READ_STRING)
			return getStringCallback();
		if (mode == MODE_WRITE)
			return getWriteCallback();
		if (mode == MODE_READ_BLOB)
			return getBlobCallback();
		
		logger.log("ERRRRRROOOOOOOOOOOOOOOOOOOR");
		return null;
	}
	
	/**
	 * Generates the method for the callback for write-operations
	 */
	private IPersistenceSingleKey getWriteCallback() {
		return new IPersistenceWriteCallback() {
			public long getKey() {
				return key;
			}
			
			public void handleWriteResult (IPersistenceWriteResult _result) {
				// Status 0 means success. Then the status text, not a read value, is passed to
				// trigger; any other status goes to triggerFail with its code and text.
				if (_result.getStatus() == 0) {
					trigger(_result.getStringStatus());
				} else 
					triggerFail(_result.getStatus(), _result.getStringStatus());
			}
			
			public Object getValue () {
				// The field is read when this is called. It stays null when the object was built
				// with the constructor that takes no value.
				return value;
			}
		};
	}
	
	/**
	 * Generates the method for the callback for reading string-values
	 */
	private IPersistenceSingleKey getStringCallback() {
		return new IPersistenceStringCallback() {
			public long getKey() {
				return key;
			}
			
			public void handleStringResult (IPersistenceStringResult _result) {
				if (_result.getStatus() == 0) {
					// The result is passed on only for status 0. Otherwise trigger is never called
					// for this request.
					trigger(_result.getResult());
				} else
					triggerFail(_result.getStatus(), _result.getStringStatus());
			}
		};
	}
	
	/**
	 * Generates the method for the callback for reading byte-values
	 */
	private IPersistenceSingleKey getBlobCallback() {
		return new IPersistenceBlobCallback() {
			public long getKey() {
				return key;
			}
			
			public void handleBlobResult (IPersistenceBlobResult _result) {
				if (_result.getStatus() == 0) {
					trigger(_result.getResult());
				} else
					triggerFail(_result.getStatus(), _result.getStringStatus());
			}
		};
	}
	
	/**
	 * Generates the method for the callback for reading integer-values
	 */
	private IPersistenceSingleKey getIntegerCallback() {
		return new IPersistenceNumericCallback() {
			public long getKey() {
				return key;
			}
			
			public void handleIntResult (IPersistenceNumericResult _result) {
				if (_result.getStatus() == 0) {
					// The numeric result is a long and is converted by NumberConverter before
					// being passed on.
					trigger(NumberConverter.longToInteger(_result.getResult()));
				} else
					triggerFail(_result.getStatus(), _result.getStringStatus());
			}
		};
	}
	
	/** {@inheritDoc} */
	public IPersistenceNamespace getPersistenceNamespace () {
		return namespace;
	}
	
	/** {@inheritDoc} */
	public String getVersion () {
		return "DSI-unversioned";
	}
	
	/** {@inheritDoc} */
	public boolean checkVersion (String _version) {
		// Every version string is accepted, including null.
		return true;
	}
	
	/** {@inheritDoc} */
	public void handleIncompatibleVersion () {
		// Nothing yet
	}
	
	/** {@inheritDoc} */
	public void handleUnexpectedError (Throwable e) {
		// Logs under the runtime class, so the concrete subclass name shows up instead of this
		// class.
		Logger.getInstance(this.getClass()).error(e);
	}
	
	/**
	 * Iterator to iterate over the callbacks
	 */
	public Iterator getRequestCallbackIterator () {
		// The iterator walks the live list and may yield a null element when the mode was unknown.
		return callbacks.iterator();
	}
	
	/**
	 * Returns the number of callbacks.
	 */
	public int getRequestCallbackCount () {
		return callbacks.size();
	}
}
