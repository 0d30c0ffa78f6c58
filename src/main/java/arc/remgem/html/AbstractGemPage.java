package arc.remgem.html;

import arc.remgem.RemGemPlugin;
import arc.remgem.log.Logger;
import arc.remgem.servlet.auth.SessionPollHandler;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;
import arc.remgem.utils.snippet.SnippetManager;

/**
 * @see ScriptPage
 * @see ExportPage
 *
 */

public abstract class AbstractGemPage {

    private String title;
    private boolean isDeprecated;

    /**
     * Creates a new {@link AbstractGemPage}
     * @param title the title of the page (e.g. 'Main Menu')
     * @param isDeprecated if true the deprecated footer is used
     */
    public AbstractGemPage(String title, boolean isDeprecated) {
        this.title = title;
        this.isDeprecated = isDeprecated;
    }

    /**
     * Creates an HTML String displaying the content of this {@link AbstractGemPage}.
     * @param additionalContent additional content, passed on to {@link #getContent(String)}.
     * @return an HTML String containing the content of this {@link AbstractGemPage}, or {@code null} on error
     */
    public String getHTML(String additionalContent) {
        // The outer catch turns any failure, including a missing main snippet, into a null return.
        // Callers must handle null.
        Snippet main = null;
        try {            
            main = SnippetManager.getInstance().getSnippet("p_abstractGemPage");
            if(main != null) {
                main.replace("gemtitle", "Remote GEM");
                main.replace("ptitle", "Green Engineering Menu "+RemGemPlugin.getGemRelease());
                main.replace("RES_LNK", "/gem/f/");
                // The content gets its own try block. If getContent throws, the page still renders
                // with the error message in place of the content.
                try {                    
                    main.replace("pcontent", getContent(additionalContent));
                } catch(Exception e) {
                    main.replace("pcontent", "<p>Error: "+e.getMessage()+"</p>");
                    Logger.getInstance(getClass()).error(e);
                }                
                main.replace("footer", generateFooter());
                main.replace("phead", HTMLRessourceManager.getInstance().getHead("      "));
                main.replace("pscripts", HTMLRessourceManager.getInstance().getScriptsAsHTML("    "));
                
                // The match is case-insensitive, so any user agent containing "qnx" gets the extra
                // class. Otherwise the placeholder is cleared.
                boolean isQNX = ValuePersistence.getInstance().getUserAgent().toLowerCase().indexOf("qnx") != -1;
                main.replace("qnxcontent", isQNX ? "qnx-content" : "");   
            }           
            return main.toString();            
        } catch (Exception e) {
            Logger.getInstance(getClass()).error(e);
        }        
        return null;
    }    

    /**
     * Returns null on failure, and getHTML inserts that as the footer.
     */
    private String generateFooter() {
        try {
            Snippet f = null;
            // The refresh class is set only while this page's session is being polled. Otherwise
            // it is empty.
            String refreshClass = SessionPollHandler.getInstance().isPolling(getSessionId())  ? "rRefreshActivated" : "";
            if(isDeprecated) {
                f = SnippetManager.getInstance().getSnippet("p_footer_dep");
                // Only the deprecated footer has a color placeholder, so it is filled only in this
                // branch.
                f.replace("depcolor", "#C94F4F");                
            } else {
                f = SnippetManager.getInstance().getSnippet("p_footer");
            }            
            f.replace("footertitle", getFooterTitle());            
            f.replace("backurl", getBackUrl());
            f.replace("refresh", refreshClass);
            return f.toString();
        } catch (Exception e) {
            Logger.getInstance(getClass()).error(e);
            return null;
        }
    }

    private String getFooterTitle() {        
        // This overwrites the title field from the constructor with the page header on every
        // footer render. A null or empty header is shown as "/".
        title = getHeader();
        if(title == null || title.equals("") ) {
            title = "/";
        } 
        return title;
    }

    /**
     * Returns the page header, used as the footer title.
     */
    protected abstract String getHeader();
    
    /**
     * Returns the content for this page (e.g the script output of the {@link ScriptPage}).
     * @param additionalContent - additional content passed in by {@link #getHTML(String)}. 
     * @return the html for the content.
     */
    protected abstract String getContent(String additionalContent);
    
    protected abstract String getBackUrl();
    protected abstract String getUser();
    protected abstract String getUserRole();
    protected abstract String getSessionId();   
}
