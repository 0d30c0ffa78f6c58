package arc.remgem.utils.exec;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is the default implementation of the ExecuteStreamHandler
 * interface. It pumps stdout/stderr from the process into corresponding
 * message line handlers.
 */
public class PumpStreamHandler implements ExecuteStreamHandler {

    /**
     * Output stream. Must not be <code>null</code>.
     */
    private final IMessageLineHandler out;

    /**
     * Error stream. Must not be <code>null</code>.
     */
    private final IMessageLineHandler err;

    /** Output message thread.*/
    private Thread outputThread;
    /** Error message thread. */
    private Thread errorThread;

    /**
     * Create a new <code>PumpStreamHandler</code>.
     *
     * @param out output stream.
     * @param err error output stream.
     */
    public PumpStreamHandler(final IMessageLineHandler out, final IMessageLineHandler err) {
        // stop() flushes both handlers without a null check, so both must be non-null for stop()
        // to complete.
        this.out = out;
        this.err = err;
    }

    /**
     * Construct a new <code>PumpStreamHandler</code>.
     *
     * @param attributes output/error output stream.
     */
    public PumpStreamHandler(final IMessageLineHandler attributes) {
        // With one shared handler, both pumps write into it and stop() flushes it twice.
        this(attributes, attributes);
    }

    /**
     * Set the <code>InputStream</code> from which to read the
     * stdout of the process.
     *
     * @param is the <code>InputStream</code>.
     */
    public void setProcessOutputStream(final InputStream is) {
        // Must be called before start(), which starts this pump thread.
        createProcessOutputPump(is, out);
    }

    /**
     * Set the <code>InputStream</code> from which to read the
     * stderr of the process.
     *
     * @param is the <code>InputStream</code>.
     */
    public void setProcessErrorStream(final InputStream is) {
        // With a null err no error pump is created and errorThread keeps its previous value.
        if (err != null) {
            createProcessErrorPump(is, err);
        }
    }


    /**
     * Attach a stream handler to the process output streams.
     */
    public void start() {
        // Both setters must have run first, since each creates the thread started here.
        outputThread.start();
        errorThread.start();
    }

    /**
     * Waits for the pump threads to finish and flushes the handlers.
     */
    public void stop() {
        try {
            // Joining both pumps before flushing lets the handlers receive every pumped line
            // before the final flush. An interrupt only ends the wait and is swallowed.
            outputThread.join();
        } catch (final InterruptedException e) {
            // Ignore
        }
        try {
            errorThread.join();
        } catch (final InterruptedException e) {
            // ignore
        }
        // Each flush has its own try so an IOException from err still lets out be flushed.
        try {
            err.handleFlush();
        } catch (final java.io.IOException e) {
            // ignore
        }
        try {
            out.handleFlush();
        } catch (final java.io.IOException e) {
            // ignore
        }
    }

    /**
     * Create the pump to handle process output.
     *
     * @param is the <code>InputStream</code> to pump from.
     * @param handler the <code>IMessageLineHandler</code> to pump to.
     */
    protected void createProcessOutputPump(final InputStream is,
                                          final IMessageLineHandler handler) {
        // Stdout lines are pumped with flush set to false.
        outputThread = createPump(is, handler, false);
    }

    /**
     * Create the pump to handle error output.
     *
     * @param is the <code>InputStream</code> to pump from.
     * @param handler the <code>IMessageLineHandler</code> to pump to.
     */
    protected void createProcessErrorPump(final InputStream is,
                                         final IMessageLineHandler handler) {
        // Stderr is the only pump created with flush set to true.
        errorThread = createPump(is, handler, true);
    }

    /**
     * Creates a stream pumper to copy the given input stream to the
     * given output stream.
     *
     * @param is the <code>InputStream</code> to pump from.
     * @param handler the <code>IMessageLineHandler</code> to pump to.
     * @param flush if set to <code>true</code> the output string will be flushed.
     *
     * @return a thread object that does the pumping.
     */
    protected Thread createPump(final InputStream is, final IMessageLineHandler handler, final boolean flush) {
        // Pumps made through this overload never close on exhaustion.
        return createPump(is, handler, false, flush);
    }

    /**
     * Creates a stream pumper to copy the given input stream to the
     * given output stream.
     *
     * @param is the <code>InputStream</code> to pump from.
     * @param handler the <code>IMessageLineHandler</code> to pump to.
     * @param closeWhenExhausted if <code>true</code> close the outputstream
     * when the input stream is exhausted.
     * @param flush if set to <code>true</code> the output string will be flushed.
     *
     * @return a thread object that does the pumping.
     */
    protected Thread createPump(final InputStream is, final IMessageLineHandler handler,
                                final boolean closeWhenExhausted, final boolean flush) {
        final LineTokenizedStringOutputStream stream = new LineTokenizedStringOutputStream(512, handler, flush);
        final Thread result = new Thread(new StreamPumper(is, stream, closeWhenExhausted), "PShandler");
        // Daemon threads keep a pump blocked on a stream that never ends from holding the JVM
        // open.
        result.setDaemon(true);
        return result;
    }
}
