package arc.remgem.utils.exec;

import java.io.File;
import java.io.IOException;

/**
 * Runs a command line in a working directory and hands its output to a stream handler.
 */
public class Execute {

    private final ExecuteStreamHandler streamHandler;
    private String[] cmdl;
    private File workingDirectory;

    public Execute(final ExecuteStreamHandler streamHandler) {
        this.streamHandler = streamHandler;
    }

    public void setCommandline(final String[] commandline) {
        cmdl = commandline;
    }

    public void setWorkingDirectory(final File dir) {
        workingDirectory = dir;
    }

    /**
     * Runs the command, waits until it ends and all of its output is handled, and returns its
     * exit code.
     */
    public int execute() throws IOException {
        final Process process = Runtime.getRuntime().exec(cmdl, null, workingDirectory);
        process.getOutputStream().close();
        streamHandler.setProcessOutputStream(process.getInputStream());
        streamHandler.setProcessErrorStream(process.getErrorStream());
        streamHandler.start();
        try {
            final int exitValue = process.waitFor();
            streamHandler.stop();
            return exitValue;
        } catch (final InterruptedException e) {
            process.destroy();
            throw new IOException("Interrupted while waiting for " + cmdl[0]);
        }
    }

    /**
     * Starts the command without waiting for it.
     */
    public void spawn() throws IOException {
        Runtime.getRuntime().exec(cmdl, null, workingDirectory);
    }

    /**
     * No watchdog ends a process here, so none is ever killed.
     */
    public boolean killedProcess() {
        return false;
    }

    /**
     * Any exit code but 0 is a failure.
     */
    public static boolean isFailure(final int exitValue) {
        return exitValue != 0;
    }
}
