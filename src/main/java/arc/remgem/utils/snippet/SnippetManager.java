/*
 * Loads snippet templates from classpath files, parses their placeholders once and hands out fresh
 * copies. getSnippet checks the cache, and on a miss reads the file through createSnippet, which
 * skips comment lines, numbers the rest from 1 and registers each delimited placeholder through
 * addKeywords, then caches the parsed template. Every caller receives a copy, so values set on it
 * never reach the cached template. The single instance is created on the first getInstance call
 * and keeps the cache for its lifetime.
 */
package arc.remgem.utils.snippet;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SnippetManager
{

        private SnippetManager()
        {
        }

        public static SnippetManager getInstance()
        {
            if(instance == null)
            {
                instance = new SnippetManager();
            }
            return instance;
        }

        public Snippet getSnippet(String snippetName)
                throws Exception
        {
            Snippet snippet = (Snippet)snippetMap.get(snippetName);
            if(snippet != null)
            {
                snippet = snippet.copy();
            }
            else
            {
                snippet = createSnippet(snippetName);
                if(snippet == null)
                {
                    throw new Exception(new StringBuffer("Invalid snippet '").append(snippetName).append("'").toString());
                }
                snippetMap.put(snippetName, snippet);
                snippet = snippet.copy();
            }
            return snippet;
        }

        private Snippet createSnippet(String snippetName)
                throws IOException
        {
            // A missing file yields a null stream, which is reported as an IOException below.
            InputStream snippetStream = getSnippetStream(snippetName);
            BufferedReader in = null;
            InputStreamReader isr = null;
            if(snippetStream != null)
            {
                Snippet snippet = new Snippet(snippetName);
                try
                {
                    // Decodes with the platform default charset.
                    isr = new InputStreamReader(snippetStream);
                    in = new BufferedReader(isr);
                    // comment lines do not count towards the line index
                    int line = 1;
                    String s;
                    while((s = in.readLine()) != null)
                    {
                        if(isComment(s))
                        {
                            continue;
                        }
                        snippet.addContent(line, s);
                        addKeywords(snippet, line, s);
                        line++;
                    }
                    return snippet;
                }
                finally
                {
                    if(isr != null)
                    {
                        isr.close();
                    }
                    if(in != null)
                    {
                        in.close();
                    }
                }
            } else
            {
                throw new IOException(new StringBuffer("invalid snippet: ").append(snippetName).toString());
            }
        }

        private boolean isComment(String snpLine)
        {
            return snpLine.startsWith(SnippetConstants.SNP_COMMENT) && !snpLine.startsWith(SnippetConstants.SNP_DET_OPEN);
        }

        private void addKeywords(Snippet snippet, int line, String content)
        {
            // Trace for "a #@x@# b #@y@#": open at 2, close at 5, end moved to 7 gives "#@x@#";
            // the next open is at 10 and the close, searched from 7, is found at 13, giving
            // "#@y@#"; with no open after 15 the loop ends.
            int lastBegin = content.indexOf(SnippetConstants.SNP_DET_OPEN);
            int lastEnd = content.indexOf(SnippetConstants.SNP_DET_CLOSE);
            String ident;
            for(; lastBegin != -1 && lastEnd != -1; lastEnd = content.indexOf(SnippetConstants.SNP_DET_CLOSE, lastEnd))
            {
                // Moves past the two-character close delimiter so the substring includes it and
                // the next close search starts after it.
                lastEnd += 2;
                ident = content.substring(lastBegin, lastEnd);
                snippet.addKeyWord(line, ident);
                lastBegin = content.indexOf(SnippetConstants.SNP_DET_OPEN, lastEnd);
            }
        }

        private InputStream getSnippetStream(String snippetName)
                throws FileNotFoundException
        {
            // E.g. "w_buttonSnippet" resolves to "/WEB-INF/res/html/snippets/w_buttonSnippet.snp".
            return getJarInputStream(new StringBuffer(SnippetConstants.SNP_DIR).append("/").append(snippetName).append(".snp").toString());
        }

        private InputStream getJarInputStream(String fileName)
                throws FileNotFoundException
        {
            // The leading slash makes the path absolute from the classpath root rather than
            // relative to this class's package.
            return getClass().getResourceAsStream(fileName);
        }

        

        /**
         * Parsed templates keyed by snippet name; entries are added on first request and never
         * removed.
         */
        private Map snippetMap = new HashMap();
        private static SnippetManager instance = null;
}
