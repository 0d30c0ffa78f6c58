/*
 * Turns a script's output into the page body. A null list still gives a heading with no lines.
 * Each output line is rendered through one reused line snippet, and the joined lines are wrapped
 * in a content snippet with an "Output of <id>" heading. The result is stored in html, so
 * getContent returns null until addScriptOutput has run, and it keeps returning the last output
 * until the next call.
 */
package arc.remgem.html;

import arc.remgem.log.Logger;
import arc.remgem.pers.script.ScriptCallback;
import arc.remgem.servlet.dyn.DynamicSessionContainer;
import arc.remgem.utils.StringFormat;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;
import arc.remgem.utils.snippet.SnippetManager;

import java.io.IOException;
import java.util.List;

/**
 * {@link ScriptPage} used for displaying the results of a script.
 *
 */
public class ScriptPage extends FormPage {

    private static final String title = "Script Page";

    private final Snippet scriptContentSnippet;
    private final Snippet scriptContentLineSnippet;

    private String html = null;

    /**
     * Creates a new {@link ScriptPage}.
     * @param id id of the page.
     * @param prev the previous page.
     * @param sessionCont associated session container.
     */
    public ScriptPage(String id, String prev, DynamicSessionContainer sessionCont){
        super(id, new String[0], title, prev, sessionCont, false);        
        scriptContentSnippet = getSnippet("p_scriptcontent");
        scriptContentLineSnippet = getSnippet("p_scriptcontentline");

    }

    /**
     * Adds script execution results to be displayed in the form page.
     * @param scriptContent script results to display.
     */
    public void addScriptOutput(List scriptContent) {

        // Clears the previous call's replacements so the snippet can be filled again for the new
        // output.
        scriptContentSnippet.resetReplacements();

        StringBuffer sb = new StringBuffer();

        if(scriptContent != null) {
            for(int i=0;i<scriptContent.size();i++) {
                ScriptCallback.ScriptLine sl = (ScriptCallback.ScriptLine)scriptContent.get(i);
                // getScriptLine reuses a single snippet, so each line's string must be taken
                // before the next line is rendered.
                sb.append((getScriptLine(sl.line, sl.isErrorLine)));
            }
        }

        scriptContentSnippet.replace("scripthead", "Output of "+getId()+": ");
        scriptContentSnippet.replace("scriptcontent", sb.toString());

        html = scriptContentSnippet.toString();
    }

    /**
     * Ignores additionalContent and returns the cached output instead of rendering form elements
     * as FormPage does.
     */
    protected String getContent(String additionalContent) {
        return html;
    }


    private String getScriptLine(String line, boolean isErrorLine) {
        scriptContentLineSnippet.resetReplacements();
        scriptContentLineSnippet.replace("content", StringFormat.escapeHTML(line));
        scriptContentLineSnippet.replace("scriptlineclass", isErrorLine ? "scriptErrorLine" : "scriptLine");
        // Checks the user agent case-insensitively, so "QNX" also gets the qnx-font class; any
        // other agent gets an empty class.
        if (ValuePersistence.getInstance().getUserAgent().toLowerCase().indexOf("qnx") != -1) {
            scriptContentLineSnippet.replace("qnx", "qnx-font");
        } else {
        	scriptContentLineSnippet.replace("qnx", "");
        }
        return scriptContentLineSnippet.toString();
    }

    private Snippet getSnippet(String snippetName) {
        Snippet snp = null;
        try {
            snp = SnippetManager.getInstance().getSnippet(snippetName);
            // Turns a missing snippet into an exception so it gets logged; the method still
            // returns null.
            if(snp == null) {
                throw new IOException("Invalid snippet: "+snippetName);
            }
        } catch(Exception e) {
            Logger.getInstance(getClass()).error(e);
        }
        return snp;
    }
}
