/*
 * Checks that ESDParser builds the screen tree from the sample files and that ESDFileParser
 * rejects malformed widget lines and missing files. The first test walks the parsed tree: main
 * page, child screens, permissions, deprecation and the fields of one slider. The other tests
 * write a small ESD file under target and parse only that file, so they never touch the samples.
 */
package arc.remgem.esd.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import arc.remgem.esd.ESDScreen;
import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PBitselect;
import arc.remgem.esd.parser.widgets.PBitslider;
import arc.remgem.esd.parser.widgets.PSlider;

import java.io.File;
import java.io.FileWriter;

import launcher.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ESD parser builds the screen tree from files and rejects bad lines. */
public class ESDParserTest {

	@BeforeClass
	public static void start() throws Exception {
		TestHost.start();
	}

	@Test
	public void sampleFilesGiveAScreenTree() throws Exception {
		ESDParser parser = new ESDParser();
		// parse returns a count, 4 for the stubs/esd directory, and the main page then holds the
		// screen tree.
		assertEquals(4, parser.parse(new File("stubs/esd")));
		ESDScreen main = parser.getMainPage();
		// The main page's qualified link is empty, and its children carry links such as "/eso".
		assertEquals("", main.getQualifiedLink());
		assertEquals(3, main.getChildScreens().length);
		Children tree = new Children(main);
		assertEquals("eso_only", tree.get("/eso").getPermissions()[0]);
		assertTrue(tree.get("/legacy").isDeprecated());
		ESDScreen widgets = tree.get("/widgets");
		assertEquals(16, widgets.getWidgetParserList().length);
		// Index 1 of the widget list must be a PSlider, or the cast fails.
		PSlider slider = (PSlider) widgets.getWidgetParserList()[1];
		assertEquals(100, slider.getLimitMax());
		assertEquals(5, slider.getStepSize());
		assertEquals(0x21, slider.getKey());
	}

	/** Finds a child of the main screen by its qualified link. */
	static class Children {
		final ESDScreen main;

		Children(ESDScreen main) {
			this.main = main;
		}

		/**
		 * Searches the main page's direct children only; a missing link throws an AssertionError
		 * that names it, so the test fails with that link.
		 */
		ESDScreen get(String link) {
			ESDScreen[] children = main.getChildScreens();
			for (int i = 0; i < children.length; i++) {
				if (children[i].getQualifiedLink().equals(link)) {
					return children[i];
				}
			}
			throw new AssertionError(link);
		}
	}

	static AbstractPWidget[] parseWidgets(String widgets) throws Exception {
		// The same file is overwritten on each call, and the "screen test main" header makes the
		// given lines the widgets of one main screen, read back as page 0.
		File file = new File("target/test.esd");
		FileWriter w = new FileWriter(file);
		w.write("screen test main\n" + widgets);
		w.close();
		return new ESDFileParser(file).getScreenPages()[0].getWidgetParserList();
	}

	@Test
	public void highBitHexValuesAndTheBitsliderLimitNamespaceAreRead() throws Exception {
		AbstractPWidget[] widgets = parseWidgets("bitselect\n value per 1 0x40\n label \"All\"\n range 0.0 3.7\n entry \"All\" 0xFFFFFFFF\n"
				+ "bitslider\n value per 1 0x40\n label \"L\"\n range 2.0 2.3\n limits keys 0x60 0x61 3\n");
		// 0xFFFFFFFF has its high bit set and is read into an int as -1 instead of being refused.
		assertEquals(-1, ((PBitselect) widgets[0]).getEntries()[0].val);
		// The limits keys line gives two keys and a namespace: the limit maximum comes from the
		// second key, 0x61, and the namespace is 3.
		assertEquals(0x61, ((PBitslider) widgets[1]).getLimitMax());
		assertEquals(3, ((PBitslider) widgets[1]).getLimitNS());
	}

	@Test
	public void badLinesAreRejected() throws Exception {
		// The strings are an unknown word after limits, a slider with no limits line, a gauge with
		// only a label, and a keyValue with a non-number after per.
		String[] bad = { "slider\n value int per 1 0x21\n label \"V\"\n limits sometimes 0 1\n",
				"slider\n value int per 1 0x21\n label \"V\"\n", "gauge\n label \"G\"\n", "keyValue\n value int per x 0x21\n label \"K\"\n" };
		for (int i = 0; i < bad.length; i++) {
			try {
				parseWidgets(bad[i]);
				fail(bad[i]);
			} catch (ESDParseException e) {
				// refused
			}
		}
		try {
			// A file that does not exist is also reported as an ESDParseException, not as an
			// IOException.
			new ESDFileParser(new File("target/none.esd")).getScreenPages();
			fail("missing file");
		} catch (ESDParseException e) {
			// refused
		}
	}
}
