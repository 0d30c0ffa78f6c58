/*
 * Maps a parsed choice to a checkbox backed by an integer in persistence, where 1 means checked.
 * The value callback sets the box from the inherited boolean read when the form loads. The
 * subscription keeps the box in step with integers pushed for the form page, and the change
 * callback writes 1 or 0 back under the same namespace and key.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PChoice;
import arc.remgem.html.form.FormCallback;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.ValueCallback;
import arc.remgem.html.form.WidgetCheckbox;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.subscribe.SubscriptionIntegerCallback;
import arc.remgem.servlet.dyn.DynamicSessionContainer;

/**
 * Transformator class for pChoice.
 */
public class TransformChoice extends AbstractTransformator implements IToolTip {

	public TransformChoice(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	public FormElement getFormElement(int id) {
		return new WidgetCheckbox(id, getChoice().getLabel());
	}

	public void registerValueCallback(final FormElement fChoice) {
		fChoice.setValueCallback(new ValueCallback() {
			public void init() {
				boolean val = getBooleanValue(getChoice());
				fChoice.setValue(new Boolean(val));
			}
		});
	}

	public void registerPersistenceCallback(final FormElement cb) {
		long key = getChoice().getKey();
		int nameSpace = getChoice().getNameSpace();

		PersistenceManager.getInstance().getSubscriptionService().subscribe(
			getFormPageID(),
			nameSpace,
			key,
			new SubscriptionIntegerCallback() {
				public void receivedValue(int val) {
					// Only exactly 1 counts as checked; 0, 2 and -1 all clear the box.
					cb.setValue(new Boolean((val == 1)));
				}
			});
	}

	public void registerChangeCallback(FormElement fChoice) {
		final int ns = getChoice().getNameSpace();
		final long key = getChoice().getKey();

		fChoice.setChangeCallback(new FormCallback() {
			public void trigger(Object value, DynamicSessionContainer session) {
				// The comparison is case-sensitive, so only the string "true" writes 1; "TRUE",
				// "on" or any other text writes 0.
				int iVal = ((String) value).equals("true") ? 1 : 0;
				PersistenceManager.getInstance().writeInt(ns, key, iVal);
			}
			// There is no synchronous result; the write happens in trigger.
			public Object triggerSync(Object value, DynamicSessionContainer session) {
				return null;
			}
		});
	}

	private PChoice getChoice() {
		return (PChoice) getWidget();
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
