/*
 * Represents a named text template whose lines and placeholders live in a LineContentManager.
 * Callers fill placeholders through replace, which forwards to the manager and returns how many
 * placeholders took the value, and toString renders all lines. copy gives an independent instance,
 * so a cached template can be filled many times without carrying values over.
 */
package arc.remgem.utils.snippet;

public class Snippet
{
        private Snippet(final String name, final LineContentManager manager)
        {
            this.name = name;
            this.lcmgr = manager;
            // Clears any values in the given manager, so a snippet built this way starts unfilled.
            this.lcmgr.reset();
        }

        public Snippet(final String name)
        {
            this.name = name;
            this.lcmgr = new LineContentManager();
        }

        public void addContent(int lineIndex, String line)
        {
            this.lcmgr.addLine(lineIndex, line);
        }

        public void addKeyWord(int lineIndex, String keyword)
        {
            this.lcmgr.addKeyword(lineIndex, keyword);
        }

        /**
         * Numbers are rendered with String.valueOf, e.g. 42 becomes "42".
         */
        public int replace(String keyword, int value)
        {
            return replace(keyword, String.valueOf(value));
        }

        public int replace(String keyword, long value)
        {
            return replace(keyword, String.valueOf(value));
        }

        public String getName()
        {
            return name;
        }

        /**
         * keyword is the bare name without delimiters.
         */
        public int replace(String keyword, String value)
        {
            return this.lcmgr.replace(keyword, value);
        }

        public void resetReplacements()
        {
            this.lcmgr.reset();
        }

        public Snippet copy()
        {
            Snippet snippet = new Snippet(this.getName(), this.lcmgr.copy());
            snippet.resetReplacements();
            return snippet;
        }

        public String toString()
        {
            return this.lcmgr.getContent();
        }

        public static class KeyValue
        {
            final String ident;
            String value;

            public KeyValue(String ident)
            {
                this.ident = ident;
            }

            public KeyValue(String ident, String value)
            {
                this.ident = ident;
                this.value = value;
            }

            public void setValue(String value)
            {
                this.value = value;
            }

            public String getValue()
            {
                return this.value;
            }

            public String getIdent()
            {
                return this.ident;
            }
        }

        final LineContentManager lcmgr;
        final String name;
}
