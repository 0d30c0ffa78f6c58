package arc.remgem.pers.script;

/**
 * Receives the output of one script run. The callers shown here call done() exactly once, from a
 * finally block, even when the run fails.
 */
public interface IScriptCallback {
  /**
   * Return message line to be printed/handled.
   * 
   * @param line String to handle
   */
  public void handleScriptLine(String line, boolean errLine);

  /**
   * Flush internal queue to signal real output.
   */
  public void handleFlush();

  /**
   * Return the name of the script to be processed
   * 
   * @return String
   */
  public String getScript();

  /**
   * Return type of the script as one of 258/256<br>
   * - 256 = Script is a plain script path<br>
   * - 258 = Script is a script path followed by its arguments<br>
   * 
   * @return long
   */
  public long getScriptType();

  /**
   * Raise an error, used when script cannot be executed in general
   * 
   * @param string
   */
  public void handleError(String string);

  /**
   * Done. Signal task is completed, finish and submit queued messages.
   */
  public void done();

}
