/*
 * Describes a slideshow widget that needs only a label line and rejects any other custom key.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;

public class PSlideShow extends AbstractPWidget {
  public static final String IDENT = "slideshow";

  protected void handleCustomContent(String[] parts) throws ESDParseException {
    throw new ESDParseException("Invalid key in slideshow: '"+parts[0]+"'");
  }

  public String[] getMandatoryKeys() {
    return new String[] {"label"};
  }

}
