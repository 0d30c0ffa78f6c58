/*
 * Builds a horizontal or vertical WidgetTable from a PTable and fills it from a short-array blob
 * stored at the widget's namespace and key, decoding it with TLVDecoder into the table. transform
 * builds and wires the table in one step; getFormElement followed by registerValueCallback builds
 * the same table in two. Both init and the subscription clear the table before decoding, so each
 * blob replaces the previous rows. Decoding errors are logged, not thrown. The table registers no
 * change callback, so user edits are not written back.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PTable;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.ValueCallback;
import arc.remgem.html.form.WidgetHorizontalTable;
import arc.remgem.html.form.WidgetTable;
import arc.remgem.html.form.WidgetVerticalTable;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.cons.TLVDecoder;
import arc.remgem.pers.subscribe.SubscriptionBlobCallback;
import arc.remgem.utils.Log;

public class TransformTable extends AbstractTransformator implements IToolTip {
    public TransformTable(AbstractPWidget esdWidget, String formPageID) {
        super(esdWidget, formPageID);
	}

	/**
	 * The label, columns, namespace and key come from the widget given to the constructor, not
	 * from the esdWidget argument.
	 */
	public FormElement transform(AbstractPWidget esdWidget, int pos) {
	    
		final String label = getTable().getLabel(); 
	    final PTable.TColumn[] columns = getTable().getColumnList(); 
	    final int namespace = getWidget().getNameSpace();
	    final long key = getWidget().getKey();	 
	    final String orientation = getTable().getOrientation();
	    // Any orientation other than exactly "horizontal", such as "Horizontal", produces a
	    // vertical table.
	    final WidgetTable finalTable = orientation.equals("horizontal") ? 
			        				new WidgetHorizontalTable(pos, label, getTable().getMaxRows(), columns) :
			        				new WidgetVerticalTable(pos, label, getTable().getMaxRows(), columns);	    
		finalTable.setValueCallback(new ValueCallback() {
			public void init() {
			    // Clearing first stops rows from an earlier load from staying alongside the new
			    // data.
			    finalTable.clearTable();
				short[] blob = TransformTable.this.requestBlob(namespace, key);
				TLVDecoder decoder = new TLVDecoder(blob, finalTable);
				try {
				    decoder.decode();
				} catch (Exception e) {
    			    Log.logError("Error decoding TLV: " + e.getMessage());
				}
			}
		});
		return finalTable;	    
	}

    public FormElement getFormElement(int pos) {
        
        // The table is built as in transform, but no callback is attached; registerValueCallback
        // must be called separately to load data.
        final String orientation = getTable().getOrientation();
        final PTable.TColumn[] columns = getTable().getColumnList(); 
        final WidgetTable finalTable = orientation.equals("horizontal") ? 
        				new WidgetHorizontalTable(pos, getTable().getLabel(), getTable().getMaxRows(), columns) :
        				new WidgetVerticalTable(pos, getTable().getLabel(), getTable().getMaxRows(), columns);
        return finalTable;
    }

    public void registerValueCallback(FormElement el) {
        // The cast expects the element returned by getFormElement.
        final WidgetTable finalTable = (WidgetTable)el;
        final int namespace = getTable().getNameSpace();
        final long key = getTable().getKey();
        el.setValueCallback(new ValueCallback() {
			public void init() {
			    finalTable.clearTable();
				short[] blob = TransformTable.this.requestBlob(namespace, key);
				TLVDecoder decoder = new TLVDecoder(blob, finalTable);
				try {
				    decoder.decode();
				} catch (Exception e) {
    			    Log.logError("Error decoding TLV: " + e.getMessage());
				}
			}
		});
    }

    public void registerPersistenceCallback(FormElement el) {
        final WidgetTable table = (WidgetTable)el;
        final int nameSpace = getTable().getNameSpace();
        final long key = getTable().getKey();
        // The subscription is tied to the form page ID, so stored blob updates for this namespace
        // and key redraw the table.
        PersistenceManager.getInstance().getSubscriptionService().subscribe(
                getFormPageID(), nameSpace, key,
            new SubscriptionBlobCallback() {
                public void receivedValue(short[] data) {
                    // A null blob is logged and skipped before clearTable, so the rows already
                    // shown stay in place.
                    if (data == null) {
                        Log.log("Error: Received blob is null!");
                        return;  
                    }
                    //first clear table
                    table.clearTable();
                    //decode returned buffer
    				TLVDecoder decoder = new TLVDecoder(data, table);
    				try {
    				    decoder.decode();
    				} catch (Exception e) {
        			    Log.logError("Error decoding TLV: " + e.getMessage());
    				}                    
                }
            });        
    }

    public void registerChangeCallback(FormElement el) {
        //do nothing
    }
    
    /**
     * returns a casted widget
     * @return PTable
     */
    private PTable getTable() {
        return (PTable)getWidget();
    }
    
    /* (non-Javadoc)
     * @see arc.remgem.esd.transform.IToolTip#getToolTipInformation()
     */
    public String getToolTipInformation() {
        // The namespace and key are the ones the table is loaded from and subscribed to.
        return "namespace=" + getWidget().getNameSpace() 
                + ", key=" + getWidget().getKey();
    }
}
