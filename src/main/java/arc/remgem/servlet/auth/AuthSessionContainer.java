/*
 * Pairs a session id with an AuthSessionUser built from the user name; AuthSessionHandler keeps a
 * list of these.
 */
package arc.remgem.servlet.auth;

public class AuthSessionContainer {
	
	private final String session;
	private final AuthSessionUser user;
	
	public AuthSessionContainer(String session, String user){
		this.session = session;
		this.user = new AuthSessionUser(user);
	}
	
	public String getSession(){
		return session;
	}
	
	public AuthSessionUser getUser(){
		return user;
	}

}
