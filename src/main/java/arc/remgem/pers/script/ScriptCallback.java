package arc.remgem.pers.script;

import arc.remgem.html.ScriptPage;
import arc.remgem.servlet.dyn.DynamicSessionContainer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Callback to give messages from scriptTask to output stream
 * 
 */
public class ScriptCallback implements IScriptCallback {

  private final String script;

  private final HttpServletResponse response;

  /**
   * Output is buffered here and rendered only in done(). handleFlush() writes nothing, so nothing
   * reaches the client any earlier.
   */
  private final List responseList;

  private final long scriptType;

  private final String pageID;

  private final DynamicSessionContainer sessionContainer;

  public ScriptCallback(String script, String pageID, DynamicSessionContainer sessionContainer, long scriptType,
      HttpServletResponse response) {
    this.response = response;
    this.script = script;
    this.responseList = new ArrayList();
    this.scriptType = scriptType;
    this.pageID = pageID;
    this.sessionContainer = sessionContainer;
  }

  /**
   * Get script to run
   */
  public String getScript() {
    return script;
  }

  /**
   * Add line of output to response stream. Synchronized: the stdout and stderr pumps call it from
   * two threads.
   */
  public synchronized void handleScriptLine(String line, boolean errLine) {
    responseList.add(new ScriptLine(line, errLine));
  }

  /**
   * Flush. Currently does nothing.
   */
  public void handleFlush() {
  }

  /**
   * Return type of script.
   */
  public long getScriptType() {
    return scriptType;
  }

  /**
   * Write to response stream and close stream.
   */
  public void done() {
    // The whole page is built from the buffered lines in one pass. Error lines from handleError
    // share the list, so they appear in order with the script output.
    ScriptPage page = new ScriptPage(script, pageID, sessionContainer);
    page.addScriptOutput(responseList);
    PrintWriter out = null;
    try {
      // Set before anything is written, because headers cannot change once the response is
      // committed.
      response.setContentType("text/html;charset=utf-8");
      try {
        out = new PrintWriter(response.getOutputStream());
        // Requires a session user, because the page is rendered for that user's role.
        String body = page.getHTML(sessionContainer.getSessionUser().getRole());

        out.write(body);
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    finally {
      // out stays null if getOutputStream() threw, so only a writer that was opened gets flushed
      // and closed.
      if (out != null) {
        out.flush();
        out.close();
      }
    } // try
  }

  /**
   * Raise an error
   */
  public void handleError(String message) {
    // Flagged as an error line and prefixed, so it shows alongside stderr output.
    responseList.add(new ScriptLine("Error: " + message, true));
  }

  public static class ScriptLine {
    public final String line;

    public final boolean isErrorLine;

    public ScriptLine(String line, boolean isErrorLine) {
      this.isErrorLine = isErrorLine;
      this.line = line;
    }
  }
}
