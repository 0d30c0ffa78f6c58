package arc.remgem.esd;

import arc.remgem.RemGemConstants;
import arc.remgem.esd.parser.ESDParseException;
import arc.remgem.esd.parser.ESDParser;
import arc.remgem.esd.parser.RemGemScreenGenerator;
import arc.remgem.html.form.FormPageFactory;
import arc.remgem.utils.FileCheckThread;
import arc.remgem.utils.IFileCheckCallback;
import arc.remgem.utils.Log;

import java.io.File;
import java.util.List;

public class ESDManager {
    
    private static ESDManager instance = null;
    private ESDParser parser = null;
    private ESDScreen mainPage = null;
    private final String esdPath = System.getProperty(RemGemConstants.ENG_DEFS_PROPERTY, RemGemConstants.DEFAULT_ESD_PATH);
    
    public static synchronized ESDManager getInstance() {
        if (instance == null) {
            instance = new ESDManager();
            instance.reload();
            instance.startReparseChecker();
        }
        return instance;
    }

    private ESDManager() {
        Log.log("[ESDManager] Using esdpath: "+esdPath);
    }
    
    /**
     * (re-)load the ESD-Files from the configured esdPath
     */
    public synchronized void reload() {
        FormPageFactory.getInstance().deleteCache();
        
        File file = new File(esdPath);
        parser = new ESDParser();
        try {
            int parsed = parser.parse(file);
            Log.log("[ESDManager] Successfully parsed '"+parsed+"' screens!");
        } catch (ESDParseException e) {
            Log.logException("Error parsing ESD-Files", e);
        }
        
        Log.log("[ESDManager] Looking for main page..");
        this.mainPage = parser.getMainPage();
        
        if (this.mainPage != null) {
            Log.log("[ESDManager] MainPage found!");
            mainPage.addChildScreen(RemGemScreenGenerator.generateRemGemScreen());
            Log.log("[ESDManager] Parsing done.");
        } else {
            Log.logError("MainPage not found. Do not add RemGemScreen");
        }
    }

    /**
     * Returns the {@link ESDScreen} referenced by the given qualifiedLink. 
     * If the link cannot be found, NULL is returned.
     * 
     * @param qualifiedLink to search & return
     * @return matching screen or NULL, if nothing could be found for the link
     */
    public synchronized ESDScreen getPageForId(String qualifiedLink) {
        if (mainPage != null && !qualifiedLink.equals("/")) {
            return getPage(mainPage, qualifiedLink);
        } else {
            return mainPage;
        }
    }

    /**
     * Recursively traverses through the given {@link ESDScreen} and returns the 
     * screen holding the qualifiedLink 
     * 
     * @param parent where to start the recursive search
     * @param qualifiedLink to search & return
     * @return matching screen or NULL, if nothing could be found for the link
     */
    private ESDScreen getPage(ESDScreen parent, String qualifiedLink) {
        ESDScreen retVal = null;
        if (parent.getQualifiedLink().equalsIgnoreCase(qualifiedLink)) {
            // found matching page
            retVal = parent;
        } else {
            if (parent.hasChildScreens()) {
                // recurse through child pages and return as soon as
                // we find a matching page
                ESDScreen[] childScreens = parent.getChildScreens();
                for (int i = 0; i < childScreens.length; i++) {
                    retVal = getPage(childScreens[i], qualifiedLink);
                    if (retVal != null) {
                        break;
                    }
                }
            }
        }
        return retVal;
    }
    
    /**
     * @return all ScreenNames from all ESD-Files parsed or NULL, if no Screens were yet found
     */
    public synchronized String[] getScreenNames() {
        String[] retVal = null;
        if (mainPage != null) {
            List screenNames = parser.getScreenNames();
            retVal = (String[]) screenNames.toArray(new String[screenNames.size()]);
        }
        return retVal;
    }

    /**
     * @return all Links of all pages 
     */
    public synchronized String getScreenLinks() {
        String retVal = "No screens available.";
        if (mainPage != null) {
            StringBuffer buffy = new StringBuffer();
            collectScreenLinks(mainPage, buffy);
            retVal = buffy.toString(); 
        }
        return retVal;
    }

    private void collectScreenLinks(ESDScreen screen, StringBuffer buffy) {
        String qualifiedLink = screen.getQualifiedLink();
        buffy.append(qualifiedLink+"\n");
        
        if (screen.hasChildScreens()) {
            ESDScreen[] childScreens = screen.getChildScreens();
            for (int i = 0; i < childScreens.length; i++) {
                collectScreenLinks(childScreens[i], buffy);
            }
        }
    }
    
    /**
     * will check for a flag-file "production_reparse".
     * If this flag-file is found, the whole esd-directory will be reparsed.
     * 
     * This method looks for the existence of ReparseFlag and starts 
     * a FileChecker-Thread, to waitfor the flag - otherwise nothing (else)
     * happens here.
     */
    private void startReparseChecker() {
        File esdDir = new File(esdPath);
        File f = new File(esdDir, RemGemConstants.ESD_REPARSE_FLAG);
        Log.log("[ESDManager] Looking for ReparseFlag '"+f+"'");
        
        if (!f.exists()) {
            FileCheckThread t = new FileCheckThread(f.getAbsolutePath(), 5000, new IFileCheckCallback() {
                
                public void fileExists() {
                    Log.log("[ESDManager] ReparseFlag exists - trigger reload!");
                    ESDManager.getInstance().reload();
                }
            });
            t.start();
        } else {
            Log.log("[ESDManager] ReparseFlag already exists. Skip starting checkerThread.");
        }
    }
    
}
