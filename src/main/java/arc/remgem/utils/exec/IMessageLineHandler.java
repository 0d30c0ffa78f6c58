package arc.remgem.utils.exec;

import java.io.IOException;

/**
* A Handler for Messages which are read on an input-Stream from an external Process.
*/
public interface IMessageLineHandler 
{
	/**
	 * Called for each line; isErrorStream marks lines from the error stream.
	 */
	void handleMessageLine( String theLine, boolean isErrorStream );
	void handleFlush() throws IOException;
}
