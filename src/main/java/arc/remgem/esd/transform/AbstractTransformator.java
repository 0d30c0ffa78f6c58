package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.html.form.FormElement;
import arc.remgem.log.Logger;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.PersistenceValueHolder;
import arc.remgem.utils.StringFormat;

/**
 * A Transformator is responsible to convert an ESD Widget into a FormWidget.
 *
 * A concrete Transformator is also able to setup Persistence-Observers (to handle persistence-updates, like value changes)
 * and callbacks for form data changes (like trigger a value change related to user input)
 */
public abstract class AbstractTransformator {
	private final Logger logger;
	private final String formPageID;
	private final AbstractPWidget widget;

	/**
	 * Create an abstract form-element, based on the type of esd-widget.
	 * Each transformation can have a specific type of form-elements and have to define
	 * how to create this form-element.
	 *
	 * @param index the current index
	 * @return a valid form-element which can be added in the html form.
	 */
	public abstract FormElement getFormElement(int index);

	/**
	 * Register a special value-callback that is used to read the initial value
	 * of the form element from persistence.
	 *
	 * @param element the form element associated with this transformator
	 */
	public abstract void registerValueCallback(FormElement element);

	/**
	 * Register a persistence-observer. A Persistence-Observer is used to handle
	 * asynchronouse changes on the persistence. Whenever a value is updated,
	 * the persistence will notify the corresponding observer (the one which
	 * subscribed for a specific nameSpace/key combination) and this
	 * observer should be able to handle this change
	 *
	 * @param element the form element associated with this transformator
	 */
	public abstract void registerPersistenceCallback(FormElement element);

	/**
	 * Creates and registers a callback that should be triggered in case of a form data change.
	 *
	 * @param element the form element associated with this transformator
	 */
	public abstract void registerChangeCallback(FormElement element);

	/**
	 * Perform the acutal transformation of the widget.
	 * @param widgetIndex the index of the current widget. This index is used
	 * to tie form-widgets to esd-widgets.
	 * @return a FormElement, which can be added to the HTML-Form.
	 */
	public FormElement transform(int widgetIndex) {
		// Callbacks are attached in a fixed order: the persistence subscription first, then the
		// initial-value callback, then the form-change handler.
		FormElement element = getFormElement(widgetIndex);
		this.registerPersistenceCallback(element);
		this.registerValueCallback(element);
		this.registerChangeCallback(element);
		// Only transformators that implement IToolTip get a tooltip. For all others it is left
		// unset.
		if (this instanceof IToolTip) {
			element.setTooltip(((IToolTip) this).getToolTipInformation());
		}
		return element;
	}

	/**
	 * Creates a transformator for the given widget on the given form page.
	 *
	 * @param widget the underlying Widget (as a AbstractPWidget)
	 * @param formPageID the formPageID of the current page
	 */
	public AbstractTransformator(AbstractPWidget widget, String formPageID) {
		this.formPageID = formPageID;
		this.logger = Logger.getInstance(this.getClass());
		this.widget = widget;
	}

	/**
	 * Return the underlying widget, which owns the transformator.
	 *
	 * @return a AbstractPWidget, aka esd-Widget.
	 */
	public AbstractPWidget getWidget() {
		return this.widget;
	}

	/**
	 * Return the logger instance owned by this transformator
	 *
	 * @return a Logger instance
	 */
	public Logger getLogger() {
		return this.logger;
	}

	/**
	 * Returns the formPageID of the current page, this transformator is displayed on
	 *
	 * @return a valid form-page ID
	 */
	protected String getFormPageID() {
		return this.formPageID;
	}

	/**
	 * Gets a boolean value for an underlying widget. This method is used if the widget-value is
	 * known to be 0 or 1 (true and false)
	 *
	 * @param widget the underlying widget for which the value should be read
	 * @return true if the value, read from the persistence, is 1, false otherwise
	 */
	protected boolean getBooleanValue(AbstractPWidget widget) {
		// Only exactly 1 counts as true. The -1 fallback and every other number give false.
		int value = getIntValue(widget);
		if (value == 1) return true;
		else return false;
	}

	/**
	 * Applies a format to an integer value.
	 *
	 * @param value the value to format
	 * @return a string which represents a formated value.
	 */
	protected String getFormattedString(int value) {
		String valueStr;
		// The widget's pattern and factor are applied only when it has a format. Otherwise the
		// plain decimal is used, e.g. 42 becomes "42".
		if (widget.hasFormat()) {
			valueStr = StringFormat.getString(value, widget.getFormatPattern(), widget.getFormatFactor());
		} else {
			valueStr = String.valueOf(value);
		}
		return valueStr;
	}

	/**
	 * Applies a format to a long value.
	 *
	 * @param value the value to format
	 * @return a string which represents a formated value.
	 */
	protected String getFormattedString(long value) {
		String valueStr;
		if (widget.hasFormat()) {
			valueStr = StringFormat.getString(value, widget.getFormatPattern(), widget.getFormatFactor());
		} else {
			valueStr = String.valueOf(value);
		}
		return valueStr;
	}

	/**
	 * Applies a format to an object-representation of an integer value.
	 *
	 * @param value the value to format
	 * @return a string which represents a formated value.
	 */
	protected String getFormattedString(Integer value) {
		// A null Integer throws NullPointerException when unboxed.
		return getFormattedString(value.intValue());
	}

	/**
	 * Reads a value from the persistence manager. A namespace and a key have to be provided.
	 * The returned object can be a String or an Integer.
	 *
	 * @param namespace the namespace from which to get the value
	 * @param key the key of the widget item to get the value from
	 * @param dataType the data type of the value; null, "unknown" and "int" request an integer
	 * @return a value, read from persistence
	 */
	protected Object getValue(int namespace, long key, String dataType) {
		// The cache is checked first. The persistence manager is asked only when nothing is cached
		// yet for this namespace/key pair.
		PersistenceValueHolder.PersistenceValue pValue = PersistenceValueHolder.getInstance().hasValue(namespace, key);
		if (pValue != null) {
			// Value already returned from persitencemanager, use stored value
			return pValue.getValue();
		}

		// no stored value found. request it the first time and save it!
		Object value = null;
		// An integer is requested when the type is null, exactly "unknown", or "int" in any case.
		// Any other type, such as "string", requests a string.
		if (dataType == null || dataType.equals("unknown") || dataType.equalsIgnoreCase("int")) {
			value = PersistenceManager.getInstance().requestInt(namespace, key);
			// A missing integer becomes -1.
			if (value == null) {
				value = new Integer(-1);
			}
		} else {
			value = PersistenceManager.getInstance().requestString(namespace, key);
			// A missing string becomes "undefined".
			if (value == null) {
				value = "undefined";
			}
		}
		// The fallback is cached too. Later calls for the same pair return -1 or "undefined"
		// without asking the manager again.
		PersistenceValueHolder.getInstance().addValue(namespace, key, value);
		return value;
	}

	/**
	 * Reads a set from the persistence. A namespace and a key must be provided.
	 *
	 * @param namespace the namespace from which to get the value
	 * @param key the key of the widget item to get the value from
	 */
	protected short[] requestBlob(int namespace, long key) {
		PersistenceValueHolder.PersistenceValue pValue = PersistenceValueHolder.getInstance().hasValue(namespace, key);
		if (pValue != null) {
			Object obj = pValue.getValue();
			// If the cached value has another type, such as an Integer stored by getValue under
			// the same pair, this returns null and does not make a new request.
			if (obj != null && obj instanceof short[]) {
				return (short[]) pValue.getValue();
			} else {
				return null;
			}
		}
		short[] blob = PersistenceManager.getInstance().requestBlob(namespace, key);
		// The blob is cached even when it is null, so the manager is asked only once per pair.
		PersistenceValueHolder.getInstance().addValue(namespace, key, blob);
		return blob;
	}

	/**
	 * Returns a value from the persistence, associated with a widget
	 *
	 * @param widget the widget (gem-widget) for which to get the persistence value(s)
	 * @return the value (either integer or string) from a call to the persistence,  specified by the widget
	 */
	protected Object getValue(AbstractPWidget widget) {
		return getValue(widget.getNameSpace(), widget.getKey(), widget.getDataType());
	}

	/**
	 * Returns a value (as String) from the persistence. This method tries to read the value
	 * for the specifed widget in such a style, that the returned string can be displayed on
	 * the GUI. Integer values are formatted according to the widget's format.
	 *
	 * @param widget the widget for which to get the persistence value
	 * @return the value, as string, for the widget under investigation
	 */
	protected String getStringValue(AbstractPWidget widget) {
		Object value = getValue(widget);
		if (value instanceof String) {
			return (String) value;
		} else if (value instanceof Integer) {
			return getFormattedString((Integer) value);
		}
		// A value that is neither a String nor an Integer gives null rather than text.
		return null;
	}

	/**
	 * Returns a value (as int), read from persistence. This method tries to
	 * read the value for the specifed widget and transforms it into an integer.
	 * String values are parsed as integers.
	 *
	 * @param widget the widget for which to get the persistence value
	 * @return a value, read from persistence, as a simple integer, associated with the widget
	 */
	protected int getIntValue(AbstractPWidget widget) {
		Object value = getValue(widget);
		if (value instanceof String) {
			// A String that is not a number, such as the "undefined" fallback, makes parseInt
			// throw NumberFormatException.
			return Integer.parseInt((String) value);
		} else if (value instanceof Integer) {
			return ((Integer) value).intValue();
		}
		// Any value that is neither a String nor an Integer maps to -1, the same number used for a
		// missing integer.
		return -1;
	}

	/**
	 * Gets the java result stored in the persistence for the widget's namespace and key.
	 *
	 * @param widget the widget with which the java-result is associated.
	 * @return the result, as object. Use an instanceof instruction to check for a String or Integer.
	 */
	protected Object getJavaValue(AbstractPWidget widget) {
		// This reads straight from the manager. The value cache is neither consulted nor filled.
		return PersistenceManager.getInstance().getJavaResult(widget.getNameSpace(), widget.getKey());
	}
}
