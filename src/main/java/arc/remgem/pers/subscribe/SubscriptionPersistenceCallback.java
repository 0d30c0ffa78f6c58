package arc.remgem.pers.subscribe;

import arc.persistence.callback.IPersistenceSingleKey;
import arc.persistence.callback.IPersistenceSubscribeCallback;
import arc.persistence.callback.SimpleNamespaceCallback;

import java.util.Iterator;

/**
 * Implementation of the persistence subscribe callback interface that either holds
 * a String, int or blob type callback
 */
public class SubscriptionPersistenceCallback extends SimpleNamespaceCallback implements IPersistenceSubscribeCallback {

    /** key */
    private long key;
    
    /** type of callback (0 = int, 1 = string, 2 = blob) */
    private int type;

    /**
     * Constructor
     * 
     * @param namespace namespace
     * @param key key
     * @param type type of callback
     * @param persistenceCallback implementation of a simple namespace callback
     */
    public SubscriptionPersistenceCallback(long namespace, long key, int type, IPersistenceSingleKey persistenceCallback) {

        super(namespace, persistenceCallback);
        this.type = type;
        this.key = key;
    }

    /** {@inheritDoc} */
    public long[] getKeys() {

        // Each callback always covers exactly one key.
        return new long[] { key};
    }

    /** {@inheritDoc} */
    public Iterator getStringsCallback() {

        // Only the getter matching the type returns the iterator; the other two return null. Type
        // 3 (system) matches none, so all three return null.
        if (type == SubscriptionJob.TYPE_STRING) {
            return this.getRequestCallbackIterator();
        }

        return null;
    }

    /** {@inheritDoc} */
    public Iterator getIntsCallback() {

        if (type == SubscriptionJob.TYPE_INTEGER) {
            return this.getRequestCallbackIterator();
        }

        return null;
    }

    /** {@inheritDoc} */
    public Iterator getBlobsCallback() {

        if (type == SubscriptionJob.TYPE_BLOB) {
            return this.getRequestCallbackIterator();
        }

        return null;
    }
}
