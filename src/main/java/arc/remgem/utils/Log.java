/*
 * Static logging helpers. Each message goes to the debug console when RemGemPlugin reports debug
 * enabled, and always to the plugin's log. The plugin log gets a different level number for plain,
 * warning, error and exception messages. logException also prints the stack trace when debug is
 * enabled.
 */
package arc.remgem.utils;

import arc.remgem.RemGemPlugin;

import osgi.framework.debug.Debug;

public class Log {

    public static void logError(final String msg){
	logDebug(msg);
	logEsoTraceError(msg);
    }

    public static void log(final String msg){
	logDebug(msg);
	logEsoTrace(msg);
    }

    public static void logWarning(final String msg){
	logDebug("[warn] "+msg);
	logEsoTraceWarning(msg);
    }

    /**
     * A null msg is replaced by the exception's message, which may itself be null.
     */
    public static void logException(String msg, final Throwable ex){
	if(msg == null)
	    msg = ex.getMessage();
	if(RemGemPlugin.isDebugEnabled()){
	    log("[ERROR] "+msg);
	    ex.printStackTrace();
	}
	logEsoTraceException(msg, ex);
    }
    public static void logException(final Throwable ex){
	logException(ex.getMessage(), ex);
    }

    private static void logEsoTraceWarning(final String msg){
	RemGemPlugin.getPlugin().log(4, msg);
    }

    private static void logEsoTraceError(final String msg){
	RemGemPlugin.getPlugin().log(16, msg);
    }

    private static void logEsoTrace(final String msg){
	RemGemPlugin.getPlugin().log(2, msg);
    }

    private static void logEsoTraceException(final String msg, final Throwable ex){
	RemGemPlugin.getPlugin().log(16, msg, ex);
    }

    public static void logDebug(final String msg){
	if(RemGemPlugin.isDebugEnabled()){
	    Debug.println(new StringBuffer("[arc.remgem] ").append(msg).toString());
	}
    }


}
