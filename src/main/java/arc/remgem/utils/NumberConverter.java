/*
 * Narrowing conversions between number types.
 */
package arc.remgem.utils;

public class NumberConverter {
    /**
     * Throws instead of wrapping, e.g. 2147483648L is rejected.
     */
    public static int longToInt(final long value){
	if(value < Integer.MIN_VALUE || value > Integer.MAX_VALUE){
	    throw new IllegalArgumentException(new StringBuffer("Unable to convert ").append(value).append(" to int.").toString());
	}
	return (int) value;
    }
    public static Integer longToInteger(final long value){
	return new Integer(longToInt(value));
    }

    /**
     * The shifted high part leaves the low eight bits zero, so the result is the low byte of
     * value; 0x1234 gives 0x34.
     */
    public static byte shortToByte(final short value) {
	final long msb = (long)(value >> 8 & 0xFF);
	final long lsb = (long)(value & 0xFF);
	return (byte)(((byte)msb << 8) + (byte)lsb) ;
    }

}
