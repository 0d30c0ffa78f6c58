/*
 * Reads and writes an unsigned integer stored in a bit range of a byte array. The range runs from
 * bit sBit of byte sByte through bit eBit of byte eByte, both ends inclusive, with bit 0 as a
 * byte's least significant bit. The value's lowest bit goes to the start position, and higher bits
 * continue upward through the following bytes. validate checks the positions against the array;
 * getValue and setValue do not call it. The array is held by reference, so setValue changes the
 * caller's array, and updateByteArray swaps in another array.
 */
package arc.remgem.utils;

import arc.remgem.log.Logger;

import java.io.IOException;

public class ByteRange {
    private static final Logger logger;
    public static final int BIT_START = 0;
    public static final int BIT_END = 7;
    byte [] bArray;
    final int sByte;
    final int sBit;
    final int eByte;
    final int eBit;

    static {
        logger = Logger.getInstance(ByteRange.class);
    }


    public ByteRange(final byte[] byteArray, final int sByte, final int sBit, final int eByte, final int eBit){
	this.bArray = byteArray;
	this.sByte     = sByte;
	this.eByte     = eByte;
	this.sBit      = sBit;
	this.eBit      = eBit;
    }

    /**
     * Checks run in this order and the first failure throws, e.g. sByte=2 with a 2-byte array
     * fails on "sByte gt bArray.length!" before any bit test.
     */
    public void validate() throws IOException {
	if(bArray == null){
	    throw new IOException("ByteArray is null!");
	}
	if(sByte >= bArray.length){
	    throw new IOException("sByte gt bArray.length!");
	}
	if(eByte >= bArray.length){
	    throw new IOException("eByte gt bArray.length!");
	}
	if(sByte < 0){
	    throw new IOException(new StringBuffer("invalid sByte: ").append(sByte).toString());
	}
	if(eByte < 0){
	    throw new IOException(new StringBuffer("invalid eByte: ").append(eByte).toString());
	}
	if(sBit < BIT_START || sBit > BIT_END){
	    throw new IOException(new StringBuffer("invalid sBit: ").append(sBit).toString());
	}
	if(eBit < BIT_START || eBit > BIT_END){
	    throw new IOException(new StringBuffer("invalid eBit: ").append(eBit).toString());
	}
	if(sByte > eByte){
	    throw new IOException("sByte gt eByte!");
	}
	if(sByte == eByte && sBit > eBit){
	    throw new IOException("sBit gt eBit!");
	}
    }

    public void updateByteArray(final byte[] byteArray){
	this.bArray = byteArray;
    }

    public byte[] getByteArray(){
	return bArray;
    }

    public int getMin(){
	return 0;
    }

    /**
     * 2^bits - 1; with sByte=0, sBit=4, eByte=1, eBit=2 the range covers 4+3=7 bits, giving 127. A
     * 32-bit range gives 2^32-1, which the int cast clamps to Integer.MAX_VALUE.
     */
    public int getMax(){
	return (int) (Math.pow(2, getRange())-1);
    }

    /** Number of bits covered by the range. */
    private double getRange(){
	// The first byte contributes bits sBit..7, middle bytes 8 bits each, and the last byte bits
	// 0..eBit.
	if(sByte == eByte){
	    return 1 + (eBit - sBit);
	}
	int range = 0;
	for(int i = sByte; i <= eByte; i++){
	    if(i == sByte){
		range += 1 + (BIT_END - sBit);
	    } else if(i == eByte){
		range += eBit + 1;
	    } else {
		range += 8;
	    }
	}
	return range;
    }

    /**
     * Integer.toBinaryString has no leading zeros, so after reversal index 0 is the lowest bit.
     * Range positions beyond its length are written as 0, and bits of v beyond the range are
     * dropped. A negative v yields all 32 two's-complement digits.
     */
    public void setValue(final int v){
	int offset = 0;
	// (v) put int value into an array of chars
	final char arr[] = Integer.toBinaryString(v).toCharArray();
	// (v) reverse array
	final char reversedArr[] = reverseArray(arr);
	// (v) read each char and assign new values
	for(int i = 0; i < bArray.length; i++){

	    // Each byte in the range is written with its own bit window, and the returned offset
	    // carries the next bit of v into the following byte.
	    if((i == sByte) && (sByte == eByte)){
		offset = handleWriteByte(sBit, eBit, i, reversedArr, offset);
	    } else if(i == sByte){
		offset = handleWriteByte(sBit, BIT_END, i, reversedArr, offset);
	    } else if(i > sByte && i < eByte){
		offset = handleWriteByte(BIT_START, BIT_END, i, reversedArr, offset);
	    } else if(i == eByte){
		offset = handleWriteByte(BIT_START, eBit, i, reversedArr, offset);
	    }

	}

    }

    /**
     * Sets or clears bits sBit..eBit of one byte from reversedArr, starting at offset, and returns
     * the offset after them. For example, v=5 ("101") written into bits 2..4 sets bits 2 and 4 and
     * clears bit 3. The byte is logged before and after.
     */
    private int handleWriteByte(final int sBit, final int eBit, final int byteNo,
				char [] reversedArr, int offset){
	StringBuffer msg = new StringBuffer("Writing: b[")
	    .append(byteNo)
	    .append("] ")
	    .append(printByte(bArray[byteNo], sBit, eBit))
	    .append(" => ");
	for(int bit = sBit; bit <= eBit; bit++){
	    boolean flag = false;
	    if(offset < reversedArr.length){
		flag = reversedArr[offset] == '1';
	    }
	    if(flag){
		bArray[byteNo] |= 1 << (bit);
	    } else {
		bArray[byteNo] &= ~(1 << bit);
	    }
	    offset++;
	}
	msg.append(printByte(bArray[byteNo], sBit, eBit));
	logger.log(msg.toString());
	return offset;
    }

    /**
     * Prints bit 0 first and puts "|>" and "<|" around the range; 5 with sBit 0 and eBit 2 gives
     * "|>101<|00000".
     */
    private static String printByte(final byte b, final int sBit, final int eBit){
	final StringBuffer sb = new StringBuffer();
	for(int i = 0; i< 8; i++){
	    if(i == sBit){
		sb.append("|>");
	    }
	    sb.append((b>>i) & 1);
	    if(i == eBit){
		sb.append("<|");
	    }
	}
	return sb.toString();
    }

    /**
     * Adds 2^offset for each set bit, with offset counting up from the range start; a byte
     * 0b00010100 with sBit=2 and eBit=4 reads as 5.
     */
    public int getValue(){
	int sum = 0;
	int offset = 0;

	for(int i = 0; i < bArray.length; i++){

	    if((i == sByte) && (sByte == eByte)){
		sum = handleReadCompleteByte(i);
	    } else if(i == sByte){
		sum = handleReadByte(sBit, BIT_END, i, sum, offset);
		offset += 8-sBit;
	    } else if(i > sByte && i < eByte){
		sum = handleReadByte(BIT_START, BIT_END, i, sum, offset);
		offset += 8;
	    } else if(i == eByte) {
		sum = handleReadByte(BIT_START, eBit, i, sum, offset);
		offset += eByte+1;
	    }

	}

	return sum;


    }
    /**
     * Single-byte case, which always starts with its own offset at 0.
     */
    private int handleReadCompleteByte(final int i) {
	int sum = 0;
	int offset = 0;
	int sBit = this.sBit;
	for(; sBit <= eBit; sBit++){
	    if(isBitSet(i, sBit)){
		sum += Math.pow(2, offset);
	    }
	    offset++;
	}
	return sum;
    }
    private int handleReadByte(int sBit, final int eBit, final int i, int sum,
			       int offset){
	for(; sBit <= eBit; sBit++){
	    if(isBitSet(i, sBit)){
		sum += (int) Math.pow(2,offset);
	    }
	    offset++;
	}
	return sum;
    }
    private boolean isBitSet(final int i, final int sBit){
	if(getBit(i, sBit) == 1){
	    return true;
	} else {
	    return false;
	}
    }
    private int getBit(final int byteNo, final int bitNo){
	return (getByte(byteNo)>>bitNo) & 1;
    }
    private byte getByte(final int byteNo){
	return bArray[byteNo];
    }

    private char[] reverseArray(final char[] arr){
	final char [] result = new char[arr.length];
	for(int i = 0; i < arr.length; i++){
	    result[i] = arr[arr.length-1-i];
	}
	return result;
    }

    /**
     * Keeps only the low 8 bits of each short, so 200 becomes -56.
     */
    public static byte[] transformShortArray(final short [] sArr){
	final byte [] bArr = new byte[sArr.length];
	for(int i = 0; i < sArr.length; i++){
	    bArr[i] = (byte) sArr[i];
	}
	return bArr;
    }

    /**
     * Sign-extends each byte, so (byte)0xF0 becomes -16.
     */
    public static short[] transformByteArray(final byte [] bArr){
	final short [] sArr = new short[bArr.length];
	for(int i = 0; i < bArr.length; i++){
	    sArr[i] = (short) bArr[i];
	}
	return sArr;
    }

    public static void main(final String args[]){
    }

}
