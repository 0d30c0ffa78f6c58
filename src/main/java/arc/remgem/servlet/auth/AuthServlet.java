/*
 * Handles login and logout posts with HTTP digest authentication. handlePost sends logout to
 * AuthSessionHandler; for login it either sends a 401 digest challenge through handleAuthReq or
 * checks the Authorization header in handleAuth. handleAuth validates the digest against the
 * password file through authFileHandler, and limits how often a nonce is reused through the
 * AuthNonceCount that every request to this servlet shares. On success it replaces the HTTP
 * session with a fresh one and registers that new session id with the user name in
 * AuthSessionHandler.
 */
package arc.remgem.servlet.auth;

import arc.remgem.RemGemConstants;
import arc.remgem.log.Logger;
import arc.remgem.servlet.GemServlet;
import arc.remgem.servlet.RemGemServlet;
import arc.remgem.servlet.RequestInfo;
import arc.remgem.utils.Log;
import arc.remgem.utils.json.JsonGenerator;
import arc.remgem.utils.snippet.SnippetManager;
import arc.winstone.auth.DigestAuthException;
import arc.winstone.auth.DigestRequest;
import arc.winstone.auth.DigestResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * AuthServlet for handling Login requests
 */
public class AuthServlet extends GemServlet
{
	public static final String AUTH_FILE_PATH = "/WEB-INF/htpasswd.txt";
	public static final String AUTH_REALM     = "RemGemRealm";
	
	/**
	 * One handler and one nonce counter per servlet instance, so nonce counts are shared by every
	 * request this servlet handles.
	 */
	final AuthDigestFileHandler authFileHandler = new AuthDigestFileHandler();
	final AuthNonceCount ncCount = new AuthNonceCount();
	
	public AuthServlet(RemGemServlet mainServlet)
	{
		super(mainServlet);
	}

	/**
	 * Matches for: /login*
	 */
	public int matches(String url)
	{
		// Returns 0 for any URL starting with "/login" and 1 for anything else.
		if (url.startsWith("/login"))
			return 0;
		else
			return 1;
	}
		
	/**
	 * POST:
	 * Set login data -> session, user, role, hash.
	 */
	public void handlePost(RequestInfo reqInfo) throws IOException
	{
		if(!RemGemConstants.REMGEM_LOGIN)
		{
			Log.logWarning("Login disabled. AuthServlet not working!");
			return ;
		}
		
		HttpServletResponse res = reqInfo.getResponse();
		HttpServletRequest req = reqInfo.getRequest();

		getLogger().log("Received auth-URL: " + reqInfo.getCleanUrl());
		
		/**
		 * Logout 
		 */
		if(reqInfo.getCleanUrl().endsWith("logout"))
		{
			String jsonResp = JsonGenerator.getSimpleJson("logout", "true");
			// getSession() creates a session if none exists, so logout works without a prior
			// session; removeSession also drops the session's polling state.
			AuthSessionHandler.getInstance().removeSession( req.getSession().getId() );
			res.setStatus(HttpServletResponse.SC_OK);
			res.getOutputStream().write(jsonResp.getBytes());
			res.getOutputStream().flush();
		}
		/**
		 * Login
		 */
		else
		{
			String auth = req.getHeader("Authorization");
			boolean invalidSession = (req.getSession(false)!=null);
			String session = null;
			if(invalidSession)
				session = req.getSession(false).getId();
			boolean sessionValid= AuthSessionHandler.getInstance().isValid(session);
			invalidSession = invalidSession && !sessionValid;
			// The header value itself is never logged, only whether it is present.
			getLogger().log("session: " + session + ", auth: " + (auth != null ? "present" : null));
			if (invalidSession || auth == null)
			{
				if(invalidSession)
				{
					// An unregistered session is discarded before the new challenge, so a later
					// successful login starts without it.
					req.getSession(false).invalidate();
				}
				//null: set to new nonce!
				handleAuthReq(reqInfo, null);
			}
			else 
			{
				handleAuth(auth,reqInfo);
			}
		}
	}

	/**
	 * Nothing to do here...
	 */
	public void handleGet(RequestInfo reqInfo) throws ServletException, IOException {
		getLogger().log("GET - Nothing to do");
	}
	
	
////////////////////////////////////////////////////////////////////////////
//// Authentication                                                     ////
////////////////////////////////////////////////////////////////////////////

	/**
	 * Request authentication (401 with digest challenge)
	 * @param reqInfo -> reqInfo
	 * @param nonce -> new nonce if null, else reuse this nonce
	 * @throws IOException
	 */
	private void handleAuthReq(RequestInfo reqInfo, String nonce) throws IOException {
		
		reqInfo.getResponse().setStatus(HttpServletResponse.SC_UNAUTHORIZED);//401

		// A null nonce makes getWWWContent build a DigestRequest with a newly generated nonce; a
		// non-null nonce is put into the challenge again.
		reqInfo.getResponse().setHeader("WWW-Authenticate", getWWWContent(nonce));
		reqInfo.getResponse().getWriter().write(getErrorResponse());
		reqInfo.getResponse().getWriter().close();		
	}
	
	/**
	 * Handles authentication by digest response
	 */
	private void handleAuth(String auth, RequestInfo reqInfo) throws IOException 
	{
		// The response is parsed and checked against the realm's password file through
		// authFileHandler.
		DigestResponse rsp = new DigestResponse(auth, authFileHandler);

		if (rsp.validate())
		{
			//Nonce Count check
			if(ncCount.ncCountCheck(rsp.get("nonce")))
			{
				try
				{
					String userName = rsp.get("username");
					if(userName == null)
					{
						throw new DigestAuthException("Invalid user '"+userName+"'");
					}
					String method = reqInfo.getRequest().getMethod();
					// A DigestAuthException thrown here, like the one for a missing username,
					// leads to the catch block and a new 401 challenge.
					rsp.generateHash(method);

					HttpSession oldSession = reqInfo.getRequest().getSession(false);
					if(oldSession != null)
					{
						// The old session is unregistered and invalidated before a new one is
						// created, so the logged-in id is always a fresh session id.
						AuthSessionHandler.getInstance().removeSession(oldSession.getId());
						oldSession.invalidate();
					}
					String session =  reqInfo.getRequest().getSession(true).getId();
					
					//Login success
					getLogger().log("Response-Hash matches.");
					AuthSessionHandler.getInstance().addSessionCont(userName,session);	
					handleLoginSuccess(reqInfo);
				} 
				catch (DigestAuthException e)
				{
					//Login failed!
					getLogger().log("[DigestAuthException] "+e.getMessage());
					//Set new nonce if ncCount > MAX_NC_COUNT
					handleAuthReq(reqInfo, ncCount.changeNonce() ? null : rsp.get("nonce"));
				}
			}
			else{
				// Once the count is exhausted the nonce is pinned at MAX_NC_COUNT, so every later
				// check of it fails and the client gets 403, not a new challenge.
				ncCount.clear(rsp.get("nonce"));
				reqInfo.getResponse().setStatus(HttpServletResponse.SC_FORBIDDEN);//403
				reqInfo.getResponse().getWriter().write(getErrorResponse());
				reqInfo.getResponse().getWriter().close();
			}
		}
		else
		{
			//No valid digest answer: challenge with a new nonce
			handleAuthReq(reqInfo, null);
		}
	}
	
	/**
	 * If login success: write JSON success response
	 * @param reqInfo
	 * @throws IOException
	 */
	private void handleLoginSuccess(RequestInfo reqInfo) throws IOException{
		reqInfo.getResponse().getWriter().write(JsonGenerator.getSimpleJson("success", "true"));
		reqInfo.getResponse().getWriter().flush();
	}

	private String getWWWContent(String nonce)
	{
		StringBuffer sb = new StringBuffer();
		if(nonce == null)
			sb.append(new DigestRequest(authFileHandler.getRealm()).toString());
		else
			sb.append( new DigestRequest(authFileHandler.getRealm(), nonce).toString() );
		return sb.toString();
	}
	
	private String getErrorResponse()
	{
		try {
			// Logs the failure and returns null when the "p_errorResponse" snippet can't be
			// loaded.
			return SnippetManager.getInstance().getSnippet("p_errorResponse").toString();
		} catch (Exception e) {
			Logger.getInstance(getClass()).error(e);
			return null;
		}
	}
	
	public int triggerGet(String url)
	{
		return TRIGGER_NOTHING;
	}
	
	public int triggerPost(String url)
	{
		// Posts under "/l/" trigger this servlet; DynamicServlet ignores that prefix, so these
		// requests reach only this servlet.
		if (url.startsWith("/l/")) 
			return TRIGGER_POST;
		else
			return TRIGGER_NOTHING;
	}
}
