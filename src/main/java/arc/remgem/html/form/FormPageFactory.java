package arc.remgem.html.form;

import arc.remgem.esd.ESDManager;
import arc.remgem.esd.ESDScreen;
import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.transform.TransformFactory;
import arc.remgem.html.FormPage;
import arc.remgem.log.Logger;
import arc.remgem.pers.PersistenceValueHolder;
import arc.remgem.servlet.auth.SessionPollHandler;
import arc.remgem.servlet.dyn.DynamicSessionContainer;
import arc.remgem.utils.Log;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Lazy singleton that caches one FormPage per resource id until deleteCache is called.
 */
public class FormPageFactory {
	Logger log = Logger.getInstance(getClass());
	private static FormPageFactory instance = null;
	Map transformed = null;
	
	public static FormPageFactory getInstance() {
		if(instance == null) instance = new FormPageFactory();
		return instance;
	}
	
	private FormPageFactory() {
		deleteCache();
	}
	
	/**
	 * Gets the specified Formpage for a given ESD screen id
	 * 
	 * @param resourceid
	 * @param session the session for this user
	 * @return
	 */
	public FormPage getFormPage(String resourceid, DynamicSessionContainer session, boolean reload) {
		Log.log("> get Formpage with id: "+resourceid);
		
		// On a cache hit the page is reused, bound to the caller's session, and reloaded only when
		// the reload flag is set.
		FormPage fp = (FormPage) transformed.get(resourceid); // lookup cache to search for an transformed FormPage
		//reset the persistence holder
		PersistenceValueHolder.getInstance().reset();
		if(fp != null) {
			fp.updateSession(session);
			
			if(reload) { // reset
				fp.reload();
			}
		} else {
			// test if an ESD screen is mapped to this id
			ESDScreen screen = ESDManager.getInstance().getPageForId(resourceid);
			if(screen != null) {
				// A freshly generated page is always cached and reloaded once, whatever the reload
				// flag says.
				fp = generateFormPage(screen, session);
				transformed.put(resourceid, fp); // cache the toplevel transformed objects
				fp.reload();
			} else {
				// An unknown id returns null, and no polling screen is registered for the session.
				Log.logWarning("Warning: No ESDScreen found for id: "+resourceid);
			}
		}
		
		if(fp != null) SessionPollHandler.getInstance().setPollingScreen(session.getSession().getId(), resourceid);
		
		return fp;
	}
	
	/**
	 * Drops all cached pages. The next request for each id regenerates it from its ESD screen.
	 */
	public void deleteCache() {
		transformed = new HashMap();
	}
	
	private FormPage generateFormPage(ESDScreen screen, DynamicSessionContainer session) {
		// Ids are handed out in widget order and advance even when a widget has no transformer, so
		// gaps can appear. With three widgets they get 0, 1 and 2, and the child list gets 3.
		int id = 0;
		
		ESDScreen parent = screen.getParentScreen();
		// Top-level screens use "/" as their parent link.
		String parentlink = parent == null ? "/" : parent.getQualifiedLink();
		
		String rootlink = screen.getQualifiedLink();
		
		FormPage rv = new FormPage(rootlink, screen.getPermissions(), screen.getScreenName(), parentlink, session, screen.isDeprecated());
		
		AbstractPWidget[] wpl = screen.getWidgetParserList();
		
		//reset the persistence holder
		PersistenceValueHolder.getInstance().reset();
		
		for (int i = 0; i < wpl.length; i++) {
			AbstractPWidget w = wpl[i];			
			FormElement f = TransformFactory.getInstance().transform(w, id++, rootlink);
			if(f != null) {
				rv.addFormElement(f);
			} else {
				log.error("Widget has no transformer: "+w+"!");
			}
		}
		
		WidgetList list = getChildList(screen, id++);
		if(list != null) rv.addFormElement(list);
		
		return rv;
	}
	
	/**
	 * Generates a list of the underlying child screens
	 * @param screen the current screen
	 * @param id
	 * @return a widget list or null if no childs are available
	 */
	private WidgetList getChildList(ESDScreen screen, int id) {
		WidgetList rv = new WidgetList(id);
		ESDScreen[] childs = screen.getChildScreens();
		
		// Sort the entries
		Arrays.sort(childs, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((ESDScreen)o1).getScreenName().compareTo(((ESDScreen)o2).getScreenName());
			}
		});
		
		if(childs.length > 0) {
			for (int i = 0; i < childs.length; i++) {
				ESDScreen child = childs[i];
				// Child links get the "/gem" prefix in front of their qualified link.
				String link = "/gem"+child.getQualifiedLink();
				rv.addListItem(child.getScreenName().toLowerCase(), link, child.getPermissions(), child.isDeprecated());
			}
			return rv;
		} else {
			// With no children the caller gets null, so no empty list element is added to the
			// page.
			return null;
		}
	}
}
