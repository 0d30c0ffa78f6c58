/*
 * Describes a script widget. Its value line binds to a stored setting and keeps the last token as
 * the script text. The script type it reports is the parsed key, and the TYPE_ constants are not
 * referenced inside this class.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;

public class PScript extends AbstractPWidget {  
  public static final long TYPE_UNKNOWN = 0;
  public static final long TYPE_SCRIPT = 256;
  public static final long TYPE_SCRIPT_ARGS = 258;
  public static final String IDENT = "script";
  private String script = null;
    
  protected void handleCustomContent(String[] parts) throws ESDParseException {
    throw new ESDParseException("Invalid key in script: '"+parts[0]+"'");
  }

  protected void parseValue(String[] parts) throws ESDParseException {
    // Only the five-part form exists; no explicit data type is accepted.
    if(parts.length == 5) {
      setDataType(DEFAULT_DATATYPE);
      setPersType(validatePersType(parts[1]));
      setNameSpace(validateNamespace(parts[2]));
      setKey(validateKey(parts[3]));
      this.script = parts[4];
    } else throw getLengthException("value", 5, parts.length);
  }
  
  /**
   * Overwrites any script text taken from the value line; whichever call runs last wins.
   */
  public void setScript(String s) {
    this.script = s;
  }
  
  public String[] getMandatoryKeys() {
    return new String[]{"value", "label"};
  }
    
  public String getScript() {
    return this.script;
  }
  
  public long getScriptType() {
    // The key from the value line doubles as the script type, so it is 0 or whatever the base
    // class holds until a value line is parsed.
    return getKey();
  }

}
