/*
 * Widget that maps a span of bits to a list of labelled choices. A range line gives the start and
 * end as byte.bit pairs, and each entry|label|value line adds a BSEntry, kept in file order.
 * getByteHandler turns the span into a ByteRange over a caller's buffer. setByteValue, getBytes,
 * getMin and getMax all go through that object, so they work only after getByteHandler has been
 * called.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;
import arc.remgem.esd.parser.ESDParseUtils;
import arc.remgem.log.Logger;
import arc.remgem.utils.ByteRange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PBitselect extends AbstractPWidget {

    public static final String IDENT = "bitselect";

    /**
     * All four fields stay -1 until a range line is parsed.
     */
    private int byteStart = -1;
    private int byteEnd = -1;
    private int bitStart = -1;
    private int bitEnd = -1;

    /**
     * Filled by parseEntry in the order the entry lines arrive; entries with duplicate labels or
     * values are all kept.
     */
    private final List entryList;
    private ByteRange bRange = null;

    public PBitselect() {
        this.entryList = new ArrayList();
    }

    protected void handleCustomContent(String[] line) throws ESDParseException {
        String key = line[0];
        if (key.equals("range")) parseRange(line);
        else if (key.equals("entry")) parseEntry(line);
        else throw new ESDParseException("Invalid key in bitselect: '" + line[0] + "'");
    }

    private void parseEntry(String[] line) throws ESDParseException {
        if (line.length == 3) {
            BSEntry e = new BSEntry();
            e.label = line[1];
            e.val = validateInteger(line[2]);
            this.entryList.add(e);
        } else throw getLengthException("entry", 3, line.length);
    }

    /**
     * The start is parsed before the end, so a bad end leaves the new start already stored.
     */
    private void parseRange(String[] line) throws ESDParseException {

        if (line.length == 3) {

            parseRangeStart(line[1]);
            parseRangeEnd(line[2]);

        } else throw getLengthException("range", 3, line.length);

    }

    /**
     * Splits at the first dot: in '3.5' the text '3' is read as the byte and '5' as the bit. Only
     * the single character after the dot is read, so '3.12' yields the bit text '1'. A missing dot
     * makes indexOf return -1 and substring throw; that error, like a bad number, is caught here
     * and reported as an ESDParseException with the cause's message.
     */
    private void parseRangeStart(String str) throws ESDParseException {

        try {
            int index = str.indexOf(".");

            this.byteStart = ESDParseUtils.getAsInteger(str.substring(0, index));
            this.bitStart = ESDParseUtils.getAsInteger(str.substring(index + 1, index + 2));
        } catch (Exception e) {
            throw new ESDParseException("Invalid range start: " + str + " (" + e.getMessage() + ")");
        }
    }


    protected int validateInteger(String str) throws ESDParseException {
        try {
            return ESDParseUtils.getAsInteger(str);
        } catch (NumberFormatException nfe) {
            throw new ESDParseException("Invalid entry value: '" + str + "'");
        }
    }

    private void parseRangeEnd(String str) throws ESDParseException {

        try {
            int index = str.indexOf(".");

            this.byteEnd = ESDParseUtils.getAsInteger(str.substring(0, index));
            this.bitEnd = ESDParseUtils.getAsInteger(str.substring(index + 1, index + 2));
        } catch (Exception e) {
            throw new ESDParseException("Invalid range end: " + str + " (" + e.getMessage() + ")");
        }
    }


    protected int validateBit(String b) throws ESDParseException {

        try {
            return ESDParseUtils.getAsInteger(b);
        } catch (NumberFormatException nfe) {
            throw new ESDParseException("Invalid bit index: '" + b + "'");
        }
    }

    public String[] getMandatoryKeys() {
        return new String[]{"value", "label", "range", "entry"};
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
        return (BSEntry[]) this.entryList.toArray(new BSEntry[this.entryList.size()]);
    }


    public void setByteValue(int value) throws IOException {
        if (this.bRange != null) bRange.setValue(value);
        else throw new IOException("ByteRange is null!");
    }

    public byte[] getBytes() throws IOException {
        if (bRange != null) return bRange.getByteArray();
        else throw new IOException("ByteRange is null!");
    }


    /**
     * The ByteRange is created once, from whatever range had been parsed by then; after that only
     * the buffer is swapped through updateByteArray.
     */
    public ByteRange getByteHandler(byte[] buf) {
        if (bRange == null)
            bRange = new ByteRange(buf, byteStart, bitStart, byteEnd, bitEnd);
        else bRange.updateByteArray(buf);

        return bRange;
    }

    /**
     * Here -1 signals that no ByteRange exists yet, and getMax uses the same signal.
     */
    public int getMin() {
        if (bRange == null) {
            Logger.getInstance(getClass()).log("bRange is null!");
            return -1;
        } else return bRange.getMin();
    }

    public int getMax() {
        if (bRange == null) {
            Logger.getInstance(getClass()).log("bRange is null!");
            return -1;
        } else return bRange.getMax();
    }


    public static class BSEntry {
        public String label;
        public int val;
    }
}
