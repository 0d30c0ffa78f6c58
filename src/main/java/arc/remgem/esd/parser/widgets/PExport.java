/*
 * Describes an export widget that names a target screen and how far the export reaches. The screen
 * and scope lines set these two fields, and the required keys are label, screen and scope.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;

public class PExport extends AbstractPWidget {
  public static final String IDENT = "export";
  private String scope=null, screen=null;
  
  protected void handleCustomContent(String[] parts) throws ESDParseException {
    String contentID = parts[0];
    if(contentID.equals("scope"))
      parseScope(parts);
    else if(contentID.equals("screen"))
      parseScreen(parts);
    else 
      throw new ESDParseException("Invalid key in export: '"+parts[0]+"'");
  }

  private void parseScreen(String[] parts) throws ESDParseException {
    // A third token is allowed but ignored; only the screen name is kept.
    if(parts.length == 2 || parts.length == 3) {
      this.screen = parts[1];
    } else
      throw getLengthException("screen", 2, 3, parts.length);
  }

  private void parseScope(String[] parts) throws ESDParseException {
    if(parts.length == 2) {
      this.scope = validateScope(parts[1]);
    } else
      throw getLengthException("scope", 2, parts.length);
  }
  
  /**
   * Only "recursive" (any case) is kept as written. Any other non-null text, such as "page",
   * becomes "single_page", so no scope value is rejected.
   */
  private String validateScope(String s) throws ESDParseException {
    if(s != null) {
      if(s.equalsIgnoreCase("recursive")) {
        return s;
      } else {
        return "single_page";
      }
    } else
      throw new ESDParseException("Invalid value for key 'scope': "+s);
  }
  
  public String getScope() {
    return scope;
  }
  
  public String getScreen() {
    return screen;
  }
  
  public String[] getMandatoryKeys() {
    return new String[]{"label", "screen", "scope"};
  }
}
