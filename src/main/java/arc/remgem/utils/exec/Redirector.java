package arc.remgem.utils.exec;

import java.io.IOException;

/**
 * Handles the various i/o redirections of <code>ExecTask</code>.
 */
public class Redirector {

    /** Standard out. */
    private IMessageLineHandler outputStream = null;
    /** Standard error. */
    private IMessageLineHandler errorStream = null;

    /** The task owner. */
    private final ExecTask owner;

    /**
     * Creates an instance of this class.
     *
     * @param owner the task owner.
     */
    public Redirector(final ExecTask owner) {
        this.owner = owner;
    }

    /**
     * Creates the output and error handlers through the owner's handler factory.
     */
    public synchronized void createStreams() {
        // message levels for standard out and standard error
        outputStream = owner.getMessageLineHandlerFactory().createHandler(3);
        // Each call replaces both handlers with fresh ones from the owner's factory.
        errorStream = owner.getMessageLineHandlerFactory().createHandler(1);
    }

    /**
     * Create the handler for streams.
     *
     * @return the handler.
     * @throws TaskException on error.
     */
    public synchronized ExecuteStreamHandler createHandler() throws TaskException {
        // Every handler gets new streams, so the getters return those of the latest call.
        createStreams();
        return new PumpStreamHandler(outputStream, errorStream);
    }

    /**
     * Returns the outputstream.
     *
     * @return the outputstream.
     */
    public synchronized IMessageLineHandler getOutputStream() {
        return outputStream;
    }

    /**
     * Returns the errorstream.
     *
     * @return the errorstream.
     */
    public synchronized IMessageLineHandler getErrorStream() {
        return errorStream;
    }

    /**
     * Completes the building and cleans up all resources.
     *
     * @exception IOException on I/O error.
     */
    public synchronized void complete() throws IOException {
        // Requires a prior createStreams(); afterwards both fields are null, so calling again
        // without createStreams() throws NullPointerException and the getters return null.
        System.err.flush();
        outputStream.handleFlush();
        errorStream.handleFlush();
        outputStream = null;
        errorStream = null;
    }
}
