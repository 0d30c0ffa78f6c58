package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.WidgetLabel;

/**
 * Default transformator. This transformator is generally used when the transformation type of the widget is
 * not yet implemented.
 */
public class TransformDefault extends AbstractTransformator {

	public TransformDefault(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	public FormElement getFormElement(int id) {
		// Class.toString adds a "class " prefix, so the label reads "[class " followed by the full
		// class name, then "] " and the widget label.
		return new WidgetLabel(id, "[" + getWidget().getClass() + "] " + getWidget().getLabel());
	}

	public void registerValueCallback(FormElement fElement) {
	}

	public void registerPersistenceCallback(FormElement fElement) {
	}

	public void registerChangeCallback(FormElement fElement) {
	}
}
