package arc.remgem.html.form;

import arc.remgem.servlet.dyn.DynamicSessionContainer;

/**
 * Element callback. onClick calls triggerSync first and falls back to trigger only when
 * triggerSync returns null.
 */
public interface FormCallback {
	public void trigger(Object toset, DynamicSessionContainer data);
	
	/**
	 * Callback has a return value, which will be sent to the browser synchronously.
	 * @param toset
	 * @param data
	 * @return the result to send, or null to fall back to trigger
	 */
	public Object triggerSync(Object toset, DynamicSessionContainer data);
}
