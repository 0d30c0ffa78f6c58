package arc.remgem.pers;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import launcher.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;

/** A read woken by another read's answer goes on waiting for its own value. */
public class PersistenceManagerTest {

	@BeforeClass
	public static void start() throws Exception {
		TestHost.start();
	}

	/** Reads one value of each kind from the sample persistence. */
	static class Read extends Thread {
		final int kind;
		Object value;

		Read(int kind) {
			this.kind = kind;
		}

		public void run() {
			PersistenceManager pm = PersistenceManager.getInstance();
			value = kind == 0 ? (Object) pm.requestInt(1, 0x10) : kind == 1 ? (Object) pm.requestBlob(1, 0x31) : pm.requestString(1, 0x11);
		}
	}

	@Test
	public void readerWokenByAnotherAnswerWaitsForItsOwn() throws Exception {
		Object[] locks = { PersistenceManager.syncInteger, PersistenceManager.syncBlob, PersistenceManager.syncString };
		for (int kind = 0; kind < locks.length; kind++) {
			Read read = new Read(kind);
			// the stand-in answers only once the test lets go of it
			synchronized (TestHost.launcher.persistence) {
				read.start();
				while (read.getState() != Thread.State.TIMED_WAITING) {
					Thread.sleep(1);
				}
				synchronized (locks[kind]) {
					locks[kind].notifyAll();
				}
				Thread.sleep(50);
			}
			read.join();
			Object[] expected = { new Integer(523), "[5, 7]", "Sample unit" };
			assertEquals(expected[kind], kind == 1 ? Arrays.toString((short[]) read.value) : read.value);
		}
	}
}
