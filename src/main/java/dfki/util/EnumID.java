package dfki.util;

/**
 * An enumeration entry holding an int value and a name.
 */
public class EnumID {

    private int mValue;
    private String mName;


    protected EnumID (int value, String name) {
	mValue = value;
	mName = name;
    }


    public int value () {
	return mValue;
    }


    public String getName () {
	return mName;
    }


    /** Gives the entry of <tt>ids</tt> with the given value, or null
     */
    public static EnumID findEnumID (int value, EnumID[] ids) {
	for (int i=0; i<ids.length; i++) {
	    if (ids[i].value () == value)
		return ids[i];
	}
	return null;
    }


    /** Gives the entry of <tt>ids</tt> with the given name, or null
     */
    public static EnumID parseEnumID (String name, EnumID[] ids) {
	for (int i=0; i<ids.length; i++) {
	    if (ids[i].getName ().equals (name))
		return ids[i];
	}
	return null;
    }
}
