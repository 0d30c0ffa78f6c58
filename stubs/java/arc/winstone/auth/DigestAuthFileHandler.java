package arc.winstone.auth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Stand-in for the host web server's digest password file: a classpath resource with one
 * "user:realm:MD5(user:realm:password)" line per user.
 */
public abstract class DigestAuthFileHandler {

	public abstract Class getResourceClass();

	public abstract String getDigestFilePath();

	public abstract String getRealm();

	/** Returns the stored hash of the user in this realm, or null when there is none. */
	public String getHA1(String user) throws IOException {
		InputStream in = getResourceClass().getResourceAsStream(getDigestFilePath());
		if (in == null) {
			throw new IOException("Digest file not found: " + getDigestFilePath());
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split(":");
				if (parts.length == 3 && parts[0].equals(user) && parts[1].equals(getRealm())) {
					return parts[2];
				}
			}
			return null;
		} finally {
			reader.close();
		}
	}
}
