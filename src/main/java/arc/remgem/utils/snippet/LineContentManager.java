/*
 * Keeps the lines of one snippet in the order they were added and routes placeholder registration
 * and value setting to them. addKeyword targets lines by their index, replace passes the bare name
 * to every line and sums the matches, and getContent joins the rendered lines, each followed by a
 * newline.
 */
package arc.remgem.utils.snippet;

import java.util.ArrayList;
import java.util.List;

public class LineContentManager
{
    final List lineContent = new ArrayList();

    public LineContentManager()
    {
    }

    public void addLine(int lineIndex, String line)
    {
        lineContent.add(new LineContent(line, lineIndex));
    }

    /**
     * Attaches the keyword to every line with this index; with no such line the keyword is dropped
     * without notice.
     */
    public void addKeyword(int lineIndex, String keyword)
    {
        for(int loop = 0; loop < lineContent.size(); loop++)
        {
            if(((LineContent)lineContent.get(loop)).getLineIndex() == lineIndex)
            {
                ((LineContent)lineContent.get(loop)).addKeyword(keyword);
            }
        }
    }

    public int replace(String keyword, String value)
    {
        int replace = 0;
        for (int loop = 0; loop < lineContent.size(); loop++)
        {
            replace += ((LineContent) lineContent.get(loop)).setValue(keyword, value);
        }
        return replace;
    }

    public String getContent()
    {
        StringBuffer buffer = new StringBuffer();
        for(int loop = 0; loop < lineContent.size(); loop++)
        {
            // Each line, the last one included, ends with "\n", so lines "a" and "b" give "a\nb\n"
            // and no lines give an empty string.
            buffer.append(new StringBuffer(String.valueOf(((LineContent)lineContent.get(loop)).getLine())).append("\n").toString());
        }
        return buffer.toString();
    }

    /**
     * A new manager with the same lines and placeholders, so values set in one stay out of the
     * other.
     */
    public LineContentManager copy()
    {
        LineContentManager copy = new LineContentManager();
        for (int loop = 0; loop < lineContent.size(); loop++)
        {
            LineContent content = (LineContent) lineContent.get(loop);
            // Builds only from the raw line and the idents, so the copy starts with every value
            // unset.
            copy.addLine(content.getLineIndex(), content.line);
            for (int key = 0; key < content.keywords.size(); key++)
            {
                copy.addKeyword(content.getLineIndex(), ((Snippet.KeyValue) content.keywords.get(key)).getIdent());
            }
        }
        return copy;
    }

    public void reset()
    {
        for (int loop = 0; loop < lineContent.size(); loop++)
        {
            ((LineContent) lineContent.get(loop)).reset();
        }
    }
}
