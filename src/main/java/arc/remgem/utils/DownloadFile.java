/*
 * Streams one file from the server's disk to an HTTP response as a download named after the file's
 * last path component. The path is only checked when send runs, so a file that has gone by then
 * gets a 404 and no exception.
 */
package arc.remgem.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * A file sent to the browser as a download.
 */
public class DownloadFile {
    private final String path;

    public DownloadFile(final String path) {
	this.path = path;
    }

    /**
     * Sends the file as an attachment, or 404 when it cannot be read.
     */
    public void send(final HttpServletResponse response) throws IOException {
	final File file = new File(path);
	// isFile is false for directories as well as for missing paths, so both get the 404 and no
	// headers or body are written.
	if (!file.isFile()) {
	    response.sendError(HttpServletResponse.SC_NOT_FOUND, "File not found: " + file.getName());
	    return;
	}
	response.setContentType("application/octet-stream");
	response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
	response.setContentLength((int) file.length());
	final InputStream in = new FileInputStream(file);
	try {
	    final OutputStream out = response.getOutputStream();
	    final byte[] buffer = new byte[4096];
	    int read;
	    while ((read = in.read(buffer)) > 0) {
		out.write(buffer, 0, read);
	    }
	    out.flush();
	} finally {
	    // The input is closed even when writing to the client fails; the response stream is left
	    // open.
	    in.close();
	}
    }
}
