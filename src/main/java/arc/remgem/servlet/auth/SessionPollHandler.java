/*
 * Stores per-session polling state, whether polling is on and which screen to poll, in a map keyed
 * by session id behind a lazily created singleton. DynamicRequestHandler.handlePoll switches
 * polling and reads the screen. AuthSessionHandler.removeSession deletes the entry on logout. The
 * getters log an error and return false or null when a session has no entry yet.
 */
package arc.remgem.servlet.auth;

import arc.remgem.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class SessionPollHandler {

	final Logger log = Logger.getInstance(getClass());

	private static SessionPollHandler instance = null;
	
	//Map<session, SessionPollContainer>
	private final Map sessionPollMap = new HashMap();
	
	//static toolkit constructor
	public static SessionPollHandler getInstance()
	{
		if (instance == null)
			instance = new SessionPollHandler();
		return instance;
	}

	private SessionPollHandler(){}
	
	public void deleteSession(String session){
		sessionPollMap.remove(session);
	}
	
	private SessionPollContainer getCont(String session){
		// Returns a new, unstored container when the session has none; callers must put it into
		// the map themselves to keep changes.
		return sessionPollMap.get(session)!=null ? (SessionPollContainer)sessionPollMap.get(session) : new SessionPollContainer();
	}
	
	/**
	 * Enables or disables polling for the session.
	 * @param session
	 * @param enabled
	 */
	public void setPolling(String session, boolean enabled){
		SessionPollContainer cont = getCont(session);
		cont.pollActivated = enabled;
		// Put back in every case, so a first call creates the session's entry.
		sessionPollMap.put(session, cont);
		log.log("Change polling: session '"+session+"', state '"+enabled+"'");
	}
	
	public void setPollingScreen(String session, String screen){
		SessionPollContainer cont = getCont(session);
		// The map is written and a log line emitted only when the screen actually changes; a
		// repeated screen, even null over null, leaves it untouched.
		if(!(cont.currentScreen!=null && cont.currentScreen.equals(screen))){
			cont.currentScreen = screen;
			sessionPollMap.put(session, cont);
			log.log("Set polling session: session '"+session+"', screen '"+screen+"'");
		}
	}
	
	public boolean isPolling(String session){
		SessionPollContainer cont = (SessionPollContainer)sessionPollMap.get(session);
		// A session that never called setPolling or setPollingScreen has no entry and counts as
		// not polling.
		if(cont!=null)
			return cont.pollActivated;
		else{
			log.error("SessionPollContainer not set for session: '"+session+"'");
			return false;
		}
	}
	
	public String getPollingScreen(String session){
		SessionPollContainer cont = (SessionPollContainer)sessionPollMap.get(session);
		if(cont!=null)
			return cont.currentScreen;
		else{
			log.error("SessionPollContainer not set for session: '"+session+"'");
			return null;
		}
	}

	public static class SessionPollContainer{
		public boolean pollActivated;
		public String currentScreen;
	}
}
