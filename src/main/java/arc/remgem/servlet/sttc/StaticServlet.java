/*
 * Serves static resources for GET requests below "/f". handleGet trims and cleans the path, then
 * handleFile chooses between a generated index page and a classpath resource under /WEB-INF/res
 * and writes it with status, MIME type and headers. An index request first checks the HTTP
 * session; if AuthSessionHandler accepts it, the main servlet loads "/" instead and nothing else
 * is sent from here. An in-memory list of paths already served, shared by all requests to this
 * instance, decides when a 304 replaces the body. triggerGet and triggerPost tell the caller which
 * URLs this handler takes.
 */
package arc.remgem.servlet.sttc;

import arc.ext.util.ExtStringUtils;
import arc.remgem.html.IndexGenerator;
import arc.remgem.servlet.GemServlet;
import arc.remgem.servlet.RemGemServlet;
import arc.remgem.servlet.RequestInfo;
import arc.remgem.servlet.auth.AuthSessionHandler;
import arc.winstone.internal.WinstoneMessages;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/** Should send static html content including login page
        */
public class StaticServlet extends GemServlet {
    /**
     * Reused for every index request; getIndexStream resets it before each init.
     */
    private final IndexGenerator indexGen;

    // Headers for different types of response
    final static String FORWARD_SERVLET_PATH = "javax.servlet.forward.servlet_path";
    final static String INCLUDE_SERVLET_PATH = "javax.servlet.include.servlet_path";
    final static String CACHED_RESOURCE_DATE_HEADER = "If-Modified-Since";
    final static String LAST_MODIFIED_DATE_HEADER = "Last-Modified";
    final static String CORS_HEADER = "Access-Control-Allow-Origin";
    public static final String ATTR_GEMTARGET = "gemtarget";
    public static final String ATTR_GEMATTR = "gemattr";
    /**
     * Path used in place of an index URL when no valid session exists.
     */
    final static String FW_URL = "/html/index.html";
    /**
     * Paths that have been requested with If-Modified-Since; it grows by one entry per distinct
     * path and nothing here removes entries.
     */
    List memoryCache = null;

    public StaticServlet(final RemGemServlet servlet) {
	super(servlet);
	memoryCache = new ArrayList();
	indexGen = new IndexGenerator();
    }

    /**
     * The "/f" prefix is cut and every "../" substring removed before lookup, e.g.
     * "/f/css/../a.css" becomes "/css/a.css". A null URL sends no response.
     */
    public void handleGet(final RequestInfo info) throws ServletException, IOException {
	final String url = getURL();
	getLogger().log(new StringBuffer("Received static-URL: ").append(url).toString());
	if(url != null) {
	    String tempUrl = url;
	    if(tempUrl.startsWith("/f")){
		// Cut off /f
		tempUrl = tempUrl.substring(2);
	    }
	    handleFile(ExtStringUtils.replaceAll(tempUrl, "../", ""), info);
	}
    }

    private InputStream getJarInputStream(final String url)
	throws FileNotFoundException {
	// Static resources are read from the classpath below /WEB-INF/res
	if(!staysBelowBase(url)) {
	    // A null stream makes handleFile answer 404.
	    return null;
	}
	final String resourcePath = new StringBuffer().append("/WEB-INF/res").append(url).toString();
	return getClass().getResourceAsStream(resourcePath);
    }

    /**
     * Backslashes count as separators, and any segment that is exactly ".." rejects the path;
     * "a/..b" passes, "a\..\b" fails.
     */
    private static boolean staysBelowBase(final String url) {
	final String[] parts = url.replace('\\', '/').split("/");
	for(int i = 0; i < parts.length; i++) {
	    if(parts[i].equals("..")) {
		return false;
	    }
	}
	return true;
    }

    /** This function handles the file request. It may be one of many things.
     */
    private void handleFile(final String file, final RequestInfo info)
	throws IOException {
	// For index URLs a null value becomes "" below before the page is generated.
	String attr = getStringAttribute(ATTR_GEMATTR, info.getRequest());
	// An included request never gets a 304.
	final boolean isInclude = (info.getRequest().getAttribute(INCLUDE_SERVLET_PATH) != null);

	// getDateHeader returns -1 when the header is absent, which turns off the 304 branch.
	final long ifModifiedSince = info.getRequest().getDateHeader(CACHED_RESOURCE_DATE_HEADER);
	String realFile;
	if(isIndexURL(file)) {
	    // With a valid session the redirect done in checkSession is the whole response.
	    if(checkSession(info)){
                getLogger().log("Session is still valid!");
		return;
	    } else {
		/** We need the index.html page */
		realFile = FW_URL;
		if(attr==null){
		    attr = "";
		}
	    }
	} else {
	    realFile = file;
	}
	// Lower-cased last path segment, used for the index test and the MIME lookup; "/img/Logo.PNG"
	// gives "logo.png".
	final String fileName = realFile.substring(realFile.lastIndexOf("/")+1).toLowerCase();
	getLogger().log(new StringBuffer(" ==> Looking for: ").append(fileName).toString());
	InputStream raw = null;
	/** The index page is generated, everything else is read from the jar */
	if(fileName.endsWith("index.html")){
	    // Any name ending in "index.html", not only FW_URL, is generated rather than read.
	    final String target = getStringAttribute(ATTR_GEMTARGET, info.getRequest());
	    raw = getIndexStream(attr, target);
	} else {
	    raw = getJarInputStream(realFile);
	}
	if (raw == null) {
	    // Not found
	    getLogger().log(" ==> Response 404 (FileNotFound)");
	    info.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND,
		WinstoneMessages.getString("StaticResourceServlet.PathNotFound",
		    realFile));
	} else if (!isInclude && ifModifiedSince != -1 && memoryCached(realFile)) {
	    // memoryCached runs only after the first two tests pass, so a path is recorded on its
	    // first request that carries If-Modified-Since and gets 304 from the next such request on.
	    // The header's date is not compared.
	    getLogger().log("\t=> Response 304 (cached)");
	    // Return a 304
	    final String mimeType = getServletContext().getMimeType(fileName);
	    if (mimeType != null)
		info.getResponse().setContentType(mimeType);
	    info.getResponse().setStatus(HttpServletResponse.SC_NOT_MODIFIED);
	    info.getResponse().setContentLength(0);
	    // Here the stream only proved that the file exists, so it is closed unread.
	    raw.close();
	    info.getResponse().flushBuffer();
	} else {
	    // Return content
	    final String mimeType = getServletContext().getMimeType(fileName);
	    if (mimeType != null)
		info.getResponse().setContentType(mimeType);

	    info.getResponse().setStatus(HttpServletResponse.SC_OK);
	    // The declared length is whatever available() reports before any read.
	    info.getResponse().setContentLength(raw.available());
	    // Last-Modified is always sent as time 0, the epoch.
	    final long lastModified = 0L;
	    info.getResponse().addDateHeader(LAST_MODIFIED_DATE_HEADER,
		lastModified);
	    // Lets any origin read the response.
	    info.getResponse().addHeader(CORS_HEADER, "*");

	    OutputStream outData = null;
	    Writer contentWriter = null;
	    // If the writer was already taken, getOutputStream throws IllegalStateException and the
	    // copy falls back to the writer, decoding the bytes with the response's character
	    // encoding.
	    try {
		outData = info.getResponse().getOutputStream();
	    } catch (final IllegalStateException err) {
		contentWriter = info.getResponse().getWriter();
	    } catch (final IllegalArgumentException err2) {
		contentWriter = info.getResponse().getWriter();
	    }

	    // Copies in 4 KB chunks until read returns 0 or -1; the finally block closes the stream
	    // even if writing fails.
	    final byte buffer[] = new byte[4096];
	    try {
		int read = raw.read(buffer);
		while (read > 0) {
		    if (outData != null)
			outData.write(buffer, 0, read);
		    else if (contentWriter != null)
			contentWriter.write(new String(buffer, 0, read, info
			    .getResponse().getCharacterEncoding()));
		    read = raw.read(buffer);
		}
	    } finally {
		raw.close();
	    }
	}
    }

    /**
     * True for "", "/" and any path containing "index.html", e.g. "/sub/index.html.bak".
     */
    private boolean isIndexURL(final String file) {
	if(file.equals("") || file.equals("/") || file.indexOf("index.html")!= -1){
	    return true;
	}
	return false;
    }

    /**
     * The shared generator is reset, then set up with this request's values, then read.
     */
    private InputStream getIndexStream(final String attr, final String gemTarget) {
	indexGen.reset();
	indexGen.init(attr, gemTarget);
	return indexGen.getStream();
    }

    /**
     * getSession() with no argument creates a session if none exists. On a valid id the main
     * servlet loads "/" for this request, and the true result tells handleFile to stop.
     */
    private boolean checkSession(final RequestInfo info)
	throws IOException {
	final String id = info.getRequest().getSession().getId();
	final boolean result = AuthSessionHandler.getInstance().isValid(id);
	if(result){
	    // redirect to home page
	    getMainServlet().loadUrl("/", info);
	}
	return result;
    }


    /** Adds url to memory cache and checks if it has been loaded previously. Returns true if the
     *  key is found otherwise false.
     */
    private boolean memoryCached(final String url) {
	// Checking and recording happen in one call: the first call for a path returns false and
	// stores it, and later calls return true. The lookup is linear in the number of stored paths.
	if(memoryCache.contains(url)){
	    return true;
	} else {
	    memoryCache.add(url);
	    return false;
	}
    }

    private ServletContext getServletContext() {
        return getMainServlet().getServletContext();
    }

    /**
     * A POST gets only a log line, and no body is written.
     */
    public void handlePost(final RequestInfo info) throws ServletException, IOException {
        getLogger().log("POST: Nothing to do");
    }

    /**
     * Claims URLs starting with "/f/" and the empty URL; "/f" without the slash is not claimed.
     */
    public int triggerGet(final String url) {
	if(url.startsWith("/f/") || url.length() == 0){
	    return TRIGGER_GET;
	} else {
	    return TRIGGER_NOTHING;
	}
    }

    /**
     * POST uses the same rule and also answers TRIGGER_GET.
     */
    public int triggerPost(final String url){
	if(url.startsWith("/f/") || url.length() == 0){
	    return TRIGGER_GET;
	} else {
	    return TRIGGER_NOTHING;
	}
    }
}
