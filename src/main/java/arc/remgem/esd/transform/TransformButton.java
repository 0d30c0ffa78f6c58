/*
 * Turns a parsed button into a form button that writes a fixed value on click and shows no stored
 * value, so the value and persistence hooks stay empty. registerChangeCallback chooses between two
 * click handlers by namespace. The reserved special namespace hands the key to
 * SpecialWidgetCallback, and any other namespace writes the button's configured value to
 * persistence under its namespace and key.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.RemGemScreenGenerator;
import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PButton;
import arc.remgem.html.form.FormCallback;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.WidgetButton;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.callback.SpecialWidgetCallback;
import arc.remgem.servlet.dyn.DynamicSessionContainer;

/**
 * Transformator for button.
 */
public class TransformButton extends AbstractTransformator implements IToolTip {

	public TransformButton(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	public PButton getButton() {
		return (PButton) getWidget();
	}

	public FormElement getFormElement(int id) {
		return new WidgetButton(id, getButton().getLabel());				
	}

	public void registerValueCallback(FormElement button) {
	}

	public void registerPersistenceCallback(FormElement button) {
	}

	public void registerChangeCallback(FormElement button) {
		final int ns  = getButton().getNameSpace();
		final long key  = getButton().getKey();

		// For the special namespace only the special handler is installed; the generic write
		// handler below is never registered.
		if (ns == RemGemScreenGenerator.RANDOM_SPECIAL_KEY) {
			handleSpecialButton(button, key);
			return;
		}
	
		button.setChangeCallback(new FormCallback() {
				public void trigger(Object value, DynamicSessionContainer session) {
					// Data type and value are read on each click rather than at registration. A
					// type of "int", in any letter case, is parsed as a number, so the value "42"
					// is written as the integer 42; any other type writes the text as it is.
					String t = getButton().getDataType();
					String v = getButton().getBValue();
					if (t.equalsIgnoreCase("int"))
						PersistenceManager.getInstance().writeInt(ns, key, Integer.parseInt(v));
					else
						PersistenceManager.getInstance().writeString(ns, key, v);
				}
				public Object triggerSync(Object value, DynamicSessionContainer session) {
					return null;
				}
		});	
	}
	
	private void handleSpecialButton(FormElement button, final long key) {
		button.setChangeCallback(new FormCallback() {
				public Object triggerSync(Object value, DynamicSessionContainer session) {
					return null;
				}

				public void trigger(Object value, DynamicSessionContainer session) {
					SpecialWidgetCallback.handleButtonCallback(key);
				}
		});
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
