/*
 * Renders a search block that lists screen names, or comments the whole block out. getHTML decides
 * from the user agent and the image version. Only when the block is shown does getSearchContent
 * build one entry per name from ESDManager, each linked through getLink.
 */
package arc.remgem.html.form;

import arc.remgem.esd.ESDManager;
import arc.remgem.log.Logger;
import arc.remgem.utils.Log;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

public class WidgetSearch extends FormElement {
	Logger log;
	
	private final Snippet searchSnippet, searchEntrySnippet;

	public WidgetSearch(int id) {
		super(id,null);
		
		log = Logger.getInstance( WidgetSearch.class);
		
		
		searchSnippet =  getSnippet( "w_searchSnippet");
		searchEntrySnippet =  getSnippet( "w_searchEntrySnippet");
		
	}
	
	public String getHTML(String pServerURI){
		searchSnippet.resetReplacements();
		
		String userAgent = ValuePersistence.getInstance().getUserAgent();
		String imageVer = ValuePersistence.getInstance().getImageVersion();
		
		boolean isQNX = userAgent.toLowerCase().indexOf("qnx") != -1;
		boolean isVW = imageVer.toLowerCase().indexOf("_vw_") != -1;		
		
		Log.log( new StringBuffer().append("PSearch: isQNX=").append(isQNX).append(", isVW=").append(isVW).toString()); 
		// The block is shown when the image version contains "_vw_" or the user agent lacks "qnx".
		// Only a "qnx" agent without "_vw_" gets it wrapped in "<!-- " and "--> ".
		if( isVW || !isQNX){
			Log.log(" => searchSnippet available");
			searchSnippet.replace("content", getSearchContent());
			searchSnippet.replace("comON", "");   
			searchSnippet.replace("comOFF", "");  						
		}else {
			Log.log(" => searchSnippet not available");
			searchSnippet.replace("comON", "<!-- ");   
			searchSnippet.replace("comOFF", "--> "); 
		}
		
		
		return  searchSnippet.toString();
	}


	private String getSearchContent( ) {
		StringBuffer html = new StringBuffer();
		
		String[] screens = ESDManager.getInstance().getScreenNames();
		
		// A null name array yields empty content.
		if( screens != null){
			for (int i=0 ; i<screens.length ; i++){
				searchEntrySnippet.resetReplacements();
			    searchEntrySnippet.replace("id",  getLink(screens[i]));
			    searchEntrySnippet.replace("value", screens[i] );
			    html.append(searchEntrySnippet.toString());
			}
		}
		    
		return html.toString();
	}
	
	/**
	 * Prefixes the name with "/gem" and no separator, so "main" becomes "/gemmain".
	 */
	private String getLink( String htmlName) {
		return new StringBuffer().append("/").append("gem").append(htmlName).toString();
	}
}
