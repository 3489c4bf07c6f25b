/*
 * Parses the command line for a -config file and any -tag values, and prints the option overview
 * and stops when no file is given. With a file, it prints the tags and the leftover arguments,
 * then loads the XML file as the shared Config. It then prints one setting and the whole
 * configuration, and traces main through the module's Debug object around parsing a small XML
 * string and printing its text.
 */
import dfki.util.Strings;
import dfki.util.application.Option;
import dfki.util.application.OptionReader;
import dfki.util.config.Config;
import dfki.util.config.XMLConfigReader;
import dfki.util.debug.Debug;
import dfki.util.xml.XML;

import org.w3c.dom.Document;

/**
 * A short example of the library's use; see README.md for how to run it.
 */
public class Example {

    /**
     * Only gives a property an id and a description; main builds one to look up app.greeting.
     */
    static class Setting extends Config.Property {
	Setting (String id, String description) {
	    super (id, description);
	}
    }


    public static void main (String[] args) throws Exception {
	// Takes one value, may appear once, may be left out and has no default, as the flag constants
	// passed say.
	Option file = new Option ("-config", 0, Option.NEEDS_VALUE, Option.UNIQUE,
				  Option.NOT_NECESSARY, null, "the XML config file");
	Option tag = new Option ("-tag", 1, Option.NEEDS_VALUE, Option.MULTIPLE,
				 Option.NOT_NECESSARY, null, "a tag, may be given more than once");
	OptionReader options = new OptionReader (new Option[] {file, tag});
	options.readArgs (args);
	// Without a file there is nothing to load, so the usage text is printed instead.
	if (!options.hasOption (file)) {
	    System.out.print (options.getOverview ());
	    return;
	}
	System.out.println ("tags: " + options.getOptionValues (tag));
	System.out.println ("left over: " + Strings.from (options.pendingArgs ()));

	// Loads the file's settings into the shared configuration that the lookup below reads.
	Config cfg = Config.cfg (new XMLConfigReader (options.getOptionValue (file)));
	System.out.println ("greeting: "
			    + cfg.getPropertyValue (new Setting ("app.greeting", "a greeting")));
	System.out.print (cfg);

	// config.xml sets the mode of module "example" to TRACE
	Debug debug = Debug.forModule ("example");
	debug.entering ("main");

	Document doc = XML.dom ().readFromString ("<note><to>you</to><body>Hi there</body></note>");
	System.out.println ("XML text: " + XML.DOM.getText (doc.getDocumentElement ()));
	debug.leaving ("main");
    }
}
