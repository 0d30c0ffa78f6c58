/*
 * Describes a button widget that binds to one stored setting and carries a fixed text value. The
 * value line fills the binding through the base-class setters and keeps its last token verbatim as
 * the button value.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;

public class PButton extends AbstractPWidget {
  public static final String IDENT = "button";
  public String bValue = null;
  
  protected void handleCustomContent(String[] parts) throws ESDParseException {
    throw new ESDParseException("Invalid key in buttonwidget: '"+parts[0]+"'");
  }

  protected void parseValue(String[] parts) throws ESDParseException {
    // Six parts give an explicit data type; five parts use the base default type and shift every
    // index down by one.
    if(parts.length == 6) {
      setDataType(validateDataType(parts[1]));
      setPersType(validatePersType(parts[2]));
      setNameSpace(validateNamespace(parts[3]));
      setKey(validateKey(parts[4]));
      // Not validated or trimmed here; it is kept exactly as split.
      this.bValue = parts[5];
    } else if(parts.length == 5) {
      setDataType(DEFAULT_DATATYPE);
      setPersType(validatePersType(parts[1]));
      setNameSpace(validateNamespace(parts[2]));
      setKey(validateKey(parts[3]));
      this.bValue = parts[4];
    } else
      throw getLengthException("value", 5, 6, parts.length);
  }

  public String[] getMandatoryKeys() {
    return new String[]{"value", "label"};
  }
  
  public String getBValue() {
    return this.bValue;
  }
}
