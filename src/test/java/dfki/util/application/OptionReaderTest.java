/*
 * Exercises OptionReader with four options: one unique with a value, one that may repeat, one with
 * default "3", and a flag without a value. The tests read values and leftovers, read a second
 * command line with the same reader, compare the overview text, and check the messages for
 * unknown, valueless, repeated and missing necessary options.
 */
package dfki.util.application;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class OptionReaderTest {

    private final Option file = new Option ("-f", 0, Option.NEEDS_VALUE, Option.UNIQUE,
					    Option.NOT_NECESSARY, null, "config file");
    private final Option tag = new Option ("-t", 1, Option.NEEDS_VALUE, Option.MULTIPLE,
					   Option.NOT_NECESSARY, null);
    private final Option level = new Option ("-l", 2, Option.NEEDS_VALUE, Option.UNIQUE,
					     Option.NOT_NECESSARY, "3");
    private final Option verbose = new Option ("-v", 3, Option.WITHOUT_VALUE, Option.UNIQUE,
					       Option.NOT_NECESSARY, null);
    private final OptionReader reader = new OptionReader (new Option[] {file, tag, level, verbose});

    @Test
    void readsValuesMultipleOptionsFlagsDefaultsAndLeftoverArguments () throws Exception {
	// Options are taken only up to "in", the first plain argument, so "-x" after it is left over
	// rather than refused as unknown.
	reader.readArgs (new String[] {"-f", "cfg.xml", "-t", "a", "-v", "-t", "b", "in", "-x"});

	assertEquals ("cfg.xml", reader.getOptionValue (file));
	assertEquals (Arrays.asList ("a", "b"), reader.getOptionValues (tag));
	assertTrue (reader.hasOption (verbose));
	assertFalse (reader.hasOption (level));
	// An absent option still yields its default here, but getOptionValues lists only given values,
	// so it is empty.
	assertEquals ("3", reader.getOptionValue (level));
	assertEquals (Collections.emptyList (), reader.getOptionValues (level));
	assertArrayEquals (new String[] {"in", "-x"}, reader.pendingArgs ());

	// the registered options keep no parsed values for the next command line
	reader.readArgs (new String[] {"-t", "c"});
	assertEquals (Arrays.asList ("c"), reader.getOptionValues (tag));
	assertNull (reader.getOptionValue (file));
	assertFalse (reader.hasOption (verbose));
	// With nothing left over, pendingArgs is null rather than an empty array.
	assertNull (reader.pendingArgs ());
    }

    @Test
    void overviewListsEachOptionWithValueDescriptionAndDefault () {
	// Options are listed sorted by name, not in the order registered; a description follows " : "
	// and a default gets its own indented line.
	assertEquals ("Options: \n"
		      + "-f <val>  : config file\n"
		      + "-l <val> \n        default: '3'\n"
		      + "-t <val> \n"
		      + "-v \n", reader.getOverview ());
    }

    @Test
    void refusesUnknownMissingArgumentsRepeatedUniqueAndMissingNecessary () {
	assertEquals ("Unkown option: '-x'", refused (reader, "-x").getMessage ());
	assertEquals ("Missing argument for: '-f'", refused (reader, "-f").getMessage ());
	// An argument starting with a dash is taken as the next option, not a value, even "-5".
	assertEquals ("Missing argument for: '-f'", refused (reader, "-f", "-5").getMessage ());
	assertEquals ("Not a multiple option: '-f'",
		      refused (reader, "-f", "a", "-f", "b").getMessage ());

	Option needed = new Option ("-n", 4, Option.NEEDS_VALUE, Option.UNIQUE,
				    Option.NECESSARY, null);
	// JUnit makes a new instance per test, so the necessary option added here does not reach the
	// other tests' reader.
	reader.addOption (needed);
	assertEquals ("Option '-n' is missing", refused (reader, "-v").getMessage ());
    }

    @Test
    void aNecessaryOptionWithDefaultCountsAsGiven () throws Exception {
	// The default satisfies the necessary option, so an empty command line passes and hasOption is
	// true.
	Option needed = new Option ("-n", 4, Option.NEEDS_VALUE, Option.UNIQUE,
				    Option.NECESSARY, "dflt");
	reader.addOption (needed);
	reader.readArgs (new String[0]);
	assertTrue (reader.hasOption (needed));
	assertEquals ("dflt", reader.getOptionValue (needed));
    }

    /**
     * Runs readArgs, expects it to fail, and returns the exception for its message.
     */
    private static OptionReader.Exception refused (OptionReader r, String... args) {
	return assertThrows (OptionReader.Exception.class, () -> r.readArgs (args));
    }
}
