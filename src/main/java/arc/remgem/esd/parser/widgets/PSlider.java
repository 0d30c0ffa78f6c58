/*
 * Describes a slider bound to one stored numeric setting, with a lower and upper limit and a step
 * size. Limits can come from the value line's optional trailing pair or from a limits line. Both
 * write the same fields, so whichever line is parsed later wins. A limits line also sets the limit
 * type and, for the keys form with five parts, a namespace. The steps line sets the step size,
 * which defaults to 1 and must be positive.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;
import arc.remgem.esd.parser.ESDParseUtils;

public class PSlider extends AbstractPWidget {
  public static final String IDENT = "slider";
  
  private String limitType = null;
  /**
   * -1 means no limit was parsed yet; callers can't tell this from a real -1 limit.
   */
  private long limitMin = -1, limitMax = -1;
  /**
   * Set only by a five-part keys limits line and otherwise stays -1.
   */
  private int limitNS = -1;
  private long stepSize = 1;
  
  protected void handleCustomContent(String[] parts) throws ESDParseException {
    String keyID = parts[0];
    if(keyID.equals("limits"))
      parseLimits(parts);
    else if(keyID.equals("steps"))
      parseSteps(parts);
    else
      throw new ESDParseException("Invalid key in slider: '"+parts[0]+"'");
  }

  protected void parseValue(String[] parts) throws ESDParseException {
    // An odd length means an explicit data type is present. For example, a seven-part line is
    // keyword, data type, persistence type, namespace, key, min and max, so min is parts[5]. The
    // six-part form drops the data type, so min moves to parts[4].
    if(parts.length == 5 || parts.length == 7) {
      setDataType(validateDataType(parts[1]));
      setPersType(validatePersType(parts[2]));
      setNameSpace(validateNamespace(parts[3]));
      setKey(validateKey(parts[4]));
      
      if(parts.length == 7) {
        limitMin = validateLimitMin(parts[5]);
        limitMax = validateLimitMax(parts[6]);
      }
    } else if(parts.length == 4 || parts.length == 6) {
      setDataType(DEFAULT_DATATYPE);
      setPersType(validatePersType(parts[1]));
      setNameSpace(validateNamespace(parts[2]));
      setKey(validateKey(parts[3]));
      
      if(parts.length == 6) {
        limitMin = validateLimitMin(parts[4]);
        limitMax = validateLimitMax(parts[5]);
      }
    } else 
      throw getLengthException("value", 4, 7, parts.length);
  }

  public String[] getMandatoryKeys() {
    return new String[]{"value", "label", "limits"};
  }

  private void parseLimits(String[] parts) throws ESDParseException {
    // 4 parts: limits ABSOLUTE min max | limits KEYS first last
    // 5 parts: limits ABSOLUTE min max (last part ignored) | limits KEYS ns first last
    if((parts.length == 2) || (parts.length == 4) || (parts.length == 5)) {
      // The type is validated first, so an unknown type fails before any limit is read. A two-part
      // line sets only the type and keeps the earlier limits.
      this.limitType = validateLimitType(parts[1]);
      if(parts.length == 4) {
        limitMin = validateLimitMin(parts[2]);
        limitMax = validateLimitMax(parts[3]);
      } else if(parts.length == 5) {
        // limitType is already lower case here, so equalsIgnoreCase only compares against the
        // lower-case form.
        if(limitType.equalsIgnoreCase("absolute")) {
          limitMin = validateLimitMin(parts[2]);
          limitMax = validateLimitMax(parts[3]);
        } else {
          limitNS = validateLimitNS(parts[2]);
          limitMin = validateLimitMin(parts[3]);
          limitMax = validateLimitMax(parts[4]);
        }        
      }
    } else
      throw getLengthException("limits", 4, parts.length); 
  }
  
  private void parseSteps(String[] parts) throws ESDParseException {
    if(parts.length == 2)
      this.stepSize = validateStepSize(parts[1]);
    else
      throw getLengthException("steps", 2, parts.length);
  }

  private long validateStepSize(String part) throws ESDParseException {
    try {
      long l = ESDParseUtils.getAsLong(part);
      // Turning zero or negative values into NumberFormatException lets the catch below report
      // them the same way as text that isn't a number: "0" and "-2" both fail.
      if(l<=0)
        throw new NumberFormatException();
      return l;
    } catch (NumberFormatException nfe) {
      throw new ESDParseException("Invalid stepSize: '"+part+"'");
    }
  }

  protected int validateLimitNS(String part) throws ESDParseException {
    try {
      return ESDParseUtils.getAsInteger(part);
    } catch (NumberFormatException e) {
      throw new ESDParseException("Invalid ns Limit: '"+part+"'");
    }
  }

  protected long validateLimitMin(String part) throws ESDParseException {
    try {
      return ESDParseUtils.getAsLong(part);
    } catch (NumberFormatException e) {
      throw new ESDParseException("Invalid min Limit: '"+part+"'");
    }
  }
  
  protected long validateLimitMax(String part) throws ESDParseException {
    try {
      return ESDParseUtils.getAsLong(part);
    } catch (NumberFormatException e) {
      throw new ESDParseException("Invalid max limit: '"+part+"'");
    }
  }
  
  private String validateLimitType(String limitType) throws ESDParseException {
    // Returns the lower-case form, so "ABSOLUTE" is stored as "absolute".
    String l = limitType.toLowerCase();
    if(l.equals("absolute") || l.equals("keys"))
      return l;
    throw new ESDParseException("Invalid limit type: '"+l+"'");
  }

  public long getLimitMax() {
    return limitMax;
  }

  public long getLimitMin() {
    return limitMin;
  }

  public String getLimitType() {
    return limitType;
  }

  public int getLimitNS() {
    return limitNS;
  }

  public void setLimitMax(long limitMax) {
    this.limitMax = limitMax;
  }

  public void setLimitMin(long limitMin) {
    this.limitMin = limitMin;
  }

  public long getStepSize() {
    return stepSize;
  }
}
