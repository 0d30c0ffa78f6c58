package arc.remgem.pers;

import arc.persistence.IPersistenceService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Tracker for persistence services
 */
@SuppressWarnings("rawtypes")
public class PersistenceServiceTracker implements ServiceTrackerCustomizer {

	private BundleContext context;
	/**
	 * Set on the first service, so only that one service is passed to the container until it is
	 * removed.
	 */
	private boolean fastExit = false;
	private PersistenceHandler container;
	
	/**
	 * Constructor
	 * @param context OSGi context
	 * @param container handler receiving the persistence service
	 */
	public PersistenceServiceTracker(BundleContext context, PersistenceHandler container) {
		this.context = context;
		this.container = container;
	}

	/* (non-Javadoc)
	 * @see org.osgi.util.tracker.ServiceTrackerCustomizer#modifiedService(org.osgi.framework.ServiceReference, java.lang.Object)
	 */
	public void modifiedService(ServiceReference sr, Object service) {
		
	}

	/* (non-Javadoc)
	 * @see org.osgi.util.tracker.ServiceTrackerCustomizer#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
	 */
	public void removedService(ServiceReference sr, Object service) {
		// Only the accepted service is tracked: drop and release it, and take the next one.
		container.setService(null);
		context.ungetService(sr);
		fastExit = false;
	}
	
	/**
	 * Sets a new persistence service into the container
	 * @param sr service reference
	 * @return object
	 */
	public Object addingService(ServiceReference sr) {
		// Returning null tells the OSGi ServiceTracker not to track this service, so later
		// services are ignored while one is held.
		if(fastExit) return null;
		fastExit = true;
		Object o = context.getService(sr);
		IPersistenceService service = (IPersistenceService)o;
		container.setService(service);
		return o;
	}

}
