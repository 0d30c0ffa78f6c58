/*
 * Shows one bit range of a persisted blob as read-only text and writes a new number back into that
 * blob. The text is filled by two paths that decode the same way: the value callback reads the
 * blob when the form loads, and the subscription callback receives blobs pushed for the form page.
 * Both turn the short array into bytes, let the widget's byte handler extract the integer, and map
 * that integer to an entry label. The change callback goes the other way: it sets the integer on
 * the widget and writes the widget's byte array back under the same namespace and key.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PBitvalue;
import arc.remgem.html.form.FormCallback;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.ValueCallback;
import arc.remgem.html.form.WidgetText;
import arc.remgem.log.Logger;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.subscribe.SubscriptionBlobCallback;
import arc.remgem.servlet.dyn.DynamicSessionContainer;
import arc.remgem.utils.ByteRange;
import arc.remgem.utils.Log;

import java.io.IOException;

/**
 * This transformator is used for reading a bit-offset
 */
public class TransformBitValue extends AbstractTransformator implements IToolTip {

	public TransformBitValue(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	private PBitvalue getBitValue() {
		return (PBitvalue) getWidget();
	}

	public FormElement getFormElement(int id) {
		return new WidgetText(id, getBitValue().getLabel(), false);
	}

	public void registerValueCallback(final FormElement bitvalue) {
		// Entries, namespace and key are read once, when the callback is registered, so the
		// anonymous callback can capture them as final locals.
		final PBitvalue.BSEntry[] entries = getBitValue().getEntries();
		final int namespace = getBitValue().getNameSpace();
		final long key = getBitValue().getKey();

		bitvalue.setValueCallback(new ValueCallback() {
			public void init() {
				short[] blob = requestBlob(namespace, key);
									
				if (blob == null) {
					Log.log("Error: Received blob is null!");
					return;
				}
			
				byte[] data = ByteRange.transformShortArray(blob);
				
				int bVal = getBitValue().getByteHandler(data).getValue();

				String label = null;
					
				// The first entry with a matching value wins. With entries {0:"off", 1:"on"}, a
				// value of 1 shows "on", while 3 has no entry and falls through to the plain
				// number "3".
				for (int j = 0; j < entries.length; j++) {
					if (entries[j].val == bVal) {
						label = entries[j].label;
						break;
					}
				}

				if (label == null)
					label = String.valueOf(bVal);
                                
				bitvalue.setValue(label);
			}
		});
	}

	public void registerPersistenceCallback(final FormElement bitvalue) {
		final int nameSpace = getBitValue().getNameSpace();
		final long key = getBitValue().getKey();
		final PBitvalue.BSEntry[] entries = getBitValue().getEntries();

		PersistenceManager.getInstance().getSubscriptionService().subscribe(
			getFormPageID(),
			nameSpace,
			key,
			new SubscriptionBlobCallback() {
			
				public void receivedValue(short[] val) {
					// A null push leaves the shown text as it was instead of clearing it.
					if (val == null) {
						Log.log("Error: Received blob is null!");
						return;
					}
				
					byte[] data = ByteRange.transformShortArray(val);
					
					int bVal = getBitValue().getByteHandler(data).getValue();

					String label = null;
					
					for (int j = 0; j < entries.length; j++) {
						if (entries[j].val == bVal) {
							label = entries[j].label;
							break;
						}
					}

					if (label == null)
						label = String.valueOf(bVal);

					bitvalue.setValue(label);
				}
			}
		);
	}

	public void registerChangeCallback(FormElement bitvalue) {
		final int namespace = getBitValue().getNameSpace();
		final long key = getBitValue().getKey();
		
		
		bitvalue.setChangeCallback(new FormCallback() {
			public void trigger(Object value, DynamicSessionContainer session) {
				// The submitted value must be a decimal integer string; other text is logged and
				// nothing is written, like the IOException from the write.
				try {
					int iVal = Integer.parseInt((String)value);
					getLogger().log("Bitvalue: Writing value '" + iVal + "' to blob!");
					// The new value is set on the widget first, so getBytes returns the updated
					// bytes, which are then packed into shorts for the blob write.
					getBitValue().setByteValue(iVal);
					short[] b = ByteRange.transformByteArray(getBitValue().getBytes());
					PersistenceManager.getInstance().writeBlob(namespace, key, b);
				}
				catch (IOException e) {
					Logger.getInstance(this.getClass()).error(e);
					
				}
				catch (NumberFormatException e) {
					Logger.getInstance(this.getClass()).error("Invalid value for bitvalue: " + value);
				}
				
			}
						
			// Nothing is returned synchronously; the write happens only in trigger.
			public Object triggerSync(Object value, DynamicSessionContainer session) {
				return null;	
			}
		});
	}


	public String getToolTipInformation() {
		// Produces, for example, "namespace=5, key=7, Offset: [2.3 - 2.5]" for a range from byte 2
		// bit 3 to byte 2 bit 5.
		StringBuffer returnInfo = new StringBuffer();

		returnInfo.append("namespace=");
		returnInfo.append(getWidget().getNameSpace());
		returnInfo.append(", ");
		returnInfo.append("key=");
		returnInfo.append(getWidget().getKey());
		returnInfo.append(", ");
		returnInfo.append("Offset: [");
		returnInfo.append(getBitValue().getByteStart());
		returnInfo.append(".");
		returnInfo.append(getBitValue().getBitStart());
		returnInfo.append(" - ");
		returnInfo.append(getBitValue().getByteEnd());
		returnInfo.append(".");
		returnInfo.append(getBitValue().getBitEnd());
		returnInfo.append("]");

		return returnInfo.toString();
	}
}
