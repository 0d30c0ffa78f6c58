/*
 * Tests the widget screens served on TestHost.behindPort. Before each test the /gem/widgets page
 * is fetched. A test then drives a widget by posting the parameters scraped from its action
 * attribute to /gem/s/set, reads the widget back through /gem/s/poll, and checks the launcher's
 * in-memory persistence directly. TestHost is started once for the whole class. Tests that change
 * stored keys put the old values back in finally blocks, so later tests still see the values that
 * the rendering test expects.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.util.ajax.JSON;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Behind the licence gate: screens, set, poll, script, export, static files. */
public class ViewJobsTest {

	/**
	 * Client used by the current test; openWidgets replaces it before each test, and set, polled
	 * and the tests all post through it.
	 */
	TestHost.Client browser;
	/**
	 * HTML that action() searches; a test that loads another screen assigns it so that later set
	 * calls find that screen's elements.
	 */
	String page;

	@BeforeClass
	public static void start() throws Exception {
		TestHost.start();
	}

	@Before
	public void openWidgets() throws Exception {
		browser = new TestHost.Client(TestHost.behindPort).get("/gem/widgets", null);
		page = browser.body;
	}

	/** The action of the element whose id or text is given. */
	String action(String element) {
		// The first alternative matches an id attribute followed by an action in the same tag
		// (group 1). The second matches an action in a tag whose text is exactly the element
		// (group 2). The element string goes into the pattern as it is.
		Matcher m = Pattern.compile("(?:id=\"" + element + "\"[^>]*action=\"([^\"]+)\")|(?:action=\"([^\"]+)\"[^>]*>" + element + "<)").matcher(page);
		assertTrue(element, m.find());
		return m.group(1) != null ? m.group(1) : m.group(2);
	}

	TestHost.Client set(String element, String value) throws Exception {
		// Splitting on '=' and '&' turns an action such as "a=1&b=2" into {a, 1, b, 2}; only the
		// first two pairs are forwarded, so an action with fewer than two pairs throws an
		// ArrayIndexOutOfBoundsException.
		String[] a = action(element).split("[=&]");
		return browser.post("/gem/s/set", new String[] { a[0], a[1], a[2], a[3], "value", value }, null);
	}

	Object polled(int id) throws Exception {
		browser.post("/gem/s/poll", new String[] { "poll", "true" }, null);
		// The poll answer is a JSON object whose "data" array holds one map per widget, each with
		// an "id" and a "value"; the value of the first matching id is returned, or null if no
		// entry has that id.
		Object[] data = (Object[]) ((Map) JSON.parse(browser.body)).get("data");
		for (int i = 0; i < data.length; i++) {
			// JSON numbers are parsed as Number objects, so the id is compared through intValue.
			if (((Number) ((Map) data[i]).get("id")).intValue() == id) {
				return ((Map) data[i]).get("value");
			}
		}
		return null;
	}

	static void awaitStored(long key, Object value) throws Exception {
		// The stored value may lag behind set, so persistence namespace 1 is checked every 50 ms
		// for up to 3000 ms, and the final assert then reports both values on a timeout.
		long end = System.currentTimeMillis() + 3000;
		while (!value.equals(TestHost.launcher.persistence.get(1, key)) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(value, TestHost.launcher.persistence.get(1, key));
	}

	@Test
	public void everyWidgetKindRendersItsValueAndAction() throws Exception {
		String[] expected = { "id=\"w0\" class=\"gemcheck\" action=\"wid=", "checked=\"checked\">Enabled",
				"min=\"0\" max=\"100\" step=\"5\" data-prev=\"40\" value=\"40\"", "<td class=\"alnleft\">Home</td>",
				"<td class=\"alnleft\">123.4</td>", "<td class=\"alnleft\">5.6</td>", "<th class=\"alnleft\">Stops</th><td class=\"alnleft\">7</td>",
				"checked=\"checked\">Bit 0.3", "<option value=\"1\" selected=\"selected\">Low</option>",
				"max=\"15\" step=\"1\" data-prev=\"5\" value=\"5\"", "value=\"Busy\"", "<option value=\"2\" selected=\"selected\">America</option>",
				">Set marker</button>", ">Load defaults</button>", ">Hello script</button>", ">Export this screen</button>" };
		for (int i = 0; i < expected.length; i++) {
			assertTrue(expected[i], page.indexOf(expected[i]) != -1);
		}
		// No widget may render the text undefValue.
		assertEquals(-1, page.indexOf("undefValue"));
	}

	@Test
	public void reopenedScreenShowsEachNumericListRowOnce() throws Exception {
		page = browser.get("/gem/widgets", null).body;
		String[] rows = { "<th class=\"alnleft\">Starts</th>", "<th class=\"alnleft\">Stops</th>" };
		for (int i = 0; i < rows.length; i++) {
			// A row that was added twice on reopening would make the first and last index differ.
			assertEquals(rows[i], page.indexOf(rows[i]), page.lastIndexOf(rows[i]));
		}
	}

	@Test
	public void numericListRowsPastTheBlobShowMinusOne() throws Exception {
		// With a one-entry blob at key 0x31, the Stops row falls past its end and must show -1;
		// the finally block restores {5, 7}, which gives the Stops value 7 that the rendering test
		// expects.
		TestHost.launcher.persistence.put(1, 0x31, new short[] { 5 });
		try {
			page = browser.get("/gem/widgets", null).body;
			assertTrue(page, page.indexOf("<th class=\"alnleft\">Stops</th><td class=\"alnleft\">-1</td>") != -1);
		} finally {
			TestHost.launcher.persistence.put(1, 0x31, new short[] { 5, 7 });
		}
	}

	@Test
	public void pollFormatsShortTableCellsLikeThePage() throws Exception {
		// Entry 2 polls as an array whose cell 3 must read "5.6", the same text as the table row
		// on the page.
		assertEquals("5.6", ((Object[]) polled(2))[3]);
	}

	@Test
	public void sliderSetIsClampedAndPolled() throws Exception {
		set("w1", "150");
		// The slider renders max="100", so 150 is expected to be stored as 100.
		awaitStored(0x21, new Long(100));
		assertEquals(new Long(100), polled(1));
		set("w1", "40");
		awaitStored(0x21, new Long(40));
		assertEquals(new Long(40), polled(1));
	}

	@Test
	public void sliderFollowsItsLimitKeysInTheirOwnNamespace() throws Exception {
		// Adds a screen whose slider value is key 0x24 in namespace 1 while its limits come from
		// keys 0x60 and 0x61 in namespace 3; rgReparse makes the server read the new file.
		FileWriter w = new FileWriter(new File(TestHost.ESD_DIR, "limits.esd"));
		w.write("screen limits main\nslider\n value int per 1 0x24\n label \"Limited\"\n limits keys 3 0x60 0x61\n");
		w.close();
		TestHost.console("rgReparse");
		TestHost.launcher.persistence.put(1, 0x24, new Long(10));
		TestHost.launcher.persistence.put(3, 0x60, new Long(0));
		TestHost.launcher.persistence.put(3, 0x61, new Long(50));
		page = browser.get("/gem/limits", null).body;
		assertTrue(page, page.indexOf("min=\"0\" max=\"50\"") != -1);
		// Waits for the subscription to finish so that the later change to 0x61 reaches the
		// slider. With the limit raised from 50 to 80, the value 70 must be stored unclamped.
		TestHost.awaitThreads("GEM#subscribe-Thread");
		TestHost.launcher.persistence.put(3, 0x61, new Long(80));
		set("w0", "70");
		awaitStored(0x24, new Long(70));
	}

	@Test
	public void zzGemSliderSetsThePollInterval() throws Exception {
		page = browser.get("/gem/zzGEM", null).body;
		assertTrue(page, page.indexOf("class=\"gemslider pollslider\"") != -1);
		set("w0", "500");
		browser.post("/gem/s/poll", new String[] { "poll", "true" }, null);
		assertEquals(new Long(500), ((Map) JSON.parse(browser.body)).get("pollint"));
		set("w0", "2000");
	}

	@Test
	public void choiceSetThenPolled() throws Exception {
		set("w0", "false");
		// The choice is stored as a Long (0 or 1) but polled as a Boolean.
		awaitStored(0x20, new Long(0));
		assertEquals(Boolean.FALSE, polled(0));
		set("w0", "true");
		awaitStored(0x20, new Long(1));
		assertEquals(Boolean.TRUE, polled(0));
	}

	@Test
	public void bitWidgetsWriteTheirBitsIntoTheSharedBlob() throws Exception {
		// Keeps blob 0x40 so the finally block can put it back.
		short[] samples = (short[]) TestHost.launcher.persistence.get(1, 0x40);
		try {
			// Each step builds on the blob left by the step before, so the order matters. Setting
			// w6 to 20 stores 15, the slider's max; setting w4 toggles entry 0 between 8 and 0.
			setBits("w5", "2", new short[] { 8, 2, 5, 1 });
			setBits("w6", "20", new short[] { 8, 2, 15, 1 });
			setBits("w4", "false", new short[] { 0, 2, 15, 1 });
			setBits("w4", "true", new short[] { 8, 2, 15, 1 });
			setBits("w5", "1", new short[] { 8, 1, 15, 1 });
			setBits("w6", "5", new short[] { 8, 1, 5, 1 });
		} finally {
			// Waits for pending blob writes so that none of them overwrites the restored samples.
			TestHost.awaitThreads("GEM#writeBlob-Thread");
			TestHost.launcher.persistence.put(1, 0x40, samples);
		}
	}

	/**
	 * Sets a bit widget and waits until its write has been stored and delivered to the widgets,
	 * as each bit widget builds the next blob from its own copy.
	 */
	void setBits(String element, String value, short[] blob) throws Exception {
		set(element, value);
		TestHost.awaitThreads("GEM#writeBlob-Thread");
		short[] stored = (short[]) TestHost.launcher.persistence.get(1, 0x40);
		assertTrue(Arrays.toString(stored), Arrays.equals(blob, stored));
	}

	@Test
	public void scriptWidgetAnswersAPageWithItsOutputLines() throws Exception {
		// The widget is found by its button text, and the answer page lists stdout and stderr
		// lines in separate classes.
		String answer = set("Hello with arguments", "true").body;
		assertTrue(answer, answer.indexOf("<div class=\"scriptLine \">Hello from the Remote GEM</div>") != -1);
		assertTrue(answer.indexOf("<div class=\"scriptLine \">arguments: one two</div>") != -1);
		assertTrue(answer.indexOf("<div class=\"scriptErrorLine \">a line on stderr</div>") != -1);
	}

	@Test
	public void reservedScriptsRunInProcess() throws Exception {
		String answer = set("Show screens", "true").body;
		assertTrue(answer, answer.indexOf("<div class=\"scriptLine \">/widgets</div>") != -1);
		answer = set("Validate scripts", "true").body;
		assertTrue(answer, answer.indexOf("[/widgets] Script not found in doas: stubs/scripts/hello.sh</div>") != -1
				|| answer.indexOf("[/widgets] Script found in doas: stubs/scripts/hello.sh</div>") != -1);
		assertTrue(answer.indexOf("scriptErrorLine \">[/widgets] Script does not exists: /zzGem/showScreens.sh") != -1);
	}

	@Test
	public void eachExportAnswersAnExportPageAndWritesANewFile() throws Exception {
		// Names in /tmp before the exports; the difference afterwards, limited to gemexport files,
		// must count exactly two.
		List before = Arrays.asList(new File("/tmp").list());
		for (int i = 0; i < 2; i++) {
			String answer = set("Export this screen", "true").body;
			assertTrue(answer, answer.indexOf("<pre class=\"exportoutput\">") != -1);
			assertTrue(answer.indexOf("Export written") != -1 || answer.indexOf("Error generating export") != -1);
		}
		List added = new ArrayList(Arrays.asList(new File("/tmp").list()));
		added.removeAll(before);
		// Walking backwards lets remove(i) drop a name without shifting entries that have not been
		// visited yet.
		for (int i = added.size() - 1; i >= 0; i--) {
			File export = new File("/tmp", (String) added.get(i));
			if (!export.getName().startsWith("gemexport")) {
				added.remove(i);
				continue;
			}
			String file = new String(Files.readAllBytes(export.toPath()), "UTF-8");
			// Each export is deleted before its content is asserted, so a failed assert leaves no
			// file behind.
			export.delete();
			assertTrue(file, file.indexOf("# Export: /widgets\nEnabled : ") != -1 && file.indexOf("Volume : ") != -1);
		}
		assertEquals(added.toString(), 2, added.size());
	}

	@Test
	public void staticFilesHaveTypesMissingOnes404AndRepeatsAre304() throws Exception {
		TestHost.Client c = new TestHost.Client(TestHost.behindPort).get("/gem/f/style/gem.css", null);
		assertEquals(200, c.status);
		assertTrue(c.conn.getContentType().startsWith("text/css"));
		assertEquals(404, c.get("/gem/f/style/none.css", null).status);
		// The same epoch date is sent twice; only the repeated request is expected to answer 304.
		String[] since = { "If-Modified-Since", "Thu, 01 Jan 1970 00:00:00 GMT" };
		assertEquals(200, c.get("/gem/f/style/jquery.mobile.icons.min.css", since).status);
		assertEquals(304, c.get("/gem/f/style/jquery.mobile.icons.min.css", since).status);
	}
}
