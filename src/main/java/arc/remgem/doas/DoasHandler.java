/*
 * Lazily created singleton that detects whether the doas binary and its config file both exist,
 * caches the commands the config permits, and builds process command lines either through doas or
 * directly. reparse runs once in the constructor and can be called again to refresh the state.
 */
package arc.remgem.doas;

import java.io.File;
import java.io.IOException;

public class DoasHandler {
	
	private static final String DOAS_CONFIG_PATH = "/etc/doas.conf";  //$NON-NLS-1$
	private static final String DOAS_BINARY_PATH = "/usr/sbin/doas";  //$NON-NLS-1$
	
	private static DoasHandler instance;
	private boolean doasActive;
	
	public static DoasHandler getInstance()  {
		if (instance == null) {
			instance = new DoasHandler();
		}
		return instance;		
	}

	
	/**
	 * Starts empty so findItem returns null rather than failing when doas is inactive or parsing
	 * has not run.
	 */
	private DoasItem []	itemList = new DoasItem[0];
	
	private DoasHandler() {
		reparse();
	}
	
	public void reparse() {
		doasActive = checkDoas();
		// The list is replaced only when doas is present; otherwise the old list stays but
		// getScriptCall ignores it.
		if (doasActive)
			itemList = parse();
	}
	
	
	public boolean checkDoas() {
		File file = new File(DOAS_BINARY_PATH);
		if (file.exists() && file.isFile()) {
			File configFile = new File(DOAS_CONFIG_PATH);
			if (configFile.exists() && configFile.isFile()) {
				return true;
			} 
		}
		return false;
	}
	
	private DoasItem [] parse() {
		DoasParser parser = null;
		// read all entries 
		try {
			parser = new DoasParser(new File(DOAS_CONFIG_PATH));
			
			return parser.parseDoasFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an IOException the stack trace is printed and the list becomes empty, so every script
		// call with doas active then fails as "not found".
		return new DoasItem[0];
	}


	/**
	 * With doas: "doas -u <target> <cmd> params[1..]". params[0] is dropped and scriptName must
	 * exactly equal a configured cmd. Without doas: scriptName followed by params[1..].
	 */
	public DoasScriptCall getScriptCall(String scriptName, String params[]) throws Exception {
		
		if (doasActive) {
			DoasItem item = findItem(scriptName);
			if (item == null) {
				throw new Exception("Script '" + scriptName + "' not found in /etc/doas.conf! No permission to run the script.");
			}
			// E.g. scriptName "/x/run.sh", params {"run.sh","a"}, target "root" gives
			// "/usr/sbin/doas -u root /x/run.sh a".
			DoasScriptCall call = new DoasScriptCall(DOAS_BINARY_PATH);
			call.addParameter("-u");
			call.addParameter(item.getTarget());
			call.addParameter(item.getCmd());
			if (params != null) {
				for (int i = 1; i < params.length; i++) {
					call.addParameter(params[i]);
				}
			}
			return call;
		}
		DoasScriptCall call = new DoasScriptCall(scriptName);
		if (params != null) {
			for (int i = 1; i < params.length; i++) {
				call.addParameter(params[i]);
			}
		}
		return call;
	}


	public DoasItem findItem(String cmd) {
		for (int i=0; i< itemList.length; i++) {
			// Exact, case-sensitive match; the first matching entry wins when commands repeat, and
			// a null cmd never matches.
			if (cmd != null && cmd.equals(itemList[i].getCmd())) {
				return itemList[i];
			}
		}
		return null;
	}

}
