package arc.remgem.pers.subscribe;

/**
 * Interface to add a callback for blob values.
 * 
 * @see arc.remgem.pers.PersistenceManager
 * 
 */
public interface SubscriptionBlobCallback extends ISubscriptionCallback {

  /**
   * Receives blob value and processes it.
   * 
   * @param bytes
   */
  public void receivedValue(short[] bytes);

}
