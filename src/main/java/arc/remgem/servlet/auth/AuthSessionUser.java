/*
 * Holds a user name, which the getters return as both the user and the role.
 */
package arc.remgem.servlet.auth;

public class AuthSessionUser{
	
	final String user;
	final String role;
	
	public AuthSessionUser(String user){
		this.user = user;
		this.role = user; //XXX: role..
	}
	
	public String getUser(){
		return user;
	}
	
	public String getRole(){
		return role;
	}

}
