package arc.remgem.pers;

import arc.persistence.IPersistenceService;
import arc.remgem.utils.Log;

import org.dsi.ifc.persistence.DSIPersistence;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * A handler of <code>IPersistence</code> and <code>DSIPersistence</code>,
 * which initialize tracking of but especially store and provide access to services.
 *
 */
public class PersistenceHandler {

    IPersistenceService iPersistenceService = null;
    private ServiceTracker persistenceTracker;
    private ServiceTracker dsiPersistenceTracker;
    private DSIPersistence dsiPersistenceService;

    /**
     * Constructor.
     * 
     * @param context
     *            The context to access system related services e.g. the persistence service
     */
    public PersistenceHandler(BundleContext context) {
        // initialize persistence tracking
        this.persistenceTracker = new ServiceTracker(context, IPersistenceService.class.getName(), new PersistenceServiceTracker(context,
                this));
        // open() begins tracking immediately, so services already registered can be delivered
        // before this constructor returns.
        this.persistenceTracker.open();

        // initialize DSIPersistenceService
        this.dsiPersistenceTracker = new ServiceTracker(context, DSIPersistence.class.getName(), new DSIPersistenceServiceTracker(
                context, this));
        // Opening can call addingService right away, so setDSIService may run before construction
        // finishes.
        this.dsiPersistenceTracker.open();
    }

    /**
     * Set <code>IPersistenceService</code>.
     * 
     * @param service
     *            The <code>IPersistenceService</code> to set
     */
    public void setService(IPersistenceService service) {
        // Every change is logged, including setting null.
        this.iPersistenceService = service;
        Log.log(new StringBuffer("PersistenceHandler: IPersistenceService set: ").append(iPersistenceService)
                .toString());
    }

    /**
     * Get <code>IPersistenceService</code>.
     * 
     * @return The <code>IPersistenceService</code> to get
     */
    public IPersistenceService getService() {
        // Null until a service has been set, and again once it has gone.
        return this.iPersistenceService;
    }

    /**
     * Set <code>DSIPersistenceService</code>.
     * 
     * @param service
     *            The <code>DSIPersistenceService</code> to set
     */
    public void setDSIService(DSIPersistence service) {
        this.dsiPersistenceService = service;
        Log.log(new StringBuffer("PersistenceHandler: DSIPersistenceService set: ").append(dsiPersistenceService)
                .toString());

    }

    /**
     * Get <code>DSIPersistenceService</code>.
     * 
     * @return The <code>DSIPersistenceService</code> to get
     */
    public DSIPersistence getDsiPersistenceService() {
        // Null until a DSIPersistence service for device instance 0 has been accepted, and again
        // once it has gone.
        return this.dsiPersistenceService;
    }
}
