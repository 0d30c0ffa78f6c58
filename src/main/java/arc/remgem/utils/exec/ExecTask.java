package arc.remgem.utils.exec;

import java.io.File;
import java.io.IOException;

public class ExecTask {
    private File dir;
    /**
     * stream redirector
     */
    protected Redirector redirector;
    /**
     * the command to use
     */
    protected Commandline cmdl = new Commandline();
    /**
     * stop the build if the command returns an error?
     */
    protected boolean failOnError = false;
    /**
     * do not wait for the spawned process to terminate.
     */
    private boolean spawn = false;
    /**
     * Holds the name of the executable
     */
    private String executable;
    private IMessageLineHandlerFactory factory;

    /**
     * @param d The working directory for the process.
     */
    public void setDir(final File d) {
        dir = d;
    }

    /**
     * Sets the executable to run.
     */
    public void setExecutable(final String command) {
        executable = command;
        cmdl.setExecutable(command);
    }

    /**
     * Controls whether failure to execute is propagated to the build as a failure.
     */
    public void setFailOnError(final boolean fail) {
        failOnError = fail;
    }

    /**
     * Adds the arguments of the exec active to the current command.
     *
     * @param args the array of arguments to add
     */
    public void addArguments(final String[] args) {
        // Each array element becomes a separate argument, appended in order.
        for (int i = 0; i < args.length; i++) {
            Commandline.Argument marg = cmdl.createArgument();
            marg.setValue(args[i]);
        }
    }

    /**
     * Adds an argument to the command line.
     *
     * @param arg the argument to add
     */
    public void addArgument(final String arg) {
        Commandline.Argument marg = cmdl.createArgument();
        marg.setValue(arg);
    }

    /**
     * Adds a single argument to the command line.
     *
     * @return the created argument
     */
    public Commandline.Argument createArg() {
        // The argument is already part of the command line; the caller only sets its value.
        return cmdl.createArgument();
    }

    /**
     * Ensure the configuration is valid.
     */
    protected void checkConfiguration() throws TaskException {
        // Checks run in order: executable, then existence, then directory. The redirector is only
        // set up once all of them pass.
        if (cmdl.getExecutable() == null) {
            throw new TaskException("no executable specified");
        }
        if ((dir != null) && (!dir.exists())) {
            throw new TaskException(
                    "The directory you specified does not exist");
        }
        if ((dir != null) && (!dir.isDirectory())) {
            throw new TaskException("The directory you specified is not a directory");
        }
        setupRedirector();
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void setupRedirector() {


    }

    /**
     * Execute the command.
     */
    public void execute() throws TaskException {
        // prepareExec replaces a null dir with "." on the field itself. Restoring it afterwards
        // keeps a later execute following the caller's setting rather than that substitute.
        File savedDir = dir;
        // Reapplies the stored executable before validation, so the command line uses the value
        // from the last setExecutable call.
        cmdl.setExecutable(executable);
        checkConfiguration();
        try {
            runExec(prepareExec());
        } finally {
            dir = savedDir;
        }
    }

    protected void runExec(final Execute exe) throws TaskException {
        exe.setCommandline(cmdl.getCommandline());

        try {
            runExecute(exe);
        } catch (IOException e) {
            throw new TaskException("Execute failed: " + e.toString(), e);
        } finally {
            // Runs on success and on every failure, including a wrapped IOException.
            logFlush();
        }
    }

    /**
     * @param exe the Execute instance to use
     */
    protected final void runExecute(final Execute exe) throws IOException {
        // -1 is only a placeholder. When spawning, no exit code is read or checked.
        int err = -1;
        if (!spawn) {
            err = exe.execute();
            // A kill is reported before the redirector is completed. With failOnError false, a
            // killed process falls through to the exit-code check.
            if (exe.killedProcess() && failOnError) {
                throw new TaskException("Timeout: killed the sub-process");
            }

            // Output is completed before the exit code is judged, so a failing process still has
            // its output finished. A timeout with failOnError has already thrown.
            if (redirector != null) {
                redirector.complete();
            }
            if (Execute.isFailure(err) && failOnError) {
                throw new TaskException("Process returned: " + err);
            }
        } else {
            // Spawned processes are not waited for, and the redirector is never completed here.
            exe.spawn();
        }
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void logFlush() {

    }

    /**
     * Create and return an Execute instance representing the execution of the task.
     *
     * @return the Execute instance
     */
    protected Execute prepareExec() throws TaskException {
        if (dir == null) {
            dir = new File(".");
        }
        final Execute exe = new Execute(createHandler());
        exe.setWorkingDirectory(dir);
        return exe;
    }

    /**
     * @return a stream handler that sends its output to us
     */
    protected ExecuteStreamHandler createHandler() throws TaskException {
        // Created lazily with this task as owner and reused by later executions.
        if (redirector == null) {
            redirector = new Redirector(this);
        }
        return redirector.createHandler();
    }

    public void setSpawn(final boolean spawn) {
        this.spawn = spawn;
    }

    public void setMessageLineHandlerFactory(final IMessageLineHandlerFactory factory) {
        this.factory = factory;
    }

    /**
     * Null unless setMessageLineHandlerFactory was called.
     */
    IMessageLineHandlerFactory getMessageLineHandlerFactory() {
        return factory;
    }
}
