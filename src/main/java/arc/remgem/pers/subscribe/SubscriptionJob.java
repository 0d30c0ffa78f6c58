package arc.remgem.pers.subscribe;

import arc.persistence.callback.IPersistenceBlobCallback;
import arc.persistence.callback.IPersistenceNumericCallback;
import arc.persistence.callback.IPersistenceStringCallback;
import arc.persistence.result.IPersistenceBlobResult;
import arc.persistence.result.IPersistenceNumericResult;
import arc.persistence.result.IPersistenceStringResult;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle online update for a single symbol.<br>
 * Symbol is identified by namespace and its unique key.<br>
 * 
 * @see arc.remgem.pers.PersistenceManager
 * 
 */
public class SubscriptionJob {

  /**
   * Type codes. A job serves one of them, and only callbacks of the matching interface receive its
   * values.
   */
  public static final int TYPE_INTEGER = 0;

  public static final int TYPE_STRING = 1;

  public static final int TYPE_BLOB = 2;

  public static final int TYPE_SYSTEM = 3;

  private final int namespace;

  private final long key;

  private final int type;

  /**
   * All items receive every value, in insertion order.
   */
  private final List subscriptionListItems;

  /**
   * Holds distinct session ids. Adding and removing return the resulting count.
   */
  private final List sessionList;

  private boolean subscribed;

  private SystemRunThread sysThread = null;

  /**
   * Filled by setActiveID(), where duplicates are kept, and emptied by clearSubscription().
   */
  private List activeSubscriptionIds;

  /**
   * Created lazily by getPersistenceCallback() and then reused, so every call returns the same
   * instance.
   */
  private SubscriptionPersistenceCallback spc = null;

  /**
   * Create a new job to handle online update of symbols/values identified by
   * namespace, key and value type.
   * 
   * @param namespace Namespace id.
   * @param key Unique key in namespace.
   * @param type Value type. Use on of TYPE_*.
   */
  public SubscriptionJob(int namespace, long key, int type) {
    // A new job starts unsubscribed, with no items, sessions or active ids.
    super();
    this.namespace = namespace;
    this.key = key;
    this.type = type;
    this.subscriptionListItems = new ArrayList();
    this.activeSubscriptionIds = new ArrayList();
    this.sessionList = new ArrayList();
    this.subscribed = false;
  }

  public int getNamespace() {
    return namespace;
  }

  public long getKey() {
    return key;
  }

  public int getType() {
    return type;
  }

  public boolean isIntegerJob() {
    if (this.type == TYPE_INTEGER) {
      return true;
    }
    return false;
  }

  public boolean isStringJob() {
    if (this.type == TYPE_STRING) {
      return true;
    }
    return false;
  }

  public boolean isBlobJob() {
    if (this.type == TYPE_BLOB) {
      return true;
    }
    return false;
  }

  public boolean isSystemJob() {
    if (this.type == TYPE_SYSTEM) {
      return true;
    }
    return false;
  }

  /**
   * Add an item describing a concrete subscription. Values passed to
   * receivedXXX() methods are forwarded to the callbacks of the items added.
   * 
   * @param item
   */
  public void addItem(SubscriptionItem item) {
    this.subscriptionListItems.add(item);
  }

  /**
   * Check if current job matches as defined by parameters.
   * 
   * @param namespace Namespace id.
   * @param key Key of symbol.
   * @param type Type defintion. Use on of TYPE_*.
   * @return true: Current object handles parameters passed.
   */
  public boolean matches(int namespace, long key, int type) {
    // All three must be equal. The type is compared by code, not by callback class.
    if (this.getNamespace() == namespace) {
      if (this.getKey() == key) {
        if (this.getType() == type) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Method called whenever new value is received for subscribed symbols.
   * 
   * @param i new int value.
   */
  public void receivedInteger(int i) {
    // Items whose callback does not fit the type are logged and skipped, and the remaining items
    // still get the value. The other received methods work the same way.
    for (int ii = 0; ii < this.subscriptionListItems.size(); ii++) {
      SubscriptionItem tmpItem = (SubscriptionItem) this.subscriptionListItems.get(ii);
      if (tmpItem.isIntegerSubscription()) {
        SubscriptionIntegerCallback cb = (SubscriptionIntegerCallback) tmpItem.getCallback();
        cb.receivedValue(i);
      }
      else {
        Log.logWarning("Skip to pass integer to invalid callback class: " + tmpItem.getCallback().getClass());
      }
    }
  }

  /**
   * Method called whenever new value is received for subscribed symbols.
   * 
   * @param string new String value.
   */
  public void receivedString(String string) {
    for (int ii = 0; ii < this.subscriptionListItems.size(); ii++) {
      SubscriptionItem tmpItem = (SubscriptionItem) this.subscriptionListItems.get(ii);
      if (tmpItem.isStringSubscription()) {
        SubscriptionStringCallback cb = (SubscriptionStringCallback) tmpItem.getCallback();
        cb.receivedValue(string);
      }
      else {
        Log.logWarning("Skip to pass string to invalid callback class: " + tmpItem.getCallback().getClass());
      }
    }
  }

  /**
   * Method called whenever new value is received for subscribed symbols.
   * 
   * @param bytes new blob value.
   */
  public void receivedBlob(short[] bytes) {
    for (int i = 0; i < this.subscriptionListItems.size(); i++) {
      SubscriptionItem tmpItem = (SubscriptionItem) this.subscriptionListItems.get(i);
      if (tmpItem.isBlobSubscription()) {
        SubscriptionBlobCallback cb = (SubscriptionBlobCallback) tmpItem.getCallback();
        cb.receivedValue(bytes);
      }
      else {
        Log.logWarning("Skip to pass blob to invalid callback class: " + tmpItem.getCallback().getClass());
      }
    }
  }

  /**
   * Method called whenever new value is received for subscribed system symbols.
   * 
   * @param o new value, passed on as string.
   */
  public void receivedSystemValue(Object o) {
    for (int i = 0; i < this.subscriptionListItems.size(); i++) {
      SubscriptionItem tmpItem = (SubscriptionItem) this.subscriptionListItems.get(i);
      if (tmpItem.isSystemSubscription()) {
        SubscriptionSystemCallback cb = (SubscriptionSystemCallback) tmpItem.getCallback();
        // String.valueOf turns null into the text "null", so system callbacks never receive a null
        // string.
        cb.receiveString(String.valueOf(o));
      }
      else {
        Log.logWarning("Skip to pass Object to invalid callback class: " + tmpItem.getCallback().getClass());
      }
    }
  }

  /**
   * Method called when error on subscribed symbols happen.
   * 
   * @param message Error message
   */
  public void receivedError(String message) {
    // Errors are only logged; subscribed callbacks are not told.
    Log.log("Received error: " + message);
  }

  /**
   * Check if current SubscriptionJob is identified by datas in `item`.
   * 
   * @param item
   * @return true: Current object handles given item
   */
  public boolean matches(SubscriptionItem item) {
    if (item.getNamespace() == this.namespace) {
      if (item.getKey() == this.key) {
        // Only integer, string and blob are tested, so a system item never matches here.
        if (item.isIntegerSubscription() && (this.getType() == TYPE_INTEGER)) {
          return true;
        }
        if (item.isStringSubscription() && (this.getType() == TYPE_STRING)) {
          return true;
        }
        if (item.isBlobSubscription() && (this.getType() == TYPE_BLOB)) {
          return true;
        }

      }
    }
    return false;
  }

  /**
   * Check if current SubscriptionJob has a SubscriptionItem identified by given
   * id.
   * 
   * @param id Subscription id of SubscriptionItem to check for.
   * @return boolean false: No subscriptionItem for id stored.
   */
  public boolean hasSubscriptionId(String id) {
    for (int i = 0; i < this.subscriptionListItems.size(); i++) {
      SubscriptionItem item = (SubscriptionItem) this.subscriptionListItems.get(i);
      // Linear scan that returns on the first item with an equal id.
      if (item.getId().equals(id)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if item is contained within current object.
   * 
   * @param item SubscriptionItem to check for.
   * @return boolean
   */
  public boolean contains(SubscriptionItem item) {
    // SubscriptionItem does not override equals, so this is an identity check.
    return this.subscriptionListItems.contains(item);
  }

  public String toString() {
    StringBuffer buff = new StringBuffer();
    buff.append("SubscriptionJob(").append("ns=").append(this.namespace);
    buff.append(", key=").append(this.key);
    buff.append(", type=").append(this.type);
    buff.append(", size=").append(this.subscriptionListItems.size());
    buff.append(")");

    return buff.toString();
  }

  public void setActiveID(String id) {
    this.activeSubscriptionIds.add(id);
  }

  public SubscriptionPersistenceCallback getPersistenceCallback() {
    // Any type other than integer or string, system included, gets a blob callback.
    if (this.spc == null) {
      if (this.type == TYPE_INTEGER) {
        this.spc = generateIntegerCallback();

      }
      else if (this.type == TYPE_STRING) {
        this.spc = generateStringCallback();

      }
      else {
        this.spc = generateBlobCallback();
      }
    }
    return this.spc;
  }

  private SubscriptionPersistenceCallback generateIntegerCallback() {
    return new SubscriptionPersistenceCallback(this.getNamespace(), this.getKey(), TYPE_INTEGER,
        new IPersistenceNumericCallback() {

          public long getKey() {
            return SubscriptionJob.this.key;
          }

          public void handleIntResult(IPersistenceNumericResult result) {
            if (!result.isFailed()) {
              // The numeric result is cast to int before it is passed on.
              int res = (int) result.getResult();
              // this.getKey() is the anonymous callback's method, which returns the same job key.
              Log.log("[updateInt] Received int-value for [" + SubscriptionJob.this.getNamespace() + "|" + this.getKey()
                  + "]: " + res);
              SubscriptionJob.this.receivedInteger(res);

            }
            else {
              Log.log("[updateInt] Error receiving int for [" + SubscriptionJob.this.getNamespace() + "|"
                  + this.getKey() + "]: " + result.getStringStatus());
              SubscriptionJob.this.receivedError(result.getStringStatus());
            }
          }

        });
  } // generateIntegerCallback

  private SubscriptionPersistenceCallback generateStringCallback() {
    return new SubscriptionPersistenceCallback(this.getNamespace(), this.key, TYPE_STRING, new IPersistenceStringCallback() {

      public long getKey() {
        return SubscriptionJob.this.key;
      }

      public void handleStringResult(IPersistenceStringResult result) {
        if (!result.isFailed()) {
          Log.log("[updateString] Received string-value for [" + SubscriptionJob.this.getNamespace() + "|"
              + this.getKey() + "]: " + result.getResult());
          // A successful result goes to every string item. A failure reaches only receivedError.
          SubscriptionJob.this.receivedString(result.getResult());

        }
        else {
          Log.log("[updateString] Error receiving string for [" + SubscriptionJob.this.getNamespace() + "|"
              + this.getKey() + "]: " + result.getStringStatus());
          SubscriptionJob.this.receivedError(result.getStringStatus());
        }
      }

    });
  } // generateStringCallback

  private SubscriptionPersistenceCallback generateBlobCallback() {
    return new SubscriptionPersistenceCallback(this.getNamespace(), this.key, TYPE_BLOB, new IPersistenceBlobCallback() {

      public long getKey() {
        return SubscriptionJob.this.key;
      }

      public void handleBlobResult(IPersistenceBlobResult result) {
        if (!result.isFailed()) {
          Log.log("[updateBlob] Received blob-value for [" + SubscriptionJob.this.getNamespace() + "|" + this.getKey()
              + "]: " + result.getResult());
          SubscriptionJob.this.receivedBlob(result.getResult());

        }
        else {
          Log.log("[updateBlob] Error receiving blob for [" + SubscriptionJob.this.getNamespace() + "|" + this.getKey()
              + "]: " + result.getStringStatus());
          SubscriptionJob.this.receivedError(result.getStringStatus());
        }
      }

    });
  } // generateBlobCallback

  /**
   * Records the flag first. For system jobs it also starts or stops the polling thread; other
   * types only set the flag.
   */
  public void setSubscribed(boolean subscribed) {
    this.subscribed = subscribed;

    if (this.isSystemJob()) {
      if (subscribed) {
        this.sysThread = new SystemRunThread(this, this.namespace, this.key);
        this.sysThread.start();
      }
      else if (this.sysThread != null) {
        // quit() only clears the flag, so the thread exits after its current poll and sleep, up to
        // about a second later.
        this.sysThread.quit();
      }
    }
  }

  public boolean isSubscribed() {
    return subscribed;
  }

  /**
   * This clears the flag and ids but does not stop a system polling thread, unlike
   * setSubscribed(false).
   */
  public void clearSubscription() {
    this.subscribed = false;
    this.activeSubscriptionIds.clear();
  }

  //Add a session item to list.
  //Return the count of session items.
  public int addSessionID(String sessionID) {
    int result = 0;
    // Duplicates are ignored, so the count is of distinct sessions.
    if (!this.sessionList.contains(sessionID)) {
      this.sessionList.add(sessionID);
    }
    result = this.sessionList.size();

    return result;
  }

  public int removeSessionID(String sessionID) {
    // Removing an unknown id does nothing, and the count is returned either way.
    this.sessionList.remove(sessionID);

    return this.sessionList.size();
  }

  //Return the count of session items.
  public int getSessionCount() {
    return this.sessionList.size();
  }

  //Runs job if subscription was submitted as system call (SYSTEM)
  public static class SystemRunThread extends Thread {

    final SubscriptionJob subscriptionJob;

    /**
     * volatile, so a quit() from another thread is seen by the loop. Set when the thread is made,
     * so a quit() before run() starts stops it too.
     */
    private volatile boolean running;

    private int namespace;

    private long key;

    //Run retrieval of given namespace/key member.
    public SystemRunThread(SubscriptionJob subscriptionJob, int namespace, long key) {
      super("SystemRunThread(" + namespace + "|" + key + ")");
      this.subscriptionJob = subscriptionJob;
      this.running = true;
      this.namespace = namespace;
      this.key = key;
    }

    public void run() {
      Log.log(this.getName() + " started.");

      while (this.running) {
        // Polls once per second and forwards every result, changed or not, to the system
        // callbacks.
        Object o = PersistenceManager.getInstance().getJavaResult(namespace, key);
        this.subscriptionJob.receivedSystemValue(o);
        try {
          Thread.sleep(1000);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      Log.log(this.getName() + " stopped.");
    }

    //Clear running, thread will stop after receiving and handling next result
    public void quit() {
      this.running = false;
    }
  } // class

}
