package arc.remgem.utils.exec;

/**
 * Unchecked failure of an ExecTask: a bad configuration or a process that could not run.
 */
public class TaskException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TaskException(final String msg) {
        super(msg);
    }

    public TaskException(final String msg, final Throwable cause) {
        super(msg, cause);
    }
}
