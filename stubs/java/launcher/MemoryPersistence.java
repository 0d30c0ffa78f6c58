package launcher;

import arc.persistence.IPersistenceService;
import arc.persistence.callback.IPersistenceBlobCallback;
import arc.persistence.callback.IPersistenceGeneralCallback;
import arc.persistence.callback.IPersistenceNumericCallback;
import arc.persistence.callback.IPersistenceStringCallback;
import arc.persistence.callback.IPersistenceSubscribeCallback;
import arc.persistence.callback.IPersistenceWriteCallback;
import arc.persistence.result.IPersistenceBlobResult;
import arc.persistence.result.IPersistenceNumericResult;
import arc.persistence.result.IPersistenceStringResult;
import arc.persistence.result.IPersistenceWriteResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Stand-in for the host's persistence service: ints (as Long), strings and blobs (short[]) per
 * namespace and key, in memory. Every request is answered through its callback with status 0, or
 * with status 1 and a text for an unknown key or a value of another type. A write stores the value
 * and then calls the subscribed callbacks of that key; a new subscriber gets the current values.
 */
public class MemoryPersistence implements IPersistenceService {

	public static final int STATUS_FAILED = 1;

	private final Map values = new HashMap();
	private final List subscribers = new ArrayList();

	/**
	 * Loads lines "namespace key int|string|blob value"; a blob is its bytes as numbers separated
	 * by commas, a string is the rest of the line. Lines starting with # are skipped.
	 */
	public void load(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				StringTokenizer tok = new StringTokenizer(line, " \t");
				if (line.trim().length() == 0 || line.startsWith("#") || tok.countTokens() < 3) {
					continue;
				}
				long ns = Long.decode(tok.nextToken()).longValue();
				long key = Long.decode(tok.nextToken()).longValue();
				String type = tok.nextToken();
				String value = tok.hasMoreTokens() ? tok.nextToken("").trim() : "";
				if (type.equals("int")) {
					put(ns, key, Long.decode(value));
				} else if (type.equals("blob")) {
					String[] parts = value.split(",");
					short[] blob = new short[value.length() == 0 ? 0 : parts.length];
					for (int i = 0; i < blob.length; i++) {
						blob[i] = Short.decode(parts[i].trim()).shortValue();
					}
					put(ns, key, blob);
				} else {
					put(ns, key, value);
				}
			}
		} finally {
			reader.close();
		}
	}

	/** Stores a value (Long, String or short[]) and notifies the subscribers of its key. */
	public void put(long ns, long key, Object value) {
		List targets = new ArrayList();
		synchronized (this) {
			values.put(ns + ":" + key, copy(value));
			for (int i = 0; i < subscribers.size(); i++) {
				IPersistenceSubscribeCallback cb = (IPersistenceSubscribeCallback) subscribers.get(i);
				if (cb.getPersistenceNamespace().getNamespaceId() == ns && hasKey(cb.getKeys(), key)) {
					targets.add(cb);
				}
			}
		}
		for (int i = 0; i < targets.size(); i++) {
			deliver((IPersistenceSubscribeCallback) targets.get(i), key, value);
		}
	}

	/** Returns a copy of the stored value, or null for an unknown key. */
	public synchronized Object get(long ns, long key) {
		return copy(values.get(ns + ":" + key));
	}

	public void handlePersistenceRequests(IPersistenceGeneralCallback callback) {
		long ns = callback.getPersistenceNamespace().getNamespaceId();
		for (Iterator it = callback.getRequestCallbackIterator(); it.hasNext();) {
			Object request = it.next();
			if (request instanceof IPersistenceWriteCallback) {
				IPersistenceWriteCallback w = (IPersistenceWriteCallback) request;
				Object old = get(ns, w.getKey());
				Object value = w.getValue();
				if (value == null || (old != null && old.getClass() != value.getClass())) {
					w.handleWriteResult(new WriteResult(STATUS_FAILED, "wrong type for [" + ns + "|" + w.getKey() + "]"));
				} else {
					put(ns, w.getKey(), value);
					w.handleWriteResult(new WriteResult(0, "OK"));
				}
			} else if (request instanceof IPersistenceNumericCallback) {
				IPersistenceNumericCallback r = (IPersistenceNumericCallback) request;
				r.handleIntResult(new NumericResult(ns, r.getKey(), get(ns, r.getKey())));
			} else if (request instanceof IPersistenceStringCallback) {
				IPersistenceStringCallback r = (IPersistenceStringCallback) request;
				r.handleStringResult(new StringResult(ns, r.getKey(), get(ns, r.getKey())));
			} else if (request instanceof IPersistenceBlobCallback) {
				IPersistenceBlobCallback r = (IPersistenceBlobCallback) request;
				r.handleBlobResult(new BlobResult(ns, r.getKey(), get(ns, r.getKey())));
			}
		}
	}

	public void subscribe(IPersistenceSubscribeCallback callback) {
		synchronized (this) {
			subscribers.add(callback);
		}
		long ns = callback.getPersistenceNamespace().getNamespaceId();
		long[] keys = callback.getKeys();
		for (int i = 0; i < keys.length; i++) {
			Object value = get(ns, keys[i]);
			if (value != null) {
				deliver(callback, keys[i], value);
			}
		}
	}

	public synchronized void unsubscribe(IPersistenceSubscribeCallback callback) {
		subscribers.remove(callback);
	}

	private void deliver(IPersistenceSubscribeCallback cb, long key, Object value) {
		long ns = cb.getPersistenceNamespace().getNamespaceId();
		Iterator it = value instanceof Long ? cb.getIntsCallback()
				: value instanceof String ? cb.getStringsCallback() : cb.getBlobsCallback();
		while (it != null && it.hasNext()) {
			Object target = it.next();
			if (target instanceof IPersistenceNumericCallback) {
				((IPersistenceNumericCallback) target).handleIntResult(new NumericResult(ns, key, value));
			} else if (target instanceof IPersistenceStringCallback) {
				((IPersistenceStringCallback) target).handleStringResult(new StringResult(ns, key, value));
			} else if (target instanceof IPersistenceBlobCallback) {
				((IPersistenceBlobCallback) target).handleBlobResult(new BlobResult(ns, key, copy(value)));
			}
		}
	}

	private static boolean hasKey(long[] keys, long key) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				return true;
			}
		}
		return false;
	}

	private static Object copy(Object value) {
		return value instanceof short[] ? ((short[]) value).clone() : value;
	}

	/** Status and value of one answer; a read fails when the key is unknown or holds another type. */
	static class Result {
		final int status;
		final String text;
		final Object value;

		Result(int status, String text) {
			this.status = status;
			this.text = text;
			this.value = null;
		}

		Result(long ns, long key, Object value, Class type) {
			this.status = type.isInstance(value) ? 0 : STATUS_FAILED;
			this.text = value == null ? "unknown key [" + ns + "|" + key + "]"
					: type.isInstance(value) ? "OK" : "wrong type for [" + ns + "|" + key + "]";
			this.value = type.isInstance(value) ? value : null;
		}

		public int getStatus() {
			return status;
		}

		public String getStringStatus() {
			return text;
		}

		public boolean isFailed() {
			return status != 0;
		}
	}

	static class WriteResult extends Result implements IPersistenceWriteResult {
		WriteResult(int status, String text) {
			super(status, text);
		}
	}

	static class NumericResult extends Result implements IPersistenceNumericResult {
		NumericResult(long ns, long key, Object value) {
			super(ns, key, value, Long.class);
		}

		public long getResult() {
			return value == null ? 0 : ((Long) value).longValue();
		}
	}

	static class StringResult extends Result implements IPersistenceStringResult {
		StringResult(long ns, long key, Object value) {
			super(ns, key, value, String.class);
		}

		public String getResult() {
			return (String) value;
		}
	}

	static class BlobResult extends Result implements IPersistenceBlobResult {
		BlobResult(long ns, long key, Object value) {
			super(ns, key, value, short[].class);
		}

		public short[] getResult() {
			return (short[]) value;
		}
	}
}
