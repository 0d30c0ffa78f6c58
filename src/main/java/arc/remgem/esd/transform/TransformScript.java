/*
 * Adapts a script widget into a labelled WidgetScript form element that stores no value and has no
 * persistence link. Only its change callback does work. A synchronous trigger returns a request
 * object that exposes the widget's script and script type, and runs the script through the
 * PersistenceManager singleton when it is given a script callback. The tooltip shows the last path
 * component of the script string.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PScript;
import arc.remgem.html.form.FormCallback;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.WidgetScript;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.pers.script.IScriptCallback;
import arc.remgem.pers.script.IScriptRequestCallback;
import arc.remgem.servlet.dyn.DynamicSessionContainer;

import java.io.File;

public class TransformScript extends AbstractTransformator implements IToolTip {

    public TransformScript(AbstractPWidget widget, String formPageID) {
        super(widget, formPageID);
    }    

    public FormElement getFormElement(int pos) {
        return new WidgetScript(pos, getESDScript().getLabel());
    }

    public void registerValueCallback(final FormElement el) {
    	//do nothing
    }

    public void registerPersistenceCallback(FormElement el) {
    	//do nothing
    }

    /**
     * trigger ignores the value. The work happens through triggerSync, whose result is a request
     * object rather than an outcome, so nothing runs until the caller passes a callback to
     * setScriptCallback.
     */
    public void registerChangeCallback(FormElement el) { 
        el.setChangeCallback(new FormCallback() {

            public void trigger(Object value, DynamicSessionContainer dsc) {
                //do nothing
            }

            public Object triggerSync(Object value, DynamicSessionContainer dsc) {
                return new IScriptRequestCallback() {

                    /**
                     * runs the script via the persistence manager
                     */
                    public void setScriptCallback(IScriptCallback cb) {
                        PersistenceManager.getInstance().runScript(cb);
                    }

                    /**
                     * returns the script of the widget
                     */
                    public String getScript() {
                        // The script is read from the widget on each call, not captured when the
                        // request object is built.
                        return TransformScript.this.getESDScript().getScript();
                    }

                    /**
                     * returns the script type of the widget
                     */
                    public long getScriptType() {
                        return TransformScript.this.getESDScript().getScriptType();
                    }

                };
            }

        });
    }

    private PScript getESDScript() {
        // The cast assumes the constructor received a PScript; any other widget type fails here
        // with a ClassCastException on first use.
        return (PScript)getWidget();
    }

    /* (non-Javadoc)
     * @see arc.remgem.esd.transform.IToolTip#getToolTipInformation()
     */
    public String getToolTipInformation() {
        // For example, a script of "scripts/start.sh" gives "script=start.sh".
        return "script=" + new File(getESDScript().getScript()).getName();
    }
}
