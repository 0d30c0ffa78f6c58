/*
 * Describes a search widget that has no required keys and silently accepts every custom key.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;

public class PSearch extends AbstractPWidget {

  public String[] getMandatoryKeys() {
    return new String[0];
  }

  protected void handleCustomContent(String[] parts) throws ESDParseException {
  }
}
