/*
 * Small string helpers: replace substitutes only the first match of a pattern found at or after a
 * start index, and from renders an array as a bracketed, comma-separated list.
 */
package dfki.util;

public class Strings {

    // replace ---------------------------------------------------------------

    public static String replace (String str, String oldPattern, String
			replaceWith) {
	return replace (str, oldPattern, replaceWith, 0);
    }
    
    
    public static String replace (String str, String oldPattern, String
			replaceWith, int startPos) {
        String result = str;
	
            if (oldPattern == null || replaceWith == null || str == null)
	        return result;

	int index = str.indexOf (oldPattern, startPos);

	if (index == -1)
	    return result;

	// Only the first match is replaced, e.g. replace("abcabc", "b", "X") gives "aXcabc".
	result = str.substring (0, index) + replaceWith;

	if (index + oldPattern.length() < str.length())
	    result += str.substring (index + oldPattern.length());

	return result;
    }


    public static String from (Object[] o) {

	if (o == null)
	    return "null";

	String str = "[";
	// The argument must really be a String[], otherwise this cast throws ClassCastException.
	String[] arg = (String[]) o;

	for (int i=0; i<arg.length; i++) {
	    if (i != 0)
		str += ", ";
	    str += arg[i];
	}

	str += "]";
	
	return str;
    }	
}
