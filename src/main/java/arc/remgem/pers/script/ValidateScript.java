package arc.remgem.pers.script;

import arc.remgem.doas.DoasHandler;
import arc.remgem.esd.ESDManager;
import arc.remgem.esd.ESDScreen;
import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PScript;

import java.io.File;

/**
 * Validate all Script widget assignments. Check for valid definitions in
 * running environment.<br>
 * For every script widget check that the script exists in the file system and
 * is known to doas.
 */
public class ValidateScript {

  /**
   * Reserved name matched by ScriptHandler. No file at this path is executed.
   */
  public final static String SCRIPT_NAME = "/zzGem/validateScripts.sh";

  final IScriptCallback scriptCallback;

  /**
   * Define base script validation
   * 
   * @param scriptCallback ScriptCallback to interactively handle console output
   */
  public ValidateScript(IScriptCallback scriptCallback) {
    this.scriptCallback = scriptCallback;
  }

  /**
   * For all screens in ESDManager check all validating scripts assigned.
   */
  public void run() {
    try {
      String[] screens = ESDManager.getInstance().getScreenNames();
      if (screens == null) {
        return;
      }
      for (int i = 0; i < screens.length; i++) {
        String screenID = screens[i];

        ESDScreen screen = ESDManager.getInstance().getPageForId(screenID);
        // A listed name without a screen is reported as an error line, and the remaining screens
        // are still checked.
        if (screen == null) {
          String msg = "Screen not found: " + screenID;
          scriptCallback.handleScriptLine(msg, true);
          scriptCallback.handleFlush();
          continue;
        }

        AbstractPWidget[] widget = screen.getWidgetParserList();
        for (int j = 0; j < widget.length; j++) {
          AbstractPWidget base = widget[j];
          // Only PScript widgets are checked; null entries and other widget types are skipped.
          if (base == null) {
            continue;
          }
          if (!(base instanceof PScript)) {
            continue;
          }
          PScript script = (PScript) base;
          checkScript(screenID, script.getScriptType(), script.getScript());
        }
      } // for screens
    }
    finally {
      scriptCallback.done();

    }
  } // validate

  //Check a scriptDefinition for validity
  private void checkScript(String screenID, long scriptType, String scriptDefinition) {
    String msg;

    boolean err = false;


    // The full definition is kept for the messages, so any arguments still appear in the report.
    String backupScriptDefinition = scriptDefinition;
    // For type 258 only the text before the first space is the path: "/opt/a.sh -v" checks
    // "/opt/a.sh". Only a plain space separates here, not tabs.
    if (scriptType == PScript.TYPE_SCRIPT_ARGS) {
      //Strip arguments, keep only the script path
      int pos = scriptDefinition.indexOf(" ");
      if (pos != -1) {
        scriptDefinition = scriptDefinition.substring(0, pos);
      }
    }

    File file = new File(scriptDefinition);
    // File existence is checked first, so the doas lookup runs only for files that exist.
    if (!file.exists()) {
      msg = "Script does not exists: " + backupScriptDefinition;
      err = true;

    }
    else if (DoasHandler.getInstance().findItem(scriptDefinition) == null) {
      msg = "Script not found in doas: " + backupScriptDefinition;
      err = true;
    }
    else {
      msg = "Script found in doas: " + backupScriptDefinition;
      err = false;
    }

    // Each checked script yields exactly one line, for example "[main] Script found in doas:
    // /opt/a.sh -v".
    msg = "[" + screenID + "] " + msg;
    scriptCallback.handleScriptLine(msg, err);
    scriptCallback.handleFlush();
  }
}
