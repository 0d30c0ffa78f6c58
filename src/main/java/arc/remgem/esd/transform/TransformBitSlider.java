/*
 * Shows a bit range of a persisted blob as a slider with the widget's step count. Init reads the
 * blob through the cached requestBlob and sets the slider's bounds and its extracted value.
 * Subscription updates only move the value. A slider change is clamped to the bounds the slider
 * holds, stored in the widget's bytes and written back as a whole blob.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PBitslider;
import arc.remgem.html.form.FormCallback;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.ValueCallback;
import arc.remgem.html.form.WidgetSlider;
import arc.remgem.log.Logger;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.subscribe.SubscriptionBlobCallback;
import arc.remgem.servlet.dyn.DynamicSessionContainer;
import arc.remgem.utils.ByteRange;
import arc.remgem.utils.Log;

import java.io.IOException;

/**
 * Transforms an ESDParser-Widget into a FormElement. The Widget must be defines
 * on a Set (Blob).
 * <p>
 * Initially a value is retrieved from the according persistence and updated immediately.
 * If further values under this key are received, they are also applied.
 * A value can also be changed by a form-data change, which will result in an updated
 * set being written to persistence (immediately)
 */
public class TransformBitSlider extends AbstractTransformator implements IToolTip {

	public TransformBitSlider(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	public FormElement getFormElement(int widgetIndex) {
		WidgetSlider slider = new WidgetSlider(
			widgetIndex,
			getBitSlider().getLabel(),
			getBitSlider().getSteps()
		);
		return slider;
	}

	public void registerValueCallback(final FormElement slider) {
		final int namespace = getBitSlider().getNameSpace();
		final long key = getBitSlider().getKey();
		slider.setValueCallback(new ValueCallback() {
			public void init() {
				// A -1 in either limit makes init fall back to the byte handler's min and max, so
				// limits 10 and -1 give the handler's range.
				long limitMin = getBitSlider().getLimitMin();
				long limitMax = getBitSlider().getLimitMax();

				short[] blob = requestBlob(namespace, key);
				// A null blob returns before any bounds or value are set by this callback.
				if (blob == null) {
					Log.log("Error: Received blob is null!");
					return;
				}
				byte[] data = ByteRange.transformShortArray(blob);
				ByteRange byteHandler = getBitSlider().getByteHandler(data);

				// explicit limits are only used if both are set
				if (limitMin != -1 && limitMax != -1) {
					((WidgetSlider) slider).setMin(limitMin);
					((WidgetSlider) slider).setMax(limitMax);
				} else {
					((WidgetSlider) slider).setMin(byteHandler.getMin());
					((WidgetSlider) slider).setMax(byteHandler.getMax());
				}
				int value = byteHandler.getValue();
				slider.setValue(new Integer(value));
			}
		});
	}

	public void registerPersistenceCallback(final FormElement slider) {
		final int namespace = getBitSlider().getNameSpace();
		long key = getBitSlider().getKey();

		// Updates change only the value; the bounds chosen in init stay as they are.
		PersistenceManager.getInstance().getSubscriptionService().subscribe(getFormPageID(), namespace, key, new SubscriptionBlobCallback() {
			public void receivedValue(short[] blob) {
				if (blob == null) {
					Log.log("Error: Received blob is null!");
					return;
				}
				byte[] data = ByteRange.transformShortArray(blob);
				ByteRange byteHandler = getBitSlider().getByteHandler(data);
				int value = byteHandler.getValue();
				slider.setValue(new Integer(value));
			}
		});
	}

	public void registerChangeCallback(final FormElement slider) {
		final int namespace = getBitSlider().getNameSpace();
		final long key = getBitSlider().getKey();
		slider.setChangeCallback(new FormCallback() {
			public Object triggerSync(Object object, DynamicSessionContainer sessionContainer) {
				return null;
			}

			public void trigger(Object object, DynamicSessionContainer sessionContainer) {
				try {
					// Bounds are read from the slider, that is, whatever init set, not from the
					// widget's limits directly.
					long min = ((WidgetSlider) slider).getMin();
					long max = ((WidgetSlider) slider).getMax();
					int value = Integer.parseInt((String) object);

					// Out-of-range input is clamped and logged, not rejected. With bounds 0 and
					// 15, an input of 20 writes 15 and an input of -4 writes 0.
					if (value < min) {
						Log.logError("value '" + value + "' is lower than limit. Set value to limit (" + min + ")");
						value = (int) min;
					}
					if (value > max) {
						Log.logError("value '" + value + "' is greater than limit. Set value to limit (" + max + ")");
						value = (int) max;
					}
					getLogger().log("BitSlider: Writing value '" + value + "' to blob!");
					// The clamped value is stored in the widget first, so getBytes returns the
					// array that is written as the new blob.
					getBitSlider().setByteValue(value);
					byte[] data = getBitSlider().getBytes();
					short[] shortData = ByteRange.transformByteArray(data);
					PersistenceManager.getInstance().writeBlob(namespace, key, shortData);
				} catch (NumberFormatException nfe) {
					// Non-numeric input is logged and nothing is written.
					Log.logError("Invalid value for slider: " + object);
				} catch (IOException ioe) {
					Logger.getInstance(this.getClass()).error(ioe);
				}
			}
		});
	}


	private PBitslider getBitSlider() {
		return (PBitslider) this.getWidget();
	}

	public String getToolTipInformation() {
		PBitslider pSlider = getBitSlider();
		String info = "namespace=" + this.getWidget().getNameSpace() + ", key=" + this.getWidget().getKey();
		// Shows the range as start and end byte.bit, for example "[0.4 - 0.7]".
		info += ", Offset: [" + pSlider.getByteStart() + "." + pSlider.getBitStart() + " - ";
		info += pSlider.getByteEnd() + "." + pSlider.getBitEnd() + "]";
		return info;
	}

}
