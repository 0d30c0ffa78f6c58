package arc.remgem.html.form;

/**
 * Invoked through FormElement.runValueCallback to refresh frontend values.
 */
public interface ValueCallback {
	/**
	 * This will be called to update the values on the frontend
	 */
	public void init();
}
