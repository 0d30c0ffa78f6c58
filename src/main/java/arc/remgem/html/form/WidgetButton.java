/*
 * Renders a push button from a shared snippet, filling in the tooltip, the request action that
 * addresses this widget, its key and QNX style classes; a click reaches the FormElement change
 * callback through onClick.
 */
package arc.remgem.html.form;

import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

public class WidgetButton extends FormElement {
	
	private boolean state;
	private final Snippet buttonSnippet = getSnippet("w_buttonSnippet");

	
	public WidgetButton(int id, String name) {
		super(id, name);
	}
 
	public String getHTML(String pagekey) {	
		buttonSnippet.resetReplacements();
		replaceToolTip(buttonSnippet);
		buttonSnippet.replace("action", getAction(pagekey));
		buttonSnippet.replace("key", getKey());
		if(ValuePersistence.getInstance().getUserAgent().toLowerCase().indexOf("qnx") != -1) {
			buttonSnippet.replace("qnx", "qnx qnx-font");
		} else {
			buttonSnippet.replace("qnx", "");
		}
		return buttonSnippet.toString();
	}
	
	/**
	 * Flips the local toggle flag on each call; the argument is ignored.
	 */
	public void trigger(Object toset) {
		
		state = !state;
	}

	public Object getDefaultValue() {
		return null;
	}
}
