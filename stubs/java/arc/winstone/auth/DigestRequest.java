package arc.winstone.auth;

import java.security.SecureRandom;

/**
 * Stand-in for the host web server's digest challenge (RFC 2617, qop=auth).
 */
public class DigestRequest {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final String realm;
	private final String nonce;

	/** A challenge with a new random nonce. */
	public DigestRequest(String realm) {
		this(realm, Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.currentTimeMillis()));
	}

	public DigestRequest(String realm, String nonce) {
		this.realm = realm;
		this.nonce = nonce;
	}

	/** The WWW-Authenticate header value. */
	public String toString() {
		return "Digest realm=\"" + realm + "\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5";
	}
}
