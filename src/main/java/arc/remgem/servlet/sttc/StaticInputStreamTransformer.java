/*
 * Rewrites a text stream line by line and returns the result as a new UTF-8 byte stream. Each line
 * holding the @MESSAGE marker has every occurrence replaced by the substitute wrapped in <p> tags.
 */
package arc.remgem.servlet.sttc;

import arc.ext.util.ExtStringUtils;
import arc.remgem.log.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StaticInputStreamTransformer {
    public static final String key = "@MESSAGE";
    public static InputStream transform(InputStream is, String substitute){
        InputStream result;
        StringBuffer sb = new StringBuffer();
	try{
	    // Input is decoded with the platform default charset but re-encoded as UTF-8 below.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    String tempString = null;

	    while ((tempString = reader.readLine()) != null){
		if(tempString.indexOf(key) != -1){
		    tempString = ExtStringUtils.replaceAll(tempString, key, new StringBuffer("<p>").append(substitute).append("</p>").toString());
		}
		// Every line, the last one too, ends with "\n" in the result.
		sb.append(new StringBuffer(tempString).append("\n").toString());
	    }
	    result = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
	} catch(Exception ex) {
	    // On any failure the stream that was passed in is returned as it is, positioned wherever
	    // reading stopped.
	    result = is;
	    Logger.getInstance(StaticInputStreamTransformer.class).error(ex);
	}
	return result;
    }
}
