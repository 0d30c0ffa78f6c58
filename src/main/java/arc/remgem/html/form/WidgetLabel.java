/*
 * Renders a static text label: the element key, HTML-escaped, inside a snippet, with the QNX font
 * class for QNX user agents.
 */
package arc.remgem.html.form;

import arc.remgem.utils.StringFormat;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

public class WidgetLabel extends FormElement {
	private final Snippet labelSnippet = getSnippet("w_labelSnippet");
	
	public WidgetLabel(int id, String name) {
		super(id, name);
	}
 
	public String getHTML(String pagekey) {		
		// Reset first, since the same snippet instance is reused for every render.
		labelSnippet.resetReplacements();
		labelSnippet.replace("key", StringFormat.escapeHTML(getKey()));
		if(ValuePersistence.getInstance().getUserAgent().toLowerCase().indexOf("qnx") != -1) {
			labelSnippet.replace("qnx", "qnx-font");
		} else {
			labelSnippet.replace("qnx", "");
		}
		return labelSnippet.toString();
	}
}
