package arc.remgem.utils.exec;

import java.io.IOException;

/**
 * Stream handler for sub-processes whose output lines are discarded.
 */
public class LogStreamHandler extends PumpStreamHandler {

    /**
     * Construct a new <code>LogStreamHandler</code>.
     */
    public LogStreamHandler() {
    	// Lines and flushes are passed to LogOutput, which ignores both.
    	super( new LogOutput() );
    }
    
    static class LogOutput implements IMessageLineHandler
    {
		public void handleFlush() throws IOException {
		}

		public void handleMessageLine(String theLine, boolean isErrorStream) 
		{
		}
    	
    }
}
