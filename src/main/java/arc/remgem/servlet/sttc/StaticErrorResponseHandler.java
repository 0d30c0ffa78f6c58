/*
 * Supplies a fixed HTML body for a page-not-found response.
 */
package arc.remgem.servlet.sttc;

public class StaticErrorResponseHandler {

    public static String get404(){
        return "<html>404 - Page not found</html>";
    }

}
