/*
 * Holds process-wide named values in an in-memory map behind one lazily created instance. Callers
 * store values with add under the KEY_ constants and read them through get or the typed getters
 * for user agent, image version and poll interval, which fall back to defaults when a key is
 * unset.
 */
package arc.remgem.utils;

import arc.remgem.RemGemConstants;

import java.util.HashMap;
import java.util.Map;

public class ValuePersistence {
    public static final String KEY_USER_AGENT = "userAgent";
    public static final String KEY_IMG_VERSION = "imgVersion";
    public static final String KEY_POLL_INT = "pollInt";

    private final Map valueMap = new HashMap();

    private static ValuePersistence instance;
    
    
    public static ValuePersistence getInstance() 
    {
        if ( instance == null )
            instance = new ValuePersistence();
        return instance;
    }
    
    private ValuePersistence()
    {
    }
    
    public void add( final String key, final Object value )
    {
        valueMap.put(key, value );
    }

    public Object get( final String key )
    {
        return valueMap.get(key);
    }

    public Object get( final String key, final Object default_value )
    {
        Object result = get( key );
        // A key stored with a null value is treated like a missing key and yields the default.
        if ( result == null )
        	return default_value;
        return result;
    }
    
    public String getUserAgent()
    {
        // The cast throws ClassCastException if a non-String was stored under this key.
        final String value = (String)get(KEY_USER_AGENT );
        if ( value == null )
            return "";
        return value;
    }

    public String getImageVersion()
    {
        final String value = (String)get(KEY_IMG_VERSION );
        if ( value == null )
            return "";
        return value;
    }
    
    public Integer getPollValue()
    {
        final Integer value = (Integer)get(KEY_POLL_INT );
        if ( value == null )
            return RemGemConstants.DEFAULT_POLL_VALUE;
        return value;
    }
}
