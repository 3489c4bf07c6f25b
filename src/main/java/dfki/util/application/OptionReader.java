package dfki.util.application;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

/** Parses the given command line, looks for options which are defined
 *  beforehand and collects them.
 *
 *
 */
public class OptionReader {

    /**
     * Registered options keyed by name, e.g. "-a"; mGivenOptions holds the parsed ones keyed by
     * Integer code, so options sharing a code are treated as the same option.
     */
    private TreeMap mOptionMap;
    private TreeMap mGivenOptions;

    /** Looked the positon within the arguments while parsing them
     */
    private int mCurrentIndex = -1;

    /** Contains the arguments which are parsed at the moment.
     *  Neccessary, because the running of the calling method uses this array
     *  too!
     */
    private String[] mArgs;


    public static class Exception extends java.lang.Exception {
	public Exception (String msg) {
	    super (msg);
	}
    }


    /** Creates a new instance with a given array of options
     */
    public OptionReader (Option[] options) {
	mOptionMap = new TreeMap ();
	mGivenOptions = new TreeMap ();
	addOption (options);
    }

    /** Add one new option to the reader
     */
    public void addOption (Option option) {
	mOptionMap.put (option.getName(), option);
    }

    /** Add a bunch of new options to the reader
     */
    public void addOption (Option[] options) {
	for (int i=0; i<options.length; i++) {
	    addOption (options[i]);
	}
    }


    /** Fetches all appearing options in the command line arguments <tt>args</tt>
     *
     * @throw Exception  if an option is invalid or a necessary option is missing
     */
    public void readArgs (String[] args) throws Exception {
	mCurrentIndex = 0;

	// -1 marks that no argument is left; every index check in this class tests for it before
	// touching mArgs.
	if (args.length == 0)
	    mCurrentIndex = -1;

	/** The array of arguments need to be accessed in other
	    methods too.
	*/
	mArgs = args;

	mGivenOptions = new TreeMap ();

	// Parsing stops at the first argument not starting with "-"; it and everything after it are
	// left for pendingArgs.
	while (hasMoreOptions()) {
	    nextOption ();
	}

	Collection options = mOptionMap.values ();
	Iterator i = options.iterator ();
	while (i.hasNext()) {
	    Option option = (Option) i.next ();
	    if (!option.isNecessary())
		continue;
	    int code = option.getCode ();
	    boolean given = mGivenOptions.get (new Integer(code)) != null;
	    if (!given) {
		// A necessary option that was not given still passes when it has a default value, and
		// hasOption then reports it as present.
		if (option.valueIsSet()) 
		    mGivenOptions.put (new Integer(code), option);
		else {
		    throw new Exception ("Option '" + option.getName() + "' is "
					+ "missing");
		}
	    }
	}
    }


    /** Returns true if the given option is found in
     *  the command line arguments.
     */
    public boolean hasOption (Option option) {
	int code = option.getCode ();
        Option o = (Option) mGivenOptions.get (new Integer(code));
	return o != null;
    }


    /** Returns the value of the given option
     *
     * @return the value of the given option or, if the option is not found,
     *                     the value of <tt>option</tt> itself.
     */
    public String getOptionValue (Option option) {
        int code = option.getCode ();
	Option o = (Option) mGivenOptions.get (new Integer(code));
	if (o == null)
	    return option.getValue();
	return o.getValue ();
    }


    /** Returns the values of the given option
     *
     * @return the values of the given option or an empty collection
     *                     if option is not found.
     */
    public Collection getOptionValues (Option option) {
        int code = option.getCode ();
	Option o = (Option) mGivenOptions.get (new Integer(code));
	if (o == null)
	    return new LinkedList ();
	return o.getValues ();
    }


    /** Returns true if the current argument is an option
     */
    public boolean hasMoreOptions () {
	if (getCurrentIndex() == -1)
	    return false;

	return isOption (getCurrentIndex());
    }


    /**
     * @throws Exception   if the option is unknown, repeated although unique,
     *                     or its argument is missing
     */
    public Option nextOption () throws Exception {
        // Call only while hasMoreOptions is true; at the end of the arguments optionStr is null
        // and the TreeMap lookup throws NullPointerException.
        String optionStr = getCurrentArg ();
	Option option = (Option) mOptionMap.get (optionStr);

        if (option == null) {
	    throw new Exception ("Unkown option: '" + optionStr + "'");
	}
	
	Option oldOption = (Option) mGivenOptions.get (new Integer(option.getCode()));
	if (oldOption != null) {
	    if (option.isUnique()) {
		throw new Exception ("Not a multiple option: '" + option + "'");
	    }
	    // A repeated MULTIPLE option continues from the earlier parsed copy, so its clone below
	    // keeps all values given so far.
	    option = oldOption;
	}

	increaseIndex ();

	if (option.needsValue()) {
	    // Values go into a clone, leaving the registered option without parsed values for the next
	    // readArgs.
	    option = (Option) option.clone ();
	    // An argument starting with "-" is never taken as a value, so "-n -5" reports a missing
	    // argument.
	    if (getCurrentIndex() == -1 || isOption(getCurrentIndex())) {
		throw new Exception ("Missing argument for: '"
				     + optionStr + "'");
	    }

	    option.setValue (getCurrentArg ());
	    increaseIndex ();
	}

        mGivenOptions.put (new Integer(option.getCode()), option);
	return option;
    }


    private boolean increaseIndex () {
	mCurrentIndex ++;
	if (mCurrentIndex >= mArgs.length)
	    mCurrentIndex = -1;
	return mCurrentIndex != -1;
    }
	
    
    private int getCurrentIndex () {
	return mCurrentIndex;
    }

    
    private String getCurrentArg () {
	int idx = getCurrentIndex ();
	if (idx == -1)
	    return null;
	return mArgs [idx];
    }

    
    private boolean isOption (int index) {
	return mArgs[index].startsWith ("-");
    }
    


    /** Gets the arguments in the cmd. line, that had not been parsed. 
        This should be the application arguments, with options and all their
        arguments removed.
      * This method should be called after the option list had been read to 
        fetch all left arguments.
     */
    public String[] pendingArgs () {
	String[] pending = null;
	int idx = getCurrentIndex ();
	// Returns null rather than an empty array when no arguments remain. Example: {"-a", "x",
	// "in.txt"} with -a needing a value leaves {"in.txt"}.
	if (idx > -1 && idx < mArgs.length) {
	    int pl = mArgs.length - idx;
	    pending = new String[pl];
	    for (int i=0; i<pl; i++) 
		pending[i] = mArgs[idx+i];
	}
	return pending;
    }


    public String getOverview () {
	String s = "Options: \n";
        Iterator i = mOptionMap.values().iterator ();
        while (i.hasNext()) {
	    Option option = (Option) i.next ();
	    String description = option.getDescription ();
	    String defaultValue = option.getDefaultValue ();
	    s += option.getName () + " ";
	    if (option.needsValue())
		s += "<val> ";
            // description must be non-null; the six-argument Option constructor supplies an empty
            // string.
            if (description.length() != 0)
		s += " : " + description;
	    if (defaultValue != null)
		s += "\n        default: '" + defaultValue + "'";
	    s += "\n";
	}
	return s;
    }

}
