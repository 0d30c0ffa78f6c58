/*
 * Keeps the process-wide list of logged-in sessions as AuthSessionContainer entries behind a
 * lazily created singleton, with every method synchronized on it. AuthServlet adds and removes
 * entries; DynamicServlet and DynamicSessionContainer use isValid and getUser. Lookups scan the
 * list linearly by session id. When login is disabled, isValid accepts every session.
 */
package arc.remgem.servlet.auth;

import arc.remgem.RemGemConstants;
import arc.remgem.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides ArrayList of AuthSessionCont
 */
public class AuthSessionHandler {
	
	private static AuthSessionHandler instance = null;
	
	final List sessionCont = new ArrayList();
	
	public static synchronized AuthSessionHandler getInstance()
	{
		if (instance == null)
			instance = new AuthSessionHandler();
		return instance;
	}
	
	private AuthSessionHandler(){}
	
	public synchronized void addSessionCont(String usr, String session)
	{
		// A non-null user whose session is not yet known is added at once. Since isValid is true
		// for every session when login is disabled, the duplicate scan below only runs in that
		// mode.
		if(usr!=null && !isValid(session))
		{
			sessionCont.add(new AuthSessionContainer(session, usr));
			return;
		}
		else if(usr==null || RemGemConstants.REMGEM_LOGIN)
		{
			return;
		}
		boolean found = false;
		for(int i=0; i<sessionCont.size(); i++)
		{
			AuthSessionContainer cont = (AuthSessionContainer)sessionCont.get(i);
			if(cont.getSession().equals(session) && cont.getUser().getUser().equals(usr))
			{
				found = true;
				break;
			}
		}
		if(!found)
		{
			Log.log("Add sessionContainer!");
			sessionCont.add(new AuthSessionContainer(session, usr));
		}
	}
	
	//Remove Session when Logout
	public synchronized void removeSession(String sessionStr)
	{
		for(int i=0; i<sessionCont.size(); i++)
		{
			AuthSessionContainer cont = (AuthSessionContainer)sessionCont.get(i);
			if(cont.getSession().equals(sessionStr))
			{
				// The index is decremented after removal so the element shifted into this slot is
				// checked too; this removes every entry with this id, not just the first.
				sessionCont.remove(i--);
			}
		}
		// The session's polling state is dropped as well, even when no login entry matched.
		SessionPollHandler.getInstance().deleteSession(sessionStr);
	}
	
	public synchronized boolean isValid(String sessionStr)
	{
		// With login disabled, every session id, including null, counts as valid.
		if(!RemGemConstants.REMGEM_LOGIN)
			return true;
		if(sessionStr==null)
			return false;
		for(int i=0; i<sessionCont.size(); i++)
		{
			AuthSessionContainer cont = (AuthSessionContainer)sessionCont.get(i);
			if(cont.getSession().equals(sessionStr))
			{
				return true;
			}
		}
		return false;
	}
	
	public synchronized AuthSessionUser getUser(String sessionStr)
	{
		// Returns the user of the first entry with this session id, or null when none matches.
		for(int i=0; i<sessionCont.size(); i++)
		{
			AuthSessionContainer cont = (AuthSessionContainer)sessionCont.get(i);
			if(cont.getSession().equals(sessionStr))
			{
				return cont.getUser();
			}
		}
		return null;
	}
	
}
