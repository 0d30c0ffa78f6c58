/*
 * Base for widget definitions that are parsed one key line at a time. Each line arrives as a
 * String array whose first element is the key. handleContent handles the shared keys value, label,
 * format and poll itself and passes any other key to the subclass through handleCustomContent.
 * Every handled key is recorded in lowercase, so validateValues can later check the subclass's
 * getMandatoryKeys list and throw, naming the file, when a key is absent. Parsed settings are kept
 * in fields that use -1 or null as the unset marker and are exposed through getters and setters.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;
import arc.remgem.esd.parser.ESDParseUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPWidget {

    private String label = null;
    private String dataType = null;
    private String persType = null;
    /**
     * nameSpace and key stay -1 until a value line is parsed; PBiosCtrl tests for that -1 to
     * detect an unset value.
     */
    private int nameSpace = -1;
    private long key = -1;
    private boolean hasFormat = false;
    private float formatFactor = 0;
    private String formatPattern;


    /**
     * Holds the lowercased key of every line handled so far, duplicates included; validateValues
     * searches it for the mandatory keys.
     */
    private List parsedKeys = new ArrayList();

    protected final static String DEFAULT_DATATYPE = "unknown";

    private final static String P_VALUE = "value";
    private final static String P_LABEL = "label";
    private final static String P_FORMAT = "format";
    private final static String P_POLL = "poll";


    /**
     * Returns the key names that validateValues requires; null means none are required, and case
     * does not matter in the check.
     */
    public abstract String[] getMandatoryKeys();

    protected abstract void handleCustomContent(String[] line) throws ESDParseException;

    /**
     * Dispatch compares keys case-sensitively, so 'Value' reaches handleCustomContent, but the key
     * is still recorded in lowercase. A key is recorded only after its handler returns, so a line
     * that throws does not count towards the mandatory keys. Poll lines have no effect other than
     * being recorded.
     */
    public void handleContent(String[] line) throws ESDParseException {
        String keyName = line[0];

        if (keyName.equals(P_VALUE)) parseValue(line);
        else if (keyName.equals(P_LABEL)) parseLabel(line);
        else if (keyName.equals(P_FORMAT)) parseFormat(line);
        else if (keyName.equals(P_POLL)) { /* Simply ignore this key */}
        else handleCustomContent(line);

        addParsedItem(line[0]);
    }

    public void validateValues(String fileName) throws ESDParseException {

        // CHeck mandatory entries
        String[] mKeys = getMandatoryKeys();

        if (mKeys != null) {
            for (int i = 0; i < mKeys.length; i++) {
                String mk = mKeys[i];
                // Mandatory names are lowercased before the lookup to match how addParsedItem
                // stores keys, which makes the check case-insensitive; the first missing key
                // aborts with an exception.
                if (!this.parsedKeys.contains(mk.toLowerCase())) {
                    String cName = ESDParseUtils.getSimpleClassName(getClass());
                    throw new ESDParseException("[" + cName + "] Missing mandatory attr: '" + mk + "' in file: " + fileName);
                }
            }
        }
    }

    protected void addParsedItem(String key) throws ESDParseException {
        if (key != null) this.parsedKeys.add(key.toLowerCase());
        else throw new ESDParseException("Key is null!");
    }

    /**
     * format|factor|pattern: the factor is parsed as a float, and hasFormat is set only after both
     * parts are assigned, so a failing factor leaves the earlier format state unchanged.
     */
    protected void parseFormat(String[] line) throws ESDParseException {

        if (line.length == 3) {
            formatFactor = validateFactor(line[1]);
            formatPattern = line[2];
            hasFormat = true;
        } else {
            throw getLengthException(P_FORMAT, 3, line.length);
        }
    }

    protected void parseLabel(String[] line) throws ESDParseException {

        if (line.length == 2) {
            label = line[1];
        } else {
            throw getLengthException(P_LABEL, 2, line.length);
        }
    }

    /**
     * Five fields are value|dataType|persType|namespace|key; four fields leave out dataType, which
     * then becomes 'unknown'. For example, value|per|3|17 gives dataType 'unknown', persType
     * 'per', nameSpace 3 and key 17. Fields are assigned in order, so a failure on a later field
     * leaves the earlier ones already changed.
     */
    protected void parseValue(String[] line) throws ESDParseException {

        if (line.length == 5) {
            dataType = validateDataType(line[1]);
            persType = validatePersType(line[2]);
            nameSpace = validateNamespace(line[3]);
            key = validateKey(line[4]);
        } else if (line.length == 4) {
            dataType = DEFAULT_DATATYPE;
            persType = validatePersType(line[1]);
            nameSpace = validateNamespace(line[2]);
            key = validateKey(line[3]);
        } else {
            throw getLengthException(P_VALUE, 4, 5, line.length);
        }
    }

    /**
     * Rejoins the fields with '|' between them and none at the ends, so {"label","Foo"} becomes
     * "label|Foo" and a single field comes back unchanged.
     */
    protected String getContentString(String[] line) {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < line.length; i++) {
            buf.append(line[i]);
            if (i < line.length - 1) buf.append('|');
        }

        return buf.toString();
    }


    /**
     * Turns the NumberFormatException from the ESDParseUtils converter into an ESDParseException
     * that carries the bracketed class name and the offending text; validateNamespace and
     * validateKey below follow the same pattern.
     */
    protected float validateFactor(String f) throws ESDParseException {
        try {
            return ESDParseUtils.getAsFloat(f);
        } catch (NumberFormatException nfe) {
            throw new ESDParseException(getClassName() + " Invalid format factor: '" + f + "'");
        }
    }

    protected int validateNamespace(String str) throws ESDParseException {
        try {
            return ESDParseUtils.getAsInteger(str);
        } catch (NumberFormatException nfe) {
            throw new ESDParseException(getClassName() + " Invalid persistence namespace: '" + str + "'");
        }
    }

    protected long validateKey(String str) throws ESDParseException {
        try {
            return ESDParseUtils.getAsLong(str);
        } catch (NumberFormatException nfe) {
            throw new ESDParseException(getClassName() + " Invalid persistence key: '" + str + "'");
        }
    }

    /**
     * The input is lowercased first, so 'PER' is accepted and stored as 'per', and the error
     * message also shows the lowercased text; validateDataType works the same way for string and
     * int.
     */
    protected String validatePersType(String str) throws ESDParseException {
        str = str.toLowerCase();
        if (str.equals("per") || str.equals("sys") || str.equals("hmi")) return str;
        else throw new ESDParseException(getClassName() + " Invalid persistenceType: '" + str + "'");
    }


    protected String validateDataType(String str) throws ESDParseException {
        str = str.toLowerCase();
        if (str.equals("string") || str.equals("int")) return str;
        else throw new ESDParseException(getClassName() + " Invalid dataType: '" + str + "'");
    }

    private String getClassName() {
        return "[" + ESDParseUtils.getSimpleClassName(getClass()) + "]";
    }

    protected ESDParseException getLengthException(String keyName, int length, int actLength) {
        return new ESDParseException(getClassName() + " Invalid length of '" + keyName + "'. Should be " + length + " but is " + actLength);
    }

    protected ESDParseException getLengthException(String keyName, int lengthMin, int lengthMax, int actLength) {
        return new ESDParseException("Invalid length of '" + keyName + "'. Should be between " + lengthMin + " and " + lengthMax + " but is " + actLength);
    }

    /*************************/
    /* Getters and setters   */
    /*************************/
    public void setNameSpace(int nameSpace) {
        this.nameSpace = nameSpace;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setPersType(String persType) {
        this.persType = persType;
    }

    public void setFormatFactor(float formatFactor) {
        this.formatFactor = formatFactor;
    }

    public void setFormatPattern(String formatPattern) {
        this.formatPattern = formatPattern;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHasFormat(boolean hasFormat) {
        this.hasFormat = hasFormat;
    }

    public int getNameSpace() {
        return nameSpace;
    }

    public long getKey() {
        return key;
    }

    public String getDataType() {
        return dataType;
    }

    public String getPersType() {
        return persType;
    }

    public String getLabel() {
        return label;
    }

    public float getFormatFactor() {
        return formatFactor;
    }

    public String getFormatPattern() {
        return formatPattern;
    }

    public boolean hasFormat() {
        return hasFormat;
    }
}
