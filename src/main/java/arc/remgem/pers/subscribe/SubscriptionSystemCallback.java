package arc.remgem.pers.subscribe;

/**
 * Interface for system persistence-subscriptions
 */
public interface SubscriptionSystemCallback extends ISubscriptionCallback {

    /**
     * Callback for string receiving-operation
     * @param value received string
     */
    void receiveString(String value);

}
