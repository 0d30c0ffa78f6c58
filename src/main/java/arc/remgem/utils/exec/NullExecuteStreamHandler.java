/*
 * Each method here does nothing: the process's error and output streams are ignored, and start and
 * stop have no effect.
 */
package arc.remgem.utils.exec;

import java.io.IOException;
import java.io.InputStream;

public class NullExecuteStreamHandler implements ExecuteStreamHandler 
{

	public void setProcessErrorStream( InputStream er ) throws IOException {
	}

	public void setProcessOutputStream( InputStream os ) throws IOException {
	}

	public void start() throws IOException {
	}

	public void stop() {
	}
}
