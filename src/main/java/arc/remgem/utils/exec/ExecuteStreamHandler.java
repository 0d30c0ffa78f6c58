package arc.remgem.utils.exec;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the output streams of a sub-process while it runs.
 */
public interface ExecuteStreamHandler {

    /**
     * Sets the stream from which the stderr of the process is read.
     */
    void setProcessErrorStream(InputStream is) throws IOException;

    /**
     * Sets the stream from which the stdout of the process is read.
     */
    void setProcessOutputStream(InputStream is) throws IOException;

    /**
     * Starts reading; called after both streams are set.
     */
    void start() throws IOException;

    /**
     * Waits until everything is read; called once the process has ended.
     */
    void stop();
}
