/*
 * Drives the plug-in as the launcher starts it: console commands, a DSI persistence service that
 * comes and goes in a separate Felix framework, the licence gate on the gated port, the main menu
 * on the port behind it, and the reparse flag file. Screens added during the tests are written
 * into the copied ESD directory, so the sample files stay untouched.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import arc.remgem.RemGemConstants;
import arc.remgem.esd.ESDManager;
import arc.remgem.pers.PersistenceHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.dsi.ifc.persistence.DSIPersistence;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plug-in as the launcher starts it: console, persistence services, licence gate,
 * engineering session and reparse flag.
 */
public class HostJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestHost.start();
	}

	/**
	 * Writes a one-screen ESD file with a single keyValue widget into the directory the plug-in
	 * parses.
	 */
	static void writeScreen(String name) throws IOException {
		FileWriter w = new FileWriter(new File(TestHost.ESD_DIR, name + ".esd"));
		w.write("screen " + name + " main\nkeyValue\n value int per 1 0x10\n label \"Speed\"\n");
		w.close();
	}

	@Test
	public void consoleCommandsPrintHelpScreensAndReparse() throws Exception {
		assertTrue(TestHost.console("help").indexOf("rgReparse - reparse gem esd files") != -1);
		String links = TestHost.console("rgPrintScreens");
		// rgPrintScreens prints one qualified link per line, hence the search for each link
		// followed by a line break.
		assertTrue(links, links.indexOf("/widgets\n") != -1 && links.indexOf("/eso\n") != -1 && links.indexOf("/zzGEM\n") != -1);

		// The new file is not seen until rgReparse runs, which the listing after it checks.
		writeScreen("added");
		assertTrue(TestHost.console("rgReparse").indexOf("Reparsing esd files") != -1);
		assertTrue(TestHost.console("rgPrintScreens").indexOf("/added\n") != -1);
		assertTrue(TestHost.console("nosuch").indexOf("Unknown command: nosuch") != -1);
	}

	@Test
	public void dsiPersistenceThatLeavesIsDroppedAndTheNextOneTaken() throws Exception {
		Map config = new HashMap();
		config.put(Constants.FRAMEWORK_STORAGE, new File("target/felix-test").getAbsolutePath());
		// The storage directory is cleaned on the first init, so each run starts with an empty
		// framework cache.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Felix framework = new Felix(config);
		framework.start();
		try {
			BundleContext context = framework.getBundleContext();
			Hashtable props = new Hashtable();
			props.put("DEVICE_NAME", DSIPersistence.class.getName());
			props.put("DEVICE_INSTANCE", new Integer(0));
			MemoryDSIPersistence first = new MemoryDSIPersistence();
			ServiceRegistration registration = context.registerService(DSIPersistence.class.getName(), first, props);
			// The handler is built after the first registration, so the test covers both a service
			// already present and one that arrives later.
			PersistenceHandler handler = new PersistenceHandler(context);
			assertEquals(first, handler.getDsiPersistenceService());
			registration.unregister();
			// Unregistering the service makes the handler return null instead of the stale object.
			assertEquals(null, handler.getDsiPersistenceService());
			MemoryDSIPersistence next = new MemoryDSIPersistence();
			context.registerService(DSIPersistence.class.getName(), next, props);
			// The same handler picks up the new registration without being rebuilt.
			assertEquals(next, handler.getDsiPersistenceService());
		} finally {
			// Stopped in finally so a failing assertion does not leave the framework running.
			framework.stop();
		}
	}

	@Test
	public void licenceGateRefusesWithTheMissingFSIDs() throws Exception {
		// The gated port runs the licence check first, and refuses with 403 listing the FSIDs it
		// lacks.
		TestHost.Client c = new TestHost.Client(TestHost.gatedPort).get("/gem", null);
		assertEquals(403, c.status);
		assertTrue(c.body, c.body.indexOf("missing FSIDs 0x7 0x50000") != -1);
	}

	@Test
	public void mainMenuListsChildScreensAndEntersEngineeringSession() throws Exception {
		TestHost.Client c = new TestHost.Client(TestHost.behindPort).get("/gem", null);
		assertEquals(200, c.status);
		int eso = c.body.indexOf("<a href=\"/gem/eso\" data-ajax=\"false\">eso</a>");
		int widgets = c.body.indexOf("<a href=\"/gem/widgets\" data-ajax=\"false\">widgets</a>");
		// The menu must list eso, then widgets, then zzGEM, in that order.
		assertTrue(c.body, eso != -1 && widgets > eso && c.body.indexOf("href=\"/gem/zzGEM\"") > widgets);
		assertTrue(c.body.indexOf("value=\"52.3 km/h\"") != -1);
		// Loading the menu must have opened the engineering session with host 1.
		assertEquals(1, TestHost.launcher.dsiPersistence.getEngineeringSessionHost());
		// The path with a trailing slash is served as the menu too.
		assertEquals(200, new TestHost.Client(TestHost.behindPort).get("/gem/", null).status);
	}

	@Test
	public void reparseFlagReloadsTheScreens() throws Exception {
		// Creates the manager before the flag file exists, so the flag is picked up as a later
		// change.
		ESDManager.getInstance();
		writeScreen("flagged");
		new File(TestHost.ESD_DIR, RemGemConstants.ESD_REPARSE_FLAG).createNewFile();
		// The reload happens on another thread, so the test polls every 200 ms for up to 15 s
		// before failing.
		long end = System.currentTimeMillis() + 15000;
		while (ESDManager.getInstance().getScreenLinks().indexOf("/flagged") == -1 && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue(ESDManager.getInstance().getScreenLinks().indexOf("/flagged") != -1);
	}
}
