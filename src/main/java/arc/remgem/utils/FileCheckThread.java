package arc.remgem.utils;

import java.io.File;

/**
 * Polls filePath every checkFrequency milliseconds until it exists, calls the callback once, then
 * ends. An interrupt ends it too.
 */
public class FileCheckThread extends Thread {
    private final long checkFrequency;
    private final String filePath;
    private final IFileCheckCallback callback;
    public FileCheckThread(final String filePath, final long checkFrequency, final IFileCheckCallback callback) {
	setName(new StringBuffer("RemGem-FileCheckThread_").append(filePath).toString());
	this.checkFrequency = checkFrequency;
	this.filePath = filePath;
	this.callback = callback;
    }

    public void run() {
	while(true){
	    if(fileExists()){
		callback.fileExists();
		break;
	    }
	    try  {
		sleep(checkFrequency);
	    } catch(InterruptedException ex){
		// An interrupt is logged and ends the thread.
		Log.logError(new StringBuffer("FileCheckThread error: ").append(ex.getMessage()).toString());
		return;
	    }
	}
    }

    private boolean fileExists(){
	final File file = new File(filePath);
	boolean exists = false;
	if (file.exists())
	    exists = true;
	return exists;
    }


}
