/*
 * Shows a file list from a configured directory and serves a chosen file for download.
 * getFormElement builds the list widget and keeps it in a field, and the synchronous click handler
 * later uses that field to check the requested name, so the element has to be built before a
 * request arrives. A request carries a numeric id that the shared string-id map resolves to a file
 * name, and only names the widget recognises produce a download.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PFileList;
import arc.remgem.html.form.FormCallback;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.WidgetFileList;
import arc.remgem.servlet.dyn.DynamicSessionContainer;
import arc.remgem.utils.DownloadFile;
import arc.remgem.utils.Log;
import arc.remgem.utils.StringIdentMap;

/**
 * Transformator
 * <center>
 * <b>TransformFileList</b>
 * </center>
 */
public class TransformFileList extends AbstractTransformator implements IToolTip {

	/**
	 * Set by getFormElement and read in triggerSync; it stays null until the element has been
	 * built.
	 */
	WidgetFileList widget = null;

	public TransformFileList(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	public FormElement getFormElement(int id) {
		PFileList pfl = (PFileList) getWidget();

		this.widget = new WidgetFileList(id);
		widget.setDirectory(pfl.getDirectory());
		widget.setFilePattern(pfl.getFilePattern());
		widget.setLabel(pfl.getLabel());
		widget.setDownloadable(pfl.isDownloadable());

		return widget;
	}

	public void registerValueCallback(FormElement value) {
	}

	public void registerPersistenceCallback(FormElement value) {
	}

	public void registerChangeCallback(FormElement button) {
		button.setChangeCallback(new FormCallback() {
			public void trigger(Object value, DynamicSessionContainer session) {
			}
			public Object triggerSync(Object value, DynamicSessionContainer session) {
				String id = (String) value;
				String fName = null;
				if (id == null) {
					// Keine Id uebergeben
					Log.logError("Missing value!");
					return null;
				}
				int key;
				try {
					// The value is the id string, for example "12", which the map turns into the
					// file name stored under id 12.
					key = Integer.parseInt(id);
					fName = StringIdentMap.getInstance().getStringByID(key);
					if (fName == null) {
						// id existiert nicht
						Log.logError("Invalid value! String with this id not found.");
					}
				}
				catch (NumberFormatException e) {
					// keine Zahl
					Log.logError("Invalid value! Not a number.");
					return null;
				}
				if (widget.isFileName(fName)) {
					return new DownloadFile(generatePath(fName));
				}
				else {
					// Wert nicht vorhanden
					Log.log("Error: Filename not found: " + fName);
					return null;
				}
			}
		});
	}

	public String getToolTipInformation() {
		return null;
	}

	/**
	 * Builds the path of the given file inside the widget's directory.
	 */
	private String generatePath(String fName) {
		// For example, the directory "/data/logs" and the file "a.txt" give "/data/logs/a.txt"; a
		// slash is always inserted, even if the directory already ends with one.
		StringBuffer newString = new StringBuffer();
		String dirName = ((PFileList) getWidget()).getDirectory();
		newString.append(dirName);
		newString.append("/");
		newString.append(fName);

		return newString.toString();
	}
}
