package arc.remgem.esd.transform;

import arc.remgem.esd.parser.ESDParseException;
import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PKeyValue;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.ValueCallback;
import arc.remgem.html.form.WidgetLabel;
import arc.remgem.html.form.WidgetText;
import arc.remgem.log.Logger;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.subscribe.SubscriptionIntegerCallback;
import arc.remgem.pers.subscribe.SubscriptionStringCallback;
import arc.remgem.pers.subscribe.SubscriptionSystemCallback;

/**
 * This widget can be used for two different uses.
 * It represents a per or a sys element.
 * For per access strings and integers are allowed.
 * For sys access the data types int, string and unknown are allowed.
 * 
 * Implementation of a key value widget.
 */
public class TransformKeyValue extends AbstractTransformator implements IToolTip {

	/**
	 * Per, Sys ... indicator field.
	 */
	private final String perType = getWidget().getPersType(); 
		
	/**
	 * Both fields are set in instance initializers, which Java runs after the super constructor
	 * call, so they read the widget state that call has set up.
	 */
	private final String dataType = getWidget().getDataType();
	
	/**
	 * A widget that fails isValid bypasses super.transform and is rendered as a plain label.
	 */
	public FormElement transform(int id) {
		//If the widget cannot be transformed properly (missing key, ...)
		//return a Label instead. 
		if (!isValid()){
			return new WidgetLabel(id, getWidget().getLabel());
		}else {
			return super.transform(id);
		}
	}
	
	public TransformKeyValue(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	/**
	 * Determines if all important data is available to display the widget properly.
	 * If it cannot be transformed regularly return a label instead.
	 */
	private boolean isValid() {

		// A zero key or a zero namespace counts as unset.
		if (getKeyValue().getKey() == 0 || getKeyValue().getNameSpace() == 0) {
			return false;
		}else {
			//all necessary data is present
			return true;
		}
	}

	public FormElement getFormElement(int id) {
		return new WidgetText(id, getKeyValue().getLabel(), false);
	}

	public void registerValueCallback(final FormElement fElement) {
		fElement.setValueCallback(new ValueCallback() {
			public void init() {
				// perType is compared case-sensitively. Anything other than "per" is read through
				// getJavaValue.
				if (perType.equals("per")) {
					fElement.setValue(getStringValue(getKeyValue()));
				}else {
					//Page is static we have to read the value by hand.
					fElement.setValue(getJavaValue(getKeyValue()));
				}
			}
		});
	}

	/**
	 * For per access only String and Integer types are allowed.
	 * For sys access the data types int, string and unknown are allowed.
	 */
	public void registerPersistenceCallback(final FormElement text) {
		
		try {
			// For "per", a data type of "string" in any case subscribes as text. Every other data
			// type subscribes as an integer and is shown through getFormattedString.
			if (perType.equals("per")) {
				if (dataType.toLowerCase().equals("string")) {
					PersistenceManager.getInstance().getSubscriptionService().subscribe(
						getFormPageID(),
						getKeyValue().getNameSpace(),
						getKeyValue().getKey(),
						new SubscriptionStringCallback() {
							public void receivedValue(String val) {
								text.setValue(val);
							}
						}
					);
				} else {
					PersistenceManager.getInstance().getSubscriptionService().subscribe(
						getFormPageID(),
						getKeyValue().getNameSpace(),
						getKeyValue().getKey(),
						new SubscriptionIntegerCallback() {
							public void receivedValue(int val) {
								text.setValue(getFormattedString(val));
							}
						}
					);
				}
			}else if (perType.equals("sys")) {		
				// For "sys", the int, string and unknown types all arrive through the same string
				// callback.
				if (dataType.equalsIgnoreCase("int") || 
					dataType.equalsIgnoreCase("string") || 
					dataType.equalsIgnoreCase("unknown")) {
						PersistenceManager.getInstance().getSubscriptionService().subscribe(
							getFormPageID(),
							getKeyValue().getNameSpace(),
							getKeyValue().getKey(),
							new SubscriptionSystemCallback() {
								public void receiveString(String val) {
									text.setValue(val);
								}
							}
						);
				}else {
					throw new ESDParseException("Invalid dataType for KeyValue: '" + dataType + "'");
				}
			}else {
				throw new ESDParseException("Invalid perType for KeyValue: '" + perType+ "'");
			}
		}
		catch (ESDParseException e) {
			Logger.getInstance(this.getClass()).error(e);
		}
	}

	public void registerChangeCallback(final FormElement usern) {
	    //does nothing because we give no write access for key-value
	}

	private PKeyValue getKeyValue() {
		return (PKeyValue) getWidget();
	}

	public String getToolTipInformation() {
		StringBuffer returnInfo = new StringBuffer();

		returnInfo.append("namespace=");
		returnInfo.append(getWidget().getNameSpace());
		returnInfo.append(", ");
		returnInfo.append("key=");
		returnInfo.append(getWidget().getKey());

		return returnInfo.toString();
	}
}
