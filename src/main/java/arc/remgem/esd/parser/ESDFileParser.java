/*
 * Reads one screen-definition file into memory when constructed and turns its lines into screens
 * on request. The constructor keeps only trimmed, non-blank lines that do not start with '#', so
 * read errors appear as ESDParseException before any parsing starts. getScreenPages walks those
 * lines once, holding the current screen and the current widget. A "screen" line opens a new
 * screen, a permission line adds permissions to it, a single-token line selects a widget type
 * through getParser, and any other line is passed to the current widget. A pending widget is
 * validated and attached when the next widget, the next screen or the end of input arrives.
 */
package arc.remgem.esd.parser;

import arc.remgem.esd.ESDScreen;
import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PBiosCtrl;
import arc.remgem.esd.parser.widgets.PBitcheck;
import arc.remgem.esd.parser.widgets.PBitselect;
import arc.remgem.esd.parser.widgets.PBitslider;
import arc.remgem.esd.parser.widgets.PBitvalue;
import arc.remgem.esd.parser.widgets.PButton;
import arc.remgem.esd.parser.widgets.PChoice;
import arc.remgem.esd.parser.widgets.PConfig;
import arc.remgem.esd.parser.widgets.PExport;
import arc.remgem.esd.parser.widgets.PKeyValue;
import arc.remgem.esd.parser.widgets.PNumericList;
import arc.remgem.esd.parser.widgets.PScript;
import arc.remgem.esd.parser.widgets.PSlideShow;
import arc.remgem.esd.parser.widgets.PSlider;
import arc.remgem.esd.parser.widgets.PTable;
import arc.remgem.log.Logger;
import arc.remgem.permission.PermissionConstants;
import arc.remgem.permission.PermissionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ESDFileParser {

    private final String[] content;
    private final String fName;
    final Logger log = Logger.getInstance(getClass());

    /**
     * Will parse a file for screen-definitions
     * 
     * Throws {@link ESDParseException} is the target could not be parsed
     * 
     * @param esdFile the file to parse
     * @throws ESDParseException if the file could not be parsed
     */
    public ESDFileParser(File esdFile) throws ESDParseException {
        try {
            if (esdFile == null) {
                throw new ESDParseException("ESD-File is null!");
            }
    
            fName = esdFile.getAbsolutePath();
            
            // ESDParseException extends IOException, so the null-file exception thrown above is
            // also caught below and rewrapped, giving "Unable to parse esdFile 'null': ESD-File is
            // null!".
            content = getContent(esdFile);
            
        } catch (IOException e) {
            throw new ESDParseException("Unable to parse esdFile '"+esdFile+"': "+e.getMessage());
        }
    }

    /**
     * @return all screens in this file or nothing
     * @throws ESDParseException if file could not be parsed
     */
    public ESDScreen[] getScreenPages() throws ESDParseException {
        List pages = new ArrayList();
        
        AbstractPWidget parseWidget = null;
        ESDScreen page = null;
        String[] parts = null;
        String line = null;
        
        if (content != null) {
            for (int i = 0; i < content.length; i++) {
                line = content[i];
                
                try {
                    parts = ESDParseUtils.tokenizeLine(line);
                    if (parts != null && parts.length > 0) {
                        // A screen line needs exactly three or four tokens, as in "screen network
                        // main" (name network, parent main). A "screen" line with any other token
                        // count falls into the else branch: before any screen it is rejected as
                        // invalid, and on its own it reaches getParser and fails as an unknown
                        // widget key.
                        if (parts[0].equalsIgnoreCase("screen") && (parts.length == 3 || parts.length == 4)) {
                            
                            // store any pending page first before reusing the vars 'screen' & 'parseWidget'
                            if (page != null) {
                                if (parseWidget != null) {
                                    parseWidget.validateValues(fName);
                                    page.addWidget(parseWidget);
                                    parseWidget = null;
                                }
                                pages.add(page);
                                page = null;
                            }
                            
                            boolean isDeprecated = false;
                            if (parts.length == 3) {
                                page = new ESDScreen(parts[1], parts[2], isDeprecated);
                            } else {
                                // Only a fourth token equal to "deprecated", ignoring case, marks
                                // the screen; any other word leaves it non-deprecated.
                                isDeprecated = parts[3].equalsIgnoreCase("deprecated");
                                page = new ESDScreen(parts[1], parts[2], isDeprecated);
                            }
                        } else {
                            // Permission lines are only recognised once a screen is open; before
                            // the first screen they reach the exception further down.
                            if (page != null && parts[0].equalsIgnoreCase(PermissionConstants.ESD_PERMISSION_KEY)) {
                                addPermissions(page, parts);
                            } else if (page != null) {
                                // One token names a widget type; more tokens are content for the
                                // current widget. Content lines that come before any widget in a
                                // screen are dropped silently, because parseWidget is still null.
                                if (parts.length == 1) {
                                    // a single token starts a new widget: store the pending one first
                                    if (parseWidget != null) {
                                        parseWidget.validateValues(fName);
                                        page.addWidget(parseWidget);
                                    }
                                    
                                    // An unknown keyword throws here and aborts the whole file,
                                    // not just the current screen.
                                    parseWidget = getParser(parts[0]);
                                } else {
                                    if (parseWidget != null) {
                                        parseWidget.handleContent(parts);
                                    }
                                }
                            } else {
                                throw new ESDParseException("Invalid 'screen'-Line in "+fName+": "+ line);
                            }
                        }
                    } else {
                        // A line that yields no tokens is logged and skipped instead of failing
                        // the file.
                        Logger.getInstance(this.getClass()).error("Ignoring invalid line  in "+fName+": "+ line);
                    }
                } catch (ESDParseException e) {
                    // Adds the file name to every parse failure, including those from
                    // validateValues and getParser. Only ESDParseException is caught here, so
                    // other exceptions pass through unchanged.
                    throw new ESDParseException("Error parsing file '"+fName+"': "+e.getMessage());
                }
            }
            
            // store any pending page
            if (page != null) {
                if (parseWidget != null) {
                    parseWidget.validateValues(fName);
                    page.addWidget(parseWidget);
                }
                pages.add(page);
            }
        }
        
        // A file with no screen lines gives an empty array, not null.
        return (ESDScreen[]) pages.toArray(new ESDScreen[pages.size()]);
    }

    /**
     * handles a line with permissions inside
     * 
     * @param page to add permissions to
     * @param parts with (hopefully) all needed permissions
     */
    private void addPermissions(ESDScreen page, String[] parts) {
        // Starts at index 1 because token 0 is the permission key itself. An invalid permission is
        // logged and skipped, while the valid ones on the same line are still added.
        for (int i = 1; i < parts.length; i++) {
            String permission = parts[i];
            if (PermissionHandler.getInstance().isValidPermission(permission)) {
                page.addPermission(permission);
            } else {
                log.error("Invalid auth permission: "+permission);
            }
        }
    }

    /**
     * @param key first token on this line
     * @return a parser for the line
     * @throws ESDParseException if the parser to use cannot be found
     */
    private AbstractPWidget getParser(String key) throws ESDParseException {
        AbstractPWidget retVal = null;
        // Matching ignores case, so "KeyValue" and "keyvalue" both select PKeyValue. Each call
        // returns a new widget instance, and the error message shows the lowercased key.
        String lKey = key.toLowerCase();
        if (lKey.equalsIgnoreCase("keyValue")) {
            retVal = new PKeyValue();
        } else if (lKey.equalsIgnoreCase("script")) {
            retVal = new PScript();
        } else if (lKey.equalsIgnoreCase("choice")) {
            retVal = new PChoice();
        } else if (lKey.equalsIgnoreCase("biosctrl")) {
            retVal = new PBiosCtrl();
        } else if (lKey.equalsIgnoreCase("slider")) {
            retVal = new PSlider();
        } else if (lKey.equalsIgnoreCase("table")) {
            retVal = new PTable();
        } else if (lKey.equalsIgnoreCase("button")) {
            retVal = new PButton();
        } else if (lKey.equalsIgnoreCase("config")) {
            retVal = new PConfig();
        } else if (lKey.equalsIgnoreCase("export")) {
            retVal = new PExport();
        } else if (lKey.equalsIgnoreCase("numericList")) {
            retVal = new PNumericList();
        } else if (lKey.equalsIgnoreCase("slideshow")) {
            retVal = new PSlideShow();
        } else if (lKey.equalsIgnoreCase("bitcheck")) {
            retVal = new PBitcheck();
        } else if (lKey.equalsIgnoreCase("bitselect")) {
            retVal = new PBitselect();
        } else if (lKey.equalsIgnoreCase("bitslider")) {
            retVal = new PBitslider();
        } else if (lKey.equalsIgnoreCase("bitvalue")) {
            retVal = new PBitvalue();
        } else {
            throw new ESDParseException("Invalid widget key: " + lKey);
        }
        return retVal;
    }

    /**
     * returns a String-Array with the non-empty, non-comment lines of the file 
     * with all leading/trailing whitespace stripped
     * 
     * @param esdFile
     * @return lines in file
     * @throws IOException if the file cannot be read
     */
    private String[] getContent(File esdFile) throws IOException {
        String[] retVal = null;
        List lines = new ArrayList();
        BufferedReader reader = null;
        InputStream is = null;
        
        try {
            is = new FileInputStream(esdFile);
            // The file is always decoded as CP1252, whatever the platform default is.
            reader = new BufferedReader(new InputStreamReader(is, "CP1252"));
            String line;
            while ((line = reader.readLine()) != null) {
                String strippedLine = line.trim();
                
                // Whole-line '#' comments and blank lines are removed here, so tokenizeLine only
                // sees lines with content; '#' comments later in a line are left to the tokenizer.
                if (!strippedLine.startsWith("#") && strippedLine.length() > 0) {
                    // remember lines with content
                    lines.add(strippedLine);
                }
            }
            retVal = (String[]) lines.toArray(new String[lines.size()]);
            
        } catch (IOException e) {
            // The exception is logged and rethrown, and the constructor wraps it into an
            // ESDParseException.
            log.error(e);
            throw e;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
        
        return retVal;
    }
}
