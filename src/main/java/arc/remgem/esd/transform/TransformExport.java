/*
 * Renders an export button whose click builds and returns an export page for a named screen
 * instead of writing any value.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PExport;
import arc.remgem.html.ExportPage;
import arc.remgem.html.form.FormCallback;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.WidgetExport;
import arc.remgem.servlet.dyn.DynamicSessionContainer;
import arc.remgem.utils.ExportHandler;

/**
 * Transformator
 * <center>
 * <b>TransformExport</b>
 * </center>
 */

public class TransformExport extends AbstractTransformator {

	public TransformExport(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	public PExport getExport() {
		return (PExport) getWidget();
	}

	public FormElement getFormElement(int id) {
		return new WidgetExport(id, getExport().getLabel());
	}

	public void registerValueCallback(FormElement value) {
	}

	public void registerPersistenceCallback(FormElement value) {
	}

	public void registerChangeCallback(FormElement button) {
		final String label = getExport().getLabel();
		final String screen = getExport().getScreen();
		final String scope = getExport().getScope();
		
		button.setChangeCallback(
			new FormCallback() {
				// The asynchronous trigger does nothing; all work happens in triggerSync, whose
				// return value is the page to show.
				public void trigger(Object value, DynamicSessionContainer session) {
				}
				public Object triggerSync(Object value, DynamicSessionContainer session) {
					// Label, screen and scope are fixed at registration, while the session comes
					// from each call, so every click exports with the caller's session.
					ExportHandler eh =
						new ExportHandler(label, screen, 
							scope,
							 session);
					// The page title is "Export " plus the screen name, for example "Export
					// status" for the screen "status".
					ExportPage ep =
						new ExportPage("Export " + screen, session);

					ep.addScriptOutput(eh.export());
					return ep;
				}
			});
	}
}
