package launcher;

import arc.winstone.IFSIDRestriction;
import arc.winstone.IWinstoneRestriction;
import arc.winstone.IWinstoneServlet;
import arc.winstone.internal.RequestDispatcher;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Stand-in for the host's embedded web server, on Jetty with sessions. Each request's decoded
 * path goes to every registered IWinstoneServlet whose matches gives 0, after the licence check
 * of its restriction: the FSIDs it lists must all be held by the LicenceStore, which holds none,
 * so the check answers 403 naming them. dispatch is the step after the check.
 */
public class WebServer extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final List servlets = new ArrayList();
	private final LicenceStore licences = new LicenceStore();

	public void addServlet(IWinstoneServlet servlet) {
		servlets.add(servlet);
	}

	/** Initialises the registered servlets with this server's servlet context. */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		for (int i = 0; i < servlets.size(); i++) {
			((Servlet) servlets.get(i)).init(config);
		}
	}

	/** The licence check, then dispatch. */
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String url = req.getPathInfo() == null ? "/" : req.getPathInfo();
		for (int i = 0; i < servlets.size(); i++) {
			IWinstoneServlet servlet = (IWinstoneServlet) servlets.get(i);
			if (servlet.matches(url) == 0) {
				String missing = missingFSIDs(servlet.getRestriction());
				if (missing.length() > 0) {
					res.sendError(HttpServletResponse.SC_FORBIDDEN, "Licence check failed: missing FSIDs" + missing);
					return;
				}
			}
		}
		dispatch(req, res);
	}

	private String missingFSIDs(IWinstoneRestriction restriction) {
		StringBuffer missing = new StringBuffer();
		if (restriction instanceof IFSIDRestriction) {
			long[] fsids = ((IFSIDRestriction) restriction).getFSIDList();
			for (int i = 0; i < fsids.length; i++) {
				if (!licences.holds(fsids[i])) {
					missing.append(" 0x").append(Long.toHexString(fsids[i]));
				}
			}
		}
		return missing.toString();
	}

	/** Hands the decoded path to every servlet that matches it, or answers 404. */
	public void dispatch(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String url = req.getPathInfo() == null ? "/" : req.getPathInfo();
		boolean served = false;
		for (int i = 0; i < servlets.size(); i++) {
			final IWinstoneServlet servlet = (IWinstoneServlet) servlets.get(i);
			if (servlet.matches(url) == 0) {
				servlet.handleRequest(url, new HttpServletRequestWrapper(req) {
					public javax.servlet.RequestDispatcher getRequestDispatcher(String path) {
						return new RequestDispatcher(servlet, path);
					}
				}, res);
				served = true;
			}
		}
		if (!served) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/** Serves the front servlet at every path on the loopback port (0 takes a free one). */
	public static Server start(HttpServlet front, int port) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(front), "/*");
		server.setHandler(context);
		server.start();
		return server;
	}
}
