/*
 * Holds one template line with the placeholders found on it, and renders the line with their
 * current values. Each placeholder is a Snippet.KeyValue whose ident keeps the delimiters, while
 * setValue takes the bare name and wraps it before comparing. getLine substitutes the entries in
 * insertion order without changing the stored line, so it can be called again after new values are
 * set, and reset clears the values.
 */
package arc.remgem.utils.snippet;

import arc.ext.util.ExtStringUtils;

import java.util.ArrayList;
import java.util.List;

public class LineContent
{
        final int lineIndex;
        final String line;
        /**
         * Snippet.KeyValue entries in the order added; the same ident may appear more than once
         * when a placeholder repeats on the line.
         */
        final List keywords;

        public LineContent(String line, int lineIndex)
	{
		this.lineIndex = lineIndex;
                this.line = line;
                this.keywords = new ArrayList();
	}

        public void addKeyword(String keyword)
        {
            this.keywords.add(new Snippet.KeyValue(keyword));
        }

        public int setValue(String keyword, String value)
        {
            int replace = 0;
            for(int loop = 0; loop < this.keywords.size(); loop++)
            {
                Snippet.KeyValue key = (Snippet.KeyValue)this.keywords.get(loop);
                if(key.getIdent().equals(addIdent(keyword)))
                {
                    key.setValue(value);
                    replace++;
                }
            }
            return replace;
        }

        private String addIdent(String ident)
        {
            return new StringBuffer(SnippetConstants.SNP_DET_OPEN).append(ident).append(SnippetConstants.SNP_DET_CLOSE).toString();
        }

        public String getLine()
        {
            if(keywords.isEmpty())
            {
                return this.line;
            }
            else
            {
                String res = this.line;
                for(int loop = 0; loop < this.keywords.size(); loop++)
                {
                    Snippet.KeyValue key = (Snippet.KeyValue)this.keywords.get(loop);
                    // An entry never set, or cleared by reset, renders as "undefValue" instead of
                    // leaving the placeholder in the output.
                    if(key.getValue() != null)
                    {
                        res = replaceContent(res, key.getIdent(), key.getValue());
                    }
                    else
                    {
                        res = replaceContent(res, key.getIdent(), "undefValue");
                    }
                }
                return res;
            }
        }

        public int getLineIndex()
	{
		return lineIndex;
	}

        private String replaceContent(final String line, final String keyword, final String value)
        {
            return ExtStringUtils.replaceAll(line, keyword, value);
        }

        public void reset()
        {
            for(int loop = 0; loop < keywords.size(); loop++)
            {
                Snippet.KeyValue key = (Snippet.KeyValue)keywords.get(loop);
                key.setValue(null);
            }
        }
}
