/*
 * Turns a PSlider widget into a WidgetSlider and connects it to the PersistenceManager. The value
 * callback's init loads the current value and the bounds. The persistence callback subscribes to
 * the value and, for non-absolute limits, to the limit keys. The change callback clamps user input
 * to the element's current bounds and writes the result back as an int. A slider whose key equals
 * SPECIAL_BUTTON_CHANGE_POLL takes a separate path: fixed settings, no subscriptions, and changes
 * stored as the poll interval in ValuePersistence.
 */
package arc.remgem.esd.transform;

import arc.remgem.RemGemConstants;
import arc.remgem.esd.parser.RemGemScreenGenerator;
import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PSlider;
import arc.remgem.html.form.FormCallback;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.ValueCallback;
import arc.remgem.html.form.WidgetSlider;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.subscribe.SubscriptionIntegerCallback;
import arc.remgem.servlet.dyn.DynamicSessionContainer;
import arc.remgem.utils.NumberConverter;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.Log;

public class TransformSlider extends AbstractTransformator implements IToolTip {

    public TransformSlider(AbstractPWidget widget, String formPageID) {
        super(widget, formPageID);
    }

	public FormElement getFormElement(int pos) {
	    return new WidgetSlider(pos, getSlider().getLabel(), getSlider().getStepSize());
	}

	public void registerValueCallback(final FormElement el) {
	    //handle special case for polling entry
	    if (getSlider().getKey() == RemGemScreenGenerator.SPECIAL_BUTTON_CHANGE_POLL) {
	        ((WidgetSlider)el).setMin(getSlider().getLimitMin());
	        ((WidgetSlider)el).setMax(getSlider().getLimitMax());
	        ((WidgetSlider)el).setValue(RemGemConstants.DEFAULT_POLL_VALUE);
	        ((WidgetSlider)el).setStep(100L);
	        ((WidgetSlider)el).setPollSlider(true);
	        return;
	    }
	    
	    el.setValueCallback(new ValueCallback() {
	    	public void init() {
	    	    long min = TransformSlider.this.getSlider().getLimitMin();
	            long max = TransformSlider.this.getSlider().getLimitMax();
	    	    int sValue = TransformSlider.this.getIntValue(TransformSlider.this.getSlider());
	    	    // Outside "absolute" mode, limitMin and limitMax are keys rather than bounds, and
	    	    // the int values stored under them become the bounds. For example, limitMin 5
	    	    // means the value stored at key 5 in namespace ns.
	    	    if (!TransformSlider.this.getSlider().getLimitType().equals("absolute")) {
	    	        int ns = TransformSlider.this.getSlider().getLimitNS();
	        	    // A limit namespace of -1 means the widget's own namespace is used.
	        	    if (ns == -1) {
	        	        ns = TransformSlider.this.getSlider().getNameSpace();
	        	    }
	    	        // The casts assume getValue returns an Integer when asked for "int".
	    	        min = ((Integer)TransformSlider.this.getValue(ns, min, "int")).intValue(); 
	        	    max = ((Integer)TransformSlider.this.getValue(ns, max, "int")).intValue();
	    	    }
    		    ((WidgetSlider)el).setMin(min); 
    		    ((WidgetSlider)el).setMax(max);
    		    el.setValue(new Integer(sValue));
	    	}
	    });
	}

	public void registerPersistenceCallback(final FormElement el) {
	    //handle special case for polling entry
	    if (getSlider().getKey() == RemGemScreenGenerator.SPECIAL_BUTTON_CHANGE_POLL) {
	        return;	  
	    }
	    // Absolute limits go straight onto the element. Non-absolute ones are subscribed to, so
	    // the element's bounds follow the stored values that init read.
	    long limitMin = getSlider().getLimitMin();
	    long limitMax = getSlider().getLimitMax();
	    if (!getSlider().getLimitType().equals("absolute")) {
		    // Non-absolute limits follow later updates of the keys limitMin and limitMax in the limit
		    // namespace, or in the widget namespace when it is -1, as init reads them.
		    int limitNS = getSlider().getLimitNS() != -1 ? getSlider().getLimitNS() : getSlider().getNameSpace();
		    PersistenceManager.getInstance().getSubscriptionService().subscribe(
		            getFormPageID(), limitNS, limitMin, new SubscriptionIntegerCallback() {
		        public void receivedValue(int min) {
		            ((WidgetSlider)el).setMin(min);
		        }
		    });
		    PersistenceManager.getInstance().getSubscriptionService().subscribe(
		            getFormPageID(), limitNS, limitMax, new SubscriptionIntegerCallback() {
		        public void receivedValue(int max) {
		            ((WidgetSlider)el).setMax(max);
		        }
		    });
	    } else {
            ((WidgetSlider)el).setMin(limitMin);
            ((WidgetSlider)el).setMax(limitMax);	        
	    }
	    // A subscription on the widget's own namespace and key, registered under the form page ID,
	    // keeps the element's value in step with stored changes.
	    PersistenceManager.getInstance().getSubscriptionService().subscribe(
	            getFormPageID(),getSlider().getNameSpace(), getSlider().getKey(), new SubscriptionIntegerCallback() {
	        public void receivedValue(int value) {
	            el.setValue(NumberConverter.longToInteger(value));
	        }
	    });
	}

	public void registerChangeCallback(final FormElement el) {
	    // The namespace and key are captured once here, when the callback is registered.
	    final int ns = getSlider().getNameSpace();
	    final long key = getSlider().getKey();
	    el.setChangeCallback(new FormCallback() {
	        public void trigger(Object value, DynamicSessionContainer dsc) {
	            try {
		            // The bounds are read from the element at trigger time, so they reflect the
		            // latest limits set by init or by the limit subscriptions.
		            long min = ((WidgetSlider)el).getMin();
		            long max = ((WidgetSlider)el).getMax();  
		            // Non-numeric text throws a NumberFormatException, which the catch below logs;
		            // nothing is written in that case.
		            int intValue = Integer.parseInt((String)value);
		            //handle polling
		            if (TransformSlider.this.getSlider().getKey() == RemGemScreenGenerator.SPECIAL_BUTTON_CHANGE_POLL) {
		                TransformSlider.this.handlePollSlider(min, max, intValue);
		                return;
		            }
		            // Example: with min 0 and max 100, input "150" logs an error and becomes 100
		            // before it is written.
		            if (intValue < min) {
		                Log.logError("value '" + intValue + "' is lower than limit. Set value to limit (" + min + ")");
		                intValue = (int)min;
		            }
		            if (intValue > max) {
		                Log.logError("value '" + intValue + "' is greater than limit. Set value to limit (" + max + ")");
		                intValue = (int)max;
		            }
	                PersistenceManager.getInstance().writeInt(ns, key, intValue);
	            } catch (NumberFormatException e) {
	                Log.logError("Invalid value for slider: " + value);
	            }
	        }

	        public Object triggerSync(Object value, DynamicSessionContainer dsc) {
	            // Sliders give no synchronous result.
	            return null;
	        }
	    });
	}
	
	/**
	 * handles the special button for changing the poll interval
	 * @param min
	 * @param max
	 * @param value
	 */
	protected void handlePollSlider(long min, long max, int value) {
        // min and max only appear in the log; the raw value is stored under KEY_POLL_INT.
        Log.log("handlePollSlider: "+min + ", " + max + ", " + value);
        ValuePersistence.getInstance().add(ValuePersistence.KEY_POLL_INT, new Integer(value));
        Log.log("Set new polling interval to " + value);
	}

    private PSlider getSlider() {
        return (PSlider)getWidget();
    }

    /* (non-Javadoc)
     * @see arc.remgem.esd.transform.IToolTip#getToolTipInformation()
     */
    public String getToolTipInformation() {
        // The namespace and key are the ones the value subscription and the writes use.
        return "namespace=" + getWidget().getNameSpace() 
        	+ ", key=" + getWidget().getKey();
    }
}
