/*
 * Describes a widget bound to a bit range inside a byte buffer, with a list of labelled values the
 * range can take. The "range" line sets the start and end byte and bit positions, and each "entry"
 * line appends one label/value pair. getByteHandler must run before setByteValue, getBytes, getMin
 * or getMax. It builds a ByteRange from the parsed positions on its first call and later only
 * swaps the buffer. Until then the two setters throw IOException, and the min/max getters log and
 * return -1.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;
import arc.remgem.esd.parser.ESDParseUtils;
import arc.remgem.log.Logger;
import arc.remgem.utils.ByteRange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PBitvalue extends AbstractPWidget {
  public static final String IDENT = "bitvalue";
  /**
   * Stay -1 until a range line is parsed, so a ByteRange built before that gets -1 positions.
   */
  private int byteStart = -1, byteEnd = -1, bitStart = -1, bitEnd = -1;
  /**
   * Entries keep file order, and duplicate labels or values are all kept.
   */
  private final List entryList;
  
  /**
   * Created lazily by getByteHandler from the four positions as they stood at that moment; later
   * range lines do not change it.
   */
  private ByteRange bRange = null;
  
  public static class BSEntry {
    public int val;
    public String label;
  }
  
  public PBitvalue() {
    this.entryList = new ArrayList();
  }
  
  protected void handleCustomContent(String[] parts) throws ESDParseException {
    String contentID = parts[0];
    // Other keys are handled by the base class before this point, so only range and entry reach
    // here.
    if(contentID.equals("range"))
      parseRange(parts);
    else if(contentID.equals("entry"))
      parseEntry(parts);
    else {
      throw new ESDParseException("Invalid key in bitselect: '"+parts[0]+"'");
    }
  }
  
  private void parseEntry(String[] parts) throws ESDParseException {
    if(parts.length == 3) {
      BSEntry entry = new BSEntry();
      entry.label = parts[1];
      // A non-numeric value fails here before the entry is added, so the list never holds a
      // half-filled entry.
      entry.val = validateInteger(parts[2]);
      entryList.add(entry);
    } else
      throw getLengthException("entry", 3, parts.length);
  }
  
  private void parseRange(String[] parts) throws ESDParseException {
    if(parts.length == 3) {
      parseRangeStart(parts[1]);
      // The start is stored before the end is parsed, so a bad end token leaves the new start in
      // place.
      parseRangeEnd(parts[2]);
    } else
      throw getLengthException("range", 3, parts.length);
  }
  
  private void parseRangeStart(String string) throws ESDParseException {
    try {
      int pos = string.indexOf(".");
      // Splits at the first dot and reads exactly one digit after it: "3.5" gives byte 3, bit 5,
      // and "3.57" also gives bit 5. With no dot, indexOf returns -1 and substring throws, and the
      // catch turns that into an ESDParseException.
      byteStart = ESDParseUtils.getAsInteger(string.substring(0, pos));
      bitStart = ESDParseUtils.getAsInteger(string.substring(pos+1, pos+2));
    } catch (Exception e) {
      throw new ESDParseException("Invalid range start: "+string+" ("+e.getMessage()+")");
    }
  }

  protected int validateInteger(String string) throws ESDParseException {
    try {
      return ESDParseUtils.getAsInteger(string);
    } catch (NumberFormatException nfe) {
      throw new ESDParseException("Invalid entry value: '"+string+"'");
    }
  }
  
  private void parseRangeEnd(String string) throws ESDParseException {
    try {
      int pos = string.indexOf(".");
      byteEnd = ESDParseUtils.getAsInteger(string.substring(0, pos));
      bitEnd = ESDParseUtils.getAsInteger(string.substring(pos+1, pos+2));
    } catch (Exception e) {
      throw new ESDParseException("Invalid range end: "+string+" ("+e.getMessage()+")");
    }
  }

  protected int validateBit(String string) throws ESDParseException {
    try {
      return ESDParseUtils.getAsInteger(string);
    } catch (NumberFormatException nfe) {
      throw new ESDParseException("Invalid bit index: '"+string+"'");
    }
  }

  public String[] getMandatoryKeys() {
    return new String[]{"value", "label", "range"};
  }

  public int getBitEnd() {
    return bitEnd;
  }
  
  public int getBitStart() {
    return bitStart;
  }
  
  public int getByteEnd() {
    return byteEnd;
  }
  
  public int getByteStart() {
    return byteStart;
  }
  
  public BSEntry[] getEntries() {
    // Returns a new array on each call, so changing it does not touch the stored list.
    return (BSEntry[])entryList.toArray(new BSEntry[entryList.size()]);
  }
  
  public void setByteValue(int value) throws IOException {
    if(bRange != null)
      bRange.setValue(value);
    else throw new IOException("ByteRange is null!");
  }
  
  public byte[] getBytes() throws IOException {
    if(bRange != null)
      return bRange.getByteArray();
    else throw new IOException("ByteRange is null!");
  }
  
  public ByteRange getByteHandler(byte[] buf) {
    if(bRange == null)
      bRange = new ByteRange(buf, byteStart, bitStart, byteEnd, bitEnd);
    else
      bRange.updateByteArray(buf);
    
    return bRange;
  }
  
  public int getMin() {
    if(bRange == null) {
      Logger.getInstance(getClass()).log("bRange is null!");
      return -1;
    }
    
    return bRange.getMin();
  }
  
  public int getMax() {
    if(bRange == null) {
      Logger.getInstance(getClass()).log("bRange is null!");
      return -1;
    }
    
    return bRange.getMax();
  }
}
