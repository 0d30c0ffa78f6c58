/*
 * Runs login, logout, nonce reuse, permissions and expired sessions through the port behind the
 * licence gate, with login switched on for each test. Login answers the server's digest challenge
 * with a client that keeps its session cookie, so the challenge and its answer belong to the same
 * session.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import arc.remgem.RemGemConstants;
import arc.remgem.servlet.auth.AuthNonceCount;
import arc.winstone.auth.DigestResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Login, logout and expired sessions behind the licence gate, with login switched on. */
public class LoginJobsTest {

	@Before
	public void loginOn() throws Exception {
		TestHost.start();
		// REMGEM_LOGIN is a shared static, so it is set before each test and cleared after it,
		// keeping login off for the other test classes on the same host.
		RemGemConstants.REMGEM_LOGIN = true;
	}

	@After
	public void loginOff() {
		RemGemConstants.REMGEM_LOGIN = false;
	}

	/** Answers the server's digest challenge as a browser does. */
	static TestHost.Client login(String user, String password) throws Exception {
		TestHost.Client c = new TestHost.Client(TestHost.behindPort);
		// The challenge is fetched on the same client, so the session cookie from the 401 goes
		// with the answer.
		return c.post("/gem/l/login", null, answer(c, user, password));
	}

	/** The Authorization header that answers the challenge the client gets. */
	static String[] answer(TestHost.Client c, String user, String password) throws Exception {
		// A POST without Authorization must give 401 and a digest challenge for RemGemRealm with
		// qop auth.
		c.post("/gem/l/login", null, null);
		assertEquals(401, c.status);
		String challenge = c.conn.getHeaderField("WWW-Authenticate");
		assertTrue(challenge, challenge.startsWith("Digest realm=\"RemGemRealm\", qop=\"auth\""));
		Matcher m = Pattern.compile("nonce=\"([^\"]+)\"").matcher(challenge);
		m.find();
		String ha1 = DigestResponse.md5(user + ":RemGemRealm:" + password);
		// HA1 hashes user, realm and password; the response hashes HA1, nonce, count 00000001,
		// cnonce c0ffee, qop auth and the hash of method and URI, as a browser computes it.
		String answer = DigestResponse.md5(ha1 + ":" + m.group(1) + ":00000001:c0ffee:auth:" + DigestResponse.md5("POST:/gem/l/login"));
		return new String[] { "Authorization", "Digest username=\"" + user
				+ "\", realm=\"RemGemRealm\", nonce=\"" + m.group(1) + "\", uri=\"/gem/l/login\", qop=auth, nc=00000001, "
				+ "cnonce=\"c0ffee\", response=\"" + answer + "\"" };
	}

	@Test
	public void digestLoginOpensScreensAndLogoutEndsTheSession() throws Exception {
		TestHost.Client eso = login("eso", "eso");
		// A good answer gets a JSON success body, and the session then opens screens.
		assertEquals("{\"success\":\"true\"}", eso.body);
		assertTrue(eso.get("/gem/widgets", null).body.indexOf(">Volume</label>") != -1);
		assertEquals(200, eso.post("/gem/l/logout", null, null).status);
		// After logout the same cookie gets the session-expired message instead of the screen.
		assertTrue(eso.get("/gem/widgets", null).body.indexOf("Session expired. Please log in.") != -1);
	}

	@Test
	public void wrongPasswordOrAnotherSchemeGetsANewChallenge() throws Exception {
		TestHost.Client c = login("eso", "wrong");
		assertEquals(401, c.status);
		assertTrue(c.conn.getHeaderField("WWW-Authenticate").startsWith("Digest "));
		// Basic credentials are not accepted either; the reply is another digest challenge.
		c.post("/gem/l/login", null, new String[] { "Authorization", "Basic dXNlcjp1c2Vy" });
		assertEquals(401, c.status);
		assertTrue(c.conn.getHeaderField("WWW-Authenticate").startsWith("Digest "));
	}

	@Test
	public void nonceIsRefusedForGoodOnceItsCountIsUsedUp() throws Exception {
		TestHost.Client c = new TestHost.Client(TestHost.behindPort);
		String[] auth = answer(c, "eso", "eso");
		// The same header, with nc 00000001 each time, is replayed; uses below
		// AuthNonceCount.MAX_NC_COUNT succeed and the rest get 403.
		for (int i = 1; i <= 7; i++) {
			c.post("/gem/l/login", null, auth);
			assertEquals("use " + i, i < AuthNonceCount.MAX_NC_COUNT ? 200 : 403, c.status);
		}
	}

	@Test
	public void roleWithoutPermissionIsRefusedAndDoesNotSeeTheScreen() throws Exception {
		TestHost.Client user = login("user", "user");
		// The user role lacks the eso screen's permission, so it is redirected instead of being
		// served.
		assertEquals(302, user.get("/gem/eso", null).status);
		String menu = user.get("/gem", null).body;
		// The same role's menu hides the eso link but keeps widgets.
		assertTrue(menu, menu.indexOf(">widgets</a>") != -1 && menu.indexOf(">eso</a>") == -1);
		TestHost.Client eso = login("eso", "eso");
		assertTrue(eso.get("/gem", null).body.indexOf(">eso</a>") != -1);
		assertTrue(eso.get("/gem/eso", null).body.indexOf(">ESO counter</label>") != -1);
	}

	@Test
	public void screenWithoutSessionGetsTheIndexPage() throws Exception {
		// A screen asked for without a session is answered 200 with the index page, not a
		// redirect.
		TestHost.Client c = new TestHost.Client(TestHost.behindPort).get("/gem/widgets", null);
		assertEquals(200, c.status);
		assertTrue(c.body, c.body.indexOf("<p class=\"gemmessage\">Session expired. Please log in.</p>") != -1);
		// The page keeps the asked-for path in data-target.
		assertTrue(c.body.indexOf("data-target=\"/gem/widgets\"") != -1);
	}
}
