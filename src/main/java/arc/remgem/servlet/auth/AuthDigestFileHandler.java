/*
 * Supplies the digest password file path and realm that AuthServlet defines, and reports its own
 * runtime class for resource loading.
 */
package arc.remgem.servlet.auth;

import arc.winstone.auth.DigestAuthFileHandler;

/**
 * AuthFileHandler for realm "RemGemRealm"
 */
public class AuthDigestFileHandler extends DigestAuthFileHandler {

	public Class getResourceClass()
	{
		return getClass();
	}

	public String getDigestFilePath()
	{
		return AuthServlet.AUTH_FILE_PATH;
	}

	public String getRealm() 
	{
		return AuthServlet.AUTH_REALM;
	}
}
