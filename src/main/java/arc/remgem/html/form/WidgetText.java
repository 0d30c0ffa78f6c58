/*
 * Renders a text field, read-only unless constructed as editable, and exports its value as "key :
 * value". getHTML fills the tooltip, label, id, read-only attribute, action attribute and escaped
 * value. It also sets a "qnx-font" class when the user agent contains "qnx".
 */
package arc.remgem.html.form;

import arc.remgem.utils.Exportable;
import arc.remgem.utils.StringFormat;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

public class WidgetText extends FormElement implements Exportable{
	
	private final Snippet textSnippet;
	private boolean editable;
	
	public WidgetText(int pId, String pKey, boolean pEditable) {
		super(pId, pKey );
		
		editable = pEditable;
		textSnippet = getSnippet( "w_textSnippet");
	}

	public String getHTML(String pServerURI){
		String disabled = "";
		
		if( !editable)
			disabled = "readonly=\"readonly\"";

		// Wrapped as a complete action="..." attribute, unlike widgets such as WidgetSelector,
		// which pass the bare action.
		String action = new StringBuffer().append( "action=\"").append( getAction( pServerURI)).append("\"").toString();

		textSnippet.resetReplacements();
		replaceToolTip(textSnippet);
			
		textSnippet.replace("label", getKey());
		textSnippet.replace("wid", getId());
		textSnippet.replace("disabled", disabled);
		textSnippet.replace("action", action);
		
		// A null value renders as an empty field; any other value goes through escapeHTML.
		if( getValue() != null){
			textSnippet.replace("value", StringFormat.escapeHTML( getValue().toString()));
		}else{
			textSnippet.replace("value", "");
		}

		String userAgent = ValuePersistence.getInstance().getUserAgent();
		if( userAgent.toLowerCase().indexOf("qnx") != -1 ){
			textSnippet.replace("qnx", "qnx-font");  
	  }else{
			textSnippet.replace("qnx", "");
	  }

		return textSnippet.toString();
	}
	

	public boolean isValid(){
		// Always true, whatever the content, as for WidgetTextInput.
		return true;
	}

	public String getExportData() {
		return new StringBuffer().append( getKey()).append(" : ").append( getValue()).toString();
	}		
		
}
