/*
 * Widget with a value, a label and at least one entry line; each entry|label|value line is kept in
 * order as a BCEntry. entry is its only custom key, and any other key is rejected.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;

import java.util.ArrayList;
import java.util.List;

public class PBiosCtrl extends AbstractPWidget {

    public List bcEntryList = new ArrayList();


    public static final String IDENT = "biosctrl";

    public String[] getMandatoryKeys() {
        return new String[]{"value", "label", "entry"};
    }


    protected void handleCustomContent(String[] line) throws ESDParseException {

        if (line[0].equals("entry")) parseEntry(line);
        else throw new ESDParseException("Invalid key in biosctrl: '" + line[0] + "'");
    }

    private void parseEntry(String[] line) throws ESDParseException {

        if (line.length == 3) bcEntryList.add(new BCEntry(line[1], line[2]));
        else throw getLengthException("entry", 3, line.length);
    }

    public BCEntry[] getBcEntryList() {
        return (BCEntry[]) bcEntryList.toArray(new BCEntry[bcEntryList.size()]);
    }

    /**
     * This method takes no file name, so it is an overload beside the inherited
     * validateValues(String), not a replacement for it. It checks only that a value line moved
     * namespace and key away from their -1 defaults.
     */
    public void validateValues() throws ESDParseException {

        if (getNameSpace() == -1) throw new ESDParseException("Attribute 'value': Namespace not set");
        if (getKey() == -1) throw new ESDParseException("Attribute 'value': Key not set");

    }

    public static class BCEntry {

        public String label;
        public String value;

        public BCEntry(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }
}
