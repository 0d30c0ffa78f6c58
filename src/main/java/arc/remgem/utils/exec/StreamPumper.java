package arc.remgem.utils.exec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream into an output stream until the input ends, then flushes the output so
 * that a last line without a line break is delivered too.
 */
public class StreamPumper implements Runnable {

    private final InputStream is;
    private final OutputStream os;
    private final boolean closeWhenExhausted;

    public StreamPumper(final InputStream is, final OutputStream os, final boolean closeWhenExhausted) {
        this.is = is;
        this.os = os;
        this.closeWhenExhausted = closeWhenExhausted;
    }

    public void run() {
        final byte[] buf = new byte[512];
        try {
            int length;
            while ((length = is.read(buf)) > 0) {
                os.write(buf, 0, length);
            }
            os.flush();
            if (closeWhenExhausted) {
                os.close();
            }
        } catch (final IOException e) {
            // the process closed its stream: nothing more to pump
        }
    }
}
