package arc.remgem.pers.subscribe;

/**
 * Interface to add a callback to receive subscription values.<br>
 * 
 * @see arc.remgem.pers.PersistenceManager
 * @see arc.remgem.pers.subscribe.SubscriptionStringCallback
 * @see arc.remgem.pers.subscribe.SubscriptionIntegerCallback
 * @see arc.remgem.pers.subscribe.SubscriptionBlobCallback
 * @see arc.remgem.pers.subscribe.SubscriptionSystemCallback
 * 
 */
public interface ISubscriptionCallback {

}
