/*
 * Renders a drop-down list and keeps its selected items in step with the form value. setValue
 * marks every item whose value equals the new value as selected, and addWidgetItem routes a
 * selected item through it. startFilling and stopFilling bracket changes to the list: getHTML does
 * not run during a fill, and a fill does not start mid-render. Both sides coordinate through
 * syncObject and two flags.
 */
package arc.remgem.html.form;

import arc.remgem.utils.Exportable;
import arc.remgem.utils.Log;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

import java.util.ArrayList;
import java.util.List;

public class WidgetSelector extends FormElement implements Exportable {

	private final Snippet selectorSnippet;
	private final Snippet selectorOptionSnippet;

	public static final String UNDEFINED_STRING = "rg_undefined";
	
	private List itemList = null;
	
	/**
	 * Shared monitor for activateSync and htmlActive; waiters are woken by notifyAll from
	 * stopFilling and from the finally block of getHTML.
	 */
	public Object syncObject= new Object(); 		   
	/**
	 * Set from startFilling until stopFilling; while it is set, getHTML waits, so each fill has to
	 * end with stopFilling.
	 */
	private boolean activateSync = false;	
	/**
	 * Set while getHTML builds output; startFilling waits until it clears.
	 */
	private boolean htmlActive = false;	
	
	public WidgetSelector(int pId, String pKey) {
		super(pId, pKey);

		itemList = new ArrayList();
		
		selectorSnippet = getSnippet("w_selectorSnippet");
		selectorOptionSnippet = getSnippet("w_selectorOptionSnippet");
	}
	
	/**
	 * Inserted at the front already selected, without clearing other items.
	 */
	public void addUndefinedItem(){
		itemList.add( 0, new WidgetSelectorItem("Undefined", UNDEFINED_STRING, true));
	}
	
	public void addWidgetItem( String key, String value, boolean selected){
		itemList.add(new WidgetSelectorItem( key, value, selected));
		
		// setValue reselects across the whole list. For example, after addUndefinedItem, adding
		// ("A","a",true) deselects the undefined entry and leaves only "A" selected.
		if( selected){
			setValue( value);
		}
	}
	
	/**
	 * Removes only the first item with an equal key and returns false when none matches.
	 */
	public boolean removeWidgetItem( String key) {
		for( int i=0 ; i<itemList.size() ; i++){
			WidgetSelectorItem wsi= (WidgetSelectorItem)itemList.get(i);
			
			if( wsi.getKey().equals(key)){
				itemList.remove(i);
				return true;
			}
		}
		return false;
	}
	
	public void clearList() {
		itemList.clear();
	}
	
	public synchronized void startFilling(){
		// If a render is in progress, waits for the notify in getHTML's finally block before
		// marking the list as being filled. The flags are read and set under syncObject, so no
		// notify is lost between the check and the wait.
		synchronized( syncObject){
			try {
				while( htmlActive){
					syncObject.wait();
				}
			} catch (InterruptedException ie) {
				Log.logException( ie);
			}
			activateSync = true;
		}
	}
	public void stopFilling(){
		synchronized( syncObject){
			activateSync = false;
			syncObject.notifyAll();
		}
	}
	
	/*
	 * activate Sync logic 
	 */
	public String getHTML(String pServerURI){
		// Mirrors startFilling: waits while a fill is active, then marks a render as running. An
		// interrupt ends the wait early; the exception is logged and rendering goes on.
		synchronized( syncObject){
			try {
				while( activateSync ){
					syncObject.wait();
				}
			} catch (InterruptedException ie) {
				Log.logException( ie);
			}
			htmlActive = true;
		}
		try {
			selectorSnippet.resetReplacements();
			replaceToolTip(selectorSnippet);
			
			selectorSnippet.replace("label", getKey());
			selectorSnippet.replace("wid", getId());
			selectorSnippet.replace("action", getAction( pServerURI));
			
			StringBuffer options = new StringBuffer();
			for( int i=0 ; i<itemList.size() ; i++){
				WidgetSelectorItem wsi= (WidgetSelectorItem)itemList.get(i);

				String selected = "";			
				if( wsi.selected ){
					selected = "selected=\"selected\"";
				}
				options.append(getOption( selected, wsi.getValue(), wsi.getKey()));
			}
			
			selectorSnippet.replace("options", options.toString());
	  	String userAgent = ValuePersistence.getInstance().getUserAgent();
			if( userAgent.toLowerCase().indexOf("qnx") != -1 ){
				selectorSnippet.replace("qnx", "qnx-font");   
		  }else{
		  	  selectorSnippet.replace("qnx", "");
			}

			return selectorSnippet.toString();
		} finally{
			synchronized( syncObject){
				htmlActive = false;
				syncObject.notifyAll();
			}
		}
	}
	
	private String getOption( String selected, String value, String key) {
		selectorOptionSnippet.resetReplacements();
		selectorOptionSnippet.replace("selected", selected);
		selectorOptionSnippet.replace("value", value);
		selectorOptionSnippet.replace("key", key);

		return selectorOptionSnippet.toString();
	}		
	
	/**
	 * Compares with the item value's String equals, so a null or non-String pValue selects no
	 * item.
	 */
	public void setValue(Object pValue) {
		super.setValue(pValue);
		
		for( int i=0 ; i<itemList.size() ; i++){
			WidgetSelectorItem wsi= (WidgetSelectorItem)itemList.get(i);
			
			// write state in list
			wsi.selected = wsi.getValue().equals( pValue);
		}
	}
	
	/**
	 * Returns the first selected index, so the earliest wins when several are selected, or -1 when
	 * none is.
	 */
	public Integer getSelectedIndex(){
		for( int i=0 ; i<itemList.size() ; i++){
			WidgetSelectorItem wsi= (WidgetSelectorItem)itemList.get(i);
			
			if( wsi.selected){
				return new Integer( i); 
			}
		}
		return new Integer(-1);
	}
	
	public void clearWidgetsItems() {
		itemList = new ArrayList();
	}
	
	/**
	 * A single "key : value" line; a null value prints as "null".
	 */
	public String getExportData() {
		return new StringBuffer().append( getKey()).append(" : ").append( getValue()).toString();
	}

	protected static class WidgetSelectorItem {
		private String key;
		private String value;
		private boolean selected;

		public WidgetSelectorItem(String pKey, String pVal,  boolean pSelected) {
			super();
			key = pKey;
			value = pVal;
			selected = pSelected;
		}
		/**
		 * @return Returns the key.
		 */
		public String getKey() {
			return key;
		}

		/**
		 * @return Returns the value.
		 */
		public String getValue() {
			return value;
		}
		/**
		 * @return Returns the selected.
		 */
		public boolean isSelected() {
			return selected;
		}
	}
}
