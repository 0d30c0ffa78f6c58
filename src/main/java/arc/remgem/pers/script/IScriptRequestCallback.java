package arc.remgem.pers.script;

/**
 * Interface used as engine to pass parameter to an external task <br>
 * <br>
 * <B>Note:</B> For internal use only!
 */
public interface IScriptRequestCallback {

  /**
   * Set the IScriptCallback object which received script output
   * 
   * @param callback IScriptCallback
   */
  public void setScriptCallback(IScriptCallback callback);

  /**
   * Return the script to execute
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

}
