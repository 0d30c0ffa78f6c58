/*
 * Wraps an HttpSession and looks up its AuthSessionUser in AuthSessionHandler on every call, so
 * the result follows login and logout; the lookup returns null when the session id is not
 * registered.
 */
package arc.remgem.servlet.dyn;

import arc.remgem.servlet.auth.AuthSessionHandler;
import arc.remgem.servlet.auth.AuthSessionUser;

import javax.servlet.http.HttpSession;

/**
 * Dynamic SessionContainer with HttpSession and AuthSessionUser
 */
public class DynamicSessionContainer {
	
	private final HttpSession session;
	
	public DynamicSessionContainer(HttpSession session){
		this.session = session;
	}
	
	public HttpSession getSession(){
		return session;
	}
	
	public AuthSessionUser getSessionUser(){
		return AuthSessionHandler.getInstance().getUser(session.getId());
	}

}
