/*
 * Renders a labelled list of integer values as an HTML table, and as plain export text. Rows added
 * with add are kept as WidgetListItem pairs in insertion order until clearList empties them.
 * getHTML fills a head snippet with the key and a row snippet once per item, then places both into
 * the outer list snippet. Each snippet is held in a field and reused on every call, so each
 * filling step resets its replacements first.
 */
package arc.remgem.html.form;

import arc.remgem.utils.Exportable;
import arc.remgem.utils.StringFormat;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

import java.util.ArrayList;
import java.util.List;

public class WidgetNumericList extends FormElement implements Exportable{       
	
	private final Snippet numericListSnippet;
	private final Snippet tableHeadSnippet;
	private final Snippet numericListRowSnippet;
	
	/**
	 * Raw list; every element is a WidgetListItem, which getContent and getExportData cast back.
	 */
	final List widgetItemList = new ArrayList();

	public WidgetNumericList(int id,String key) {
		super( id, key);
		
		numericListSnippet =  getSnippet( "w_numericListSnippet");
		tableHeadSnippet =  getSnippet( "w_tableHeadSnippet");
		numericListRowSnippet =  getSnippet( "w_numericListRowSnippet");
	}
	
	public void add( String key, int value ){
		widgetItemList.add( new WidgetListItem(key,value));
	}
	
	/**
	 * Empties the rows, so that a reload fills them anew.
	 */
	public void clearList() {
		widgetItemList.clear();
	}
	
	public String getHTML(String pServerURI){
		numericListSnippet.resetReplacements();

		numericListSnippet.replace("tablehead", getHead( getKey()));
		numericListSnippet.replace( "tablecontent", getContent());
		
		return numericListSnippet.toString();
	}
	

	/**
	 * Each row string is taken from the shared row snippet before the next getRow call resets it,
	 * so rows join in list order; an empty list yields an empty string.
	 */
	private String getContent( ) {
		StringBuffer result = new StringBuffer();
		
		for( int i=0 ; i<widgetItemList.size() ; i++){
			WidgetListItem listItem = (WidgetListItem)widgetItemList.get(i);
			
			result.append(getRow( listItem )) ;
		}
		
		return result.toString();
	}


	private String getHead( String tableHead) {
		tableHeadSnippet.resetReplacements();
		replaceToolTip( tableHeadSnippet);
		
		String userAgent = ValuePersistence.getInstance().getUserAgent();
		if( userAgent.toLowerCase().indexOf("qnx") != -1 ){
			tableHeadSnippet.replace("qnx", "qnx-font");   
	  }else{
			tableHeadSnippet.replace("qnx", "");   		  	
	  }

		tableHeadSnippet.replace("head", StringFormat.escapeHTML(tableHead));
		
		return tableHeadSnippet.toString();
	}

    private String getRow( WidgetListItem listItem) {
		numericListRowSnippet.resetReplacements();
		
		numericListRowSnippet.replace("label",listItem.getLabel());
		numericListRowSnippet.replace("value",listItem.getValue());
		
        
        return numericListRowSnippet.toString();
    }
	
	/**
	 * A key line, then one indented line per item; e.g. key "Temps" with ("CPU", 42) gives
	 * "Temps:\n   CPU : 42\n".
	 */
	public String getExportData() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(new StringBuffer().append( getKey()).append(":\n").toString());
		
		for( int i=0 ; i<widgetItemList.size() ; i++){
			WidgetListItem listItem = (WidgetListItem)widgetItemList.get(i);
			
			sb.append(new StringBuffer().append( "   ").append( listItem.getLabel()).append(" : ").append( listItem.getValue()).append("\n").toString());
			
		}
		return sb.toString();
	}
	
	public static class WidgetListItem{
		final String label;
		final int value;
		
		public WidgetListItem( String label, int value){
			this.label = label;
			this.value = value;
		}

		public String getLabel() {
			return label;
		}

		public int getValue() {
			return value;
		}
	}	
}
