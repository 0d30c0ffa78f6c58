package arc.remgem.pers.script;

import arc.remgem.esd.ESDManager;

public class ShowScreensScript {

  /**
   * Reserved name matched by ScriptHandler. No file at this path is executed.
   */
  public final static String SCRIPT_NAME = "/zzGem/showScreens.sh";

  final IScriptCallback scriptCallback;

  /**
   * Define screen listing
   * 
   * @param scriptCallback ScriptCallback to interactively handle console output
   */
  public ShowScreensScript(IScriptCallback scriptCallback) {
    this.scriptCallback = scriptCallback;
  }

  /**
   * Print the names of all screens in ESDManager.
   */
  public void run() {
    try {
      String[] screens = ESDManager.getInstance().getScreenNames();
      // With no screens the method returns with no output, but done() still runs from the finally
      // block.
      if (screens == null) {
        return;
      }
      for (int i = 0; i < screens.length; i++) {
        String screenID = screens[i];

        scriptCallback.handleScriptLine(screenID, false);
        scriptCallback.handleFlush();
      }
    }
    finally {
      scriptCallback.done();

    }
  } // run
}
