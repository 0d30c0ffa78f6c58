package arc.remgem.pers.subscribe;

/**
 * Interface to add a callback for online update of integer typed symbols.<br>
 * Use<br>
 * <code>SubscriptionIntegerCallback cb = new SubscriptionIntegerCallback() { public void receivedValue(int value) { ... } }</code>
 * to create a callback to handle update of subscribed symbols.
 * 
 * @see arc.remgem.pers.PersistenceManager
 * 
 */
public interface SubscriptionIntegerCallback extends ISubscriptionCallback {

  /**
   * Add callback to handle update. Method is called when new integer value is
   * set.
   * 
   * @param value
   */
  public void receivedValue(int value);
}
