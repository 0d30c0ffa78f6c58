package arc.winstone;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the host web server's servlet interface (see launcher.WebServer).
 */
public interface IWinstoneServlet {

	/** Returns 0 when the servlet serves this decoded URL. */
	public int matches(String decodedURL);

	public void handleRequest(String decodedURL, HttpServletRequest request, HttpServletResponse response)
			throws UnsupportedEncodingException;

	/** Returns what a caller must hold to be served. */
	public IWinstoneRestriction getRestriction();
}
