package arc.remgem.pers;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for caching queried persistence values
 */
public class PersistenceValueHolder {
	private static PersistenceValueHolder instance = null;
	
	public static PersistenceValueHolder getInstance() {
		if(instance == null) {
			instance = new PersistenceValueHolder();
		}
		return instance;
	}
		
	/**
	 * Entries are kept in insertion order, and each lookup is a linear scan.
	 */
	List valueList = null;
	

	private PersistenceValueHolder() {
		valueList = new ArrayList();
	}
	
	public static class PersistenceValue {
		final int namespace;
		final long key;
		final Object value;
		
		public PersistenceValue(int namespace, long key, Object value) {
			this.namespace = namespace;
			this.key = key;
			this.value = value;
		}

		public Object getValue() {
			return value;
		}
		
		/**
		 * Both namespace and key must be equal for a match.
		 */
		boolean matches (int namespace, long key) {
			if(this.namespace == namespace && this.key == key) {
				return true;
			} 
			return false;
		}
	}
	
	/**
	 * Checks if given namespace and key have a value in the cache
	 * @param namespace namespace to check
	 * @param key key to check
	 * @return PersistenceValue if value was found, else null
	 */
	public PersistenceValue hasValue(int namespace, long key) {
		for (int i = 0; i < valueList.size(); i++) {
			PersistenceValue val = (PersistenceValue)valueList.get(i);
			// The first match wins, so an older entry shadows any later one for the same pair.
			if(val.matches(namespace, key)) return val;
		}
		return null;
	}
	
	/**
	 * Adds a value to the cache/holder
	 * @param namespace namespace
	 * @param key key
	 * @param value value
	 */
	public void addValue(int namespace, long key, Object value) {
		// Duplicates are not checked; call reset before adding a new value for an existing pair.
		valueList.add(new PersistenceValue(namespace, key, value));
	}
	
	/**
	 * Resets the value cache
	 */
	public void reset() {
		valueList.clear();
	}
}
