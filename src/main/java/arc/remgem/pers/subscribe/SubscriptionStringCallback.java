package arc.remgem.pers.subscribe;

/**
 * Interface for subscription-callbacks working with string persistence-values.
 * 
 */
public interface SubscriptionStringCallback extends ISubscriptionCallback {

    /**
     * This method is called when a subscribed string persistence value is
     * changing.
     * 
     * @param value new value
     */
    public void receivedValue(String value);
}
