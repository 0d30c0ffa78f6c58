package launcher;

import static org.junit.Assert.assertFalse;

import arc.remgem.RemGemConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The plug-in started once per test run as the launcher joins it, on a copy of the sample ESD
 * files; the web stand-in on one port (with its licence check) and a second port whose front
 * calls the step after the check.
 */
public class TestHost {

	public static final File ESD_DIR = new File("target/test-esd");

	public static Launcher launcher;
	public static WebServer web;
	public static int gatedPort;
	public static int behindPort;

	public static synchronized void start() throws Exception {
		if (launcher != null) {
			return;
		}
		ESD_DIR.mkdirs();
		File[] old = ESD_DIR.listFiles();
		for (int i = 0; i < old.length; i++) {
			old[i].delete();
		}
		File[] samples = new File(Launcher.SAMPLE_ESD_PATH).listFiles();
		for (int i = 0; i < samples.length; i++) {
			Files.copy(samples[i].toPath(), new File(ESD_DIR, samples[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty(RemGemConstants.ENG_DEFS_PROPERTY, ESD_DIR.getPath());
		launcher = new Launcher();
		launcher.start();
		web = new WebServer();
		web.addServlet(launcher.servlet);
		gatedPort = WebServer.start(web, 0).getURI().getPort();
		behindPort = WebServer.start(new HttpServlet() {
			protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
				web.dispatch(req, res);
			}
		}, 0).getURI().getPort();
	}

	/** Runs console lines and returns what they print. */
	public static String console(String line) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Console(launcher.context, new PrintStream(out, true)).execute(line);
		return out.toString();
	}

	/**
	 * Joins the plug-in's threads of that name: a blob write thread stores its blob and notifies
	 * the subscribers, a subscribe thread registers its callback; each must end within 3 s.
	 */
	public static void awaitThreads(String name) throws InterruptedException {
		Iterator threads = Thread.getAllStackTraces().keySet().iterator();
		while (threads.hasNext()) {
			Thread t = (Thread) threads.next();
			if (t.getName().equals(name)) {
				t.join(3000);
				assertFalse(name, t.isAlive());
			}
		}
	}

	/** A browser: keeps the session cookie between its requests. */
	public static class Client {
		final int port;
		String cookie;
		public int status;
		public String body;
		public HttpURLConnection conn;

		public Client(int port) {
			this.port = port;
		}

		public Client get(String path, String[] headers) throws IOException {
			return send("GET", path, null, headers);
		}

		/** POSTs the name/value pairs form-encoded. */
		public Client post(String path, String[] params, String[] headers) throws IOException {
			StringBuffer form = new StringBuffer();
			for (int i = 0; params != null && i < params.length; i += 2) {
				form.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			return send("POST", path, form.toString(), headers);
		}

		Client send(String method, String path, String form, String[] headers) throws IOException {
			conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
			conn.setRequestMethod(method);
			conn.setInstanceFollowRedirects(false);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			for (int i = 0; headers != null && i < headers.length; i += 2) {
				conn.setRequestProperty(headers[i], headers[i + 1]);
			}
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			status = conn.getResponseCode();
			String setCookie = conn.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				cookie = setCookie.split(";")[0];
			}
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while (in != null && (n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			body = buf.toString("UTF-8");
			return this;
		}
	}
}
