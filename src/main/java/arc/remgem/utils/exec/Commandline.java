package arc.remgem.utils.exec;

import java.util.ArrayList;
import java.util.List;

/**
 * An executable and its arguments, each argument passed to the process as it is.
 */
public class Commandline {

    private String executable;
    private final List arguments = new ArrayList();

    public void setExecutable(final String executable) {
        this.executable = executable;
    }

    public String getExecutable() {
        return executable;
    }

    /**
     * Appends a new argument whose value the caller sets.
     */
    public Argument createArgument() {
        final Argument arg = new Argument();
        arguments.add(arg);
        return arg;
    }

    /**
     * Returns the executable followed by every argument that has a value.
     */
    public String[] getCommandline() {
        final List line = new ArrayList();
        line.add(executable);
        for (int i = 0; i < arguments.size(); i++) {
            final String value = ((Argument) arguments.get(i)).getValue();
            if (value != null) {
                line.add(value);
            }
        }
        return (String[]) line.toArray(new String[line.size()]);
    }

    /**
     * One argument of the command line.
     */
    public static class Argument {
        private String value;

        public void setValue(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
