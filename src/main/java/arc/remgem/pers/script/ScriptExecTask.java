package arc.remgem.pers.script;

import arc.remgem.doas.DoasHandler;
import arc.remgem.doas.DoasScriptCall;
import arc.remgem.esd.parser.widgets.PScript;
import arc.remgem.log.Logger;
import arc.remgem.utils.exec.ExecTask;
import arc.remgem.utils.exec.IMessageLineHandler;
import arc.remgem.utils.exec.IMessageLineHandlerFactory;
import arc.remgem.utils.exec.TaskException;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Script executer. Handles running of local shell script.<br>
 * Uses IScriptCallback interface to pass script and get output.<br>
 * <br>
 * <b>Note:</b>For internal use only!
 */
public class ScriptExecTask extends ExecTask {

  private static Logger sLogger = Logger.getInstance(ScriptExecTask.class);

  private IScriptCallback scriptCallback;

  /**
   * Set the callback to interface to script task.
   * 
   * @param scriptCallback IScriptCallback
   */
  public void setScriptCallback(IScriptCallback scriptCallback) {
    this.scriptCallback = scriptCallback;
  }

  /**
   * Startup execution. Parameter and command are as defined in IScriptCallback
   * interface.
   * 
   * @throws TaskException Invalid task.
   */
  public void execute() throws TaskException {

    // Every exit, normal or by exception, ends in done() on the callback whenever one is set.
    try {
      if (this.scriptCallback == null) {
        throw new TaskException("scriptCallback is null!");
      }

      if (this.scriptCallback.getScript() == null) {
        throw new TaskException("scriptCallback.getScript() is null!");
      }
      long scriptType = this.scriptCallback.getScriptType();

      File doasFile = null;
      DoasScriptCall doasCall = null;
      String[] scriptTokens = null;

      try {

        //Plain script path passed
        if (scriptType == PScript.TYPE_SCRIPT) {
          doasFile = getScript(this.scriptCallback.getScript());

        } //Script path followed by arguments passed
        else if (scriptType == PScript.TYPE_SCRIPT_ARGS) {
          scriptTokens = getScriptTokens(this.scriptCallback.getScript());
          if (scriptTokens.length == 0) {
            throw new TaskException("[ESD-File-Error] script definition is empty!");
          }
          // For type 258 the first whitespace token is the script path, and the whole token array
          // goes to doas. For example "/opt/a.sh -v 3" gives ["/opt/a.sh", "-v", "3"].
          doasFile = getScript(scriptTokens[0]);

        } //Unknown script type
        else {
          throw new TaskException("[ESD-File-Error] scriptType unknown: " + scriptType);
        }
      }
      catch (TaskException taske) {
        scriptCallback.handleError(taske.getMessage());
        throw taske;
      }

      try {
        //Resolve doas information from script item in repository
        doasCall = DoasHandler.getInstance().getScriptCall(doasFile.getAbsolutePath(), scriptTokens);
        sLogger.log("doasCall: " + doasCall);
      }
      catch (Exception e) {
        // Any failure from doas is reported, then rethrown as a TaskException.
        scriptCallback.handleError(e.getMessage());
        throw new TaskException(e.getMessage());
      }

      String[] args = doasCall.getParameter();

      // The script is not run directly: the child runs the command doas returned, with the doas
      // parameters as its arguments.
      ExecTask child = new ExecTask();
      child.setExecutable(doasCall.getCommand());
      if (args != null) {
        for (int i = 0; i < args.length; i++) {
          child.addArgument(args[i]);
        }
      }
      // Each child output line, stdout or stderr, is forwarded with its error flag. The streamType
      // argument is ignored.
      child.setMessageLineHandlerFactory(new IMessageLineHandlerFactory() {
        public IMessageLineHandler createHandler(int streamType) {
          return new IMessageLineHandler() {
            public void handleMessageLine(String msg, boolean isErrMsg) {
              scriptCallback.handleScriptLine(msg, isErrMsg);
            }

            public void handleFlush() throws IOException {
              scriptCallback.handleFlush();
            }
          };
        }
      });

      //run script
      try {
        child.execute();
      }
      catch (Exception tee) {
        // Added as a plain error line, not through handleError, so it has no "Error: " prefix.
        scriptCallback.handleScriptLine(tee.getMessage(), true);
        throw new TaskException(tee.getMessage());
      }

    }
    finally {
      if (this.scriptCallback != null) {
        this.scriptCallback.done();
      }
    }

  }

  /**
   * Splits on whitespace only, so a quoted argument containing spaces becomes several tokens.
   */
  private String[] getScriptTokens(String rawScript) {
    StringTokenizer tok = new StringTokenizer(rawScript);
    String[] result = new String[tok.countTokens()];

    int i = 0;
    while (tok.hasMoreElements()) {
      result[i] = (String) tok.nextElement();
      i++;
    }

    return result;
  }

  //Validate script definition and return the matching file.
  private File getScript(String scriptName) throws TaskException {

    //No parent directory references allowed
    if (scriptName.indexOf("..") >= 0) {
      throw new TaskException("No '..' allowed in script path!");
    }

    // A relative path resolves against the process working directory.
    File script = new File(scriptName);
    if (!script.exists()) {
      throw new TaskException("Invalid script path '" + scriptName + "'. File does not exists!");
    }

    if (!script.isFile()) {
      throw new TaskException("Invalid script path '" + scriptName + "'. Exists but is not a file!");
    }

    return script;
  }

}
