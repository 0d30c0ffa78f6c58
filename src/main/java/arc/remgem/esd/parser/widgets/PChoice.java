/*
 * Describes a choice widget that needs value and label lines and rejects every other custom key.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;

public class PChoice extends AbstractPWidget {
  public static final String IDENT = "choice";

  protected void handleCustomContent(String[] parts) throws ESDParseException {
    throw new ESDParseException("Invalid key in choice: '"+parts[0]+"'");
  }

  public String[] getMandatoryKeys() {
    return new String[]{"value", "label"};
  }

}
