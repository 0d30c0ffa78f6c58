/*
 * Collects a list of configuration items, one for each value line. Unlike the other widgets, it
 * does not call the base-class binding setters. Each value line builds a separate ConfigItem and
 * appends it, so a config block can hold many settings. Each item holds either a string or an int
 * value, chosen by its data type.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;

import java.util.ArrayList;
import java.util.List;

public class PConfig extends AbstractPWidget {
  public static final String IDENT = "config";
  
  final List configItems = new ArrayList();
  
  public static class ConfigItem {
    /**
     * Holds either strValue or intValue, and the other stays null.
     */
    public String dataType;
    public String persType;
    public int namespace;
    public long key;
    
    public Integer intValue;
    public String strValue;
  }
  
  public ConfigItem[] getItems() {
    return (ConfigItem[])configItems.toArray(new ConfigItem[configItems.size()]);
  }
  
  protected void handleCustomContent(String[] parts) throws ESDParseException {
    throw new ESDParseException("Invalid key in config: '"+parts[0]+"'");
  }
  
  /**
   * With six parts, a "string" data type keeps the last part as text; any other type parses it as
   * int. With five parts the type is "unknown", so the value is always parsed as int. A
   * non-numeric value then throws ESDParseException.
   */
  protected void parseValue(String[] parts) throws ESDParseException {
    // A fresh item is added only after every part validates, so a failing line adds nothing.
    ConfigItem item = new ConfigItem();
        
    if(parts.length == 6) {
      item.dataType = validateDataType(parts[1]);
      item.persType = validatePersType(parts[2]);
      item.namespace = validateNamespace(parts[3]);
      item.key = validateKey(parts[4]);
      
      if(item.dataType.equals("string"))
        item.strValue = parts[5];
      else
        item.intValue = new Integer(validateIntValue(parts[5]));
      
      configItems.add(item);
    } else if(parts.length == 5) {
      item.dataType = DEFAULT_DATATYPE;
      item.persType = validatePersType(parts[1]);
      item.namespace = validateNamespace(parts[2]);
      item.key = validateKey(parts[3]);
      
      if(item.dataType.equals("string"))
        item.strValue = parts[4];
      else
        item.intValue = new Integer(validateIntValue(parts[4]));
      
      configItems.add(item);
    } else
      throw getLengthException("value", 5, 6, parts.length);
  }

  private int validateIntValue(String part) throws ESDParseException {
    try {
      // Uses plain decimal Integer.parseInt rather than ESDParseUtils, so "12" is accepted and
      // "1.5" or "abc" throws.
      return Integer.parseInt(part);
    } catch (NumberFormatException e) {
      throw new ESDParseException("Invalid config value: '"+part+"'");
    }
  }

  public String[] getMandatoryKeys() {
    return new String[]{"value", "label"};
  }  
}
