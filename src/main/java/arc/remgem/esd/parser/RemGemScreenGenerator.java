/*
 * Builds the built-in screen that ESDManager attaches as a child of the main screen after each
 * reload. generateRemGemScreen creates a screen named by SPECIAL_GEM_PAGE with "main" as its
 * parent and fills it with widgets made by the private helpers. Each helper configures one widget
 * from its arguments.
 */
package arc.remgem.esd.parser;

import arc.remgem.esd.ESDScreen;
import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.esd.parser.widgets.PButton;
import arc.remgem.esd.parser.widgets.PFileList;
import arc.remgem.esd.parser.widgets.PScript;
import arc.remgem.esd.parser.widgets.PSlider;

import java.util.Random;

public class RemGemScreenGenerator {
    
    public static String SPECIAL_GEM_PAGE = "zzGEM";

    public static int SPECIAL_BUTTON_REPARSE_ESD = 0;
    public static int SPECIAL_BUTTON_REPARSE_DOAS = 1;
    public static int SPECIAL_BUTTON_CHANGE_POLL = 2;
    
    public static int SPECIAL_SCRIPT_CHECK_SCRIPTS = 100;
    
    /**
     * nextInt(1000000) gives 0 to 999999, and adding 100 and negating gives a value from -100 to
     * -1000099. It is drawn once, when the class loads, and is used as the namespace for the
     * buttons built here.
     */
    public static int RANDOM_SPECIAL_KEY = 0- (new Random().nextInt(1000000) + 100);
    
    public static final boolean DEV_ENABLED = false;

    /**
     * factory to return a processed ESDScreen for RemGem-Access
     * 
     * @return the RemGem screen, a child of the main screen
     */
    public static ESDScreen generateRemGemScreen() {
        ESDScreen retVal = new ESDScreen(SPECIAL_GEM_PAGE, ESDParser.MAIN_SCREEN, false);
        // Set directly to "/zzGEM" because the parser has already generated links before
        // ESDManager attaches this screen.
        retVal.setQualifiedLink("/" + SPECIAL_GEM_PAGE);

        // The slider uses key 2 (SPECIAL_BUTTON_CHANGE_POLL) and accepts values from 100 to 5000.
        retVal.addWidget(addWidgetSlider("Change PollIntervall", SPECIAL_BUTTON_CHANGE_POLL, 100, 5000));

        return retVal;
    }
    
    private static AbstractPWidget addWidgetSlider(String label, int key, int limitMin, int limitMax) {
        PSlider retVal = new PSlider();
        retVal.setLabel(label);
        retVal.setKey(key);
        retVal.setLimitMin(limitMin);
        retVal.setLimitMax(limitMax);
        return retVal;
    }

    private static PFileList addWidgetFileList(String label, String dir, String filePattern, boolean downloadable) {
        PFileList retVal = new PFileList();
        retVal.setLabel(label);
        retVal.setDirectory(dir);
        retVal.setFilePattern(filePattern);
        retVal.setDownloadable(downloadable);
        return retVal;
    }

    private static PButton addWidgetButton(String label, int key) {
        PButton retVal = new PButton();
        retVal.setNameSpace(RANDOM_SPECIAL_KEY);
        retVal.setKey(key);
        retVal.setLabel(label);
        return retVal;
    }

    private static PScript addWidgetScript(String label, String script, boolean readWrite) {
        PScript retVal = new PScript();
        retVal.setLabel(label);
        retVal.setScript(script);
        if (readWrite) {
            retVal.setKey(PScript.TYPE_SCRIPT_ARGS);
        } else {
            retVal.setKey(PScript.TYPE_SCRIPT);
        }
        return retVal;
    }

}
