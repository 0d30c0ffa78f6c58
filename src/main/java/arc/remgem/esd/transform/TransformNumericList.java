package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PNumericList;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.ValueCallback;
import arc.remgem.html.form.WidgetNumericList;

/**
 * Transformator for a numeric list read from a blob.
 */
public class TransformNumericList extends AbstractTransformator implements IToolTip {

	public TransformNumericList(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	public FormElement getFormElement(int id) {
		return new WidgetNumericList(id, getNumList().getLabel());
	}

	/**
	 * Rows are filled anew each time the form is loaded. With no persistence or change callback,
	 * the list does not update in between.
	 */
	public void registerValueCallback(final FormElement wnl) {
		final PNumericList.NLRow[] numEntries = getNumList().getRowList();
		final int namespace = getNumList().getNameSpace();
		final long key = getNumList().getKey();

		wnl.setValueCallback(new ValueCallback() {
			public void init() {
				short[] data = requestBlob(namespace, key);
				((WidgetNumericList) wnl).clearList();

				// without data every row gets -1
				for (int i = 0; i < numEntries.length; i++) {
					// Row i shows blob entry i; rows past the end of the blob get -1 too.
					if (data != null && i < data.length)
						((WidgetNumericList) wnl).add(numEntries[i].pLabel, data[i]);
					else
						((WidgetNumericList) wnl).add(numEntries[i].pLabel, -1);
				}

			}
		});
	}

	public void registerPersistenceCallback(FormElement element) {
	}

	public void registerChangeCallback(FormElement element) {
	}

	private PNumericList getNumList() {
		return (PNumericList) getWidget();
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
