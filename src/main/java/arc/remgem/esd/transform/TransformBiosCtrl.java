/*
 * Shows a BIOS-control widget as a drop-down built from the widget's entry list, selecting the
 * option whose value string equals the persisted value. The initial value comes through getValue,
 * which is cached per namespace and key. Later updates arrive through a subscription tied to the
 * form page. Both paths end in fillSelector, which rebuilds the whole option list. A user choice
 * is written back as a string or an int depending on the widget's data type, and choosing the
 * undefined item writes nothing.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.ESDParseException;
import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PBiosCtrl;
import arc.remgem.html.form.FormCallback;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.ValueCallback;
import arc.remgem.html.form.WidgetSelector;
import arc.remgem.log.Logger;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.subscribe.SubscriptionIntegerCallback;
import arc.remgem.pers.subscribe.SubscriptionStringCallback;
import arc.remgem.servlet.dyn.DynamicSessionContainer;
import arc.remgem.utils.Log;

public class TransformBiosCtrl extends AbstractTransformator implements IToolTip {
  /**
   * Used by the value callback to report data types other than "string" and "int".
   */
  final Logger log = Logger.getInstance(this.getClass());

	public TransformBiosCtrl(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	public FormElement getFormElement(int widgetIndex) {
		return new WidgetSelector(widgetIndex, getBiosCtrl().getLabel());
	}

	public void registerValueCallback(final FormElement element) {
		final String type = getBiosCtrl().getDataType();
		element.setValueCallback(new ValueCallback() {
			public void init() {
				Object value = getValue(getBiosCtrl());
				String valueAsString;
				// "string" is matched ignoring case but "int" only in lower case, so a type such
				// as "INT" still shows the value through String.valueOf and also logs an error.
				if (type.equalsIgnoreCase("string")) {
					valueAsString = (String) value;
				} else if (type.equals("int")) {
					valueAsString = String.valueOf(value);
				} else {
					valueAsString = String.valueOf(value);
					log.error("Invalid type: "+type);
				}

				fillSelector((WidgetSelector) element, valueAsString);
			}
		});
	}

	public void registerPersistenceCallback(final FormElement fElement) {
		String perType = getWidget().getPersType();
		String dataType = getWidget().getDataType();
		long key = getBiosCtrl().getKey();
		int ns = getBiosCtrl().getNameSpace();
    try {
      // Only "per" keys are subscribed. Any other perType is thrown and caught just below, so the
      // widget gets no live updates but the page still builds.
      if (!perType.equals("per")) {
        throw new ESDParseException("Invalid perType for KeyValue: '" + perType+"'");
      }

      if (dataType.toLowerCase().equals("string")) {
        PersistenceManager.getInstance().getSubscriptionService().subscribe(getFormPageID(), ns, key, new SubscriptionStringCallback() {
          public void receivedValue(String value) {
            fillSelector((WidgetSelector)fElement, value);
          }

        });
      } else {
        // Every non-string type gets an integer subscription. The int is turned into a string so
        // fillSelector can compare it with the entries' string values.
        PersistenceManager.getInstance().getSubscriptionService().subscribe(getFormPageID(), ns, key, new SubscriptionIntegerCallback() {
          public void receivedValue(int value) {
            fillSelector((WidgetSelector) fElement, String.valueOf(value));
          }
        });
      }
    } catch (ESDParseException ep) {
      Logger.getInstance(this.getClass()). error(ep);
    }
	}

	/**
	 * Clears and refills the selector, marking selected every entry whose value equals
	 * valueAsString and appending an undefined item if none does. For example, with entry values
	 * "0", "1" and "2" and a missing int value read as "-1", all three stay unselected and the
	 * undefined item follows.
	 */
	private void fillSelector(WidgetSelector selector, String valueAsString) {
		PBiosCtrl.BCEntry[] list = getBiosCtrl().getBcEntryList();
		boolean hasValueMatch = false;
		// stopFilling sits in the finally block, so a failure while adding items still ends the
		// filling phase.
		selector.startFilling();
		try {
			selector.clearWidgetsItems();
			for (int i = 0; i < list.length; i++) {
				PBiosCtrl.BCEntry entry = list[i];
				boolean selected = entry.value.equals(valueAsString);
				if (!hasValueMatch && selected) {
					hasValueMatch = true;
				}
				selector.addWidgetItem(entry.label, entry.value, selected);
			}
			if (!hasValueMatch) {
				selector.addUndefinedItem();
			}
		} finally {
			selector.stopFilling();
		}
	}

	public void registerChangeCallback(FormElement fElement) {
		final String type = getBiosCtrl().getDataType();
		final int ns = getBiosCtrl().getNameSpace();
		final long key = getBiosCtrl().getKey();

		fElement.setChangeCallback(new FormCallback() {
			public void trigger(Object object, DynamicSessionContainer sessionContainer) {
				String value = (String) object;
				// The undefined item is not a real entry, so selecting it leaves persistence
				// untouched.
				if (value.equals(WidgetSelector.UNDEFINED_STRING)) {
					Log.log("'Undefined' (=rg_undefined) value selected. Skip!");
					return;
				}
				// A data type that is neither "string" nor "int" (ignoring case) makes the change
				// write nothing.
				if (type.equalsIgnoreCase("string")) {
					PersistenceManager.getInstance().writeString(ns, key, value);
				} else if (type.equalsIgnoreCase("int")) {
					PersistenceManager.getInstance().writeInt(ns, key, Integer.parseInt(value));
				}
			}
			public Object triggerSync(Object object, DynamicSessionContainer sessionContainer) {
				return null;
			}
		});
	}

	private PBiosCtrl getBiosCtrl() {
		return ((PBiosCtrl) this.getWidget());
	}

	public String getToolTipInformation() {
		return "namespace="+this.getWidget().getNameSpace()+", key="+this.getWidget().getKey();
	}

}
