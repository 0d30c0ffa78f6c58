/*
 * Holds one subscriber's request for updates of the symbol at a namespace and key, plus the
 * callback that receives the values. The callback's interface sets the value kind: a
 * SubscriptionJob forwards each value only to items whose matching is*Subscription check is true.
 */
package arc.remgem.pers.subscribe;

/**
 * Handle a subscription request for symbols for online update.<br>
 * 
 * @see arc.remgem.pers.PersistenceManager
 * 
 */
public class SubscriptionItem {
  /**
   * Subscription id that SubscriptionJob.hasSubscriptionId compares with equals, so it must not be
   * null.
   */
  private final String id;

  private final int namespace;

  private final long key;

  private final ISubscriptionCallback callback;

  //Get new subscription
  public SubscriptionItem(String id, int namespace, long key, ISubscriptionCallback callback) {
    super();
    this.id = id;
    this.namespace = namespace;
    this.key = key;
    this.callback = callback;
  }

  public String getId() {
    return id;
  }

  public int getNamespace() {
    return namespace;
  }

  public long getKey() {
    return key;
  }

  public ISubscriptionCallback getCallback() {
    return callback;
  }

  public boolean isStringSubscription() {
    if (callback instanceof SubscriptionStringCallback) {
      return true;
    }
    return false;
  }

  public boolean isIntegerSubscription() {
    if (callback instanceof SubscriptionIntegerCallback) {
      return true;
    }
    return false;
  }

  public boolean isBlobSubscription() {
    if (callback instanceof SubscriptionBlobCallback) {
      return true;
    }
    return false;
  }

  /**
   * SubscriptionJob.matches(item) checks only the integer, string and blob kinds, so a system item
   * never matches there.
   */
  public boolean isSystemSubscription() {
    if (callback instanceof SubscriptionSystemCallback) {
      return true;
    }
    return false;
  }

  public String toString() {
    StringBuffer buff = new StringBuffer();
    buff.append("SubscriptionItem(").append("id=").append(id);
    buff.append(", ns=").append(namespace);
    buff.append(", key=").append(key);
    // Needs a non-null callback.
    buff.append(", cb=").append(callback.getClass());
    buff.append(")");

    return buff.toString();
  }

}
