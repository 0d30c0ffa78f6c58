/*
 * Entry servlet for URLs beginning with "/gem", limited to callers holding one of the listed
 * FSIDs. For each request it registers the session as "eso" when RemGem login is off, enters
 * engineering mode, and stores the User-Agent. It then offers the request to the Dynamic, Static
 * and Auth sub-servlets in that order. Each sub-servlet's trigger value decides whether it handles
 * the request and as GET or POST. Exceptions are logged, and the response gets status 500 if it is
 * not yet committed.
 */
package arc.remgem.servlet;

import arc.remgem.RemGemConstants;
import arc.remgem.log.Logger;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.servlet.auth.AuthServlet;
import arc.remgem.servlet.auth.AuthSessionHandler;
import arc.remgem.servlet.dyn.DynamicRequestHandler;
import arc.remgem.servlet.dyn.DynamicServlet;
import arc.remgem.servlet.sttc.StaticServlet;
import arc.remgem.utils.ValuePersistence;
import arc.winstone.IFSIDRestriction;
import arc.winstone.IWinstoneRestriction;
import arc.winstone.IWinstoneServlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemGemServlet extends HttpServlet implements IWinstoneServlet {

    /** Restriction Flag ID (FSID) */
    public static final long RESTRICTION_FSID = 0x7;

    private static Logger logger = Logger.getInstance(RemGemServlet.class);

    private static final long serialVersionUID = 1L;

    private List servletList = null;

    /**
     * This method returns the restrictions needed to call this servlet (in this
     * case, the listed FSIDs)
     * 
     * @return an instance of IFSIDRestriction
     */
    public IWinstoneRestriction getRestriction() {
        // Each call builds a new anonymous restriction object.
        return new IFSIDRestriction() {

            public long[] getFSIDList() {
                return new long[] { RESTRICTION_FSID, 327680L };
            }
        };
    }

    /**
     * A plain prefix test: "/gem/index.html" and "/gemx" both return 0, and "/other" returns 1.
     */
    public int matches(String decodedURL) {
        // 0 = match, 1 = no match
        if (decodedURL.startsWith("/gem")) {
            return 0;
        }
        return 1;
    }

    /**
     * servletList is created only here, so init must run before handleRequest. The insertion order
     * is the order in which handleGet and handlePost offer each request.
     */
    public void init() {
        servletList = new ArrayList();
        servletList.add(new DynamicServlet(this));
        logger.log("DynamicServlet created.");
        servletList.add(new StaticServlet(this));
        logger.log("StaticServlet created.");
        servletList.add(new AuthServlet(this));
        logger.log("AuthServlet created.");
    }

    public void handleRequest(String decodedURL, HttpServletRequest request, HttpServletResponse response)
            throws UnsupportedEncodingException {

        // Without RemGem login the session is registered as eso session
        if (!RemGemConstants.REMGEM_LOGIN) {
            AuthSessionHandler sessionHandler = AuthSessionHandler.getInstance();
            // Registers the container session id under the "eso" name.
            sessionHandler.addSessionCont("eso", request.getSession().getId());
        }

        // enter engineering mode in the persistence
        PersistenceManager.getInstance().enterEngineeringMode();

        // save userAgent
        String userAgent = request.getHeader("User-Agent");
        ValuePersistence.getInstance().add(ValuePersistence.KEY_USER_AGENT,
            userAgent);

        // RequestInfo strips the first four characters, so "/gem/page" becomes the clean URL
        // "/page".
        RequestInfo info = new RequestInfo(decodedURL, request, response);

        // Lower-casing makes "GET" and "get" take the same branch; methods such as HEAD or PUT are
        // only logged and get no handler.
        String methodType = request.getMethod().toLowerCase();
        try {
            if (methodType != null && methodType.equals("get")) {
                handleGet(info);
            }
            else if (methodType != null && methodType.equals("post")) {
                handlePost(info);
            }
            else {
                logger.log("RemGemServlet: Invalid methodType: " + methodType);
            }
        }
        catch (Exception e) {
            // Exceptions from sub-servlets are logged here and not rethrown; a response that is
            // not yet committed gets the error status.
            Logger.getInstance(getClass()).error(e);
            if (!response.isCommitted()) {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    private void handleGet(RequestInfo info) throws IOException, ServletException {
        for (int i = 0; i < servletList.size(); i++) {
            GemServlet currentServlet = (GemServlet) servletList.get(i);
            // The loop does not stop after a match, so several sub-servlets may handle, and write
            // to, the same response.
            int currentLevel = currentServlet.triggerGet(info.getCleanUrl());

            if (currentLevel == GemServlet.TRIGGER_GET) {
                currentServlet.doGet(info);
            }
            else if (currentLevel == GemServlet.TRIGGER_POST) {
                // A GET request reaches doPost when the sub-servlet returns TRIGGER_POST.
                currentServlet.doPost(info);
            }
        }
    }

    private void handlePost(RequestInfo info) throws IOException, ServletException {
        for (int i = 0; i < servletList.size(); i++) {
            GemServlet currentServlet = (GemServlet) servletList.get(i);
            int currentLevel = currentServlet.triggerPost(info.getCleanUrl());

            // Same dispatch as handleGet, but the decision comes from triggerPost, so a POST can
            // reach doGet.
            if (currentLevel == GemServlet.TRIGGER_GET) {
                currentServlet.doGet(info);
            }
            else if (currentLevel == GemServlet.TRIGGER_POST) {
                currentServlet.doPost(info);
            }
        }
    }

    public void loadUrl(String url, RequestInfo info) throws IOException {
        // A new handler is built for each call and writes the custom page to the response held in
        // info.
        DynamicRequestHandler dynamicRemGemRequestHandler = new DynamicRequestHandler(info);
        dynamicRemGemRequestHandler.loadCustomPage(url, info.getResponse());
    }

}
