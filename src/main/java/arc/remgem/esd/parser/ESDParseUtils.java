package arc.remgem.esd.parser;

import arc.remgem.log.Logger;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;

public class ESDParseUtils {
    
    /**
     * returns all tokens on the line separated by a blank (incl. process double-quotes)
     * if no token is on the line, an empty array will be returned
     * @param line the line to tokenize
     * @return all tokens or an array with LENGTH=0 if no token was found
     */
    public static String[] tokenizeLine(String line) {
        ArrayList tokens = new ArrayList();

        StreamTokenizer tok = new StreamTokenizer(new StringReader(line));
        tok.resetSyntax();
        // initialize syntax specific for this parsing
        tok.quoteChar('"');
        tok.slashSlashComments(true);
        tok.wordChars('(', 'z');
        tok.commentChar('#');

        try {
            // parse until EOF
            while (tok.nextToken() != StreamTokenizer.TT_EOF) {
                if (tok.sval != null) {
                    tokens.add(tok.sval);
                }
            }
        } catch (IOException e) {
            Logger.getInstance(ESDParseUtils.class).error(e);
        }

        return (String[]) tokens.toArray(new String[tokens.size()]); 
    }
    
    /**
     * Converts a hex- or no-hex-string into a Long value. 
     * It also processes negative hex-strings
     * 
     * @param str value to convert
     * @return converted value for hex- and non-hex-strings
     */
    public static long getAsLong(String str) {
        long retVal = 0;
        if (str.toLowerCase().startsWith("0x")) {
            retVal = getLongFromHex(str.substring(2));
        } else {
            retVal = Long.parseLong(str);
        }             
        return retVal;
    }
    
    /**
     * Converts a hex- or no-hex-string into an Integer value. 
     * It also processes negative hex-strings
     * 
     * @param str value to convert
     * @return converted value for hex- and non-hex-strings
     */
    public static int getAsInteger(String str) {
        int retVal = 0;
        if (str.toLowerCase().startsWith("0x")) {
            retVal = getIntegerFromHex(str.substring(2));
        } else {
            retVal = Integer.parseInt(str);
        }             
        return retVal;
    }
    
    /**
     * Converts a String into a Float.
     * 
     * @param str value to convert
     * @return converted value
     */
    public static float getAsFloat(String str) {
        return Float.parseFloat(str);
    }
    
    /**
     * converts a hex-string to a Integer (negativ or positive) 
     *  
     * @param str value to convert
     * @return the converted value for the given hex-string 
     */
    private static int getIntegerFromHex(String str) {
        // read as long, so eight digits with the high bit set give a negative int: FFFFFFFF is -1
        int value = (int) Long.parseLong(str, 16);
        return value;
    }

    /**
     * converts a hex-string to a Long (negativ or positive) 
     *  
     * @param str value to convert
     * @return the converted value for the given hex-string 
     */
    private static long getLongFromHex(String str) {
        // read as BigInteger, so sixteen digits with the high bit set give a negative long
        long value = new BigInteger(str, 16).longValue();
        return value;
    }
    
    /**
     * @param clazz the class to get the name from
     * @return the name without the package prefix
     */
    public static String getSimpleClassName(Class clazz) {
        String retVal = null;
        if (clazz != null) {
            String fullName = clazz.getName();
            retVal = fullName.substring(fullName.lastIndexOf(".")+1);
        } 
        return retVal;
    }

}
