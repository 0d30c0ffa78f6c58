/*
 * Renders a script control built on WidgetButton: runs replaceToolTip, fills the action derived
 * from the server URI and the key, and sets "qnx qnx-font" classes when the user agent contains
 * "qnx" in any case, else an empty class.
 */
package arc.remgem.html.form;

import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

public class WidgetScript extends WidgetButton {

	private final Snippet scriptSnippet;

	public WidgetScript(int pId, String pKey) {
		super(pId, pKey);

		scriptSnippet = getSnippet("w_scriptSnippet");
	}

	public String getHTML(String pServerURI){
		scriptSnippet.resetReplacements();
		replaceToolTip(scriptSnippet);

		scriptSnippet.replace( "action", getAction( pServerURI));
		scriptSnippet.replace( "key", getKey());

		String userAgent = ValuePersistence.getInstance().getUserAgent();
		if( userAgent.toLowerCase().indexOf("qnx") != -1 ){
			scriptSnippet.replace("qnx", "qnx qnx-font"); 			 			
		} else {
			scriptSnippet.replace("qnx", "");  			
		}
		  
		return scriptSnippet.toString();
	}

}
