/*
 * Formats an int or long with java.text.DecimalFormat, using an optional pattern and a factor the
 * value is first multiplied by. The public getString methods always set the factor, so their
 * output always comes from value*factor computed as a float.
 */
package arc.remgem.utils;

import arc.ext.util.ExtStringUtils;

import java.text.DecimalFormat;

public class StringFormat {

    private Number mValue;
    private boolean mHasFactor = false;
    private float mFactor = -1;
    private String mFormat = null;

    public static String getString(final long value, final String format, final float factor){
	final StringFormat formatter = new StringFormat(value);
	if(format != null){
	    formatter.setFormat(format);
	}
        formatter.setFactor(factor);
        return formatter.getFormattedString();
    }

    public static String getString(final int value, final String format, final float factor){
	final StringFormat formatter = new StringFormat(value);
	if(format != null){
	    formatter.setFormat(format);
	}
	formatter.setFactor(factor);
	return formatter.getFormattedString();
    }

    private StringFormat(final int value) {
	mValue = new Integer(value);
    }

    private StringFormat(final long value) {
	mValue = new Long(value);
    }

    private void setFactor(final float factor){
	mHasFactor = true;
	mFactor = factor;
    }

    private void setFormat(final String format){
	mFormat = format;
    }

    /**
     * For example, getString(1500, "#.0", 0.1f) multiplies to 150.0 and formats it as "150.0".
     * Without a pattern, DecimalFormat's default for the default locale applies.
     */
    public String getFormattedString(){
	final DecimalFormat formatter = new DecimalFormat();
	if(mFormat != null){
	    formatter.applyPattern(mFormat);
	}
	if(mHasFactor){
	    if(mValue instanceof Long)
		return formatter.format(((Long)mValue).longValue()*mFactor);
	    else
		return formatter.format(((Integer)mValue).intValue()*mFactor);
	}
        return formatter.format(mValue);
    }

    /**
     * Replaces only <, > and the double quote; all other characters are left unchanged.
     */
    public static String escapeHTML(String src){
	String result = ExtStringUtils.replaceAll(src, "<", "&lt;");

	result = ExtStringUtils.replaceAll(result, ">", "&gt;");

	result = ExtStringUtils.replaceAll(result, "\"", "&quot;");

	return result;
    }
}
