/*
 * Renders an editable text field from the same w_textSnippet name as WidgetText, without filling a
 * tooltip or a "qnx" placeholder. Its action attribute holds the widget id instead of a
 * server-derived action.
 */
package arc.remgem.html.form;

import arc.remgem.utils.StringFormat;
import arc.remgem.utils.snippet.Snippet;

public class WidgetTextInput extends FormElement {
	
	private final Snippet textSnippet;
		
	public WidgetTextInput(int id, String key ) {
		super(id, key );
		
		textSnippet = getSnippet( "w_textSnippet");
	}

	public String getHTML(String pServerURI){
		String disabled = "";
		
		String action = new StringBuffer().append( "action=\"").append( getId()).append("\"").toString();

		textSnippet.resetReplacements();
			
		textSnippet.replace("label", getKey());
		textSnippet.replace("wid", getId());
		textSnippet.replace("disabled", disabled);
		textSnippet.replace("action", action);
		
		// Needs a non-null value, which is HTML-escaped before insertion.
		String value = getValue().toString();
		
		textSnippet.replace("value", StringFormat.escapeHTML( value));
		
		return textSnippet.toString();
	}
	

	public boolean isValid(){
		return true;
	}
		
}
