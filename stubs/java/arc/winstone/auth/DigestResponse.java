package arc.winstone.auth;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host web server's check of a digest Authorization header (RFC 2617,
 * qop=auth) against its password file.
 */
public class DigestResponse {

	private static final Pattern FIELD = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

	private final Map fields = new HashMap();
	private final DigestAuthFileHandler handler;
	private final boolean digest;

	public DigestResponse(String header, DigestAuthFileHandler handler) {
		this.handler = handler;
		this.digest = header != null && header.startsWith("Digest ");
		if (digest) {
			Matcher m = FIELD.matcher(header.substring(7));
			while (m.find()) {
				fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
			}
		}
	}

	/** Returns the value of a header field, or null. */
	public String get(String name) {
		return (String) fields.get(name);
	}

	/** True when the header is a digest answer of this realm with every field qop=auth needs. */
	public boolean validate() {
		String[] needed = { "username", "nonce", "uri", "response", "nc", "cnonce" };
		for (int i = 0; i < needed.length; i++) {
			if (get(needed[i]) == null) {
				return false;
			}
		}
		return digest && handler.getRealm().equals(get("realm")) && "auth".equals(get("qop"));
	}

	/** Computes the expected answer for the method and throws unless the client sent it. */
	public void generateHash(String method) throws DigestAuthException {
		String ha1;
		try {
			ha1 = handler.getHA1(get("username"));
		} catch (IOException e) {
			throw new DigestAuthException(e.getMessage());
		}
		if (ha1 == null) {
			throw new DigestAuthException("Unknown user '" + get("username") + "'");
		}
		String ha2 = md5(method + ":" + get("uri"));
		String expected = md5(ha1 + ":" + get("nonce") + ":" + get("nc") + ":" + get("cnonce") + ":auth:" + ha2);
		if (!expected.equals(get("response"))) {
			throw new DigestAuthException("Response does not match for user '" + get("username") + "'");
		}
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < d.length; i++) {
				sb.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
