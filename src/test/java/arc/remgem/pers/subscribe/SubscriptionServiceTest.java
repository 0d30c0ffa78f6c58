/*
 * Checks that SubscriptionService drops a session's subscription when the session moves to another
 * link, and that a system SubscriptionJob switched off before its thread ran still ends. Values
 * are written into the launcher's persistence, and the test waits for subscription threads by name
 * before checking what the callback received.
 */
package arc.remgem.pers.subscribe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import launcher.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;

/** Subscriptions end with the last session that holds them, even before their thread has run. */
public class SubscriptionServiceTest {

	@BeforeClass
	public static void start() throws Exception {
		TestHost.start();
	}

	@Test
	public void sessionThatLeavesAtOnceLeavesNoSubscriptionBehind() throws Exception {
		final List values = new ArrayList();
		SubscriptionService service = new SubscriptionService();
		// Value 1 is stored before the callback is registered, so later writes show whether the
		// subscription still exists.
		TestHost.launcher.persistence.put(1, 0x26, new Long(1));
		service.subscribe("/test", 1, 0x26, new SubscriptionIntegerCallback() {
			public void receivedValue(int value) {
				values.add(new Integer(value));
			}
		});
		// Session s1 opens /test and at once moves to /other, which should leave /test with no
		// session.
		service.subscribe("/test", "s1");
		service.subscribe("/other", "s1");
		TestHost.awaitThreads("GEM#subscribe-Thread");
		TestHost.launcher.persistence.put(1, 0x26, new Long(2));
		// With no session holding /test, writing 2 must not reach the callback.
		assertFalse(values.toString(), values.contains(new Integer(2)));

		service.subscribe("/test", "s2");
		TestHost.awaitThreads("GEM#subscribe-Thread");
		// Once s2 opens /test the job runs again and the callback receives the stored 2.
		assertTrue(values.toString(), values.contains(new Integer(2)));
		// Moves s2 away so that no subscription on /test is left for later tests.
		service.subscribe("/other", "s2");
	}

	@Test
	public void systemJobStoppedBeforeItsThreadRanEnds() throws Exception {
		// Switching the job on and off before its thread starts must still let that thread end
		// within the 3 s wait.
		SubscriptionJob job = new SubscriptionJob(2, 99, SubscriptionJob.TYPE_SYSTEM);
		job.setSubscribed(true);
		job.setSubscribed(false);
		TestHost.awaitThreads("SystemRunThread(2|99)");
	}
}
