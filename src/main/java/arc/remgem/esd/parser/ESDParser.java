package arc.remgem.esd.parser;

import arc.remgem.RemGemPlugin;
import arc.remgem.esd.ESDManager;
import arc.remgem.esd.ESDScreen;
import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PSearch;
import arc.remgem.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A small but flexible ESDParser, mainly created to focus on the parsing of the widget-values 
 * instead of the IO-Handling.
 * 
 * It will create a tree of all screens found inside the scanDir.
 */
public class ESDParser {

    public static final String MAIN_SCREEN = "main";

    private ESDScreen mainPage = null;
    private List screenNames = null;

    public ESDParser() {
        // nothing to do
    }
    
    /**
     * Starts the parsing.
     * If the given file is a directory, it will parse all *.esd-files inside the dir.
     * If the give file is a esd-file, it will be parsed otherwise nothing will happen.
     * 
     * @param scanValue file or directory
     * @return the Number of parsed screens
     * @throws ESDParseException if something went wrong during parsing
     */
    public int parse(File scanValue) throws ESDParseException {
        ESDScreen[] screens = null;
        
        if (scanValue.isDirectory()) {
            screens = parseDirectory(scanValue);
        } else {
            screens = parseFile(scanValue);
        }
        
        if (screens != null) {
            this.mainPage = resolve(screens, ESDParser.MAIN_SCREEN);
            
            // Add search-widget to Mainscreen
            AbstractPWidget w = new PSearch();
            this.mainPage.addWidget(w);
            
            screenNames = getScreenNames(mainPage);

            return screens.length;
        } else {
            return 0;
        }
    }


    /**
     * @return the topmost screen or NULL if it could not be found
     */
    public ESDScreen getMainPage() {
        return mainPage;
    }
    
    /**
     * @return all SreenNames or NULL if resolving was not yet invoked
     */
    public List getScreenNames() {
        return this.screenNames;
    }

    /**
     * recursively traverse through all pages under 'screen' and add their qualified links to the list
     * @param screen
     * @return all qualified links under 'screen'
     */
    private List getScreenNames(ESDScreen screen) {
        List names = new ArrayList();
        ESDScreen[] childScreens = screen.getChildScreens();
        for (int i = 0; i < childScreens.length; i++) {
            ESDScreen childScreen = childScreens[i];
            names.add(childScreen.getQualifiedLink());
            if (childScreen.hasChildScreens()) {
                names.addAll(getScreenNames(childScreen));
            }
        }
        return names;
    }

    /**
     * Parses one esdFile and returns all ESDPages stored within the file
     * @param esdFile to parse
     * @return an array of ESDScreens or NULL if the file is no esd-file or could not be parsed
     */
    private ESDScreen[] parseFile(File esdFile) {
        ESDScreen[] retVal = null;
        
        if (esdFile != null && esdFile.isFile() && esdFile.getName().toLowerCase().endsWith(".esd")) {
            retVal = handleParse(esdFile);
        }
        
        return retVal;
    }


    /**
     * Parses the esd-files directly inside the given scanDirectory
     * 
     * @param scanDir to parse
     * @return an array of ESDScreens (may be empty)
     */
    private ESDScreen[] parseDirectory(File scanDir) {
        ESDScreen[] retVal = null;
        
        if (scanDir.isDirectory()) {
            List screens = new ArrayList();
            File[] files = scanDir.listFiles();
            
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    ESDScreen[] parsed = parseFile(files[i]);
                    if (parsed != null) {
                        for (int j = 0; j < parsed.length; j++) {
                            screens.add(parsed[j]);
                        }
                    }
                }
            }
            
            retVal = (ESDScreen[]) screens.toArray(new ESDScreen[screens.size()]);
        } else {
            retVal = parseFile(scanDir);
        }
                
        return retVal;
    }
    
    /**
     * Will parse a file for screen-definitions.
     * If an error occurs, nothing is returned 
     * 
     * @param esdFile the file to parse
     * @return parsed pages or NULL if an error occured.
     */
    private ESDScreen[] handleParse(File esdFile) {
        ESDScreen[] retVal = null;
        try {
            retVal = new ESDFileParser(esdFile).getScreenPages();
            
        } catch (ESDParseException e) {
            Logger.getInstance(this.getClass()).error(e);
        } catch (Exception e) {
            // catch unexpected exceptions - just to be sure ;)
            Logger.getInstance(this.getClass()).error("Unexpected error while parsing: "+esdFile.getAbsolutePath());
            Logger.getInstance(this.getClass()).error(e);
        }
        return retVal;
    }

    /**
     * resolve dependencies between all ESDPages inside the given array
     * 
     * @param pages to resolve
     * @param rootPageName to search for
     * @return the root ESDPage
     * @throws ESDParseException if the root page could not be found
     */
    private ESDScreen resolve(ESDScreen[] pages, String rootPageName) throws ESDParseException {

        ESDScreen rootPage = null;
        ESDScreen page = null;

        for (int i = 0; i < pages.length; i++) {

            page = pages[i];

            if (page.getScreenName().equalsIgnoreCase(rootPageName)) {
                // found root page
                rootPage = page;
            } else {
                // add all other pages to their parents ;)
                // all pages are still INDEPENDENT from their namespace (SAME levels)
                addChildPageToParentPage(page, pages);
            }
        }

        // generate the EXTERNAL links
        if (rootPage != null) {
            generateLinks(rootPage, null);
        } else {
            throw new ESDParseException("Mainpage not initialized!");
        }

        return rootPage;
    }

    /**
     * Add the given child to the matching parent.
     * 
     * This Method uses only the ScreenName - no namespace!<br>
     * 
     * @param child to search a parent for
     * @param pages to search for the given parent
     */
    private void addChildPageToParentPage(ESDScreen child, ESDScreen[] pages) {

        ESDScreen nextPage = null;
        String parName = child.getParentName();
        boolean added = false;

        for (int i = 0; i < pages.length; i++) {

            nextPage = pages[i];

            if (nextPage != child && nextPage.getScreenName().equals(parName)) {
                if (!added) {
                    nextPage.addChildScreen(child);
                    child.setParentScreen(nextPage);
                    added = true;
                    break;
                }
            }
        }
    }

    /**
     * generate all external links for the given page and its children
     * 
     * @param page to generate all linksFor
     * @param parentLink the link of this page, NULL for the root
     */
    private void generateLinks(ESDScreen page, String parentLink) {

        if (parentLink == null) {
            parentLink = "";
        }

        page.setQualifiedLink(parentLink);
        ESDScreen[] childs = page.getChildScreens();

        if (childs != null && childs.length > 0) {
            for (int i = 0; i < childs.length; i++) {
                generateLinks(childs[i], parentLink + "/" + childs[i].getScreenName());
            }
        }
    }

    public static void main(String[] args) throws ESDParseException {
        new RemGemPlugin(); // Log writes through the plug-in instance
    
        ESDScreen pageForId = ESDManager.getInstance().getPageForId(
                "/production/MMX_prod/Navigation_prod/EBNav_prod/EbOnly_prod/EsoTrace-scripts_prod");
        
        System.out.println(pageForId);

    }

}
