/*
 * Widget that addresses a single bit. An index|byte|bit line stores its position, and
 * getByteHandler later wraps a caller's buffer in a ByteRange that starts and ends at that same
 * bit. The other byte methods act through that ByteRange, so getByteHandler must be called first.
 * Before that, setByteValue and getBytes throw IOException, while getMin and getMax log and return
 * -1.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;
import arc.remgem.esd.parser.ESDParseUtils;
import arc.remgem.log.Logger;
import arc.remgem.utils.ByteRange;

import java.io.IOException;

public class PBitcheck extends AbstractPWidget {

    /**
     * Both indices stay -1 until an index line is parsed.
     */
    private int byteIndex = -1;
    private int bitIndex = -1;


    public static final String IDENT = "bitcheck";
    private ByteRange bRange = null;

    protected void handleCustomContent(String[] line) throws ESDParseException {

        if (line[0].equals("index")) parseIndex(line);
        else throw new ESDParseException("Invalid key in bitcheck: '" + line[0] + "'");
    }

    /**
     * The byte index is parsed first and then the bit index, so if the bit fails to parse,
     * byteIndex has already been replaced.
     */
    private void parseIndex(String[] line) throws ESDParseException {

        if (line.length == 3) {
            byteIndex = validateByte(line[1]);
            bitIndex = validateBit(line[2]);
        } else throw getLengthException("index", 3, line.length);
    }

    protected int validateByte(String b) throws ESDParseException {
        try {
            return ESDParseUtils.getAsInteger(b);
        } catch (NumberFormatException nfe) {
            throw new ESDParseException("Invalid byte index: '" + b + "'");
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
        return new String[]{"value", "label", "index"};
    }

    public int getBitIndex() {
        return bitIndex;
    }

    public int getByteIndex() {
        return byteIndex;
    }


    public void setByteValue(int value) throws IOException {
        if (bRange != null) bRange.setValue(value);
        else throw new IOException("ByteRange is null!");
    }

    public byte[] getBytes() throws IOException {
        if (bRange != null) return bRange.getByteArray();
        else throw new IOException("ByteRange is null!");
    }


    /**
     * The first call fixes the ByteRange with the indices parsed so far. Later calls only pass the
     * new buffer to updateByteArray, so index lines parsed after the first call do not move it.
     */
    public ByteRange getByteHandler(byte[] buf) {
        if (bRange == null)
            bRange = new ByteRange(buf, byteIndex, bitIndex, byteIndex, bitIndex);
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
}
