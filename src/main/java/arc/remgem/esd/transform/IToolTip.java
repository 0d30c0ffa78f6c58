package arc.remgem.esd.transform;

/**
 * A Widget, which should be able to display some kind of tooltip information can implement
 * this interface. The tooltip usually shows essential (debug) details related to the widget,
 * such as
 * - offsets of bits and bytes in sets
 * - namespace, key combination
 */
public interface IToolTip {

	/**
	 * Gets some information about the current widget (e.g. its namespace etc...)
	 *
	 * @return a tooltip-information string.
	 */
	public String getToolTipInformation();
}
