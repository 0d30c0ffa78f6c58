package arc.remgem.log;

import arc.remgem.utils.Log;

/**
 * Provides possibilities to write data to a log file.
 * Errors are marked with error.
 *
 */
public class Logger {
    private final String className;

    /**
     * Returns a new Logger for the given class.
     * 
     * @param cls
     *            The name of the clazz.
     * @return The Logger instance
     */
    public static final Logger getInstance(Class cls) {
        // Returns a new instance on every call; nothing is cached.
        return new Logger(cls);
    }

    /**
     * Constructor.
     * 
     * @param cls
     *            The name of the clazz.
     */
    private Logger(Class cls) {
        // Keeps only the simple class name, so "arc.remgem.pers.PersistenceHandler" becomes
        // "PersistenceHandler". A class without a package keeps its whole name, because
        // lastIndexOf gives -1 and substring starts at 0.
        this.className = cls.getName().substring((cls.getName().lastIndexOf(".") + 1)); // NON-NLS-1
    }

    /**
     * Write object based on the object type itself.
     * 
     * @param obj
     *            The object to log
     */
    public void log(Object obj) {
        Log.log(new StringBuffer("[").append(className).append("] ").append(obj.toString()).toString()); // NON-NLS-1
    }

    /**
     * Write object marked as error.
     * 
     * @param obj
     *            The object to mark as error
     */
    public void error(Object obj) {
        // Throwables go to logException with the bracketed class name as the message. A null
        // object is logged as the text null.
        if (obj instanceof Throwable) {
            Log.logException(new StringBuffer("[").append(className).append("]").toString(), ((Throwable) obj)); // NON-NLS-1
        } else {
            if (obj != null) {
                Log.logError(new StringBuffer("[").append(className).append("] ").append(obj.toString()).toString()); // NON-NLS-1
            } else {
                Log.logError(new StringBuffer("[").append(className).append("] null").toString()); // NON-NLS-1
            }
        }
    }
}
