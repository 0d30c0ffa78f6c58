package arc.remgem.html.form;

import arc.remgem.log.Logger;
import arc.remgem.servlet.dyn.DynamicSessionContainer;
import arc.remgem.utils.StringIdentMap;
import arc.remgem.utils.snippet.Snippet;
import arc.remgem.utils.snippet.SnippetManager;

import java.io.IOException;

/**
 * Base for form widgets. It holds a key, the last value and a numeric id, and each subclass
 * renders its HTML from snippets.
 */
public abstract class FormElement {
	private static Logger logger = Logger.getInstance(FormElement.class);
	
	private String key;
	private Object value;
	private int id;
	private FormCallback cb;
	private ValueCallback vcb;
	private String toolTip = null;
	
	public FormElement(int id, String key) {
		this.id = id;
		this.key = key;
	}
	
	/**
	 * Set the tool tip content
	 * @param tip
	 */
	public void setTooltip(String tip) {
		toolTip = tip;
	}
	
	public void replaceToolTip(Snippet snip) {
		if(toolTip != null) {
			snip.replace("tooltip", toolTip);
		} else {
				// An element without a tooltip still fills the placeholder, so the snippet never
				// shows it raw.
				snip.replace("tooltip", "No data defined.");
		}
	}
	
	public void runValueCallback() {
		// trigger the updater to set the values again
		if(vcb != null) vcb.init();
	}
	
	/**
	 * Set the callback
	 * @param vcb
	 */
	public void setValueCallback(ValueCallback vcb) {
		this.vcb = vcb;
	}
	
	
	public void setChangeCallback(FormCallback cb) {
		this.cb = cb;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Gets the value for this element
	 * @return value
	 */
	public Object getValue() {
		// Never returns null. An unset or null value is replaced by the string "undefined", and
		// that string stays stored.
		if(value == null) {
			value = "undefined";
		}
		return value;
	}
	
	/**
	 * Sets a given value
	 * @param value
	 */
	public void setValue(Object value) {
		this.value = value;
	}
	
	public String getKey() {
		return key;
	}
	
	/**
	 * Builds "wid=<mapped id of the page key>&id=<element id>". The wid comes from the page key
	 * passed in, not from this element's key.
	 */
	public String getAction(String id) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("wid=");
		sb.append(getWidgetID(id));
		sb.append("&id=");
		sb.append(getId());
		
		return sb.toString();
	}

	/**
	 * Gets the HTML representation for the form element
	 * @return html
	 */
	public abstract String getHTML(String pagekey);
	
	/**
	 * this method will be called, if a frontend element generates an event {button click, etc.}
	 * @param value
	 */
	public Object onClick(Object value, DynamicSessionContainer session) {
		// The value is stored before the callbacks run, so they see it through getValue. A
		// non-null sync result is returned and trigger is skipped.
		setValue(value);
		if(cb != null) {
			Object result = cb.triggerSync(value, session); 
			if( result != null ) return result;
			else cb.trigger(value, session);
		}else {
			logger.log("[Warning: NO CB HANDLER (value: "+value+")");
		}
		return null;
	}
	
	/**
	 * Get the snippet by name. From the subclass!
	 * @param name
	 * @return the snippet, or null if it is missing
	 */
	public Snippet getSnippet(String name) {
		// A missing snippet is logged under the subclass's class and null is returned; nothing is
		// thrown. Subclasses call this from field initializers, before their own constructor body
		// runs.
		try {
			Snippet s = SnippetManager.getInstance().getSnippet(name);
			if(s == null) throw new IOException("Invalid snippet: "+name);
			return s;
		}catch (Exception e) {
			Logger.getInstance(getClass()).error(e);
		}
		return null;
	}
	
	public String getWidgetID(String key) {
		return String.valueOf(StringIdentMap.getInstance().getIDByString(key, true));
	}	
}
