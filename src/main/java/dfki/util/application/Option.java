package dfki.util.application;

import java.util.Collection;
import java.util.LinkedList;

/** Representation of a commanda line argument option
  *
  */
public class Option implements Cloneable {

    /**
     * Named booleans for the constructor flags; pass NEEDS_VALUE/WITHOUT_VALUE, UNIQUE/MULTIPLE
     * and NECESSARY/NOT_NECESSARY in that order.
     */
    public static final boolean UNIQUE         = true;
    public static final boolean MULTIPLE       = false;

    public static final boolean NEEDS_VALUE    = true;
    public static final boolean WITHOUT_VALUE  = false;

    public static final boolean NECESSARY      = true;
    public static final boolean NOT_NECESSARY  = false;


    private String mName;
    private int mCode;
    private boolean mNeedsValue;
    private boolean mIsUnique;
    private boolean mIsNecessary;

    private String mValue;
    /**
     * Collects every value of a MULTIPLE option in arrival order and stays empty for UNIQUE ones;
     * mValue always holds the most recent value.
     */
    private LinkedList mValues;
    private String mDefaultValue;
    private String mDescription;


    /** Creates a new option
      *
      * @param name           the name of the option (e.g. '-a')
      * @param code           the code of the option (to identify the option
      *                       e.g. '0')
      * @param needsValue     indicates whether the option requires a value
      * @param isUnique       indicates if the option may appear only
      *                       once
      * @param necessary      indicates whether the option is necessary
      * @param defaultValue   the default value of the option
      */
    public Option (String name, int code, boolean needsValue, boolean isUnique,
				   boolean necessary, String defaultValue) {
	this (name, code, needsValue, isUnique, necessary, defaultValue, "");
    }

    /** Creates a new option
      *
      * @param name           the name of the option (e.g. '-a')
      * @param code           the code of the option (to identify the option
      *                       e.g. '0')
      * @param needsValue     indicates whether the option requires a value
      * @param isUnique       indicates if the option may appear only
      *                       once
      * @param necessary      indicates whether the option is necessary
      * @param defaultValue   the default value of the option
      * @param description    short description of what the option is for
      */
    public Option (String name, int code, boolean needsValue, boolean isUnique,
			       boolean necessary, String defaultValue, String description) {
	mName        = name;
	mCode        = code;
	mNeedsValue  = needsValue;
	mIsUnique    = isUnique;
	mIsNecessary = necessary;
	mValue       = null;
	mValues      = new LinkedList();
	mDefaultValue = defaultValue;
	mDescription = description;
    }


    public Option (Option other) {
	mName        = other.mName;
	mCode        = other.mCode;
	mNeedsValue  = other.mNeedsValue;
	mIsUnique    = other.mIsUnique;
	mIsNecessary = other.mIsNecessary;
	mDefaultValue   = other.mDefaultValue;
	mValue       = other.mValue;
	mDescription = other.mDescription;
	// The value list is cloned so values added to the copy do not show in the original;
	// OptionReader relies on this to keep registered options free of parsed values.
	mValues      = (LinkedList) other.mValues.clone();
    }

    
    /** Clone this object
      */
    public Object clone () {
	return new Option (this);
    }


    /** Get the name of the option (e.g. '-a')
      */
    public String getName () {
	return mName;
    }


    /** Get the code of the option
      */
    public int getCode () {
	return mCode;
    }


    /** Get if option is unique.
      */
    public boolean isUnique () {
	return mIsUnique;
    }


    /** Get if the option requires a value
      */
    public boolean needsValue () {
	return mNeedsValue;
    }


    /** Sets the value
      */
    public void setValue (String value) {
	mValue = value;
	if (!mIsUnique)
	    mValues.add (value);
    }


    /** Gets the value, or the default value if none is set
      */
    public String getValue () {
	// null means no value was given; an explicitly set value always wins over the default.
	if (mValue == null)
            return mDefaultValue;
        else
	    return mValue;
    }


    /** Gets all values; falls back to the single value if none were collected
      */
    public Collection getValues () {
	// For UNIQUE options mValues is empty, so this yields a fresh one-element list with the value
	// or the default; with neither, the empty internal list is returned.
	LinkedList l = mValues;
	String value = getValue ();
        if (l.isEmpty() && value != null) {
            l = new LinkedList ();
            l.add (value);
        }
        return l;
    }


    public boolean valueIsSet () {
	// A default value counts as set in both branches, because getValue and getValues fall back to
	// it.
	if (mIsUnique)
	    return getValue() != null;
	else
	    return getValues ().size () != 0;
    }


    /** Get if the option is necessary.
      */
    public boolean isNecessary () {
	return mIsNecessary;
    }


    /** Gives a short description about what the option is for
      */
    public void setDescription (String d) {
	mDescription = d;
    }

    /** Get a short description about what the option is for
      */
    public String getDescription () {
	return mDescription;
    }


    /** Get the default value of the option
      */
    public String getDefaultValue () {
	return mDefaultValue;
    }
    
    public String toString () {
	String s = mName;
	if (mNeedsValue)
	    s += ":" + getValue ();
	return mName;
    }
}
