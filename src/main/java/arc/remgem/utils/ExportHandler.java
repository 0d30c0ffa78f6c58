/*
 * Builds a text export of a form page for the session in dsc, writes it to a temp file and runs a
 * script on that file, returning the script's text. exportPage checks the page's permissions
 * against the session user's role, then appends a "# Export:" header and each Exportable element's
 * data to the shared buffer sB. With scope "recursive" it follows WidgetList item links and
 * exports those pages into the same buffer. export then writes sB once to /tmp and runs the script
 * through doas as root. sB is never cleared, so a second export call on one instance appends to
 * the earlier content.
 */
package arc.remgem.utils;

import arc.remgem.html.FormPage;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.FormPageFactory;
import arc.remgem.html.form.WidgetList;
import arc.remgem.permission.PermissionHandler;
import arc.remgem.servlet.dyn.DynamicSessionContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Exports screens into a temporary file and hands it to the export script.
 */
public class ExportHandler {
    final String label;
    final String screen;
    final String scope;
    final DynamicSessionContainer dsc;
    final StringBuffer sB;

    public ExportHandler(final String label, final String screen, final String scope, final DynamicSessionContainer dsc){
	this.label = label;
	this.screen = screen;
	this.scope  = scope;
	this.dsc    = dsc;
	this.sB     = new StringBuffer();
    }

    /**
     * Returns the skip message when the top page is not exported. Otherwise it returns the
     * script's stderr, trimmed, if that is non-empty, or else its stdout. Any exception becomes an
     * "Error generating export:" message.
     */
    public String export(){
	final String errMsg = exportPage(screen);
	if(errMsg != null) {
	    return errMsg;
	}
	try {
	    final File tmpFile = writeTempFile();
	    final String [] results = moveFileToMedium(tmpFile.getAbsolutePath());
	    if(results[1] != null && results[1].length()>0){
		return results[1].trim();
	    } else {
		return results[0];
	    }
	} catch(Exception ex){
	    return new StringBuffer("Error generating export: ").append(ex.getMessage()).toString();
	}
    }

    /**
     * Reads all of stdout before stderr and returns them as [0] and [1]; the process exit code is
     * not read.
     */
    private String[] moveFileToMedium(final String fullFilePath) throws IOException {
	final String [] args = new String[5];
	args[0] = "/usr/sbin/doas";
	args[1] = "-u";
	args[2] = "root";
	args[3] = "/scripts/exportGEM.sh";
	args[4] = fullFilePath;
	final Process pr = Runtime.getRuntime().exec(args);
	BufferedReader outReader = null;
	BufferedReader errReader = null;
	String line;
	final String results [] = new String [2];
	final StringBuffer output = new StringBuffer();
	try {
	    // standard output
	    outReader = new BufferedReader(new InputStreamReader(pr.getInputStream()));
	    while ((line = outReader.readLine()) != null) {
		output.append(new StringBuffer(line).append("\n").toString());
	    }
	    results[0] = output.toString();
	    // error output
	    final StringBuffer errorOutput = new StringBuffer();
	    errReader = new BufferedReader(new InputStreamReader(pr.getErrorStream()));

	    while ((line = errReader.readLine()) != null) {
		errorOutput.append(new StringBuffer(line).append("\n").toString());
	    }
	    results[1] = errorOutput.toString();
	} finally {
	    if(outReader != null){
		outReader.close();
	    }
            if(errReader != null){
		errReader.close();
            }
	}
	return results;

    }

    /**
     * A page the factory does not return and a page the role may not see both produce the same
     * message; null means the page was exported.
     */
    private String exportPage(final String pageName){
	final FormPage page = FormPageFactory.getInstance().getFormPage(pageName, dsc, true);
	if(page != null){
	    final boolean allowPermission = PermissionHandler.getInstance().allow(page.getPagePermissions(), dsc.getSessionUser().getRole());
	    if(!allowPermission) {
		return new StringBuffer("Skip exporting screen: ")
		    .append(pageName)
		    .append(". Permission denied!")
		    .toString();
	    } else {
		handleFormPage(pageName, page);
	    }
	} else {
	    return new StringBuffer("Skip exporting screen: ")
		.append(pageName)
		.append(". Permission denied!")
		.toString();
	}
	return null;
    }

    /**
     * Matches "recursive" in any case; a null scope exports only the named page.
     */
    private boolean isRecursive() {
	if(scope != null && scope.toLowerCase().equals("recursive")){
	    return true;
	}
	return false;
    }

    /**
     * Exportable elements are written in list order, each followed by a newline. WidgetLists are
     * only collected at first and followed after this page's block and its blank line are written,
     * so linked pages appear after their parent in the file.
     */
    private void handleFormPage(final String pageName, final FormPage page){
	final List elements = page.getFormElements();
	final List furtherElements = new ArrayList();
	sB.append(new StringBuffer("# Export: ").append(pageName).append("\n").toString());
	for (int i = 0; i < elements.size(); i++) {
	    final FormElement element = (FormElement) elements.get(i);
	    if(element instanceof Exportable){
		sB.append(((Exportable) element).getExportData());
		sB.append("\n");
	    } else if(isRecursive() && element != null && element instanceof WidgetList){
		furtherElements.add(element);
	    }
	}
	sB.append("\n");
	// Handle further elements
	for (int i = 0; i < furtherElements.size(); i++) {
	    final WidgetList element = (WidgetList) furtherElements.get(i);
	    final List listItems = element.getItemList();
	    if(listItems != null) {
		for (int x = 0; x < listItems.size(); x++) {
		    final WidgetList.WidgetListItem listItem = (WidgetList.WidgetListItem) listItems.get(x);
		    String next = listItem.getLink();
		    if(next != null) {
			// The "/gem" prefix is removed to get the page name, e.g. "/gem/net" becomes "/net".
			if(next.startsWith("/gem")){
			    next = next.substring(4);
			}
			// The message returned for a skipped linked page is discarded.
			exportPage(next);
		    }
		}

	    }
	}
    }

    private File writeTempFile() throws IOException {
	// Every export gets a new file in /tmp, created there by this call alone, written with the
	// platform default charset.
	final File file = File.createTempFile("gemexport", null, new File("/tmp"));
	FileWriter writer  = null;
	try {
	    writer = new FileWriter(file);
	    writer.write(sB.toString());
	} finally {
	    if(writer != null){
		writer.close();
	    }
	}
	return file;
    }
}
