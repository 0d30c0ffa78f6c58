package arc.remgem.pers.callback;

import arc.remgem.doas.DoasHandler;
import arc.remgem.esd.ESDManager;
import arc.remgem.esd.parser.RemGemScreenGenerator;
import arc.remgem.log.Logger;

/**
 * Special class for the callbacks from the special-widgets.
 * 
 */
public class SpecialWidgetCallback {
	/** local Logger instance */
	private static Logger logger = Logger.getInstance(SpecialWidgetCallback.class);

	/** 
	 * Handler-method for ButtonCallbacks. This method distinguishes
	 * between the different buttons (by the key) and executes 
	 * the tasks. 
	 * @param _key the buttons-key which triggered the event
	 */
	public static void handleButtonCallback (long _key) { 
		// Keys are compared with the special-button constants of the screen generator. Any other
		// key is only logged, with no action and no exception.
		if (_key == RemGemScreenGenerator.SPECIAL_BUTTON_REPARSE_ESD) {
			logger.log("Reparsing ESD-Files.");
			ESDManager.getInstance().reload();
		} else if (_key == RemGemScreenGenerator.SPECIAL_BUTTON_REPARSE_DOAS) {
			logger.log("Reparsing doas.conf");
			DoasHandler.getInstance().reparse();
		} else
			logger.log("Invalid SpecialButtonKey: " + _key);
		
	}
}
