package arc.remgem.pers;

import arc.persistence.IPersistenceService;
import arc.remgem.log.Logger;
import arc.remgem.pers.callback.PersistenceRequestCallback;
import arc.remgem.pers.script.IScriptCallback;
import arc.remgem.pers.script.ScriptHandler;
import arc.remgem.pers.subscribe.SubscriptionService;

import java.util.ArrayList;
import java.util.List;

import org.dsi.ifc.persistence.DSIPersistence;

/**
 * Manager for reading and writing persistence values
 * 
 * @see PersistenceHandler
 * @see PersistenceRequestCallback
 */
public class PersistenceManager {
	/** Maximum time (in millis) to wait for persistence value to come */
	public static final long PERSISTENCE_TIMEOUT = 500;

	static Logger logger = Logger.getInstance(PersistenceManager.class);
	
	/** Singleton reference */
	private static PersistenceManager instance;
	
	/** Service for reading/writing values to persistence */
	IPersistenceService service  = null;
	
	/** Handler for persistence service */ 
	private PersistenceHandler handler;
	
	/** Handler providing Java-side persistence results */
	PersistenceJavaHandler pjh = null;
	
	/** Persistence subscription service */
	private final SubscriptionService subscriptionService;
	
	/** Whether persistence is currently in engineering mode */
	private boolean isEngineeringMode = false;
	
	List polls = new ArrayList();
	
	List intPersistenceRequests = new ArrayList();
	List stringPersistenceRequests = new ArrayList();
	List scriptCallback = new ArrayList();
	
	static final Object syncInteger = new Object();
	static final Object syncString = new Object();

	/** Sync object for blob values */
	static final Object syncBlob = new Object();
	
	/**
	 * Gets singleton instance of {@link PersistenceManager}
	 * @return instance
	 */
	public static synchronized PersistenceManager getInstance () {
		if(instance == null) {
			instance = new PersistenceManager();
		}

		return instance;
	}
	
	/**
	 * Private constructor
	 */
	private PersistenceManager() {
		pjh = new PersistenceJavaHandler();
		subscriptionService = new SubscriptionService();
	}
	
	public SubscriptionService getSubscriptionService() {
		return subscriptionService;
	}
	
	/**
	 * Reads int value from persistence
	 * @param namespace namespace to read from
	 * @param key key to read value for
	 * @return the int value at given namespace
	 */
	public Integer requestInt(final int namespace, final long key) {
		// Slot 0 holds the value and slot 1 marks that trigger ran, so a received null can be told
		// apart from a timeout.
		final Integer[] results = new Integer[2];
		
		// request type 0: int
		PersistenceRequestCallback request = new PersistenceRequestCallback(namespace, key, PersistenceRequestCallback.MODE_READ_INTEGER){
			@Override
			public void trigger(Object result) {
				// The result is stored before notifying, so a waiter that wakes or takes the lock
				// afterwards sees it.
				results[0] = (Integer) result;
				results[1] = new Integer(0);
				synchronized (syncInteger) {
					syncInteger.notifyAll();
				}
			}

			@Override
			public void triggerFail(int reason, String description) {
				logger.error("[PERS:fail] error reading int from " +
						"["+namespace + "|" + key+"]: "+description+"(status="+reason+")");
			}
		}; 
		
		// The request runs on its own thread so the caller can limit its wait to
		// PERSISTENCE_TIMEOUT.
		Thread thread = new Thread("GEM#requestInt-Thread"){
			@Override
			public void run() {
				getPersistenceService().handlePersistenceRequests(request);
			}
		};
		thread.start();
		
		Integer ret;
		
		synchronized (syncInteger) {
			try {
				// If trigger already ran before the lock was taken, the wait is skipped; otherwise
				// the reader waits until its own trigger ran, for 500 ms at most.
				if(results[0] == null) {
					logger.log("[int] Going to wait for persistence value: [" + namespace + "|" + key + "]");
					// syncInteger is shared by all int reads, and notifyAll wakes every int reader
					// waiting on it, so a reader woken for another read waits again.
					long end = System.currentTimeMillis() + PERSISTENCE_TIMEOUT;
					for(long left = PERSISTENCE_TIMEOUT; results[1] == null && left > 0; left = end - System.currentTimeMillis()) {
						syncInteger.wait(left);
					}
				}
				if(results[1] != null) {
					logger.log("[int] Received value for ["+namespace + "|" + key+"]: "+results[0]);
				} else {
					logger.error("[int] Timeout for " + namespace + "|" + key);
				}
			} catch (InterruptedException ie) {
				logger.error("[int] InterruptedException for " + namespace + "|" + key);
			}
			// Null on timeout or interruption.
			ret = results[0];
		}
		return ret;
	}
	
	/**
	 * Reads blob value from persistence 
	 * @param namespace namespace to read from
	 * @param key key to read value for
	 * @return a short array containing the blob value 
	 */
	public short[] requestBlob(final int namespace, final long key) {
		// Slot 1 gets a fresh object only when trigger ran.
		final Object[] results = new Object[2];
		
		// request type 2: blob
		PersistenceRequestCallback request = new PersistenceRequestCallback(namespace, key, PersistenceRequestCallback.MODE_READ_BLOB){
			@Override
			public void trigger(Object result) {
				results[0] = result;
				results[1] = new Object();
				synchronized (syncBlob) {
					syncBlob.notifyAll();
				}
			}

			@Override
			public void triggerFail(int reason, String description) {
				logger.error("" +
						"[PERS:fail] error reading blob from [" + namespace + "|" + key + "]: "+description+"("
						+ "status="+reason+")");
			}
		}; 
		
		Thread thread = new Thread("GEM#requestBlob-Thread"){
			@Override
			public void run() {
				getPersistenceService().handlePersistenceRequests(request);
			}
		};
		thread.start();
		
		short[] ret;
		
		synchronized (syncBlob) {
			try {
				if(results[0] == null) {
					logger.log("[blob] Going to wait for persistence value: [" + namespace + "|" + key + "]");
					long end = System.currentTimeMillis() + PERSISTENCE_TIMEOUT;
					for(long left = PERSISTENCE_TIMEOUT; results[1] == null && left > 0; left = end - System.currentTimeMillis()) {
						syncBlob.wait(left);
					}
				}
				if(results[1] != null) {
					logger.log("[blob] Received value for ["+namespace + "|" + key+"]: "+results[0]);
				} else {
					logger.error("[blob] Timeout for " + namespace + "|" + key);
				}
			} catch (InterruptedException ie) {
				logger.error("[blob] InterruptedException for " + namespace + "|" + key);
			}
			// Null on timeout, failure or interruption.
			ret = (short[]) results[0];
		}
		return ret;
	}
	
	/**
	 * Reads string value from persistence
	 * @param namespace namespace to read from
	 * @param key key to read value for
	 * @return the string value at given namespace
	 */
	public String requestString(final int namespace, final long key) {
		// Slot 1 is set to a marker string only when trigger ran.
		final String[] results = new String[2];
		
		// request type 1: string
		PersistenceRequestCallback request = new PersistenceRequestCallback(namespace, key, PersistenceRequestCallback.MODE_READ_STRING){
			@Override
			public void trigger(Object result) {
				results[0] = (String) result;
				results[1] = "valueSet";
				synchronized (syncString) {
					syncString.notifyAll();	
				}
			}

			@Override
			public void triggerFail(int reason, String description) {
				logger.error("[PERS:fail] error reading string from " +
						"["+namespace + "|" + key+"]: "+description+"(status="+reason+")");
			}
		}; 
		
		Thread thread = new Thread("GEM#requestString-Thread"){
			@Override
			public void run() {
				getPersistenceService().handlePersistenceRequests(request);
			}
		};
		thread.start();

		
		synchronized (syncString) {
			try {
				if(results[0] == null) {
					logger.log("[string] Going to wait for persistence value: [" + namespace + "|" + key + "]");
					long end = System.currentTimeMillis() + PERSISTENCE_TIMEOUT;
					for(long left = PERSISTENCE_TIMEOUT; results[1] == null && left > 0; left = end - System.currentTimeMillis()) {
						syncString.wait(left);
					}
				}
				if(results[1] != null) {
					logger.log("[string] Received value for ["+namespace + "|" + key+"]: "+results[0]);
				} else {
					logger.error("[string] Timeout for " + namespace + "|" + key);
				}
			} catch (InterruptedException ie) {
				logger.error("[string] InterruptedException for " + namespace + "|" + key);
			}
		}
		
		// Unlike the int and blob reads, no value returns this fixed text, not null.
		if(results[0] == null) {
			return "[persistence timeout]";
		}
		return results[0];
	}
	
	/**
	 * Writes a string into persistence
	 * @param namespace namespace to write into
	 * @param key key
	 * @param value string to write
	 */
	public void writeString(final int namespace, final long key, final String value) {
		// request type 3: write
		PersistenceRequestCallback request = new PersistenceRequestCallback(namespace, key, value, PersistenceRequestCallback.MODE_WRITE){
			@Override
			public void trigger(Object result) {
				logger.log("[PERS:success] writing string '"+value+"' " +
						"to ["+namespace + "|" + key+"]");
			}

			@Override
			public void triggerFail(int reason, String description) {
				logger.log("[PERS:fail] error writing string '"+value+"' " +
						"to ["+namespace + "|" + key+"]: "+description+"(status="+reason+")");
			}
		}; 
		
		Thread thread = new Thread("GEM#writeString-Thread"){
			@Override
			public void run() {
				getPersistenceService().handlePersistenceRequests(request);
			}
		};
		thread.start();
	}
	
	/**
	 * Writes an int value into persistence
	 * @param namespace namespace to write into
	 * @param key key
	 * @param value int to write, passed on as Long
	 */
	public void writeInt(final int namespace, final long key, final int value) {
		// The int is boxed as Long before it is handed to the request.
		PersistenceRequestCallback request = new PersistenceRequestCallback(namespace, key, new Long(value), PersistenceRequestCallback.MODE_WRITE){
			@Override
			public void trigger(Object result) {
				logger.log("[PERS:success] writing int '"+value+"' " +
						"to ["+namespace + "|" + key+"]");
			}

			@Override
			public void triggerFail(int reason, String description) {
				logger.error("[PERS:fail] error writing int '"+value+"' " +
						"to ["+namespace + "|" + key+"]: "+description+"(status="+reason+")");
			}
		}; 
		
		Thread thread = new Thread("GEM#writeInt-Thread"){
			@Override
			public void run() {
				getPersistenceService().handlePersistenceRequests(request);
			}
		};
		thread.start();
	}
	
	/**
	 * Writes a blob value into persistence 
	 * @param namespace namespace to write into
	 * @param key key
	 * @param value short[] to write
	 */
	public void writeBlob(final int namespace, final long key, final short[] value) {
		// The array itself is passed on, so changing it before the write thread runs changes what
		// is written.
		PersistenceRequestCallback request = new PersistenceRequestCallback(namespace, key, value, PersistenceRequestCallback.MODE_WRITE){
			@Override
			public void trigger(Object result) {
				logger.log("[PERS:success] writing blob '"+value+"' " +
						"to ["+namespace + "|" + key+"]");
			}

			@Override
			public void triggerFail(int reason, String description) {
				logger.error("[PERS:fail] error writing blob '"+value+"' " +
						"to ["+namespace + "|" + key+"]: "+description+"(status="+reason+")");
			}
		}; 
		
		Thread thread = new Thread("GEM#writeBlob-Thread"){
			@Override
			public void run() {
				getPersistenceService().handlePersistenceRequests(request);
			}
		};
		thread.start();
	}
	
	public void runScript(IScriptCallback callback) {
		ScriptHandler.getInstance().runScript(callback);
	}
	
	/**
	 * Callback for a script value
	 */
	public interface ScriptCallback {
		void trigger (String response);
		String getScriptName();
	}
	
	/**
	 * Receiver for script values
	 * @param scriptName name of script
	 * @param response responding script value
	 */
	public void recScript(String scriptName, String response) {
		// Each matching callback is triggered once and then dropped from the list.
		for (int i = 0; i < scriptCallback.size(); i++) {
			ScriptCallback callback = (ScriptCallback) scriptCallback.get(i);
			if(callback.getScriptName().equals(scriptName)) {
				callback.trigger(response);
				scriptCallback.remove(i);
				// Removing shifts the next entry into index i, so stepping back keeps it from
				// being skipped.
				i--;
			}
		}
	}
	
	/**
	 * Set handler for persistence service
	 * @param handler {@link PersistenceHandler}
	 */
	public void setHandler(PersistenceHandler handler){
		// Must be set before the first read or write, because getPersistenceService dereferences
		// it.
		this.handler=handler;
		
	}
	
	public IPersistenceService getPersistenceService() {
		// The handler's service is cached and reused until the handler holds another one.
		if(service != handler.getService()) {
			service = handler.getService();
		}
		return service;
	}
	
	/**
	 * Returns a value from the Java handler, calls {@link PersistenceJavaHandler#getValue}
	 * @param namespace namespace to read from
	 * @param key key to read from
	 * @return the object at given namespace and key
	 */
	public Object getJavaResult(int namespace, long key) {
		return pjh.getValue(namespace, key);
	}

	/**
	 * Puts persistence into engineering mode
	 */
	public synchronized void enterEngineeringMode() {
		// The flag keeps repeated calls from entering the session twice.
		if (!isEngineeringMode) {
			DSIPersistence dsiPersistenceService = handler.getDsiPersistenceService();
			if (dsiPersistenceService != null) {
				logger.log("Calling enterEngineeringSession(DSIPersistence.ENGINEERINGSESSIONHOST_GREEN_MENU)");
				dsiPersistenceService.enterEngineeringSession(1);
				// The flag is set only after the call is made, so a later call retries if the DSI
				// service was null.
				isEngineeringMode = true;
			} else {
				logger.error("Unable to call enterEngineeringSession: DSIPersistence is null!");
			}
		}
	}
	
	/**
	 * Puts persistence out of engineering mode
	 */
	public synchronized void exitEngineeringMode() {
		if (isEngineeringMode) {

			DSIPersistence dsiPersistenceService = handler.getDsiPersistenceService();
			if (dsiPersistenceService != null) {
				logger.log("Calling exitEngineeringSession(DSIPersistence.ENGINEERINGSESSIONHOST_GREEN_MENU)");
				dsiPersistenceService.exitEngineeringSession(1);
				// The flag stays set if the DSI service is missing, so exit can be retried.
				isEngineeringMode = false;
			} else {
				logger.error("Unable to call exitEngineeringSession: DSIPersistence is null!");
			}
		}
	}

}
