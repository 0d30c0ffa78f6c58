/*
 * Chooses a transformator for a parsed widget by its runtime class and returns the form element
 * that transformator produces. A single shared instance is created lazily by getInstance.
 * transform tests the widget against a fixed list of widget classes, builds the matching
 * transformator with the widget and form page id, and hands it the element id.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PBiosCtrl;
import arc.remgem.esd.parser.widgets.PBitcheck;
import arc.remgem.esd.parser.widgets.PBitselect;
import arc.remgem.esd.parser.widgets.PBitslider;
import arc.remgem.esd.parser.widgets.PBitvalue;
import arc.remgem.esd.parser.widgets.PButton;
import arc.remgem.esd.parser.widgets.PChoice;
import arc.remgem.esd.parser.widgets.PConfig;
import arc.remgem.esd.parser.widgets.PExport;
import arc.remgem.esd.parser.widgets.PFileList;
import arc.remgem.esd.parser.widgets.PKeyValue;
import arc.remgem.esd.parser.widgets.PNumericList;
import arc.remgem.esd.parser.widgets.PScript;
import arc.remgem.esd.parser.widgets.PSearch;
import arc.remgem.esd.parser.widgets.PSlider;
import arc.remgem.esd.parser.widgets.PTable;
import arc.remgem.html.form.FormElement;

/**
 * Creates the transformator matching a parsed widget and returns its form element.
 */
public class TransformFactory {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static TransformFactory instance = null;

	public static TransformFactory getInstance() {
		if (instance == null)
			instance = new TransformFactory();
		return instance;
	}

	public FormElement transform(AbstractPWidget widget, int id, String formPageID) {
		AbstractTransformator trans = null;

		// The first matching instanceof test decides; the order only matters if one widget class
		// extends another in this list.
		if (widget instanceof PBiosCtrl)
			trans = new TransformBiosCtrl(widget, formPageID);
		else if (widget instanceof PBitcheck)
			trans = new TransformBitCheck(widget, formPageID);
		else if (widget instanceof PBitselect)
			trans = new TransformBitSelect(widget, formPageID);
		else if (widget instanceof PBitslider)
			trans = new TransformBitSlider(widget, formPageID);
		else if (widget instanceof PButton)
			trans = new TransformButton(widget, formPageID);
		else if (widget instanceof PChoice)
			trans = new TransformChoice(widget, formPageID);
		else if (widget instanceof PConfig)
			trans = new TransformConfig(widget, formPageID);
		else if (widget instanceof PKeyValue)
			trans = new TransformKeyValue(widget, formPageID);
		else if (widget instanceof PNumericList)
			trans = new TransformNumericList(widget, formPageID);
		else if (widget instanceof PScript)
			trans = new TransformScript(widget, formPageID);
		else if (widget instanceof PSlider)
			trans = new TransformSlider(widget, formPageID);
		else if (widget instanceof PTable)
			trans = new TransformTable(widget, formPageID);
		else if (widget instanceof PBitvalue)
			trans = new TransformBitValue(widget, formPageID);
		else if (widget instanceof PExport)
			trans = new TransformExport(widget, formPageID);
		else if (widget instanceof PSearch)
			trans = new TransformSearch(widget, formPageID);
		else if (widget instanceof PFileList)
			trans = new TransformFileList(widget, formPageID);

		// The chosen transformator's own transform method builds the element, so overrides such as
		// the key-value one, which returns a plain label for an invalid widget, take effect here.
		if (trans != null)
			return trans.transform(id);

		// Widgets of any class not listed above yield null rather than an element.
		return null;
	}
}
