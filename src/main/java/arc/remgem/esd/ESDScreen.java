package arc.remgem.esd;

import arc.remgem.esd.parser.widgets.AbstractPWidget;
import arc.remgem.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * a ESDScreen / ScreenPage has:
 * <ul>
 * <li>a name</li>
 * <li>a parent-screen name</li>
 * <li>a list of widgets</li>
 * <li>a list of childscreens</li>
 * <li>a fully qualified name (qualified through all parents)</li>
 * <li>an optional list of permissions (only qualified persons should see this)</li>
 * </ul>
 *
 */
public class ESDScreen {

    private final List widgetParserList;
    private final List screenChildList;
    private final List permissions;
    private ESDScreen parentScreen = null;
    private String qualifiedLink = null; // all screen-names qualified through
                                         // their parents: / root /subpage /subpage

    private final String pageName;
    private final String parentName;
    private final boolean isDeprecated;

    public ESDScreen(String screenName, String parentScreenName, boolean isDeprecated) {
        this.pageName = screenName.toLowerCase();
        this.parentName = parentScreenName.toLowerCase();
        this.widgetParserList = new ArrayList();
        this.screenChildList = new ArrayList();
        this.permissions = new ArrayList();
        this.isDeprecated = isDeprecated;
    }

    /**
     * @return the permissions
     */
    public String[] getPermissions() {
        return (String[]) permissions.toArray(new String[permissions.size()]);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    /**
     * @return this screen's name
     */
    public String getScreenName() {
        return pageName;
    }

    /**
     * @return the parent screen's name
     */
    public String getParentName() {
        return parentName;
    }

    public boolean isDeprecated() {
        return isDeprecated;
    }

    /**
     * @param parentScreen to set
     */
    public void setParentScreen(ESDScreen parentScreen) {
        this.parentScreen = parentScreen;
    }

    /**
     * @return ESDScreen the parent (or NULL if this is the root)
     */
    public ESDScreen getParentScreen() {
        return parentScreen;
    }

    /**
     * adds a child screen to this screen
     * @param child the child-screen to add
     */
    public void addChildScreen(ESDScreen child) {
        if (!childExists(child)) {
            screenChildList.add(child);
        } else {
            Log.logError("Skip adding duplicate child '" + child.getScreenName() + "' to " + getScreenName());
        }
    }

    /**
     * Checks if the give screen already is a child of this screen
     * 
     * @param child the child to check
     * @return TRUE if the child-screen-name already exists
     */
    private boolean childExists(ESDScreen child) {
        boolean retVal = false;
        for (int i = 0; i < screenChildList.size(); i++) {
            ESDScreen nextChild = (ESDScreen) screenChildList.get(i);
            if (nextChild.getScreenName().equalsIgnoreCase(child.getScreenName())) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * @return TRUE if this screen has some child
     */
    public boolean hasChildScreens() {
        if (screenChildList != null && screenChildList.size() > 0)
            return true;

        return false;
    }

    /**
     * @return a array of ESDScreens, empty if there are no children
     */
    public ESDScreen[] getChildScreens() {
        return (ESDScreen[]) screenChildList.toArray(new ESDScreen[screenChildList.size()]);
    }

    /**
     * @return fully qualified name fo this screen
     */
    public String getQualifiedLink() {
        return qualifiedLink;
    }

    /**
     * sets the fully qualified name for this screen
     * 
     * @param qualifiedLink to set
     */
    public void setQualifiedLink(String qualifiedLink) {
        this.qualifiedLink = qualifiedLink;
    }

    /**
     * adds a widget to this screen
     * 
     * @param widget to add
     */
    public void addWidget(AbstractPWidget widget) {
        widgetParserList.add(widget);
    }

    /**
     * @return a array of ESDParseWidget, empty if there are no widgets
     */
    public AbstractPWidget[] getWidgetParserList() {
        return (AbstractPWidget[]) widgetParserList.toArray(new AbstractPWidget[widgetParserList.size()]);
    }

}
