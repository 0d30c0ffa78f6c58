/*
 * Checks that snippets from SnippetManager take replacement text as plain text, go back to their
 * default on reset, and that each getSnippet call gives a copy with its own values.
 */
package arc.remgem.utils.snippet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Snippets fill their placeholders literally, forget them on reset, and each copy keeps its own. */
public class SnippetTest {

	@Test
	public void valuesWithDollarAndBackslashAreInsertedLiterally() throws Exception {
		Snippet cell = SnippetManager.getInstance().getSnippet("w_tableCellSnippet");
		// replace returns how many placeholders took the value, here 1; "$1" and "\\$0" would be
		// group references to a regex replacement but must appear as written.
		assertEquals(1, cell.replace("value", "$1 costs \\$0"));
		cell.replace("align", "alnleft");
		assertEquals("<td class=\"alnleft\">$1 costs \\$0</td>\n", cell.toString());
		cell.resetReplacements();
		// After reset both placeholders show the default undefValue again.
		assertEquals("<td class=\"undefValue\">undefValue</td>\n", cell.toString());
		// An unknown placeholder name changes nothing and returns 0.
		assertEquals(0, cell.replace("nosuch", "x"));
	}

	@Test
	public void copiesOfOneSnippetKeepTheirOwnValues() throws Exception {
		Snippet home = SnippetManager.getInstance().getSnippet("w_tableCellSnippet");
		Snippet work = SnippetManager.getInstance().getSnippet("w_tableCellSnippet");
		home.replace("value", "Home");
		work.replace("value", "Work");
		// Resetting work leaves home's "Home" in place, so the two snippets share no replacement
		// state.
		work.resetReplacements();
		assertEquals("<td class=\"undefValue\">Home</td>\n", home.toString());
		assertEquals("<td class=\"undefValue\">undefValue</td>\n", work.toString());
	}
}
