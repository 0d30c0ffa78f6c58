/*
 * Routes a script request by its exact name: the two built-in names run in-process, and any other
 * name runs as an external process task.
 */
package arc.remgem.pers.script;

public class ScriptHandler {

  private static ScriptHandler instance = null;

  public static ScriptHandler getInstance() {
    // Created lazily on the first call.
    if (instance == null) {
      instance = new ScriptHandler();
    }
    return instance;
  }

  public void runScript(IScriptCallback callback) {
    if (callback.getScript().equals(ValidateScript.SCRIPT_NAME)) {
      ValidateScript val = new ValidateScript(callback);
      val.run();
    }
    else if (callback.getScript().equals(ShowScreensScript.SCRIPT_NAME)) {
      ShowScreensScript screens = new ShowScreensScript(callback);
      screens.run();

    }
    else {
      // The task calls callback.done() itself, even when it fails.
      ScriptExecTask task = new ScriptExecTask();
      task.setScriptCallback(callback);
      task.execute();
    }
  }
}
