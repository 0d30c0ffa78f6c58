package arc.remgem.html;

import arc.remgem.log.Logger;
import arc.remgem.servlet.dyn.DynamicSessionContainer;
import arc.remgem.utils.snippet.Snippet;
import arc.remgem.utils.snippet.SnippetManager;

import java.io.IOException;

/**
 * {@link ExportPage} used for exporting the results of a script.
 *
 */
public class ExportPage extends FormPage {

    private static final String title = "Export Page";

    private final Snippet exportContentSnippet;

    private String html = null;

    /**
     * Creates a new {@link ExportPage}.
     * @param id id of the page.
     * @param sessionCont associated session container.
     */
    public ExportPage(String id, DynamicSessionContainer sessionCont){
        // An export page has no permissions, no previous page and the normal footer.
        super(id, new String[0], title, null, sessionCont, false);
        // If the snippet cannot be loaded, this is null and the failure is only logged.
        exportContentSnippet = getSnippet("p_exportcontent");
    }

    /**
     * Adds script execution results to be displayed in the export view.
     * @param output script results to display.
     */
    public void addScriptOutput(String output) {

        // The snippet is reset first, so each call replaces the earlier output instead of building
        // on it. The html field holds only the latest output.
        exportContentSnippet.resetReplacements();
        exportContentSnippet.replace("exportcontent", output);
        html = exportContentSnippet.toString();

    }

    @Override
    protected String getContent(String additionalContent) {
        // Null until addScriptOutput has been called.
        return html;
    }
    
    private Snippet getSnippet(String snippetName) {
        Snippet snp = null;
        try {        
            snp = SnippetManager.getInstance().getSnippet(snippetName);
            if(snp == null) {
                throw new IOException("Invalid snippet: "+snippetName);
            }            
        } catch(Exception e) {
            Logger.getInstance(getClass()).error(e);
        }
        return snp;
    }
    
    /**
     * Widens setPreviousPage from protected to public for export pages.
     */
    @Override
    public void setPreviousPage(String prev) {
        super.setPreviousPage(prev);
    }
}
