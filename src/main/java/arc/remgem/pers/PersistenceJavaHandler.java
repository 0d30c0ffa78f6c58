/*
 * Answers queries for runtime values keyed by namespace and key. Only namespace 2 is served: key 1
 * gives free heap bytes, 2 total heap bytes, 3 runs garbage collection and returns 0, and 4 gives
 * a version string read by reflection. Any other namespace or key is logged and yields null.
 */
package arc.remgem.pers;

import java.lang.reflect.Method;

import arc.remgem.log.Logger;
import arc.remgem.utils.NumberConverter;

/**
 * A handler for Java-specific Persistence information.
 *
 */
public class PersistenceJavaHandler {

    Logger logger;
    private static final int NAMESPACE_JAVA = 2;
    private static final int JAVA_FREEMEMORY = 1;
    private static final int JAVA_TOTALMEMORY = 2;
    private static final int JAVA_GC = 3;
    private static final int JAVA_DSI_VERSION = 4;
    /**
     * Cached after the first successful reflective lookup; stays null while lookups fail.
     */
    private String dsiVersion;

    /**
     * Constructor.
     */
    public PersistenceJavaHandler() {
        this.logger = Logger.getInstance(PersistenceJavaHandler.class);
        this.dsiVersion = null;
    }

    /**
     * Gets the namespace's value by given information.
     * 
     * @param nameSpace
     *            The namespace to get value from
     * @param key
     *            The key which is part of the parameter
     * @return The namespace's value by given information
     */
    public Object getValue(int nameSpace, long key) {
        switch (nameSpace) {
        case PersistenceJavaHandler.NAMESPACE_JAVA:
            return handleJavaResult(key);
        default:
            logger.log(new StringBuffer("Invalid namespace: ").append(nameSpace).toString());
            return null;
        }
    }

    private Object handleJavaResult(long key) {
        // Keys above Integer.MAX_VALUE skip the switch and are logged as invalid; e.g. 4294967297
        // never reaches the int conversion.
        if (key <= Integer.MAX_VALUE) {
            int intKey = NumberConverter.longToInt(key);
            switch (intKey) {
            case JAVA_FREEMEMORY:
                return getFreeMemory();
            case JAVA_TOTALMEMORY:
                return getTotalMemory();
            case JAVA_GC:
                return triggerGC();
            case JAVA_DSI_VERSION:
                return getDSIVersion();
            default:
                break;
            }
        }

        // unknown key, log error.
        logger.log(new StringBuffer("Invalid key: ").append(key).toString());

        return null;
    }

    private String getDSIVersion() {
        if (dsiVersion == null) {
            // Calls the static no-argument asString method; on any failure the exception class and
            // message are returned as the value instead of null, and nothing is cached, so the
            // next call tries again.
            try {
                Class clazz = Class.forName("org.dsi.ifc.VersionInfo");
                Method method = clazz.getMethod("asString", null);
                dsiVersion = (String) method.invoke(null, null);
            } catch (Exception ex) {
                return new StringBuffer("[").append(ex.getClass().getName()).append("] ").append(ex.getMessage())
                        .toString();
            }
        }
        return dsiVersion;
    }

    private Long triggerGC() {
        Runtime rt = Runtime.getRuntime();
        // gc is only a request to the runtime; the returned 0 carries no result.
        rt.gc();
        return new Long(0);
    }

    private Long getTotalMemory() {
        Runtime rt = Runtime.getRuntime();
        return new Long(rt.totalMemory());
    }

    private Long getFreeMemory() {
        Runtime rt = Runtime.getRuntime();
        return new Long(rt.freeMemory());
    }

}
