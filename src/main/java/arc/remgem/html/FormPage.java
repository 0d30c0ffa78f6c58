package arc.remgem.html;

import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.WidgetList;
import arc.remgem.servlet.dyn.DynamicSessionContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link FormPage} generates its content from a list of User Interface elements ({@link FormElement}).
 */
public class FormPage extends AbstractGemPage {

    /**
     * Raw list of FormElement. Insertion order is the render order in getContent and the call
     * order in reload.
     */
    List formElements = new ArrayList();
    private String id;
    private String prev;
    private DynamicSessionContainer sessionCont;

    private String[] permissions;

    /**
     * Creates a new {@link FormPage} based on the given parameters.
     * @param id the id (or name) of the page displayed in the footer.
     * @param permissions permissions which need to be satisfied in order for the user to view this page.
     * @param title the title for the page.
     * @param prev the previous page (used as the back url)
     * @param sessionCont associated session container
     * @param isDeprecated if true the deprecated footer is used
     */
    public FormPage(String id, String[] permissions, String title, String prev, DynamicSessionContainer sessionCont, boolean isDeprecated) {
        super(title, isDeprecated);
        this.id = id;
        this.prev = prev;        
        this.sessionCont = sessionCont;
        this.permissions = permissions;        
    }
    
    protected void setPreviousPage(String prev) {
        this.prev = prev;
    }
    
    protected String getUser() {
        return sessionCont.getSessionUser().getUser();
    }            
    
    protected String getUserRole() {
        return sessionCont.getSessionUser().getRole();
    }    
    
    /**
     * Returns the stored array itself, so changes made by a caller affect this page.
     */
    public String[] getPagePermissions() {
        return permissions;
    }
    
    public String getId() {
        return id;
    }

    protected String getContent(String additionalContent) {

        // the additional content is handed to widget lists as the user role

        StringBuffer sb = new StringBuffer();

        for(int i=0;i<formElements.size();i++) {

            FormElement element = (FormElement)formElements.get(i);
            // Every WidgetList on the page gets the same role string each time the page is
            // rendered.
            if(element instanceof WidgetList) {
                ((WidgetList)element).setUserRole(additionalContent);
            }

            // Each element is rendered with the page id and followed by a newline.
            sb.append(element.getHTML(id)+"\n");
        }

        return sb.toString();
    }

    /**
     * Adds a {@link FormElement} to {@link FormPage}.
     * @param element the element to be added to the page.
     */
    public void addFormElement(FormElement element) {
        formElements.add(element);
    }

    /**
     * Triggers the click handler of the {@link FormElement} with the given id.
     * @param itemID the id of the element within the page.
     * @param additionalData additional data.
     * @param sessionCont the session container associated with the request.
     * @return the result of the element's click handler, or {@code null} if no element matches.
     */
    public Object triggerWidget(int itemID, String additionalData, DynamicSessionContainer sessionCont) {
       // Returns the first element whose id matches. A later element with a duplicate id is never
       // triggered.
       for(int i=0;i<formElements.size();i++) {
            FormElement element = (FormElement)formElements.get(i);
            if(element.getId() == itemID) {
                return element.onClick(additionalData, sessionCont);
            }
        }
        return null;
    }    
    
    /**
     * Returns the value of the element with the given id.
     * @param itemID the id of the FormElement.
     * @return the value of the FormElement, or {@code null} if no element matches. 
     */
    public Object getValue(int itemID) {
        // Like triggerWidget, the first element with a matching id wins.
        for (int i = 0; i < formElements.size(); i++) {
            FormElement element = (FormElement)formElements.get(i);
            if(element.getId() == itemID) {
                return element.getValue();
            }           
        }
        return null;
    }    

    /**
     * Replaces the container that getUser, getUserRole and getSessionId read from. Those use the
     * newest one from here on.
     */
    public void updateSession(DynamicSessionContainer sessionCont) {
        this.sessionCont = sessionCont;
    }

    protected String getHeader() {
        return id;
    }

    protected String getFooter() {
        return null;
    }

    /**
     * May be null, for example for an ExportPage before setPreviousPage is called.
     */
    protected String getBackUrl() {
        return prev;
    }

    protected String getSessionId() {
        return sessionCont.getSession().getId();
    }

    public List getFormElements() {
        return formElements;
    }

    /**
     * Runs the value callback of every {@link FormElement} on this page.
     */
    public void reload() {
        // Value callbacks run in the order the elements were added.
        for(int i=0;i<formElements.size();i++) {
            ((FormElement)formElements.get(i)).runValueCallback();
        }
    }
}
