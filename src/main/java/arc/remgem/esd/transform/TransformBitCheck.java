/*
 * Shows one bit of a persisted blob as a checkbox. The initial load, through the cached
 * requestBlob, and each subscription update convert the short array to bytes and let the widget's
 * byte handler extract the bit. The box is then set to 1 if the bit reads 1, else to 0. A toggle
 * sets the bit on the widget, takes its bytes and writes the whole blob back under the same
 * namespace and key.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PBitcheck;
import arc.remgem.html.form.FormCallback;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.ValueCallback;
import arc.remgem.html.form.WidgetCheckbox;
import arc.remgem.log.Logger;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.subscribe.SubscriptionBlobCallback;
import arc.remgem.servlet.dyn.DynamicSessionContainer;
import arc.remgem.utils.ByteRange;
import arc.remgem.utils.Log;

import java.io.IOException;

public class TransformBitCheck extends AbstractTransformator implements IToolTip {

	public TransformBitCheck(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	private PBitcheck getBitCheck() {
		return (PBitcheck) this.getWidget();
	}

	public FormElement getFormElement(int widgetIndex) {
		return new WidgetCheckbox(widgetIndex, getBitCheck().getLabel());
	}

	public void registerValueCallback(final FormElement cb) {
		final int namespace = getBitCheck().getNameSpace();
		final long key = getBitCheck().getKey();
		cb.setValueCallback(new ValueCallback() {
			public void init() {
			  short[] blob = requestBlob(namespace, key);
        // A null blob leaves the checkbox without a value; the error is only logged.
        if (blob == null) {
          Log.log("Error: Received blob is null!");
          return;
        }
        byte[] data = ByteRange.transformShortArray(blob);
        ByteRange byteRange = getBitCheck().getByteHandler(data);
        // Any reading other than 1 counts as unchecked.
        Integer value = (byteRange.getValue() == 1) ? new Integer(1) : new Integer(0);
        cb.setValue(value);

			}
		});
	}

	public void registerPersistenceCallback(final FormElement cb) {
		int namespace = getBitCheck().getNameSpace();
		long key = getBitCheck().getKey();

    PersistenceManager.getInstance().getSubscriptionService().subscribe(getFormPageID(), namespace, key, new SubscriptionBlobCallback() {
			public void receivedValue(short[] blob) {
        if (blob == null) {
          Log.log("Error: Received blob is null!");
          return;
        }
        byte[] data = ByteRange.transformShortArray(blob);
        ByteRange byteRange = getBitCheck().getByteHandler(data);
        Integer value = (byteRange.getValue() == 1) ? new Integer(1) : new Integer(0);
        cb.setValue(value);
      }
		});
	}

	public void registerChangeCallback(FormElement fElement) {
		final int namespace = getBitCheck().getNameSpace();
		final long key = getBitCheck().getKey();

		fElement.setChangeCallback(new FormCallback() {
			public void trigger(Object object, DynamicSessionContainer sessionContainer) {
				String value = (String) object;
				// Only the exact string "true" sets the bit; any other string, such as "on" or
				// "TRUE", clears it.
				int newVal = (value.equals("true")) ? 1 : 0;
				try {
					// The bit is stored on the widget first, and getBytes then yields the full
					// byte array, which is converted to shorts and written as one blob.
					getBitCheck().setByteValue(newVal);
					byte[] data = getBitCheck().getBytes();
          short[] shortData = ByteRange.transformByteArray(data);
					PersistenceManager.getInstance().writeBlob(namespace, key, shortData);
				} catch (IOException ioe) {
					// On IOException the error is logged and nothing is written.
					Logger.getInstance(this.getClass()).error(ioe);
				}
			}

      public Object triggerSync(Object object, DynamicSessionContainer sessionContainer) {
        return null;
      }
    });
  }

	public String getToolTipInformation() {
		PBitcheck bCheck = getBitCheck();
		String info = "namespace="+this.getWidget().getNameSpace()+", key="+this.getWidget().getKey();
		// Appends the bit position as byteIndex.bitIndex, so byte 3, bit 5 gives "Offset: 3.5".
		info += ", Offset: "+bCheck.getByteIndex()+"."+bCheck.getBitIndex();
		return info;
	}

}
