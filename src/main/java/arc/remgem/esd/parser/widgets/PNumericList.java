/*
 * Describes a numeric list widget. A content line binds it to one stored value through the
 * base-class setters. Each row line appends a labelled row that can carry a scaling factor and a
 * display pattern. Rows keep file order, and getRowList hands out a copy of them as an array.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;

import java.util.ArrayList;
import java.util.List;

public class PNumericList extends AbstractPWidget {
  public static class NLRow {
    public String pLabel;
    /**
     * Stays 0.0 when the row line has only a label.
     */
    public float pFactor;
    public String pPattern;
  }

  private List rowList;

  public PNumericList() {
    this.rowList = new ArrayList();
  }
  
  public static final String IDENT = "numericList";
    
  protected void handleCustomContent(String[] parts) throws ESDParseException {
    String contentID = parts[0];
    
    if(contentID.equals("content")) {
      parseContent(parts);
    } else if(contentID.equals("row")) 
      parseRow(parts);
    else
      throw new ESDParseException("Invalid key in numericList: '"+parts[0]+"'");
  }

  private void parseRow(String[] parts) throws ESDParseException {
    // Two parts give only a label; four add a factor and a pattern. Three parts are rejected, so a
    // factor can't be given without a pattern.
    if(parts.length == 2 || parts.length == 4) {
      NLRow row = new NLRow();
      
      row.pLabel = parts[1];
      
      if(parts.length == 4) {
        row.pFactor = validateFactor(parts[2]);
        row.pPattern = parts[3];
      }
      
      rowList.add(row);
    } else throw getLengthException("row", 2, 4, parts.length);
  }

  private void parseContent(String[] parts) throws ESDParseException {
    if(parts.length == 4) {
      // Content lines never carry a data type, so the base default is always used.
      setDataType(DEFAULT_DATATYPE);
      setPersType(validatePersType(parts[1]));
      setNameSpace(validateNamespace(parts[2]));
      setKey(validateKey(parts[3]));
    } else 
      throw getLengthException("content", 5, parts.length);
  }

  public NLRow[] getRowList() {
    return (NLRow[])rowList.toArray(new NLRow[rowList.size()]);
  }
  
  public String[] getMandatoryKeys() {
    return new String[]{"content", "label", "row"};
  }
}
