/*
 * Renders a checkbox whose checked state comes from the stored element value, and provides a
 * one-line export of key and value.
 */
package arc.remgem.html.form;

import arc.remgem.utils.Exportable;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

public class WidgetCheckbox extends FormElement implements Exportable{
	private final Snippet cbxSnippet = getSnippet("w_checkboxSnippet");

	public WidgetCheckbox(int id, String name) {
		super(id, name);
	}
 
	public String getHTML(String pagekey) {
		boolean state = false;
		
		// Only Boolean true or Integer 1 check the box; any other value, such as Integer 2 or the
		// "undefined" string that getValue substitutes for null, leaves it unchecked.
		Object val = getValue();
		if (val instanceof Boolean) {
			state = ((Boolean)val).booleanValue();
		}else if (val instanceof Integer) {
			int iVal = ((Integer)val).intValue();
			if (iVal == 1) state = true;
		}

		String checked = state ? "checked=\"checked\"" : "";
		
		cbxSnippet.resetReplacements();
		replaceToolTip(cbxSnippet);
		cbxSnippet.replace("key", getKey());
		cbxSnippet.replace("checked", checked);
		cbxSnippet.replace("action", getAction(pagekey));
		cbxSnippet.replace("id", getId());
		if(ValuePersistence.getInstance().getUserAgent().toLowerCase().indexOf("qnx") != -1) {
			cbxSnippet.replace("qnx", "qnx-font qnx-margin-top");
		}
		else cbxSnippet.replace("qnx", "");
		return cbxSnippet.toString();
	}
	
	/**
	 * Produces "key : value", for example "pump : true"; an unset value prints as undefined.
	 */
	public String getExportData() {
		StringBuffer sb = new StringBuffer();
		sb.append(getKey());
		sb.append(" : ");
		sb.append(getValue());
		return sb.toString();
	}
	
	public Object getDefaultValue() {
		return new Boolean(false);
	}
}
