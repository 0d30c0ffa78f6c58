/*
 * Renders an export button with the same action and key as WidgetButton, but from its own snippet
 * and with only the QNX font class.
 */
package arc.remgem.html.form;

import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

public class WidgetExport extends WidgetButton {
	
	private final Snippet exportSnippet = getSnippet("w_exportSnippet");
	
	public WidgetExport(int id, String name) {
		super(id, name);
	}
 
	public String getHTML(String pagekey) {
		// Reset first, because the same snippet instance is reused on every render.
		exportSnippet.resetReplacements();
		replaceToolTip(exportSnippet);
		exportSnippet.replace("action", getAction(pagekey));
		exportSnippet.replace("key", getKey());
		if(ValuePersistence.getInstance().getUserAgent().toLowerCase().indexOf("qnx") != -1) {
			exportSnippet.replace("qnx", "qnx-font");
		} else {
			exportSnippet.replace("qnx", "");
		}
		return exportSnippet.toString();
	}
}
