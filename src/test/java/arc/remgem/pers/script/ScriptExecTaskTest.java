/*
 * Runs ScriptExecTask on a real shell script under stubs and collects what reaches
 * IScriptCallback. Lines records each stdout or stderr line with a prefix, each handleError
 * message, and how often done is called. The tests check the output of a good script and that a
 * missing script, a path with "..", or an unknown script type throws a TaskException after
 * reporting it and calling done once.
 */
package arc.remgem.pers.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import arc.remgem.utils.exec.TaskException;

import java.util.ArrayList;
import java.util.List;

import launcher.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;

/** ScriptExecTask runs a real script and hands on its stdout and stderr lines. */
public class ScriptExecTaskTest {

	@BeforeClass
	public static void start() throws Exception {
		TestHost.start();
	}

	/**
	 * The script and its type come from the callback; ScriptExecTask is given nothing else before
	 * execute.
	 */
	static class Lines implements IScriptCallback {
		final String script;
		final long type;
		final List lines = new ArrayList();
		/**
		 * Counts done calls; every test expects exactly one, on success and on failure alike.
		 */
		int done;

		Lines(String script, long type) {
			this.script = script;
			this.type = type;
		}

		/**
		 * Synchronized so that lines from stdout and stderr, if they arrive on separate threads,
		 * can't corrupt the list.
		 */
		public synchronized void handleScriptLine(String line, boolean errLine) {
			lines.add((errLine ? "err: " : "out: ") + line);
		}

		public void handleFlush() {
		}

		public String getScript() {
			return script;
		}

		public long getScriptType() {
			return type;
		}

		public void handleError(String string) {
			lines.add("error: " + string);
		}

		public void done() {
			done++;
		}
	}

	static Lines run(String script, long type) {
		Lines cb = new Lines(script, type);
		ScriptExecTask task = new ScriptExecTask();
		task.setScriptCallback(cb);
		task.execute();
		return cb;
	}

	@Test
	public void scriptWithArgumentsGivesItsOutputLines() {
		// The arguments follow the script path, separated by spaces, and the script echoes them
		// back.
		Lines cb = run("stubs/scripts/hello.sh one two", 258);
		assertEquals(1, cb.done);
		assertEquals(3, cb.lines.size());
		// The stderr line is removed before the ordered check, since its place among the stdout
		// lines depends on two separate streams.
		cb.lines.remove("err: a line on stderr");
		assertEquals("[out: Hello from the Remote GEM, out: arguments: one two]", cb.lines.toString());
		assertTrue(run("stubs/scripts/hello.sh", 256).lines.contains("out: Hello from the Remote GEM"));
	}

	@Test
	public void missingScriptAndUnknownTypeAreReportedAndDone() {
		// Each case must throw, call done once, and have passed the exception's message through
		// handleError as the last recorded line.
		String[][] cases = { { "stubs/scripts/none.sh", "256" }, { "stubs/../stubs/scripts/hello.sh", "256" },
				{ "stubs/scripts/hello.sh", "7" } };
		for (int i = 0; i < cases.length; i++) {
			Lines cb = new Lines(cases[i][0], Long.parseLong(cases[i][1]));
			ScriptExecTask task = new ScriptExecTask();
			task.setScriptCallback(cb);
			try {
				task.execute();
				fail(cases[i][0]);
			} catch (TaskException e) {
				assertEquals(1, cb.done);
				assertEquals("error: " + e.getMessage(), cb.lines.get(cb.lines.size() - 1));
			}
		}
	}
}
