package arc.remgem.html.form;

import arc.remgem.servlet.dyn.DynamicSessionContainer;

/**
 * Element callback. onClick calls triggerSync first and falls back to trigger only when
 * triggerSync returns null.
 */
public interface FormCallback {
	public void trigger(Object value, DynamicSessionContainer session);
	
	/**
	 * Callback has a return value, which will be sent to the browser synchronously.
	 * @param value
	 * @param session
	 * @return the result to send, or null to fall back to trigger
	 */
	public Object triggerSync(Object value, DynamicSessionContainer session);
}
