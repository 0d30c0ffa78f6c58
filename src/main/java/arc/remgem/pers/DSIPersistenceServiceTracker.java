package arc.remgem.pers;

import org.dsi.ifc.persistence.DSIPersistence;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * A <code>ServiceTracker</code> is used to dynamically manage services for a specific interface.
 * This class tracks <code>DSIPersistence</code>.
 *
 */
public class DSIPersistenceServiceTracker implements ServiceTrackerCustomizer {

    /** The context to access system related services e.g. the persistence service */
    private BundleContext context;
    private PersistenceHandler container;

    /**
     * Constructor.
     * 
     * @param context
     *            The context to access system related services e.g. the persistence service
     * @param handler
     *            the handler of <code>DSIPersistence</code>
     */
    public DSIPersistenceServiceTracker(BundleContext context, PersistenceHandler handler) {
        this.context = context;
        this.container = handler;
    }

    /*
     * Accepts only the DSIPersistence service of device instance 0.
     */
    public Object addingService(ServiceReference ref) {
        // A reference is accepted only when DEVICE_NAME equals the DSIPersistence class name and
        // DEVICE_INSTANCE is "0" or Integer 0. A missing name or instance returns null, so the
        // tracker ignores that service. An instance value of any other type passes the check.
        String deviceName = (String) ref.getProperty("DEVICE_NAME");
        Object deviceInstance = ref.getProperty("DEVICE_INSTANCE");

        if (deviceName != null) {
            if (deviceName.equals(DSIPersistence.class.getName())) {
                if (deviceInstance != null) {
                    if (deviceInstance instanceof String) {
                        if (!((String) deviceInstance).equals("0")) {
                            return null;
                        }
                    } else if (deviceInstance instanceof Integer) {
                        if (((Integer) deviceInstance).intValue() != 0) {
                            return null;
                        }
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        // The service is fetched and handed to the handler only after every check passes, so
        // rejected references are never fetched.
        Object service = context.getService(ref);
        DSIPersistence persistenceService = (DSIPersistence) service;
        // handler set with given service.
        container.setDSIService(persistenceService);

        return service;
    }

    public void modifiedService(ServiceReference ref, Object service) {
        // nothing to do.
    }

    /**
     * A departed service is released and, if the handler holds it, dropped there; the next one
     * accepted by addingService is set again.
     */
    public void removedService(ServiceReference ref, Object service) {
        if (container.getDsiPersistenceService() == service) {
            container.setDSIService(null);
        }
        context.ungetService(ref);
    }
}
