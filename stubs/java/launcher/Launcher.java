package launcher;

import arc.persistence.IPersistenceService;
import arc.remgem.RemGemConstants;
import arc.remgem.RemGemPlugin;
import arc.remgem.servlet.RemGemServlet;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.dsi.ifc.persistence.DSIPersistence;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Stand-in for the host platform's start: an embedded Felix framework as the service registry, the
 * persistence stand-ins registered in it (loaded from stubs/persistence.txt), the plug-in started
 * with the framework's BundleContext, its RemGemServlet served by the web server stand-in on the
 * loopback port "remgem.port" (default 8080), and the console on standard input.
 * "remgem.login" switches RemGemConstants.REMGEM_LOGIN; the ESD path defaults to stubs/esd.
 */
public class Launcher {

	public static final String DATA_FILE = "stubs/persistence.txt";
	public static final String SAMPLE_ESD_PATH = "stubs/esd";

	public BundleContext context;
	public MemoryPersistence persistence;
	public MemoryDSIPersistence dsiPersistence;
	public RemGemServlet servlet;

	/** Does the host's part up to the plug-in's servlet, which the caller serves. */
	public void start() throws Exception {
		if (System.getProperty(RemGemConstants.ENG_DEFS_PROPERTY) == null) {
			System.setProperty(RemGemConstants.ENG_DEFS_PROPERTY, SAMPLE_ESD_PATH);
		}
		RemGemConstants.REMGEM_LOGIN = Boolean.getBoolean("remgem.login");

		Map config = new HashMap();
		config.put(Constants.FRAMEWORK_STORAGE, new File("target/felix-cache").getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Felix framework = new Felix(config);
		framework.start();
		context = framework.getBundleContext();

		persistence = new MemoryPersistence();
		persistence.load(new File(DATA_FILE));
		context.registerService(IPersistenceService.class.getName(), persistence, null);
		dsiPersistence = new MemoryDSIPersistence();
		Hashtable props = new Hashtable();
		props.put("DEVICE_NAME", DSIPersistence.class.getName());
		props.put("DEVICE_INSTANCE", new Integer(0));
		context.registerService(DSIPersistence.class.getName(), dsiPersistence, props);

		new RemGemPlugin().start(context);
		servlet = new RemGemServlet();
	}

	public static void main(String[] args) throws Exception {
		Launcher launcher = new Launcher();
		launcher.start();
		WebServer web = new WebServer();
		web.addServlet(launcher.servlet);
		int port = Integer.getInteger("remgem.port", 8080).intValue();
		WebServer.start(web, port);
		System.out.println("Remote GEM served at http://127.0.0.1:" + port + "/gem");
		new Console(launcher.context, System.out).run(System.in);
	}
}
