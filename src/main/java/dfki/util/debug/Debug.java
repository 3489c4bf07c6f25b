package dfki.util.debug;

import dfki.util.EnumID;
import dfki.util.config.Config;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * <p>
 * The class Debug implements a mechanism for filtering out debug messages
 * based on so called "debug modes". The known modes are NODEBUG, ERROR,
 * WARNING, NORMAL, TRACE and FULL; a mode may also be given as a binary
 * bit pattern. The output methods are:
 * <ul>
 * <li>message(...) - Sends plain output (System.out by default) if the INFORM bit is set,</li>
 * <li>error(...) - Sends output (System.err by default) if the ERROR bit is set.</li>
 * <li>warning(...) - Sends output (System.err by default) if the WARNING bit is set.</li>
 * <li>entering(...), leaving(...) - Sends output (System.out by default) if the TRACE bit is set.</li>
 * <li>internal(...) - Sends output (System.out by default) if the INTERNAL bit is set.</li>
 * </ul>
 * </p>
 * <p>
 * <b>Debug</b> uses the {@link dfki.util.config.Config Config-Unit} to read the debug mode
 * of a module from the property <code>Debug</code>. For each
 * module to be debugged execute: <b>Debug.forModule(<i>moduleName</i>)</b>.
 * The output can be redirected with printMessagesTo() and printErrorsTo().
 * Please note, that Debug.forModule() creates singleton like objects per module.
 * </p>
 * @see Debug.Mode
 */
public class Debug
{
	/**
	 * The wrapping constructor keeps only the message; the cause and its stack trace are not kept.
	 */
	public static class Exception extends java.lang.Exception 
	{
		/**
		 * @ensures out.getMessage.equals(msg)
		 */
		public Exception(String msg)
		{
			super(msg);
		}

		/**
		 * @ensures out.getMessage.equals(e.getMessage)
		 */
		public Exception(java.lang.Exception e)
		{
			super(e.getMessage());
		}
	}	

	public final static class Property
		extends Config.Property
	{
		/**
		 * The property read per module in updateSettings.
		 */
		public final static Property Debug =
			new Property("Debug", "Common debug mode");

		private Property(String id, String descr)
		{
			super(id, descr);
		}
	}

	/**
	 * The class Mode is used to store and enumerate the debug modes defined in Debug.
	 */
	public final static class Mode extends EnumID
	{
		/**
		 * Each code is a separate bit, so sums of distinct codes equal their bitwise OR: NORMAL is
		 * 4 + 2 + 1 = 7, WARNING is 4 + 2 + 16 = 22, FULL is 31.
		 */
		public final static int NONE_CODE = 0;
		public final static int INFORM_CODE = 1;
		public final static int WARNING_CODE = 2;
		public final static int ERROR_CODE = 4;
		public final static int TRACE_CODE = 8;
		public final static int INTERNAL_CODE = 16;

		/**
		 * Only ERROR messages shown. All other messages are ignored.
		 */
		public final static Mode ERROR = new Mode(ERROR_CODE, "ERROR");

		/**
		 * WARNINGS, ERRORS and internal messages are shown.
		 */
		public final static Mode WARNING = new Mode(ERROR_CODE + WARNING_CODE + INTERNAL_CODE, "WARNING");

		/**
		 * normal running mode: TRACE messages are suppressed.
		 */
		public final static Mode NORMAL = new Mode(ERROR_CODE + WARNING_CODE + INFORM_CODE, "NORMAL");

		/**
		 * trace mode: ERROR, TRACE and internal messages are shown.
		 */
		public final static Mode TRACE =
			new Mode(ERROR_CODE + INTERNAL_CODE + TRACE_CODE, "TRACE");

		/**
		 * full debug contains all possible debug messages.
		 */
		public final static Mode FULL =
			new Mode(ERROR_CODE + WARNING_CODE + INFORM_CODE + TRACE_CODE + INTERNAL_CODE, "FULL");

		/**
		 * Suppress all messages for performance.
		 */
		public final static Mode NODEBUG = new Mode(NONE_CODE, "NODEBUG");

		/**
		 * Names and values are looked up in this table; a bit pattern not listed here can be set
		 * only as a binary string and is reported by its number.
		 */
		private final static EnumID[] ALL_MODES = {FULL, ERROR, WARNING, TRACE, NORMAL, NODEBUG};

		private Mode(int code, String name)
		{
			super(code, name);
		}
	}


	public final static Mode DEFAULT_DEBUG_MODE = Mode.NORMAL;


	/**
	 * Allows to set the debug mode for the current object by name instead of number.
	 */
	public void setDebugMode(String mode) throws Exception
	{
		// Throws for a string that is neither a listed mode name nor a binary number up to FULL.
		setDebugMode(debugLevelFromString(mode));
	}

	public void setDebugMode(Mode m)
	{
		setDebugMode(m.value());
	}


	public void setDebugMode(int mode)
	{
		// Setting the current mode again prints nothing.
		if (mDebugMode == mode)
		{
			return;
		}
		mDebugMode = mode;

		// The int overload takes any value; the range check exists only in debugLevelFromString.
		EnumID lvl = EnumID.findEnumID(mode, Mode.ALL_MODES);
		String id = lvl != null ? lvl.getName() : "" + mode;
		// Logged after the new mode is in place, so it appears only if the new mode has the
		// INTERNAL bit: switching to WARNING (22) prints it, switching to NORMAL (7) does not.
		internal("Debug mode set to " + id);
	}


	/**
	 * @requires mode is one of NODEBUG,ERROR,WARNING,NORMAL,TRACE,FULL
	 *           or a binary number not greater than FULL
	 * @ensures out is the bit pattern of the given mode
	 */
	private int debugLevelFromString(String debugLevel) throws Exception 
	{
		EnumID dt = EnumID.parseEnumID(debugLevel, Mode.ALL_MODES);
		if (dt != null)
		{ return dt.value(); }
		// If parseEnumID finds no named mode, the string is read as base 2: "10110" gives 22,
		// while "100000" gives 32, above FULL, and is rejected.
		int bitmuster = 0;
		try
		{
			bitmuster = Integer.parseInt(debugLevel, 2);
			if(bitmuster > Mode.FULL.value())
			{
				// Routes an out-of-range number through the catch below so it gets the same
				// message as an unparsable one.
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e)
		{ throw new Exception("Invalid debug mode: " + debugLevel); }
		return bitmuster;
	}

	public int getDebugMode() { return mDebugMode; }

	/**
	 * Interface class for receiving DebugMessages.
	 */
	public static interface MessageHandler
	{
		/**
		 * Prints a single line
		 */
		public void println(String line);

		/**
		 * Flushes the message handler
		 */
		public void flush();
	}

	
	/**
	 * Creates a new Debug instance for the given module and updates its
	 * settings whenever the configuration changes.
	 */
	private Debug(String module)
	{
		mModuleName = module;
		// Handlers are set before updateSettings, which may already print an error or the mode
		// change.
		printMessagesTo(System.out);
		printErrorsTo(System.err);

		mConfig = Config.cfg();
		mListener = new Config.ChangeListener()
		{
			public void hasChanged() { updateSettings(); }
		};
		// Each reported configuration change re-reads the mode, until deactivate removes the
		// listener.
		mConfig.addChangeListener(mListener);

		// Assigned directly, without a message, so a module without a configured value stays at
		// NORMAL.
		mDebugMode = Debug.DEFAULT_DEBUG_MODE.value();
		updateSettings();
	}

	/**
	 * Maps each module name to its single instance; names from forThread include the thread name.
	 */
	private static Hashtable mDebugEntries = new Hashtable();


	/**
	 * Returns the Debug instance registered for the module, creating and
	 * registering it if necessary.
	 */
	public static synchronized Debug forModule(String module)
	{
		Debug out = null;
		if (mDebugEntries.containsKey(module))
		{ out = (Debug)mDebugEntries.get(module); }
		else
		{
			out = new Debug(module);
			mDebugEntries.put(module, out);
		}
		return out;
	}


	/**
	 * Returns the Debug instance for the module combined with the name of the current thread.
	 */
	public static Debug forThread(String module)
	{
		// Example: module "net" in thread "main" gives "net.main", which is also the path used to
		// look up the Debug property.
		String moduleName = module + "." + Thread.currentThread().getName();
		return forModule(moduleName);
	}


	/**
	 * Removes this instance from the registered modules and from the configuration's listeners.
	 */
	public void deactivate()
	{
		// The registry entry and the config listener go; a later forModule call with the same
		// name creates a new instance.
		mDebugEntries.remove(mModuleName);
		mConfig.removeChangeListener(mListener);
	}


	/**
	 * Reads the debug mode of the module from the configuration.
	 * @ensures Debug level is set to the configured value if there is one.
	 *          If the value is invalid, the level will be set to Debug.DEFAULT_DEBUG_MODE.
	 */
	public void updateSettings()
	{
		try
		{
			String dLev =
				mConfig.getPropertyValueInPath(mModuleName, Property.Debug);
			// A missing value keeps the current mode instead of resetting it to the default.
			if (dLev == null) { return; }

			setDebugMode(dLev);
		}
		catch(Config.Exception shouldNotHappen) { error(shouldNotHappen); }
		catch(Exception e)
		{
			// The error is printed under the old mode, then the default is set.
			error(e);
			setDebugMode(DEFAULT_DEBUG_MODE);
		}
	}

	/**
	 * A wrapper for the debug messages system.out.
	 * @ensures message system is set.
	 */
	public void printMessagesTo(PrintWriter pw)
	{
		mOutHandler = new PrintWriterAdapter(pw);
	}
    

	/**
	 * A wrapper for the debug messages system.out.
	 * @ensures message system is set.
	 */
	public void printMessagesTo(OutputStream os)
	{
		// This PrintWriter has no autoflush; every output method flushes after each line.
		printMessagesTo(new PrintWriter(os));
	}

	/**
	 * A wrapper for the debug messages system.out.
	 * @ensures message system is set.
	 */
	public void printMessagesTo(MessageHandler h)
	{
		mOutHandler = h;
	}

	/**
	 * A wrapper for the debug messages system.err.
	 * @ensures error system is set.
	 */
	public void printErrorsTo(PrintWriter pw)
	{
		mErrHandler = new PrintWriterAdapter(pw);
	}
    

	/**
	 * A wrapper for the debug messages system.err.
	 * @ensures error system is set.
	 */
	public void printErrorsTo(OutputStream os)
	{
		printErrorsTo(new PrintWriter(os));
	}

	/**
	 * A wrapper for the debug messages system.err.
	 * @ensures error system is set.
	 */
	public void printErrorsTo(MessageHandler h)
	{
		mErrHandler = h;
	}


	/**
	 * Standard method for printing a debug message if the INFORM bit is set.
	 */
	public void message(String line)
	{
		if((Mode.INFORM_CODE & mDebugMode) != 0)
		{
			out().println(prettyModuleName() + ">" + line);
			out().flush();
		}
	}


	/**
	 * Standard method for printing a debug message if the INFORM bit is set.
	 */
	public void message(Object o, String line)
	{
		if((Mode.INFORM_CODE & mDebugMode) != 0)
		{
			out().println(prettyModuleName() +
										"> " + o.getClass().getName() + ": " + line);
			out().flush();
		}
	}


	/**
	 * Standard method for printing a debug message if the INFORM bit is set.
	 */
	public void message(Class c, String line)
	{
		if((Mode.INFORM_CODE & mDebugMode) != 0)
		{
			out().println(prettyModuleName() + "> " + c.getName() + ": " + line);
			out().flush();
		}
	}


  /**
 	 * Prints a warning if the WARNING bit is set.
	 */
	public void warning(String line)
	{
		if((Mode.WARNING_CODE & mDebugMode) != 0)
		{
			err().println(prettyModuleName() + "Warning: " + line);
			err().flush();
		}
	}

	public void warning(Throwable e)
	{
		warning(e.toString());
	}

  /**
 	 * Prints a warning if the WARNING bit is set.
	 */
	public void warning(Object o, String line)
	{
		if((Mode.WARNING_CODE & mDebugMode) != 0)
		{
			err().println(prettyModuleName()+"Warning: "+
										 o.getClass().getName()+": "+line);
			err().flush();
		}
	}


  /**
 	 * Prints a warning if the WARNING bit is set.
	 */
	public void warning(Class c, String line)
	{
		if((Mode.WARNING_CODE & mDebugMode) != 0)
		{
			err().println(prettyModuleName() + "Warning: "
										+ c.getName() + ": " + line);
			err().flush();
		}
	}


  /**
 	 * Error method for printing an exception with its stack trace
	 */
	public void error(Throwable exc)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exc.printStackTrace(pw);
		if((Mode.ERROR_CODE & mDebugMode) != 0)
		{
			err().println(prettyModuleName() + " Error: " + sw.toString());
			err().flush();
		}
	}


  /**
 	 * Prints an error message if the ERROR bit is set.
	 */
	public void error(String msg)
	{
		if((Mode.ERROR_CODE & mDebugMode) != 0)
		{
			err().println(prettyModuleName() + " Error: " + msg);
			err().flush();
		}
	}


  /**
 	 * Prints an error message if the ERROR bit is set.
	 */
	public void error(Object o, String line)
	{
		if((Mode.ERROR_CODE & mDebugMode) != 0)
		{
			err().println(prettyModuleName()+" Error: "+
										o.getClass().getName()+"."+line);
			err().flush();
		}
	}

  /**
 	 * Prints an error message if the ERROR bit is set.
	 */
	public void error(Class c, String line)
	{
		if((Mode.ERROR_CODE & mDebugMode) != 0)
		{
			err().println(prettyModuleName() + " Error: "
										+ c.getName() + "." + line);
			err().flush();
		}
	}



  /**
 	 * Prints a trace message consisting of the module name and the passed string.
	 */
	public void entering(String line)
	{
		if((Mode.TRACE_CODE & mDebugMode) != 0)
		{
			out().println(prettyModuleName() + " entering: " + line);
			out().flush();
		}
	}


  /**
 	 * Prints a trace message consisting of the module name and the passed string.
	 */
	public void entering(Object o, String line)
	{
		if((Mode.TRACE_CODE & mDebugMode) != 0)
		{
			out().println(prettyModuleName() + " entering: " +
										o.getClass().getName()+"."+line);
			out().flush();
		}
	}

  /**
 	 * Prints a trace message consisting of the module name and the passed string.
	 */
	public void entering(Class c, String line)
	{
		if((Mode.TRACE_CODE & mDebugMode) != 0)
		{
			out().println(prettyModuleName() + " entering: "+
										c.getName()+"."+line);
			out().flush();
		}
	}


	public void leaving(String line)
	{
		if((Mode.TRACE_CODE & mDebugMode) != 0)
		{
			out().println(prettyModuleName()+" leaving: "+line);
			out().flush();
		}
	}


	public void leaving(Object o, String line)
	{
		if((Mode.TRACE_CODE & mDebugMode) != 0)
		{
			out().println(prettyModuleName()+" leaving: "+
										o.getClass().getName()+"."+line);
			out().flush();
		}
	}


	public void leaving(Class c, String line)
	{
		if((Mode.TRACE_CODE & mDebugMode) != 0)
		{
			out().println(prettyModuleName()+" leaving: "+
										c.getName()+"."+line);
			out().flush();
		}
	}


  /**
 	 * Prints an internal debug message
	 */
	public void internal(String line)
	{
		if((Mode.INTERNAL_CODE & mDebugMode) != 0)
		{
			out().println(prettyModuleName()+":"+line);
			out().flush();
		}
	}


	/**
	 * Returns the module name in square brackets, or an empty string if there is none.
	 */
	private String prettyModuleName()
	{
		String mn = mModuleName;
		if(mn!=null&&mn.length()>0)
		{
			mn = "[" + mn + "]";
		}else {mn="";}
		return mn;
	}


	/**
	 * Returns the handler for standard messages
	 */
	private MessageHandler out()
	{
		return mOutHandler;
	}

	/**
	 * Returns the error print handler instance for e.g. error and warning
	 * messages
	 */
	private MessageHandler err()
	{
		return mErrHandler;
	}

	/**
	 * -1 has every bit set; the constructor replaces it before any output.
	 */
	private int mDebugMode = -1;


	private String mModuleName;


	private MessageHandler mOutHandler = null;

	private MessageHandler mErrHandler = null;

	private Config mConfig;

	private Config.ChangeListener mListener;
}
