package arc.remgem.pers.subscribe;

import arc.remgem.utils.Log;

/**
 * Subscription service for backend/backbone processing. Use this service to get
 * informed about changes of values in the variable persistence. See
 * {@link ISubscriptionCallback} for details about the possible callbacks.<br>
 * The forwarding of the subscribed callback info is connected to the
 * subscription ID.<br>
 * 
 *  <br>
 * e.g.:<br>
 * subscribe(subID, session)<br>
 * <ul>
 * <li/>(1) subscribe(subscriptionID1, sessionID1) -> subscribes to SubscriptionID1<br>
 * <li/>(2) subscribe(subscriptionID2, sessionID1) -> subscribes to SubscriptionID2, removes subscription (1)<br>
 * <li/>(3) subscribe(subscriptionID3, sessionID1) -> subscribes to SubscriptionID3, removes subscription (2)<br>
 * </ul>
 * => (1)-(3) => Only keys of subscription 3 remain<br>
 * 
 * <br>
 * subscribe<br>
 * <ul>
 * <li/>(1) subscribe(subscriptionID1, sessionID1)<br>
 * <li/>(2) subscribe(subscriptionID2, sessionID2)<br>
 * <li/>(3) subscribe(subscriptionID3, sessionID1) -> subscribes to SubscriptionID3, removes sessionID1 from SubscriptionID1<br>
 * </ul>
 * => The number of sessions per subscription is increased when a new session subscribes and decreased when one unsubscribes. Only when the number of sessions reaches 0 the subscription is deleted.<br>
 * => SubscriptionID3 has 1 session, SubscriptionID1 has no other sessions and has been deleted. SubscriptionID2 keeps listening to sessionID2<br>

 */
public class SubscriptionService {

    /** subscription job manager */
    final SubscriptionJobManager manager;

    /**
     * Constructor
     */
    public SubscriptionService() {
        super();
        // the manager handles the subscriptions
        manager = new SubscriptionJobManager();
    }

    /**
     * Registers a callback for change notifications of a certain key.
     *
     * @param id subscription id (the form page id)
     * @param namespace namespace
     * @param key key to be called back when changing
     * @param callback ISubscriptionCallback; its interface decides the data type (int, string, blob)
     */
    public void subscribe(String id, int namespace, long key, ISubscriptionCallback callback) {
        // This only records the item in a job; nothing reaches the persistence service until
        // subscribe(id, sessionId) opens a job with this item's subscription id.
        SubscriptionItem item =
            new SubscriptionItem(id, namespace, key, callback);
        manager.addSubscriptionItem(item);
    }

    /**
     * Associates the current session with the specified subscription id. This will
     * activate the subscription for this subscription ID and deactivate the
     * subscriptions previously held by this session.
     *
     * @param id subscription id
     * @param sessionId id of session requesting the subscription
     */
    public void subscribe(String id, String sessionId) {

        // first close all subscriptions of this session
        Log.log("Closing old jobs. [session=" + sessionId + "]");
        // Closing runs before opening. If this session was the only one on a job that matches id
        // again, that job is unsubscribed here and subscribed anew by openJobs, so the session
        // never ends up counted twice.
        manager.closeJobs(sessionId);

        // now check the list and activate all subscriptions for this id
        Log.log("Open subscriptions for id: " + id + " [session=" + sessionId + "]");
        manager.openJobs(id, sessionId);
    }
}
