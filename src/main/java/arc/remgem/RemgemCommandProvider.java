package arc.remgem;

import arc.remgem.esd.ESDManager;
import arc.remgem.log.Logger;

import osgi.service.console.CommandInterpreter;
import osgi.service.console.CommandProvider;
import osgi.service.console.ConsoleFormatterUtil;

/**
 * Console command provider whose underscore-prefixed methods correspond to the commands listed in
 * getHelp. Both commands delegate to the ESDManager singleton and report failures to the console
 * and the logger instead of throwing.
 */
public class RemgemCommandProvider implements CommandProvider {

	public String getHelp() {
		StringBuffer sb = new StringBuffer(512);

		ConsoleFormatterUtil.addHeader("RemGem", sb); //$NON-NLS-1$
		ConsoleFormatterUtil.addCommand("rgReparse",
				"reparse gem esd files", sb);//$NON-NLS-1$
		ConsoleFormatterUtil.addCommand("rgPrintScreens",
				"", sb);//$NON-NLS-1$
		return sb.toString();
	}

	public void _rgReparse(CommandInterpreter ci) throws Exception {
		ci.println("Reparsing esd files");
		try {
			// Any exception is caught here, so a failed reload prints a message and leaves the
			// console usable.
			ESDManager.getInstance().reload();
		} catch (Exception e) {
			Logger.getInstance(this.getClass()).error(e);
			ci.println("Error reparsing files: " + e.getMessage());
		}
	}

	public void _rgPrintScreens(CommandInterpreter ci) throws Exception {
		try {
			ci.println(ESDManager.getInstance().getScreenLinks());
		} catch (Exception e) {
			Logger.getInstance(this.getClass()).error(e);
			ci.println("Error printing screen links: " + e.getMessage());
		}
	}

}
