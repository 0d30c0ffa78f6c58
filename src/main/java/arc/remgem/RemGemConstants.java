/*
 * Shared constants for the plugin: its identifier and titles, the property key and default
 * directory for ESD definition files, the servlet URL path segments, a default poll interval and a
 * switch for login.
 */
package arc.remgem;

public class RemGemConstants {
	
	//plugin
	public static final String PLUGIN_ID = "arc.remgem"; //$NON-NLS-1$
	public static final String GEM_SHORT_TITLE = "Remote GEM"; //$NON-NLS-1$
	public static final String GEM_TITLE = "Green Engineering Menu"; //$NON-NLS-1$
	public static final String GEM_LOG_INDICATOR = "/mnt/ota/app/remgem.log"; //$NON-NLS-1$
	
	//esd
	private static final String PATH_PROPERTY = "de.audi.gem.path."; //$NON-NLS-1$

	/**
	 * Concatenates to "de.audi.gem.path.esdfiles".
	 */
	public static final String ENG_DEFS_PROPERTY = PATH_PROPERTY + "esdfiles"; //$NON-NLS-1$
	public static final String DEFAULT_ESD_PATH = "/mnt/app/eso/hmi/engdefs"; //$NON-NLS-1$
	public static final String ESD_REPARSE_FLAG = "production_reparse"; //$NON-NLS-1$
	

	//servlet
	public static final String SERVLET_IDENT = "/gem"; //$NON-NLS-1$
	public static final String LOGIN_IDENT = "/l/"; //$NON-NLS-1$
	public static final String STATIC_IDENT = "/f/"; //$NON-NLS-1$
	public static final String DYN_IDENT = "/s/"; //$NON-NLS-1$
	
	public static final String STATIC_PATH = SERVLET_IDENT + STATIC_IDENT;
	/**
	 * Composes to "/gem/f/html/index.html", the static index page below the servlet path.
	 */
	public static final String STATIC_INDEX = STATIC_PATH + "html/index.html"; //$NON-NLS-1$
	
	
	
	// values
	public static final Integer DEFAULT_POLL_VALUE = new Integer(2000);

	/**
	 * Left non-final, so code can switch login on or off at runtime, and every reader sees the
	 * current static value.
	 */
	public static boolean REMGEM_LOGIN = false;					// activate login for Remote GEM
	
}
