/*
 * Widget for a numeric value held in a span of bits. It is parsed from range, steps and limits
 * lines on top of the shared keys. range takes byte.bit start and end positions, steps takes a
 * positive step size that defaults to 1, and limits takes a type with optional min, max and
 * namespace. As in the other bit widgets, getByteHandler creates the ByteRange from the parsed
 * span on first use. The value, byte and min/max accessors rely on that object, so before it
 * exists they throw IOException or log and return -1.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;
import arc.remgem.esd.parser.ESDParseUtils;
import arc.remgem.log.Logger;
import arc.remgem.utils.ByteRange;

import java.io.IOException;

public class PBitslider extends AbstractPWidget {

    public static final String IDENT = "bitslider";

    private int byteStart = -1;
    private int byteEnd = -1;
    private int bitStart = -1;
    private int bitEnd = -1;
    /**
     * limitType stays null, and limitMin, limitMax and limitNS stay -1, unless a limits line
     * supplies them.
     */
    private String limitType = null;
    private long limitMin = -1;
    private long limitMax = -1;
    private int limitNS = -1;

    /**
     * The step size is 1 unless a steps line gives a positive value.
     */
    private long steps = 1;
    private ByteRange bRange = null;


    protected void handleCustomContent(String[] line) throws ESDParseException {
        String key = line[0];
        if (key.equals("range")) parseRange(line);
        else if (key.equals("steps")) parseSteps(line);
        else if (key.equals("limits")) parseLimits(line);
        else throw new ESDParseException("Invalid key in bitslider: '" + line[0] + "'");
    }

    /**
     * limits|type alone sets just the type and leaves any earlier min and max in place. With four
     * or five fields, fields 2 and 3 become min and max; a fifth field is the limit namespace.
     */
    private void parseLimits(String[] line) throws ESDParseException {
        // Accepts 2, 4 or 5 fields. The type is validated first, so a bad type aborts before any
        // number is read. For limits|keys|0|255 the type becomes 'keys', min 0 and max 255, and
        // limitNS keeps its previous value.
        if (line.length == 4 || line.length == 5 || line.length == 2) {
            this.limitType = validateLimitType(line[1]);
            if (line.length >= 4) {
                this.limitMin = validateLimitMin(line[2]);
                this.limitMax = validateLimitMax(line[3]);
            }
            if (line.length == 5) {
                this.limitNS = validateLimitNS(line[4]);
            }
        } else throw getLengthException("limits", 4, line.length);
    }

    protected int validateLimitNS(String str) throws ESDParseException {
        try {
            return ESDParseUtils.getAsInteger(str);
        } catch (NumberFormatException nfe) {
            throw new ESDParseException("Invalid ns Limit: '" + str + "'");
        }
    }

    protected long validateLimitMin(String str) throws ESDParseException {
        try {
            return ESDParseUtils.getAsLong(str);
        } catch (NumberFormatException nfe) {
            throw new ESDParseException("Invalid min Limit: '" + str + "'");
        }
    }

    protected long validateLimitMax(String str) throws ESDParseException {
        try {
            return ESDParseUtils.getAsLong(str);
        } catch (NumberFormatException nfe) {
            throw new ESDParseException("Invalid max limit: '" + str + "'");
        }
    }

    /**
     * The type is lowercased before the check, so 'Absolute' is stored as 'absolute'.
     */
    private String validateLimitType(String type) throws ESDParseException {
        type = type.toLowerCase();
        if (type.equals("absolute") || type.equals("keys")) return type;
        else throw new ESDParseException("Invalid limit type: '" + type + "'");
    }

    private void parseSteps(String[] line) throws ESDParseException {

        if (line.length == 2) this.steps = validateSteps(line[1]);
        else throw getLengthException("steps", 2, line.length);
    }


    private void parseRange(String[] line) throws ESDParseException {

        if (line.length == 3) {

            parseRangeStart(line[1]);
            parseRangeEnd(line[2]);

        } else throw getLengthException("range", 3, line.length);

    }

    /**
     * Uses the same byte.bit split as the end position. In '2.7' the part before the first dot is
     * the byte and the one character after it is the bit, so '2.70' reads the bit text '7'. A
     * missing dot surfaces as an ESDParseException.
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

    /**
     * Zero and negative values throw NumberFormatException so they go through the same catch as
     * unparsable text; steps|0 and steps|x therefore end in the same 'Invalid entry value' error.
     */
    protected long validateSteps(String str) throws ESDParseException {

        try {
            long l = ESDParseUtils.getAsLong(str);

            if (l <= 0) throw new NumberFormatException();
            else return l;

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


    /**
     * Parses a bit index as an integer; a NumberFormatException becomes an ESDParseException that
     * quotes the text.
     */
    protected int validateBit(String b) throws ESDParseException {

        try {
            return ESDParseUtils.getAsInteger(b);
        } catch (NumberFormatException nfe) {
            throw new ESDParseException("Invalid bit index: '" + b + "'");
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


    public long getSteps() {
        return steps;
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
     * Built on the first call from the range fields as they stand then. Later calls keep those
     * indices and only hand the new buffer to updateByteArray.
     */
    public ByteRange getByteHandler(byte[] buf) {
        if (bRange == null)
            bRange = new ByteRange(buf, byteStart, bitStart, byteEnd, bitEnd);
        else bRange.updateByteArray(buf);

        return bRange;
    }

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


    /**
     * Stays -1 unless a four- or five-field limits line was parsed.
     */
    public long getLimitMax() {
        return limitMax;
    }

    public long getLimitMin() {
        return limitMin;
    }

    public String getLimitType() {
        return limitType;
    }

    /**
     * Stays -1 unless a five-field limits line was parsed.
     */
    public int getLimitNS() {
        return limitNS;
    }
}
