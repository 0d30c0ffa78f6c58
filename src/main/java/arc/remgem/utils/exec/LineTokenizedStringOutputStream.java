package arc.remgem.utils.exec;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * This class implements an output stream in which the data is written into a byte array.
 * The buffer automatically grows as data is written to it.<br>
 * The data can be retrieved using <code>toByteArray()</code> and <code>toString()</code>.
 * <P>
 * <STRONG>The buffer is splitted into lines which generates a String add that onto
 * an IMessageLineHandler.</STRONG>
 */
public class LineTokenizedStringOutputStream extends OutputStream {
    /**
     * Array writes hand each completed line to this handler, so buf then holds only the unfinished
     * tail.
     */
    protected IMessageLineHandler handler;
    /**
     * The buffer where data is stored.
     */
    protected byte buf[];
    /**
     * The number of valid bytes in the buffer.
     */
    protected int count;
    
    protected final boolean errorStream;

    /**
     * Creates a new byte array output stream. The buffer capacity is
     * initially 1024 bytes, though its size increases if necessary.
     */
    public LineTokenizedStringOutputStream( final IMessageLineHandler _handler, final boolean _errorStream) {
        buf = new byte[1024];
        handler = _handler;
        errorStream = _errorStream;
    }

    /**
     * Creates a new byte array output stream, with a buffer capacity of
     * the specified size, in bytes.
     *
     * @param size the initial size.
     * @exception IllegalArgumentException if size is negative.
     */
    public LineTokenizedStringOutputStream(final int size, final IMessageLineHandler _handler, final boolean _errorStream) {
        // A size of 0 is accepted. The first write grows the buffer via expand.
        if (size < 0) {
            throw new IllegalArgumentException("invalid buffer size");
        }
        buf = new byte[size];
        handler = _handler;
        errorStream = _errorStream;
    }
    
	/**
	 * An unfinished last line without a newline is delivered before closing, then the handler is
	 * flushed.
	 */
	public void close() throws IOException
	{
        if ( count > 0 ) {
            handler.handleMessageLine( toString(), errorStream );
            count = 0;
        }
		super.close();
        handler.handleFlush();
	}
	
	/**
	 * A pending partial line is delivered as a line of its own. Flushing mid-line therefore splits
	 * one line into two handler calls.
	 */
	public void flush() throws IOException {
        if ( count > 0 ) {
            handler.handleMessageLine( toString(), errorStream );
            count = 0;
        }
        handler.handleFlush();
    }
    
    /**
     * Increases the capacity if necessary to ensure that it can hold
     * the specified number of additional bytes.
     *
     * @param i the number of additional bytes needed.
     */
    private void expand(final int i) {
        /* Create a new byte array if necessary. */
        if (count + i <= buf.length) {
            return;
        }
        // Grows to twice the needed size. For example, count 1000 plus 100 bytes gives 2200.
        final byte newbuf[] = new byte[(count + i) * 2];
        System.arraycopy(buf, 0, newbuf, 0, count);
        buf = newbuf;
    }

    /**
     * Resets the <code>count</code> field of this stream
     * to zero, so that all currently accumulated output in the
     * output stream is discarded. The output stream can be used again,
     * reusing the already allocated buffer space.
     */
    public synchronized void reset() {
        // The pending partial line is dropped without reaching the handler.
        count = 0;
    }

    /**
     * Returns the current size of the buffer.
     *
     * @return the value of the <code>count</code> field, which is the number
     *         of valid bytes in this output stream.
     */
    public int size() {
        return count;
    }

    /**
     * Creates a newly allocated byte array. Its size is the current
     * size of this output stream and the valid contents of the buffer
     * have been copied into it.
     *
     * @return the current contents of this output stream, as a byte array.
     */
    public synchronized byte[] toByteArray() {
        // Holds only bytes not yet handed to the handler, not everything written.
        final byte[] newbuf = new byte[count];
        System.arraycopy(buf, 0, newbuf, 0, count);
        return newbuf;
    }

    /**
     * Converts the buffer's contents into a string, translating bytes into
     * characters according to the platform's default character encoding.
     *
     * @return String translated from the buffer's contents.
     */
    public String toString() {
        return new String(buf, 0, count);
    }

    /**
     * Converts the buffer's contents into a string, translating bytes into
     * characters according to the specified character encoding.
     *
     * @param enc a character-encoding name.
     * @return String translated from the buffer's contents.
     * @exception UnsupportedEncodingException If the named encoding is not supported.
     */
    public String toString(final String enc) throws UnsupportedEncodingException {
        return new String(buf, 0, count, enc);
    }

    /**
     * Writes the specified byte to this buffered output stream.
     *
     * @param b the data.
     */
    public synchronized void write(final int b) 
    {
        // Only buffers the byte. Handler calls happen on array writes, flush or close.
        try {
            buf[count] = (byte) b;
            count++;
        } catch (final IndexOutOfBoundsException e) {
            expand(1);
            buf[count++] = (byte) b;
        } catch (final NullPointerException e) {
            // ignored when no buffer is allocated
        }
    }

    /**
     * Writes len bytes from the specified byte array starting at offset off
     * to this byte array output stream.
     *
     * @param b   the data.
     * @param off the start offset in the data.
     * @param len the number of bytes to write.
     */
    public synchronized void write(final byte b[], final int off, final int len) {
        if (buf == null) {
            return;
        }
        if (b == null) {
            throw new NullPointerException();
        }
        
        // The (off + len) < 0 test catches int overflow. For example, off 1 with len
        // Integer.MAX_VALUE sums to a negative value.
        if ((off < 0) || (off > b.length) || (len < 0)  ||  ((off + len) > b.length) || ((off + len) < 0)) {
            throw new ArrayIndexOutOfBoundsException();
            }
        
        expand(len);
        // Only the newly written bytes are scanned. Earlier bytes already had their newlines
        // consumed by previous scans.
        final int start = count;
        System.arraycopy(b, off, buf, count, len );
        count += len;
        
        scanBuffer(start, len );
    }

    
    private void scanBuffer( final int off, final int len )
    {
        final int upLimit= off + len;
        // Starts at 0 so the unfinished tail left at the front by earlier writes becomes the start
        // of the first line found.
        int start = 0;
        for ( int loop = off ; loop < upLimit ; loop++ )
        {
            if (buf[loop] == '\n' )
            {
                // The newline itself is excluded, while a preceding '\r' stays in the line. Bytes
                // are decoded per whole line, so a multi-byte character split across writes is
                // decoded intact.
                String line = new String(buf, start, loop-start );
                start = loop+1;
                handler.handleMessageLine(line, errorStream );
            }
        }
        // Moves the unfinished tail to the front. For example, count 10 with the last newline at
        // index 5 gives start 6, so 4 bytes move to 0..3 and count becomes 4.
        if ( start > 0 )
        {
            if ( start < count )
            {
                System.arraycopy( buf, start, buf, 0, count-start );
                count -= start;
            } else
            {
                // The data ended exactly on a newline, so nothing is pending.
                count = 0;
            }
        }
    }
    
}
