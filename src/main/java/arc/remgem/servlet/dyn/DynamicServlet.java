/*
 * Routes authenticated "/s/..." posts to a new DynamicRequestHandler per request: "/s/set" to
 * handleSet, "/s/poll" to handlePoll, and any other URL to handleForm. A request whose existing
 * session is not registered in AuthSessionHandler is forwarded to the static index page with a
 * message instead. Requests under "/f/" or "/l/" and empty URLs are left to other servlets.
 */
package arc.remgem.servlet.dyn;

import arc.remgem.RemGemConstants;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.servlet.GemServlet;
import arc.remgem.servlet.RemGemServlet;
import arc.remgem.servlet.RequestInfo;
import arc.remgem.servlet.auth.AuthSessionHandler;
import arc.remgem.servlet.sttc.StaticServlet;
import arc.remgem.utils.Log;
import arc.winstone.internal.RequestDispatcher;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

/**
 * DynamicServlet for handling set -Requests
 */
public class DynamicServlet extends GemServlet
{
	private final static String CMD_SET= "set";
	private final static String CMD_POP= "pop";
	private final static String CMD_POLL= "poll";
	
	public final static String U_SET = "/s/" + CMD_SET;
	public final static String U_POP = "/s/" + CMD_POP;
	public final static String U_POLL = "/s/" + CMD_POLL;

	public final static String CMD_FORM_ACTION = "action";
	public final static String VAL_FORM_ACTION_GET = "get";
	public final static String VAL_FORM_ACTION_SAVE = "save";
		
	public final static String CMD_ID = "id";

	public DynamicServlet(RemGemServlet mainServlet)
	{
		super(mainServlet);
		// The result is discarded; the call only makes sure the persistence manager instance is
		// obtained when the servlet is built.
		PersistenceManager.getInstance();
	}

	public void handleGet(RequestInfo reqInfo)
	{
		getLogger().log("GET: Nothing to do");
	}

	/**
	 * Handle POST -> handleSet/handlePoll/handleForm
	 */
	public void handlePost(RequestInfo reqInfo) throws ServletException, IOException
	{
		// getSession(false) never creates a session, so a request without one fails the check.
		if(isSessionValid(reqInfo.getRequest().getSession(false)))
		{
			DynamicRequestHandler drh = new DynamicRequestHandler(reqInfo);
			if(U_SET.equals(getURL()))
			{
				drh.handleSet();
			}
			else if(U_POLL.equals(getURL()))
			{
				drh.handlePoll();
			}
			else
			{
				// U_POP has no branch of its own and also ends up in handleForm.
				drh.handleForm();
			}
		}
		else
		{
			// getSession() here creates a session if none existed, so the logged id may be a new
			// one.
			getLogger().log("Forbidden session: " + reqInfo.getRequest().getSession().getId());
			forwardToIndex(reqInfo);
		}
	}
	
	private void forwardToIndex(RequestInfo reqInfo) throws ServletException, IOException
	{
		String targetURL = RemGemConstants.STATIC_INDEX;
		RequestDispatcher rd = getDispatcher(reqInfo.getRequest(), targetURL);
		// StaticServlet reads these attributes to know the requested URL and the message to show
		// with the index page.
		reqInfo.getRequest().setAttribute(StaticServlet.ATTR_GEMTARGET, getURL());
		reqInfo.getRequest().setAttribute(StaticServlet.ATTR_GEMATTR, "Session expired. Please log in.");
		if(rd!=null)
		{
			rd.forward(reqInfo.getRequest(), reqInfo.getResponse());
		}
		else
		{
			Log.logError("Error: RequestDispatcher is null!");
		}
	}
	
	private boolean isSessionValid(HttpSession session)
	{
		if(session != null)
		{
			String sessionStr = session.getId();
			return AuthSessionHandler.getInstance().isValid(sessionStr);
		}
		return false;
	}

	/**
	 * Not triggered for /f/* and empty URLs
	 */
	public int triggerGet(String url) 
	{
		if (url.startsWith("/f/") 
				|| 
			url.length() == 0 )
		{
			return TRIGGER_NOTHING;
		}
		else 
		{
			// Every other GET URL returns TRIGGER_POST, the same result as triggerPost gives.
			return TRIGGER_POST;
		}
	}

	/**
	 * Not triggered for /f/*, /l/* and empty URLs
	 */
	public int triggerPost(String url) {
		if (url.startsWith("/f/") 
				|| 
			url.length() == 0) 
		{
			return TRIGGER_NOTHING;
		}
		else if (url.startsWith("/l/")) 
		{
			// "/l/" posts belong to AuthServlet, which triggers on that prefix.
			return TRIGGER_NOTHING;
		}
		else 
		{
			return TRIGGER_POST;
		}
	}
}
