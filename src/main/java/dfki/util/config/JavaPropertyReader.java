package dfki.util.config;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
  * Reads property settings from Java Properties, e.g. System.getProperties()
  * or a loaded .properties file. Each property name is the id of a setting,
  * its String value is taken as it is.
  */
public class JavaPropertyReader extends ConfigReader {

    private Properties mProperties;


    public JavaPropertyReader (Properties props) {
	mProperties = props;
    }


    public Map readPropertySettings () {
	Map settings = new TreeMap ();
	for (Iterator i=mProperties.stringPropertyNames().iterator(); i.hasNext(); ) {
	    String name = (String) i.next ();
	    settings.put (name, mProperties.getProperty (name));
	}
	return settings;
    }
}
