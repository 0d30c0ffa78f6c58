package arc.winstone.auth;

/**
 * Stand-in for the host web server's digest failure.
 */
public class DigestAuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public DigestAuthException(String msg) {
		super(msg);
	}
}
