package arc.remgem.html;

import arc.remgem.log.Logger;
import arc.remgem.utils.snippet.Snippet;
import arc.remgem.utils.snippet.SnippetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the HTML resources (scripts and styles) required by the Remote GEM web application.
 *
 */
public class HTMLRessourceManager {

    private static final String SNP_TITLE_PTRN = "ptitle";
    private static final String SNP_CSS_PTRN = "pcss";

    String[] scripts;
    String[] stylesheets;

    private String head = null;
    
    /**
     * Created on the first getInstance call and shared from then on.
     */
    public static HTMLRessourceManager instance = null;

    /**
     * Returns the singleton instance of the {@link HTMLRessourceManager}.
     * @return the instance.
     */
    public static HTMLRessourceManager getInstance() {
        if(instance == null) {
            instance = new HTMLRessourceManager();
        }
        return instance;
    }

    /**
     * Returns the head contents for the current html page; built once and cached.
     * @param indent not used.
     * @return the head contents
     */
    public String getHead(String indent) {

        // The head is built once and cached. If building fails, head stays null and the next call
        // tries again.
        if(head == null) {
            try {
                Snippet head_snp = SnippetManager.getInstance().getSnippet("p_head");
                head_snp.replace(SNP_TITLE_PTRN, "Remote GEM");
                // Stylesheet links are baked into the cached head. Changes to the stylesheet list
                // after the first build are not picked up.
                head_snp.replace(SNP_CSS_PTRN, getStylesheetsAsHTML("    "));
                head = head_snp.toString();
            } catch(Exception e) {
                Logger.getInstance(getClass()).error(e);
            }
        }
        return head;
    }


    /**
     * jQuery Mobile needs jQuery to be loaded first, and script tags run in list order, so keep
     * this order.
     */
    private void initScripts() {
        List scriptURIs = new ArrayList();
        scriptURIs.add(getPath("script/jquery-2.1.3.min.js"));
        scriptURIs.add(getPath("script/jquery.mobile-1.4.5.min.js"));
        scriptURIs.add(getPath("script/digest-ajax.min.js"));
        scriptURIs.add(getPath("script/webgem.js"));
        scripts = (String[])scriptURIs.toArray(new String[scriptURIs.size()]);
    }

    /**
     * Link tags are emitted in list order. For rules of equal specificity, a later stylesheet
     * overrides an earlier one.
     */
    private void initStyleSheets() {
        List styleURIs = new ArrayList();
        styleURIs.add(getPath("style/gem.css"));
        styleURIs.add(getPath("style/jquery.mobile.icons.min.css"));
        styleURIs.add(getPath("style/jquery.mobile.structure-1.4.5.min.css"));
        stylesheets = (String[])styleURIs.toArray(new String[styleURIs.size()]);
    }

    private String[] getScripts() {
        if(scripts == null) {
            initScripts();
        }
        return scripts;
    }

    private String[] getStylesheets() {
        if(stylesheets == null) {
            initStyleSheets();
        }
        return stylesheets;
    }

    /**
     * Returns the scripts as an html String.
     * @param indent the indent to apply to each line.
     * @return an html String containing all scripts.
     */
    public String getScriptsAsHTML(String indent) {
        StringBuffer sb = new StringBuffer();
        String[] scripts = getScripts();
        for(int i=0;i<scripts.length;i++) {
            // For example, an indent of four spaces gives "    <script
            // src=\"/gem/f/script/webgem.js\"></script>" followed by a newline.
            sb.append(indent+"<script src=\""+scripts[i]+"\"></script>\n");
        }
        return sb.toString();
    }

    private String getStylesheetsAsHTML(String indent) {
        StringBuffer sb = new StringBuffer();
        String[] stylesheets = getStylesheets();
        for(int i=0;i<stylesheets.length;i++) {
            sb.append(indent+"<link rel=\"stylesheet\" href=\""+stylesheets[i]+"\" />\n");
        }
        return sb.toString();
    }

    /**
     * Uses the same "/gem/f/" prefix as RES_LNK in AbstractGemPage. For example, "style/gem.css"
     * becomes "/gem/f/style/gem.css".
     */
    private String getPath(String resource) {
        return "/gem/f/"+resource;
    }

}
