/*
 * Adapts a widget into a WidgetSearch form element at the given position; it registers no value,
 * persistence or change callbacks.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.WidgetSearch;

public class TransformSearch extends AbstractTransformator implements IToolTip {

    public TransformSearch(AbstractPWidget esdWidget, String formPageID) {
        super(esdWidget, formPageID);
    }

    public FormElement getFormElement(int pos) {
        return new WidgetSearch(pos);
    }

    public void registerValueCallback(final FormElement el) {
    }

    public void registerPersistenceCallback(FormElement el) {
    }

    public void registerChangeCallback(FormElement el) {
    }

    /* (non-Javadoc)
     * @see arc.remgem.esd.transform.IToolTip#getToolTipInformation()
     */
    public String getToolTipInformation() {
        // No tooltip text is supplied for search elements.
        return null;
    }
}
