/*
 * Describes a table widget bound to one stored value, with its row limit, orientation and column
 * definitions. A content line sets the binding through the base-class setters. The maxrows and
 * orientation lines set single fields, and each columns line appends one TColumn for each
 * parenthesised group of tokens. Columns accumulate across columns lines in file order.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;
import arc.remgem.esd.parser.ESDParseUtils;

import java.util.ArrayList;
import java.util.List;

public class PTable extends AbstractPWidget {
  public static class TColumn {
    public String pLabel;
    public String pType;
    /**
     * Starts at 1, so columns without a factor keep 1 rather than 0.
     */
    public float pFactor = 1;
    public String pPattern;
  }
   
  /**
   * Stays -1 until a maxrows line is parsed.
   */
  private int maxRows = -1;
  public static final String ORIENTATION_HORIZONTAL = "horizontal";
  public static final String ORIENTATION_VERTICAL = "vertical";
  private String orientation = ORIENTATION_HORIZONTAL;
  private List columnList = new ArrayList();
  public static final String IDENT = "table";
  
  protected void handleCustomContent(String[] parts) throws ESDParseException {
    String contentID = parts[0];
    if(contentID.equals("content")) {
      parseContent(parts);
    } else if (contentID.equals("maxrows")) {
      parseMaxRows(parts);
    } else if (contentID.equals("orientation")) {
      parseOrientation(parts);
    } else if (contentID.equals("columns")) {
      parseColumns(parts);
    } else
      throw new ESDParseException("Invalid key in table: '"+parts[0]+"'");
  }
  
  private void parseColumns(String[] parts) throws ESDParseException {
    if(parts.length > 1) {
      List colParts = new ArrayList();
      boolean visible = false;
      // Tokens count only between "(" and ")". For parts [columns, (, A, B, C, ), x], the group A
      // B C becomes one column and x is dropped. A group with no closing ")" is dropped without an
      // error.
      for(int i=1;i<parts.length; i++) {
        String str = parts[i];
        if(str.equals("(")) {
          visible = true;
        } else if (str.equals(")")) {
          // The group is checked when its ")" is seen, so a bad group throws after earlier groups
          // on the same line were already added.
          handleColumn(colParts);
          colParts = new ArrayList();
          visible = false;
        } else {
          if(visible)
            colParts.add(str);  
        }
      }
    } else 
      throw getLengthException("columns", 2, 100, parts.length);
  }
  
  private void handleColumn(List colParts) throws ESDParseException {
    // A three-token group gives label and data type, and a five-token group also gives factor and
    // pattern; any other size throws. The data type is validated before anything is stored.
    if(colParts.size() == 3 || colParts.size() == 5) {
      TColumn col = new TColumn();
      
      col.pLabel = (String)colParts.get(0);
      col.pType = validateDataType((String)colParts.get(1));
      
      if(colParts.size() == 5) {
        col.pFactor = validateFactor((String)colParts.get(3));
        col.pPattern = (String)colParts.get(4);
      }
      
      columnList.add(col);
    } else throw new ESDParseException("Invalid column! Length should be 3 or 5 but is "+colParts.size());
  }

  private void parseOrientation(String[] parts) throws ESDParseException {
    if(parts.length == 2) {
      this.orientation = validateOrientation(parts[1]);
    } else 
      throw getLengthException("orientation", 2, parts.length);
  }
  
  protected int validateWidth(String part) throws ESDParseException {
    try {
      return ESDParseUtils.getAsInteger(part);
    } catch (NumberFormatException e) {
      throw new ESDParseException("Invalid column width: '"+part+"'");
    }
  }

  private void parseMaxRows(String[] parts) throws ESDParseException {
    if(parts.length == 2) {
      this.maxRows = validateMaxRows(parts[1]);
    } else throw getLengthException("maxrows", 2, parts.length);
  }

  private void parseContent(String[] parts) throws ESDParseException {
    if(parts.length == 4) {
      setDataType(DEFAULT_DATATYPE);
      setPersType(validatePersType(parts[1]));
      setNameSpace(validateNamespace(parts[2]));
      setKey(validateKey(parts[3]));
    } else 
      throw getLengthException("content", 5, parts.length);
  }

  private String validateOrientation(String string) throws ESDParseException {
    // The match is case-sensitive: "Vertical" is rejected.
    if(string.equals(ORIENTATION_VERTICAL) || string.equals(ORIENTATION_HORIZONTAL))
      return string;
    throw new ESDParseException("Invalid table orientation: '"+string+"'");
  }

  protected int validateMaxRows(String part) throws ESDParseException {
    try {
      return ESDParseUtils.getAsInteger(part);
    } catch (NumberFormatException e) {
      throw new ESDParseException("Invalid table maxrows: '"+part+"'");
    }
  }

  public TColumn[] getColumnList() {
    // Returns a new array, so the stored column list can't be changed through it.
    return (TColumn[])columnList.toArray(new TColumn[columnList.size()]);
  }
  
  public int getMaxRows() {
    return maxRows;
  }
  
  public String getOrientation() {
    return orientation;
  }
  
  public String[] getMandatoryKeys() {
    return new String[]{"content", "label", "maxrows", "columns"};
  }
}
