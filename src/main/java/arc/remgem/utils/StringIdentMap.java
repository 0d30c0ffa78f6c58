/*
 * Gives each distinct string a sequential integer id, starting at 0, and maps ids back to strings
 * through one lazily created shared instance. Both lookups scan the entry list in insertion order,
 * and getIDByString can add a missing string when asked.
 */
package arc.remgem.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a Singleton class to provide a mapping between a run time Strings and Identifiers to it---- Note that it is
 * not assured that ID 1 is always for the same String
 */

public class StringIdentMap {
    private static StringIdentMap instance = null;
    private final List entryList = new ArrayList();
    /**
     * Next id to hand out; it rises by one per new string, so the first string gets 0 and the
     * second gets 1.
     */
    private int currentIdent = 0;
    
    public static synchronized StringIdentMap getInstance() {
        if ( instance == null )
            instance = new StringIdentMap();
        return instance;
    }
    
    
    private StringIdentMap() {
    }
    
    public void addString(String _string )
    {
        // A string already present keeps its first id, so adding "a" twice leaves one entry and
        // uses one id.
        if ( getIDByString(_string, false ) == -1 )
        {
            Log.logDebug("[StringIdentMap] generate id '"+currentIdent+"' for '"+_string+"'" );
            entryList.add(new StringIdentEntry(_string, currentIdent ));
            currentIdent++;
        }
    }
    
    public int getIDByString(String _string, boolean _autoadd ) {
        for ( int loop = 0 ; loop < entryList.size() ; loop++ )
        {
            StringIdentEntry entry = (StringIdentEntry)entryList.get(loop);
            if ( entry.page.equals(_string) )
                return entry.id;
        }
        // With autoadd, a missing string is added and then looked up again, which returns its new
        // id; otherwise -1 means not found.
        if ( _autoadd )
        {
            addString(_string );
            return getIDByString(_string, false );
        }
        return -1;
    }
    
    
    /**
     * Returns null for an id never handed out, such as a negative one.
     */
    public String getStringByID(int id ) {
        for ( int loop = 0 ; loop < entryList.size() ; loop++ )
        {
            StringIdentEntry entry = (StringIdentEntry)entryList.get(loop);
            if ( entry.id == id )
                return entry.page;
        }
        return null;
    }
    
    
    public static class  StringIdentEntry {
        public final String page;
        public final int id;
        
        public StringIdentEntry(String _string, int _identId )
        {
            page = _string;
            id = _identId;
        }
    }
}
