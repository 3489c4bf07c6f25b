package dfki.util.config;

import java.util.Map;

/**
  * Reads property settings for <tt>Config</tt>, e.g. from an XML file
  * (<tt>XMLConfigReader</tt>) or from Java Properties
  * (<tt>JavaPropertyReader</tt>).
  */
public abstract class ConfigReader {

    /** An exception indicating that the settings could not be read.
      */
    public static class Exception extends java.lang.Exception {
	public Exception (String msg) {
	    super (msg);
	}
    }


    /** Returns the settings read, mapping each property id to a String
      * or a String[] value.
      */
    public abstract Map readPropertySettings () throws Exception;
}
