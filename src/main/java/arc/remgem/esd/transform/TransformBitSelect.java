/*
 * Shows a bit range of a persisted blob as a drop-down with one option per configured entry. Every
 * entry whose number equals the value the byte handler extracts from the blob is selected. The
 * initial fill reads the blob through the cached requestBlob, and later fills come from a blob
 * subscription. Both rebuild the option list between startFilling and stopFilling. A user choice
 * is parsed back to an int, stored in the widget's bytes and written as a whole blob.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PBitselect;
import arc.remgem.html.form.FormCallback;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.ValueCallback;
import arc.remgem.html.form.WidgetSelector;
import arc.remgem.log.Logger;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.subscribe.SubscriptionBlobCallback;
import arc.remgem.servlet.dyn.DynamicSessionContainer;
import arc.remgem.utils.ByteRange;
import arc.remgem.utils.Log;

import java.io.IOException;

public class TransformBitSelect extends AbstractTransformator implements IToolTip {

	public TransformBitSelect(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	private PBitselect getBitSelect() {
		return (PBitselect) this.getWidget();
	}

	public FormElement getFormElement(int widgetIndex) {
		return new WidgetSelector(widgetIndex, getBitSelect().getLabel());
	}

	public void registerValueCallback(final FormElement selector) {
		final int namespace = getBitSelect().getNameSpace();
		final long key = getBitSelect().getKey();

		// Entries are read once at registration and reused on every init.
		final PBitselect.BSEntry[] entries = getBitSelect().getEntries();
		selector.setValueCallback(new ValueCallback() {
			public void init() {
				((WidgetSelector) selector).startFilling();
				try {
					((WidgetSelector) selector).clearWidgetsItems();
					short[] blob = requestBlob(namespace, key);
					// With no blob the selector shows only the undefined item, and the return
					// still passes through the finally block, so stopFilling runs.
					if (blob == null) {
						((WidgetSelector) selector).addUndefinedItem();
						Log.log("Error: Received blob is null!");
						return;
					}

					boolean hasMatch = false;
					byte[] data = ByteRange.transformShortArray(blob);
					ByteRange byteRange = getBitSelect().getByteHandler(data);
					// Option values are the entries' numbers as strings, which the change callback
					// parses back with Integer.parseInt.
					for (int j = 0; j < entries.length; j++) {
						PBitselect.BSEntry bsEntry = entries[j];
						// Compares each entry with the extracted int. A range reading 2 against
						// entries 0, 1 and 2 selects the third, while a reading of 3 selects none
						// and adds the undefined item.
						boolean selected = (bsEntry.val == byteRange.getValue());
						if (!hasMatch && selected) {
							hasMatch = true;
						}
						((WidgetSelector) selector).addWidgetItem(bsEntry.label, String.valueOf(bsEntry.val), selected);
					}
					if (!hasMatch) {
						((WidgetSelector) selector).addUndefinedItem();
					}
				} finally {
					((WidgetSelector) selector).stopFilling();
				}
			}
		});
	}

	/**
	 * The option list is cleared as soon as the subscription is registered, which transform does
	 * before the value callback fills it.
	 */
	public void registerPersistenceCallback(final FormElement selector) {
		((WidgetSelector) selector).clearWidgetsItems();
		final int namespace = getBitSelect().getNameSpace();
		final long key = getBitSelect().getKey();
		PersistenceManager.getInstance().getSubscriptionService().subscribe(getFormPageID(), namespace, key, new SubscriptionBlobCallback() {
			public void receivedValue(short[] blob) {
        // A null update is logged and leaves the current options as they are.
        if (blob == null) {
          Log.log("Error: Received blob is null!");
          return;
        }
				// Unlike init, entries are fetched from the widget again on each update.
				PBitselect.BSEntry[] entries = getBitSelect().getEntries();
				((WidgetSelector) selector).startFilling();
				try {
					boolean hasMatch = false;
					((WidgetSelector) selector).clearWidgetsItems();
          byte[] data = ByteRange.transformShortArray(blob);
          ByteRange byteRange = getBitSelect().getByteHandler(data);
					for (int j = 0; j < entries.length; j++) {
						PBitselect.BSEntry bsEntry = entries[j];
						boolean selected = (bsEntry.val == byteRange.getValue());
						if (!hasMatch && selected) {
							hasMatch = true;
						}
						((WidgetSelector) selector).addWidgetItem(bsEntry.label, String.valueOf(bsEntry.val), selected);
					}
					if (!hasMatch) {
						((WidgetSelector) selector).addUndefinedItem();
					}
				} finally {
					((WidgetSelector) selector).stopFilling();
				}
			}
		});
	}

	public void registerChangeCallback(FormElement fElement) {
		final int namespace = getBitSelect().getNameSpace();
		final long key = getBitSelect().getKey();

		fElement.setChangeCallback(new FormCallback() {
			public void trigger(Object object, DynamicSessionContainer sessionContainer) {
				String valueStr = (String) object;
				// The undefined item carries no number, so it is skipped before parsing.
				if (valueStr.equals(WidgetSelector.UNDEFINED_STRING)) {
					Log.log("'Undefined' (=rg_undefined) value selected. Skip!");
					return;
				}
				int value = Integer.parseInt(valueStr);
				try {
					getLogger().log("Bitselect: Writing value '"+value+"' to blob!");
					// The value goes into the widget's bytes first; getBytes then gives the full
					// array, written as one blob under the same namespace and key.
					getBitSelect().setByteValue(value);
					byte[] data = getBitSelect().getBytes();
          short[] shortData = ByteRange.transformByteArray(data);
					PersistenceManager.getInstance().writeBlob(namespace, key, shortData);
				} catch (IOException ioe) {
					Logger.getInstance(this.getClass()).error(ioe);
				}
			}

      public Object triggerSync(Object object, DynamicSessionContainer sessionContainer) {
        return null;
      }
    });
  }

	public String getToolTipInformation() {
		PBitselect bSelect = getBitSelect();
		String info = "namespace="+this.getWidget().getNameSpace()+", key="+this.getWidget().getKey();
		// Shows the range as start and end byte.bit, for example "[1.0 - 1.3]".
		info += ", Offset: ["+bSelect.getByteStart()+"."+bSelect.getBitStart()+" - ";
		info += bSelect.getByteEnd()+"."+bSelect.getBitEnd()+"]";
		return info;
	}

}
