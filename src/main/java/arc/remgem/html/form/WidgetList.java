/*
 * Renders a navigation list of links, used by FormPageFactory to list the child screens of a page.
 * Rows are filtered at render time by PermissionHandler against the role set by setUserRole,
 * deprecated entries are shown in red, and the snippet gets a data filter flag for longer lists.
 */
package arc.remgem.html.form;

import arc.remgem.log.Logger;
import arc.remgem.permission.PermissionHandler;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

import java.util.ArrayList;
import java.util.List;

public class WidgetList extends FormElement {
	Logger log = Logger.getInstance(WidgetList.class);
	private final Snippet listSnippet;
	private final Snippet listRowSnippet;
	
	List itemList = null;
	
	private String userRole;
	
	public WidgetList(int id) {
		super(id, null);
		itemList = new ArrayList();
		listSnippet           = getSnippet("w_listSnippet");
		listRowSnippet      = getSnippet("w_listRowSnippet");
	}
 
	public String getHTML(String pagekey) {
		listSnippet.resetReplacements();
		listSnippet.replace("listcontent", getListContent());
		
		listSnippet.replace("datafilter", getFilterMode() ? "true" : "false");
		
		return listSnippet.toString();
	}
	
	/**
	 * Filter mode is off for QNX user agents and on for lists with more than ten items
	 * @return
	 */
	private boolean getFilterMode() {
		if(ValuePersistence.getInstance().getUserAgent().toLowerCase().indexOf("qnx") != -1) return false;
		// Counts every item, including those hidden by permissions: with 11 items the flag is true
		// even if only 3 rows render.
		if(itemList != null && itemList.size() > 10) return true;
		return false;
	}
	
	private String getListContent() {
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < itemList.size(); i++) {
			WidgetListItem entry = (WidgetListItem) itemList.get(i);
			
			// Entries the role may not see are skipped and logged; the rest keep their insertion
			// order.
			if(PermissionHandler.getInstance().allow(entry.getPermissions(), userRole)) {
				sb.append(getListRow(entry));
			} else {
				log.log("Hiding forbidden element: "+entry.getKey());
			}
		}
		
		return sb.toString();
	}
	
	private String getListRow(WidgetListItem entry) {
		listRowSnippet.resetReplacements();
		listRowSnippet.replace("link", entry.getLink());
		
		if(entry.isDeprecated()) {
			// Deprecated entries get their key wrapped in a red inline-styled span.
			listRowSnippet.replace("key", "<span style=\"color: #C94F4F\">"+entry.getKey()+"</span>");
		} else {
			listRowSnippet.replace("key", entry.getKey());
		}
		if(ValuePersistence.getInstance().getUserAgent().toLowerCase().indexOf("qnx") != -1) {
			listRowSnippet.replace("qnx", "qnx qnx-font");
		} else {
			listRowSnippet.replace("qnx", "");
		}
		
		return listRowSnippet.toString();
	}
	
	/**
	 * Items render in the order they are added; FormPageFactory adds them sorted by screen name.
	 */
	public void addListItem(String key, String link, String[] permissions, boolean deprecated) {
		itemList.add(new WidgetListItem(key, link, permissions, deprecated));
	}
	
	public void setUserRole(String role) {
		this.userRole = role;
	}
	
	/**
	 * Returns the backing list itself, so items added through it also appear in the rendered
	 * output.
	 */
	public List getItemList() {
		return itemList;
	}
	
	/**
	 * One row's data, set once in the constructor: display key, link target, required permissions
	 * and deprecated flag.
	 */
	public static class WidgetListItem {
		private final String key;
		private final String link;
		private final String[] permissions;
		private final boolean isDeprecated;
		
		public WidgetListItem(String key, String link, String[] permissions, boolean isDeprecated) {
			this.key = key;
			this.link = link;
			this.permissions = permissions;
			this.isDeprecated = isDeprecated;
		}
		
		public String getKey() 				{ return key; }
		public String getLink() 				{ return link; }
		public String[] getPermissions()		{ return permissions; }
		public boolean isDeprecated()			{ return isDeprecated; }
	}
}
