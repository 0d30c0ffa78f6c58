package arc.remgem.utils.json;

import arc.remgem.html.FormPage;
import arc.remgem.html.form.FormElement;
import arc.remgem.html.form.WidgetCheckbox;
import arc.remgem.html.form.WidgetSelector;
import arc.remgem.html.form.WidgetSlider;
import arc.remgem.html.form.WidgetTable;
import arc.remgem.html.form.WidgetText;
import arc.remgem.utils.Log;
import arc.remgem.utils.ValuePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.util.ajax.JSON;

/**
 * This class can be used to transform FormPages to a json-object to get posted to the browser.
 *
 */
public class JsonGenerator {

   /**
    * These codes go into each poll object's type field; elements of any other class get
    * TYPE_INVALID_POLL and are left out.
    */
   public static final int TYPE_INVALID_POLL = -1;
   public static final int TYPE_SLIDER = 3;
   public static final int TYPE_TEXT = 4;
   public static final int TYPE_SELECTOR = 5;
   public static final int TYPE_TABLE = 6;
   public static final int TYPE_CHECK = 7;

   // Poll objects -----------------------------------------------------------
   private static final String POLL_KEY_ID = "id";
   private static final String POLL_KEY_VALUE = "value";
   private static final String POLL_KEY_TYPE = "type";

   // Formpage objects -------------------------------------------------------
   private static final String FP_KEY_DATA = "data";
   private static final String FP_KEY_POLLINT = "pollint";

   // Script response objects ------------------------------------------------
   private static final String SCRIPT_KEY_RESP = "result";

   // Form Page ------------------------------------------------------------------------------------------------------
   /**
    * Method to convert all poll-relevant data from a given form page to a json string.
    */
   public static String transformFormPage(FormPage formPage) {
      List elements = formPage.getFormElements();
      List pollList = new ArrayList();
      for (int i = 0; i < elements.size(); i++) {
         FormElement el = (FormElement) elements.get(i);
         // get type of object
         int type = getType(el);
         // Only recognised widget classes yield a poll entry.
         if (type > TYPE_INVALID_POLL) {
            // get value of object to send
            Object val = el.getValue();
            // Elements with a null value are skipped, so a page with none gives an empty data
            // list.
            if (val != null) {
               // add this poll to poll list
               pollList.add(getPollObject(el.getId(), val, type));
            }
         }
      }
      // build formpage-object and transform it to json
      Map fp = new HashMap();
      fp.put(FP_KEY_DATA, pollList);
      // get the poll interval to set it in javascript
      fp.put(FP_KEY_POLLINT, ValuePersistence.getInstance().getPollValue());

      return JSON.toString(fp);
   }

   /**
    * Method to build a poll object.
    */
   private static Map getPollObject(int id, Object v, int type) {
      Map p = new HashMap();
      p.put(POLL_KEY_ID, new Integer(id));
      p.put(POLL_KEY_VALUE, v);
      p.put(POLL_KEY_TYPE, new Integer(type));
      return p;
   }

   /**
    * Method to determine the type of a given widget.
    */
   private static int getType(Object el) {
      // The first matching instanceof wins, so a widget that is both a slider and a text widget is
      // reported as a slider.
      if (el instanceof WidgetSlider) {
         return TYPE_SLIDER;
      } else if (el instanceof WidgetText) {
         return TYPE_TEXT;
      } else if (el instanceof WidgetSelector) {
         return TYPE_SELECTOR;
      } else if (el instanceof WidgetCheckbox) {
         return TYPE_CHECK;
      } else if (el instanceof WidgetTable) {
         return TYPE_TABLE;
      } else {
         return TYPE_INVALID_POLL;
      }
   }

   // Script Response ------------------------------------------------------------------------------------------------
   /**
    * Method to transform a list of responded results from a script execution to json.
    */
   public static String transformScriptResponse(List list) {
      List strlist = new ArrayList();
      for (int i = 0; i < list.size(); i++) {
         // Every entry must be a String or this cast throws ClassCastException; null entries are
         // logged and dropped, others are trimmed.
         String jsonObj = (String) list.get(i);
         if (jsonObj != null) {
            strlist.add(jsonObj.trim());
         } else {
            Log.logWarning("JsonObject in responseList is null!");
         }
      }
      return getSimpleJson(SCRIPT_KEY_RESP, strlist);
   }

   /**
    * Wraps one value in a single-entry map, e.g. key result with the trimmed response list becomes
    * an object with just that one member.
    */
   public static String getSimpleJson(String key, Object value) {
      Map map = new HashMap();
      map.put(key, value);
      return JSON.toString(map);
   }

}
