/*
 * Plugin that keeps a static reference to its single instance, registers the console command
 * provider, installs a persistence handler into PersistenceManager and reads the image version
 * file on a background thread. The version getters compute version, build and release lazily from
 * the bundle's "Bundle-Version" header and cache them in static fields. The constructor must have
 * run first: generateBundleVersion reaches the bundle through the stored instance, and if that
 * fails, even with a NullPointerException, all three values are cached as "<undefined>".
 */
package arc.remgem;

import arc.Platform;
import arc.Plugin;
import arc.remgem.pers.PersistenceHandler;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.utils.Log;
import arc.remgem.utils.ValuePersistence;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Dictionary;

import org.osgi.framework.BundleContext;

import osgi.service.console.CommandProvider;

public class RemGemPlugin extends Plugin { 
	
	/**
	 * Assigned in start, so getPersistenceHandler returns null before the bundle has started.
	 */
	private static PersistenceHandler persHandler = null; 

	//The shared instance.
	private static RemGemPlugin plugin;
	
	private static final String MMX_IMG_INFO = "/mnt/app/img_ver.txt";
	
	public static final String PLUGIN_ID = "arc.remgem"; //$NON-NLS-1$

	private static final String OPTION_DEBUG_REMGEM =  PLUGIN_ID	+ "/remgem";  //$NON-NLS-1$
	private static boolean isDebugEnabled;
	
	private static String gemVersion = null;
	private static String gemBuild = null;
	private static String gemRelease = null;
	
	/**
	 * The constructor.
	 */
	public RemGemPlugin() {
		super();
		plugin = this;
		// Read once at construction from the platform debug option "arc.remgem/remgem"; later
		// changes to the option are not seen.
		isDebugEnabled = getBooleanDebugOption(OPTION_DEBUG_REMGEM, false);
	}

	/**
	 * Returns the shared instance.
	 */
	public static RemGemPlugin getPlugin() {
		return plugin;
	}
	
	public String getPluginName() {
		return PLUGIN_ID;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Registered with no service properties; this makes the rgReparse and rgPrintScreens
		// console commands available.
		context.registerService(CommandProvider.class.getName(),
				new RemgemCommandProvider(), null);
		
		persHandler = new PersistenceHandler(context);
		PersistenceManager.getInstance().setHandler(persHandler);
		
		// Runs asynchronously, so start returns before the image version has been stored.
		checkSoftwareVersion();
		
	}
	
	private void checkSoftwareVersion() {
		Thread t = new Thread() {
			public void run() {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(MMX_IMG_INFO));
					// Only the first line is used; for an empty file readLine returns null and
					// that null is passed to ValuePersistence.add.
					String version = br.readLine();
					ValuePersistence.getInstance().add(ValuePersistence.KEY_IMG_VERSION, version);
					Log.log("[RemGemPlugin] Software: " + version);
				} catch(Throwable e) {
					Log.logError("[RemGemPlugin] Unable to read softwareVersion from " + MMX_IMG_INFO + ": " + e.getMessage());
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e1) {}
					}
				}
			}
		};
		t.setName("REMGEM-SWCHECK"); //$NON-NLS-1$
		t.start();
	}
	
	private static String generateBundleVersion() {
		String _version = null;
		try {
			Dictionary _dictionary = plugin.getBundle().getHeaders();
			_version = (String)_dictionary.get("Bundle-Version");
		} catch (Exception e) {
			_version = null;
		}
		if (_version != null) {
			// Splits at the last dot, e.g. "1.4.27" gives version "1.4", build "27" and release
			// "1.4 (27)".
			gemVersion = _version.substring(0,_version.lastIndexOf("."));
			gemBuild = _version.substring(_version.lastIndexOf(".") + 1);
			gemRelease = gemVersion + " (" + gemBuild + ")";
		}
		else {
			gemVersion = "<undefined>";
			gemBuild = "<undefined>";
			gemRelease = "<undefined>";
		}
		return gemRelease;
	}
	
	public static String getGemVersion() {
		// Each getter triggers generation only while its own field is null; one call fills all
		// three fields.
		if (gemVersion == null) {
			generateBundleVersion();
		}
		return gemVersion;
	}
	
	public static String getGemBuild() {
		if (gemBuild == null) {
			generateBundleVersion();
		}
		return gemBuild;
	}
	
	public static String getGemRelease() {
		if (gemRelease == null) {
			generateBundleVersion();
		}
		return gemRelease;
	}
	
	public static PersistenceHandler getPersistenceHandler() {
		return persHandler;
	}

	static boolean getBooleanDebugOption(String key, boolean defaultValue) {
		String value = Platform.getDebugOption(key);
		if (value != null) {
			// Only a case-insensitive "true" yields true; any other present value yields false,
			// and the default applies only when the option is absent.
			return value.equalsIgnoreCase(Boolean.TRUE.toString());
		}
		return defaultValue;
	}

	public static boolean isDebugEnabled() {
		return isDebugEnabled;
	}	
	
}
