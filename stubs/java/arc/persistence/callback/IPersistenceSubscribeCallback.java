package arc.persistence.callback;

import java.util.Iterator;

/**
 * Stand-in for the host's subscription: keys of one namespace and the callbacks that get their
 * values, one iterator per value type (null where the type is not subscribed).
 */
public interface IPersistenceSubscribeCallback extends IPersistenceGeneralCallback {

	public long[] getKeys();

	public Iterator getIntsCallback();

	public Iterator getStringsCallback();

	public Iterator getBlobsCallback();
}
