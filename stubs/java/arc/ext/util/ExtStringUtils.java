package arc.ext.util;

/**
 * Stand-in for the host's string helpers.
 */
public class ExtStringUtils {

	/** Replaces every literal occurrence of find in src; nothing in find or replace is special. */
	public static String replaceAll(String src, String find, String replace) {
		if (src == null || find.length() == 0) {
			return src;
		}
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int at;
		while ((at = src.indexOf(find, from)) != -1) {
			sb.append(src.substring(from, at)).append(replace);
			from = at + find.length();
		}
		return sb.append(src.substring(from)).toString();
	}
}
