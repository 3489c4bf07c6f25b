package dfki.util.config;

import dfki.util.Strings;
import dfki.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

/**
  * A class for fetching and querying configuration data <p>
  *
  * <h1>Usage:</h1>
  * Config holds and manages the settings and the default settings (usually
  * read by a <tt>ConfigReader</tt>). Fetch a property value by calling
  * <tt>Config.cfg().getPropertyValue (property)</tt>.
  * <br><br>
  * A property could look like:
  * <pre>
  * com.dfki.pages.pagecontent.time = HH.mm.ss
  * </pre>
  * The id-part <code>com.dfki.pages.pagecontent.time</code> answers to 
  * a single value-part <code>HH.mm.ss</code>.
  * A property may be prefixed by a module name, and it may be searched
  * along the path given by the dots of its id
  * (see <tt>getPropertyValuesInPath</tt>).
  */
public class Config implements Cloneable {

    /** An exception indicating a error.
      */
    public static class Exception extends java.lang.Exception {
        public Exception (String msg) {
            super (msg);
        }
    }


    public static class MultiValueException extends Exception {
        public MultiValueException (Property p) {
            super ("'" + p.getId() + "' is " + 
        	   (p.isMultiValued() ? "" : "not") + " a multivalue property");
        }
    }


    /** A property is the definition and the description of a property value pair.
      * It does not prescribe to what module/package/etc. this property can be 
      * used, needed is a self-descriptive id and a description text.
      */
    public static abstract class Property {
        public final static String SEPARATOR = ".";
        public final static boolean MULTI_VALUE  = true;
        public final static boolean SINGLE_VALUE = false;


        /**
         * The id is the key in both settings maps; a module name, when given, is prefixed as
         * moduleName.id.
         */
        private String mId;
        private String mDescription;
        private boolean mIsMultiValued;


        protected Property (String id, String description) {
            this (id, description, SINGLE_VALUE);
        }
        

        protected Property (String id, String description, boolean isMultiValued) {
            mId = id;
            mDescription = description;
            mIsMultiValued = isMultiValued;
        }


        public String getId () {
            return mId;
        }


        public String getDescription () {
            return mDescription;
        }


        public String toString () {
            return mDescription;
        }
    
    	
    	public boolean isMultiValued () {
    	    return mIsMultiValued;
    	}
    };


    public final static String ENABLED = "on";

    /** Saves the only instance of a Config-class.
      */
    private static Config mConfig = null;

    /**
     * Both maps hold a String or a String[] per id, and setters store String[] for multivalued
     * properties. On lookup mSettings wins over mDefaultSettings.
     */
    private Map mSettings;
    private Map mDefaultSettings;

    public interface ChangeListener {
	public void hasChanged ();
    }

    private Collection mChangeListeners;


    /** Get the (maybe new) instance of the Config class
      */
    public static synchronized Config cfg () {
      // Lazily created singleton; synchronized so concurrent first calls share one instance.
      if (mConfig == null)
        mConfig = new Config ();
      return mConfig;
    }


    /** Get the (maybe new) instance of the Config class and adds the
      * settings read by <tt>r</tt> to it
      */
    public static synchronized Config cfg (ConfigReader r) throws ConfigReader.Exception {
        Config c = cfg ();
        // Every call merges another reader's settings into the same instance; later keys overwrite
        // earlier ones.
        c.addSettings (r);
        return c;
    }


    /** Sets up nothing. Properties have to be set by calling one of the
      * setter methods.
      */
    private Config () {
        mSettings = new TreeMap ();
        mDefaultSettings = new TreeMap ();
	mChangeListeners = new LinkedList ();
    }


    /** Creates a Config-Object with given Java Properties.
      *
      * @param props    the Java Properties which should be used
      */
    private Config (Properties props) {
        this ();
        try {
            addDefaultSettings (new JavaPropertyReader (props));
        }
	catch (ConfigReader.Exception shouldNotHappen) {
	    Util.debug().error (shouldNotHappen);
	}
    }
    
    /** Reads the default settings from the given reader.
      *
      * @param reader    the reader of the settings
      * @throw ConfigReader.Exception    if reading fails.
      */
    private Config (ConfigReader reader) throws ConfigReader.Exception {
        this ();
        addDefaultSettings (reader);
    }


    private Config (Config other) {
        // The maps are copied, but String[] values are shared with the original, and listeners are
        // not carried over.
        mSettings = new TreeMap (other.mSettings);
        mDefaultSettings = new TreeMap (other.mDefaultSettings);
	mChangeListeners = new LinkedList ();
    }


    public Object clone () {
        return new Config (this);
    }
    
    
    public void addChangeListener (ChangeListener l) {
	mChangeListeners.add (l);
    }
    
    public void removeChangeListener (ChangeListener l) {
	mChangeListeners.remove (l);
    }
    

    public void addDefaultSettings (ConfigReader r) throws ConfigReader.Exception {
	// Listeners are notified even if the reader returned no settings.
	fetchMap (mDefaultSettings, r.readPropertySettings());
	reportChange ();
    }

    
    public void addSettings (ConfigReader r) throws ConfigReader.Exception {
	fetchMap (mSettings, r.readPropertySettings());
	reportChange ();
    }
    

    // ------- Getter -------------------------------------------------------
    

    /** Get the value of the property <tt>p</tt>
      *
      * @param p    the property
      * @throws MultiValueException  if the property is multivalued
      */
    public String getPropertyValue (Property p) throws MultiValueException {
        return getPropertyValue (null, p);
    }


    /** Get the value of the property <tt>p</tt>, prefixed by the module name
      *
      * @param moduleName  the module name, or <tt>null</tt>
      * @param p           the property
      * @throws MultiValueException  if the property is multivalued
      */
    public String getPropertyValue (String moduleName, Property p) throws MultiValueException {
	// Multivalued properties are refused here whether or not a value is stored; use
	// getPropertyValues for them.
	if (p.isMultiValued())
	    throw new MultiValueException (p);

	String id = p.getId();
	if (moduleName != null)
	    id = moduleName + Property.SEPARATOR + id;
	    
        Object value = getPropertyObject (id);
        // A stored one-element String[] is returned as its element; longer arrays and other types
        // give null.
        return toValue (value);
    }


    /** Fetches the property or, if it is not set, searches it along
      * its path (see <tt>getPropertyValuesInPath</tt>).
      *
      * @param p   the property
      */
    public String getPropertyValueInPath (Property p) throws MultiValueException {
        String value = getPropertyValue (p);
	if (value != null)
	    return value;
	// The full id was already probed above, so the path search starts one level up.
	return toValue (getPropertyObjectInPath (p.getId()));
    }


    /** Fetches the property or, if it is not set, searches it along
      * its path (see <tt>getPropertyValuesInPath</tt>).
      *
      * @param moduleName  the module name, or <tt>null</tt>
      * @param p   the property
      */
    public String getPropertyValueInPath (String moduleName, Property p) throws MultiValueException {
        String value = getPropertyValue (moduleName, p);
	if (value != null)
	    return value;
	String id = p.getId();
	// The module prefix takes part in the path search: "m.a.b" probes "m.b" and then "b".
	if (moduleName != null)
	    id = moduleName + Property.SEPARATOR + id;
	    
	return toValue (getPropertyObjectInPath (id));
    }


    /** Fetches the property <tt>p</tt> and returns the
      * values contained in an array of strings. Returns <tt>null</tt> if the wanted 
      * property is not set.
      *
      * @param p    the property
      */
    public String[] getPropertyValues (Property p) {
	String id = p.getId();
        Object value = getPropertyObject (id);
        // The multivalue flag is not checked; a single String comes back as a one-element array.
        return toValues (value);
    }


    /** Fetches the property <tt>p</tt>, prefixed by the module name, and returns the
      * values contained in an array of strings. Returns <tt>null</tt> if the wanted 
      * property is not set.
      *
      * @param moduleName  the module name, or <tt>null</tt>
      * @param p    the property
      */
    public String[] getPropertyValues (String moduleName, Property p) {
	String id = p.getId();
	if (moduleName != null)
	    id = moduleName + Property.SEPARATOR + id;

        Object value = getPropertyObject (id);
        return toValues (value);
    }


    /** Fetches the default property entry of <tt>p</tt> and returns 
      * the values contained in an array of strings. Returns <tt>null</tt> if 
      * the wanted default property is not set.
      *
      * @param p    the property
      */
    public String[] getDefaultPropertyValues (Property p) {
	String id = p.getId();
        // Only the defaults are consulted, even when mSettings has an entry.
        Object value = mDefaultSettings.get (id);
        return toValues (value);
    }


    /** Fetches the property <tt>p</tt> and returns the
      * values contained in an array of strings. Returns <tt>null</tt> if the wanted 
      * property is not set.
      * Fetches the whole property hierarchy. Tries to find this property in the
      * path given by the dots of the property id. 
      * <p>
      *
      * e.g. If the given property is <tt>a.b.c.d</tt> then the following
      * property strings are probed:
      * <p>
      * <ol>
      * <li>a.b.c.d
      * <li>a.b.d
      * <li>a.d
      * <li>d
      * </ol>
      * until the property could be found.
      * Each id is looked up in the normal settings or, if it is not set
      * there, in the default settings.
      *
      * @param p   the property
      */
    public String[] getPropertyValuesInPath (Property p) throws MultiValueException {
	String[] values = getPropertyValues (p);
	if (values != null)
	    return values;
	return toValues (getPropertyObjectInPath (p.getId()));
    }


    private Object getPropertyObject (String id) {
        Object value = mSettings.get (id);
        
        if (value == null)
        	value = mDefaultSettings.get (id);

        return value;
    }


    private Object getPropertyObjectInPath (String propertyId) throws MultiValueException {
	// Without a dot there is no shorter path, which ends the recursion; its depth equals the
	// number of dots.
	int dot = propertyId.lastIndexOf (Property.SEPARATOR);

	if (dot == -1)
	    return null;

	String path = propertyId.substring (0, dot);
	String name = propertyId.substring (dot + 1);

	// Example: "a.b.c.d" gives path "a.b.c", name "d", newPath "a.b." and id "a.b.d"; the next
	// calls probe "a.d", then "d".
	String newPath = "";
	dot = path.lastIndexOf (Property.SEPARATOR);

	if (dot != -1)
	    newPath = path.substring (0, dot) + Property.SEPARATOR;

	// drop the last path element, keeping the name
	String id = newPath + name;

	Object value = getPropertyObject (id);
	if (value == null)
	    return getPropertyObjectInPath (id);
	return value;
    }


    /** Determines if there is an entry for the given property,
      * in the settings or in the default settings.
      *
      * @param p     the property
      */
    public boolean hasProperty (Property p) {
	// Looks at the bare id only; module-prefixed entries and the path search are not considered.
	return mSettings.containsKey (p.getId ())
	    || mDefaultSettings.containsKey (p.getId ());
    }


    /** Determines if there is an entry for the given default property.
      *
      * @param p     the property
      */
    public boolean hasDefaultValue (Property p) {
	return mDefaultSettings.containsKey (p.getId ());
    }


    /** Simple method to ask if the given property is set to to ON
      */
    public boolean isEnabled (Property p) {
    	String value[] = getPropertyValues (p);
    	// Only the first value counts, compared ignoring case, so "ON" and "On" also enable.
    	return value != null && value.length >= 1 && value[0].equalsIgnoreCase (ENABLED);
    }
    
    
    // ------- Setter -------------------------------------------------------
    

    /** Sets a default property.
      *
      * @param p     the property
      * @param value    the new value of the property
      */
    public void setDefaultPropertyValue (Property p, String value) {
	setValue (mDefaultSettings, p, value);
    }


    /** Sets a default property.
      *
      * @param p     the property
      * @param values    the new values of the property
      */
    public void setDefaultPropertyValues (Property p, String[] values) throws Exception {
	setValues (mDefaultSettings, p, values);
    }


    /** Sets a default property if there is no other default for this property.
      *
      * @param p     the property
      * @param value    the new value of the property
      */
    public void fillInDefaultPropertyValue (Property p, String value) {
	// Only an existing default blocks this; a value in mSettings does not.
	if (hasDefaultValue (p))
	    return;
	setDefaultPropertyValue (p, value);
    }


    /** Sets a default property if there is no other default for this property.
      *
      * @param p     the property
      * @param values    the new values of the property
      */
    public void fillInDefaultPropertyValue (Property p, String[] values) throws Exception {
	if (hasDefaultValue (p))
	    return;
	setDefaultPropertyValues (p, values);
    }


    /** Sets a property.
      *
      * @param p     the property
      * @param value    the new value of the property
      */
    public void setPropertyValue (Property p, String value) {
	setValue (mSettings, p, value);
    }


    /** Sets a property.
      *
      * @param p     the property
      * @param values    the new values of the property
      */
    public void setPropertyValues (Property p, String[] values) throws Exception {
	setValues (mSettings, p, values);
    }


    private void setValue (Map settings, Property p, String value) {
	// A null value is ignored and never removes an existing entry.
	if (value == null)
	    return;
	// Wrapping keeps multivalued properties uniformly stored as arrays.
	if (p.isMultiValued())
	    settings.put (p.getId(), new String[]{value});
	else
	    settings.put (p.getId(), value);
	
	reportChange ();
    }


    private void setValues (Map settings, Property p, String[] values) throws Exception {
	if (values == null)
	    return;
	
	// A single-valued property accepts exactly one value; an empty array is accepted only for
	// multivalued ones.
	if (!p.isMultiValued() && values.length != 1)
	    throw new MultiValueException (p);

	// The caller's array itself is stored, so later changes to it alter the setting.
	settings.put (p.getId(), values);
	
	reportChange ();
    }
    
    
    
    // ------- Printer -------------------------------------------------------


    /** Prints the properties.
      */
    public String toString () {
	String str = null;
	// str stays null only if printing throws.
	try {
	    StringWriter sw = new StringWriter ();
	    printTo (sw);
	    str = sw.toString ();
	}
	catch (IOException e) {
	}
	return str;
    }


    public void printTo (OutputStream os) throws IOException {
	// The stream is flushed by printTo(PrintWriter) but not closed.
	printTo (new PrintWriter (os));
    }
    

    public void printTo (Writer w) throws IOException {
	printTo (new PrintWriter(w));
    }
    

    public void printTo (PrintWriter pw) throws IOException {
        // Sorted union of both key sets, so each id prints once even when it is set in both maps.
        TreeSet keys = new TreeSet (mSettings.keySet());
	keys.addAll (mDefaultSettings.keySet());
	for (Iterator i=keys.iterator();i.hasNext(); ) {
	    String p = (String) i.next ();
	    printTo (p, pw);
	}
	pw.flush ();
    }


    public String toString (Property[] props) {
	String str = null;
	try {
	    StringWriter sw = new StringWriter ();
	    printSettings (props, sw);
	    str = sw.toString ();
	}
	catch (IOException e) {
	}
	return str;
    }
    

    public void printSettings (Property[] props, Writer w) throws IOException {
	printSettings (props, new PrintWriter (w));
    }
    

    public void printSettings (Property[] props, PrintWriter pw) throws IOException {
	for (int i=0; i<props.length; i++) {
	    String id = props[i].getId ();
	    // Shows the effective value, the setting or else the default, without a path search.
	    Object value = getPropertyObject (id);
	    pw.println (id + " = " + toString (value));
	}
    }
    

    private void printTo (String p, PrintWriter pw) throws IOException {
        Object value = mSettings.get (p);
        pw.print (p + " = " + toString (value));
        Object defaultValue = mDefaultSettings.get (p);
        if (defaultValue != null)
            pw.print ("  Default: " + toString (defaultValue));
        pw.println ();
    }
    
    
    /** Prints the given property value setting.
      */
    public String printProperty (Property p) {
	String str = p.getId() + " = ";
	Object value = getPropertyObject (p.getId());
	// Reached only when neither map has the id.
	if (value == null) {
	    str += "<not set>";
	}
	else {
	    str += toString (value);
	}
        str += "  (" + p.getDescription() + ")";

	return str;
    }
    

    /** Private help method, fetches a source map into a target map.
      * Like <tt>putAll</tt>
      */
    private void fetchMap (Map target, Map source) {
	if (source == null || target == null)
	    return;
        // Keys already present are overwritten by the source; a null source or target changes
        // nothing.
        target.putAll (source);
    }


    private String toString (Object o) {
	if (o == null)
	    return "<none>";
	String str = null;
	if (o instanceof String[]) {
	    String[] arg = (String[]) o;
	    // Arrays print as "[a, b]", other values quoted, e.g. 'HH.mm.ss'.
	    str = Strings.from (arg);
	}
	else {
	    str = "'" + o.toString() + "'";
	}
	return str;
    }


    /** Decoding of values is not supported; always returns <tt>null</tt>.
      */
    private String[] decode (String values) {
        return null;
    }



    private String[] toValues (Object o) {
	if (o == null)
	    return null;

	if (o instanceof String)
	    return new String[]{(String) o};

	// The stored array itself is returned, not a copy; changing it changes the configuration.
	if (o instanceof String[])
	    return (String[]) o;

	return null;
    }


    private String toValue (Object o) {
	if (o == null)
	    return null;

	if (o instanceof String)
	    return (String) o;

	if (o instanceof String[]) {
	    String[] vals = (String[]) o;
	    if (vals.length == 1)
		return vals[0];
	}

	return null;
    }
    

    private void reportChange () {
	// Listeners run synchronously in registration order; adding or removing a listener from
	// hasChanged makes the LinkedList iterator throw ConcurrentModificationException.
	for (Iterator i=mChangeListeners.iterator (); i.hasNext(); ) {
	    ((ChangeListener) i.next()).hasChanged ();
	}
    }
    

}
