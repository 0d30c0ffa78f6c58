/*
 * Base for the sub-servlets that the main servlet asks, per clean URL, whether and how to handle a
 * request. doGet and doPost record the URL, log it and pass the request to the subclass's
 * handleGet or handlePost. Both are synchronized on the instance, so each sub-servlet handles one
 * request at a time and getURL returns the URL of the latest request.
 */
package arc.remgem.servlet;

import arc.remgem.log.Logger;
import arc.winstone.internal.RequestDispatcher;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public abstract class GemServlet {

    private final Logger logger = Logger.getInstance(getClass());

    /**
     * Values returned by triggerGet and triggerPost: TRIGGER_GET makes the main servlet call
     * doGet, TRIGGER_POST calls doPost, and anything else skips this sub-servlet.
     */
    public static final int TRIGGER_NOTHING = 0;
    public static final int TRIGGER_GET = 1;
    public static final int TRIGGER_POST = 2;

    private final RemGemServlet mainServlet;

    private String url = null;

    public abstract int triggerGet(String url);

    public abstract int triggerPost(String url);

    public abstract void handleGet(RequestInfo requestInfo) throws ServletException, IOException;

    public abstract void handlePost(RequestInfo requestInfo) throws ServletException, IOException;

    public GemServlet(RemGemServlet mainServlet) {
        this.mainServlet = mainServlet;
    }

    public synchronized String getURL() {
        return url;
    }

    public Logger getLogger() {
        return logger;
    }

    public RemGemServlet getMainServlet() {
        return mainServlet;
    }

    /**
     * Holding the lock across both the handler call and the url assignment keeps a concurrent
     * request from replacing url while this one is still being handled.
     */
    protected synchronized void doGet(RequestInfo info) throws ServletException, IOException {
        url = info.getCleanUrl();
        getLogger().log("GET request received: " + getURL());
        handleGet(info);
    }

    public synchronized void doPost(RequestInfo info) throws ServletException, IOException {
        url = info.getCleanUrl();
        getLogger().log("POST request received: " + getURL());
        handlePost(info);
    }

    /**
     * Returns null when the attribute is absent or is not a String.
     */
    public String getStringAttribute(String key, HttpServletRequest req) {
        Object object = getAttribute(key, req);
        if (object != null && object instanceof String) {
            return (String) object;
        }
        return null;
    }

    private Object getAttribute(String key, HttpServletRequest req) {
        return req.getAttribute(key);
    }

    public RequestDispatcher getDispatcher(HttpServletRequest req, String url) {
        // The cast expects the container's dispatcher to be the winstone RequestDispatcher type.
        return (RequestDispatcher) req.getRequestDispatcher(url);
    }
}
