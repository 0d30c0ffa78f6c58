package arc.remgem.pers.cons;

import java.io.IOException;

/**
 * Decodes a table blob into the cells of a TableConsumer.
 * <p>
 * Each short of the blob holds one byte (its low 8 bits). The bytes are a sequence of elements,
 * each of them:
 * <pre>
 *   type (1 byte) | length (1 byte) | value (length bytes)
 * </pre>
 * Types and the value each one hands to consumeElement:
 * <ul>
 * <li>1: Byte, length 1</li>
 * <li>2: Short, length 2, big-endian</li>
 * <li>3: Integer, length 4, big-endian</li>
 * <li>4: Long, length 8, big-endian</li>
 * <li>8: String, any length, ISO-8859-1</li>
 * </ul>
 * The consumer groups the cells into rows; finish() is called after the last element. A null or
 * truncated blob, an unknown type or a number of the wrong length throws an IOException.
 */
public class TLVDecoder {

	public static final int TYPE_BYTE = 1;
	public static final int TYPE_SHORT = 2;
	public static final int TYPE_INT = 3;
	public static final int TYPE_LONG = 4;
	public static final int TYPE_STRING = 8;

	private final short[] blob;
	private final TableConsumer consumer;

	public TLVDecoder(short[] blob, TableConsumer consumer) {
		this.blob = blob;
		this.consumer = consumer;
	}

	/**
	 * Hands every element of the blob to the consumer in order, then finishes it.
	 */
	public void decode() throws IOException {
		if (blob == null) {
			throw new IOException("TLV blob is null");
		}
		int pos = 0;
		while (pos < blob.length) {
			if (pos + 2 > blob.length) {
				throw new IOException("TLV element at " + pos + " has no length");
			}
			int type = blob[pos] & 0xFF;
			int length = blob[pos + 1] & 0xFF;
			pos += 2;
			if (pos + length > blob.length) {
				throw new IOException("TLV element of type " + type + " needs " + length + " bytes, " + (blob.length - pos) + " left");
			}
			consumer.consumeElement(type, getValue(type, pos, length));
			pos += length;
		}
		consumer.finish();
	}

	private Object getValue(int type, int pos, int length) throws IOException {
		if (type == TYPE_STRING) {
			byte[] bytes = new byte[length];
			for (int i = 0; i < length; i++) {
				bytes[i] = (byte) blob[pos + i];
			}
			return new String(bytes, "ISO-8859-1");
		}
		int[] widths = { 0, 1, 2, 4, 8 };
		if (type < TYPE_BYTE || type > TYPE_LONG) {
			throw new IOException("Unknown TLV type " + type);
		}
		if (length != widths[type]) {
			throw new IOException("TLV type " + type + " needs length " + widths[type] + ", not " + length);
		}
		// big-endian, sign taken from the first byte
		long value = (byte) blob[pos];
		for (int i = 1; i < length; i++) {
			value = (value << 8) | (blob[pos + i] & 0xFF);
		}
		if (type == TYPE_BYTE) {
			return new Byte((byte) value);
		} else if (type == TYPE_SHORT) {
			return new Short((short) value);
		} else if (type == TYPE_INT) {
			return new Integer((int) value);
		}
		return new Long(value);
	}
}
