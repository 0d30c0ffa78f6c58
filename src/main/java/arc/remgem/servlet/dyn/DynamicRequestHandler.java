/*
 * Serves one dynamic request for the current HTTP session: handleSet triggers a widget on a form
 * page and writes the result by its type, handleForm and loadCustomPage render a whole form page
 * after a permission check, and handlePoll returns the polled screen as JSON. A
 * DynamicSessionContainer wraps the session so FormPageFactory, pages and rendering see its user
 * and role. Pages are rendered through printPage with the session user's role. DynamicServlet
 * creates a new handler per request, only after the session has passed AuthSessionHandler.isValid.
 */
package arc.remgem.servlet.dyn;

import arc.ext.util.ExtStringUtils;
import arc.remgem.html.AbstractGemPage;
import arc.remgem.html.ExportPage;
import arc.remgem.html.FormPage;
import arc.remgem.html.form.FormPageFactory;
import arc.remgem.log.Logger;
import arc.remgem.permission.PermissionHandler;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.script.IScriptRequestCallback;
import arc.remgem.pers.script.ScriptCallback;
import arc.remgem.servlet.RequestInfo;
import arc.remgem.servlet.auth.SessionPollHandler;
import arc.remgem.utils.DownloadFile;
import arc.remgem.utils.Log;
import arc.remgem.utils.StringIdentMap;
import arc.remgem.utils.json.JsonGenerator;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Use session container for parameters:
 * session container / session capsule(sCont) -> Session, User, Role
 */
public class DynamicRequestHandler
{
	private DynamicSessionContainer sCont;
	private RequestInfo reqInfo;
	
	private static Logger logger = Logger.getInstance(DynamicRequestHandler.class);

	public DynamicRequestHandler(RequestInfo reqInfo)
	{
		this.reqInfo = reqInfo;
		// getSession() creates a session if none exists; callers in DynamicServlet have already
		// checked that one exists.
		sCont= new DynamicSessionContainer(reqInfo.getRequest().getSession());
	}
	
	/**
	 * Triggers a widget of the page given by wid and writes the result.
	 */
	protected void handleSet() throws IOException
	{
		//Get param
		String strWID = reqInfo.getRequest().getParameter("wid");
		String strID = reqInfo.getRequest().getParameter("id");
		String newValue = reqInfo.getRequest().getParameter("value");
		
		String pageId = null;
		/**
		 * Check wId param
		 */
		if(strWID != null) 
		{
			try
			{
				// wid is a numeric key that StringIdentMap turns back into the page id string; a
				// non-number or unknown key logs an error and writes no response.
				int wID = Integer.parseInt(strWID);  	
				pageId = StringIdentMap.getInstance().getStringByID(wID);
				if(pageId==null)
				{
					Log.logError("Invalid wId! Page with this id not found.");
					return;
				}
			}
			catch (NumberFormatException e)
			{
				Log.logError("Invalid wId! Not a number.");
				return;
			}
		}
		else
		{
			Log.logError("Missing wId!");
			return;
		}
		FormPage fPage = FormPageFactory.getInstance().getFormPage(pageId, sCont, false);
		if(fPage != null) 
		{
			// Requires id to be an integer string; a NumberFormatException from this parse is not
			// caught here and leaves the method.
			Object obj= fPage.triggerWidget(Integer.parseInt(strID), newValue, sCont);
			if(obj!=null)
			{
				// Strings and numbers are sent as a one-field JSON object under "value", for
				// example "value" with 42.
				if(obj instanceof String || obj instanceof Number){
					String jsonStr = JsonGenerator.getSimpleJson("value", obj);
					reqInfo.getResponse().getWriter().write(jsonStr);
					reqInfo.getResponse().getWriter().close();
				}
				else if(obj instanceof IScriptRequestCallback)
				{
					String script= ((IScriptRequestCallback)obj).getScript();
					long scriptType= ((IScriptRequestCallback)obj).getScriptType();
					// For script results nothing is written here; the ScriptCallback is handed the
					// response and attached to the result object.
					ScriptCallback cb = new ScriptCallback(script, pageId, sCont, scriptType, reqInfo.getResponse());
					((IScriptRequestCallback)obj).setScriptCallback(cb);
				}
				else if(obj instanceof FormPage)
				{
					if(obj instanceof ExportPage)
					{
						((ExportPage)obj).setPreviousPage(pageId);
					}
					printPage((AbstractGemPage)obj, reqInfo.getResponse());
				}
				else if (obj instanceof DownloadFile)
				{
					DownloadFile download = (DownloadFile)obj;
					// obj is already non-null here, so this check always passes.
					if (download != null) 
					{
						download.send(reqInfo.getResponse());
					}
				}	
			}
		}
		else 
		{
			logger.log("Warning: fPage is null!");
		}
	}
	
	protected void handleForm() throws IOException
	{
		loadCustomPage(reqInfo.getCleanUrl(), reqInfo.getResponse());
	}
	

	/**
	 * loads FormPage by formId
	 * @param formId
	 * @param response
	 * @throws IOException
	 */
	public void loadCustomPage(String formId, HttpServletResponse response) throws IOException 
	{
		if(formId != null && formId.indexOf(" ")!=-1)
		{
			// When the id contains a space, matches of "\s" are replaced with "+".
			formId= ExtStringUtils.replaceAll(formId, "\\s", "+");
		}
		if (formId != null)
		{
			FormPage fPage= FormPageFactory.getInstance().getFormPage(formId, sCont, true);
			if(fPage != null)
			{
				// Users whose role fails the page permissions are redirected to "/gem" and nothing
				// else is written.
				if(!PermissionHandler.getInstance().allow(fPage.getPagePermissions(), sCont.getSessionUser().getRole()))
				{
					reqInfo.getResponse().sendRedirect("/gem");
					return;
				}
				String session =  reqInfo.getRequest().getSession().getId();
				// The session is subscribed to the page id before the page is printed.
				PersistenceManager.getInstance().getSubscriptionService().subscribe(fPage.getId(), session);
				printPage(fPage, response);
			}
		} 
		else 
		{
			Log.logError("formID in loadCustomPage is null!");
		}
	}
	
	/**
	 * Print HTML-Page
	 */
	private void printPage(AbstractGemPage page, HttpServletResponse response) throws IOException
	{
		PrintWriter out = null;
		try 
		{
			if(page != null) 
			{
				reqInfo.getResponse().setContentType("text/html;charset=utf-8");
				// Output goes through the servlet's own response from reqInfo, encoded as UTF-8 to
				// match the content type set above.
				out = new PrintWriter(new OutputStreamWriter(reqInfo.getResponse().getOutputStream(), "UTF-8"));
				// HTML is rendered for the session user's role, so the same page can differ per
				// role.
				out.write(page.getHTML(sCont.getSessionUser().getRole()));
			}
		}
		finally 
		{
			if (out != null) 
			{
				out.flush();
				// Closing in finally ends the response even if getHTML throws; a null page writes
				// nothing.
				out.close();
			}
		}
	}
	
	
	/**
	 * Poll via JSON
	 * @throws IOException
	 */
	public void handlePoll() throws IOException{
		String poll = reqInfo.getRequest().getParameter("poll");
		String session = sCont.getSession().getId();
		
		if(poll!=null){
			// "true" turns polling on and any other value turns it off; without the parameter the
			// stored state stays as it is.
			SessionPollHandler.getInstance().setPolling(session, poll.equals("true"));
		}
		
		// Nothing is written unless polling is on, a screen is set, the page loads and JSON is
		// produced.
		if(SessionPollHandler.getInstance().isPolling(session)){
			String screenId = SessionPollHandler.getInstance().getPollingScreen(session);
			if(screenId!=null){
				FormPage screenPage = FormPageFactory.getInstance().getFormPage(screenId, sCont, false);
				if(screenPage!=null && screenPage instanceof FormPage){
					String json = JsonGenerator.transformFormPage(screenPage);
					if(json!=null){
						reqInfo.getResponse().getWriter().write(json);
						reqInfo.getResponse().getWriter().flush();
					}
				}else
					logger.error("handlePoll: ScreenPage is null!");
			}else
				logger.error("handlePoll: Screen is null!");
		}
	}
}
