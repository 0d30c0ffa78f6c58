package arc.remgem.html;

import arc.remgem.RemGemPlugin;
import arc.remgem.log.Logger;
import arc.remgem.utils.snippet.Snippet;
import arc.remgem.utils.snippet.SnippetManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Generates the entry-point page for the web application.
 *
 */
public class IndexGenerator {

    private static final String SNP_INDEX = "p_index";
    
    private static final String SNP_MESSAGE_PTRN = "pmessage";
    private static final String SNP_HEAD_PTRN = "phead";
    private static final String SNP_TARGET_PTRN = "ptarget";
    private static final String SNP_TITLE_PTRN = "ptitle";    
    
    private static final String HTML_ERROR = "<html> fatal error: index not found </html>";
    /**
     * Null if the index snippet could not be loaded. Every method checks for this before use.
     */
    final Snippet snp;

    /**
     * Creates a new {@link IndexGenerator}.
     */
    public IndexGenerator() {
        snp = getSnippet();
    }

    /**
     * Resets all replacements of the index snippet.
     */
    public void reset() {
        // Clears the earlier fill-ins so init can fill the snippet again with new values.
        if(snp != null) {         
            snp.resetReplacements();
        }
    }

    /**
     * Fills in the index snippet.
     * @param message the message shown on the index page.
     * @param target the path appended to "/gem" as the target, or {@code null} for "/gem".
     */
    public void init(String message, String target) {
        if(snp != null) {
            snp.replace(SNP_TITLE_PTRN, "Green Engineering Menu "+RemGemPlugin.getGemVersion());
            snp.replace(SNP_HEAD_PTRN, HTMLRessourceManager.getInstance().getHead("      "));
            snp.replace(SNP_MESSAGE_PTRN, message);            
            snp.replace("pscripts", HTMLRessourceManager.getInstance().getScriptsAsHTML("    "));
            if(target != null) {
                // The target is appended as is. For example, "/menu" gives "/gem/menu", so it
                // should start with "/".
                snp.replace(SNP_TARGET_PTRN, "/gem"+target);
            } else {
                snp.replace(SNP_TARGET_PTRN, "/gem");
            }
        }
    }

    private Snippet getSnippet() {
        try {
            return SnippetManager.getInstance().getSnippet(SNP_INDEX);
        } catch(Exception e) {
            Logger.getInstance(getClass()).error(e);
        }
        return null;
    }

    /**
     * Returns an InputStream to the html snippet.    
     * @return an InputStream to the html contents - will return a predefined error html (see HTML_ERROR) if an error occurred.
     */
    public InputStream getStream() {
        try {
            String html = null;
            if(snp != null) {
                html = snp.toString();
            } else {
                // A missing index snippet serves the fixed error page instead of failing.
                html = HTML_ERROR;
            }
            return new ByteArrayInputStream(html.getBytes("UTF-8")); 
        } catch(Exception e) {
            Logger.getInstance(getClass()).error(e);
            // This fallback uses the platform default charset rather than UTF-8. The error text is
            // plain ASCII.
            return new ByteArrayInputStream(HTML_ERROR.getBytes());
        }
    }
}
