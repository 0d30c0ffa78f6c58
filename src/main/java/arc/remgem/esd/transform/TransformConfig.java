/*
 * Renders a config widget as a button that, when pressed, writes each of the widget's configured
 * items to persistence; it shows no value and subscribes to nothing.
 */
package arc.remgem.esd.transform;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PConfig;
import arc.remgem.html.form.FormCallback;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.WidgetButton;
import arc.remgem.pers.PersistenceManager;
import arc.remgem.servlet.dyn.DynamicSessionContainer;

/**
 * Transformator for config; pressing the button writes all configured items.
 */
public class TransformConfig extends AbstractTransformator {

	public TransformConfig(AbstractPWidget widget, String formPageID) {
		super(widget, formPageID);
	}

	public FormElement getFormElement(int id) {
		return new WidgetButton(id, getConfig().getLabel());
	}

	public void registerValueCallback(FormElement config) {
	}

	public void registerPersistenceCallback(FormElement config) {
	}

	public void registerChangeCallback(FormElement config) {
		config.setChangeCallback(new FormCallback() {
			public void trigger(Object value, DynamicSessionContainer session) {
				// Items are fetched at click time and written in array order, each under its own
				// namespace and key; an empty array writes nothing.
				PConfig.ConfigItem[] items = getConfig().getItems();
				for (int i = 0; i < items.length; i++) {
					PConfig.ConfigItem item = items[i];
					int namespace = item.namespace;
					long key = item.key;
					// A set integer value takes precedence, and only items without one are written
					// as strings.
					if (item.intValue != null) {
						PersistenceManager.getInstance().writeInt(namespace, key, item.intValue.intValue());
					}
					else {
						PersistenceManager.getInstance().writeString(namespace, key, item.strValue);
					}
				}
			}
			public Object triggerSync(Object value, DynamicSessionContainer session) {
				return null;
			}
		});
	}

	private PConfig getConfig() {
		return (PConfig) getWidget();
	}
}
