/*
 * Tests the shared Config: loading Java Properties, set values winning over defaults and how
 * properties print, module-prefixed ids and the search up a dotted path, multi-valued properties,
 * isEnabled, and change listeners. Every test works on the one shared configuration, so each uses
 * ids of its own (cfg., jpr., pa. and so on) to keep the values one test sets from reaching
 * another.
 */
package dfki.util.config;

import static org.junit.jupiter.api.Assertions.*;

import dfki.util.debug.Debug;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class ConfigTest {

    /**
     * The same instance that Config.cfg(reader) fills, as the first test relies on.
     */
    private final Config cfg = Config.cfg ();

    @Test
    void javaPropertiesGiveSettingsAndDebugModes () throws Exception {
	Properties props = new Properties ();
	props.setProperty ("jpr.app.name", "demo");
	props.setProperty ("jprnet.Debug", "TRACE");
	Config.cfg (new JavaPropertyReader (props));

	assertEquals ("demo", cfg.getPropertyValue (new TestProperty ("jpr.app.name")));
	// The jprnet.Debug setting gives module jprnet its mode; TRACE reads as 28.
	assertEquals (28, Debug.forModule ("jprnet").getDebugMode ());
    }

    @Test
    void settingsWinOverDefaultsAndPrint () throws Exception {
	TestProperty p = new TestProperty ("cfg.over");
	// An unset property prints as <not set>, followed by its description in parentheses.
	assertEquals ("cfg.over = <not set>  (test property cfg.over)", cfg.printProperty (p));
	cfg.setDefaultPropertyValue (p, "d");
	assertEquals ("d", cfg.getPropertyValue (p));
	cfg.setPropertyValue (p, "s");
	// Setting null leaves "s" in place, and the listener test shows it notifies no one.
	cfg.setPropertyValue (p, null);
	assertEquals ("s", cfg.getPropertyValue (p));
	assertArrayEquals (new String[] {"d"}, cfg.getDefaultPropertyValues (p));
	assertEquals ("cfg.over = 's'  (test property cfg.over)", cfg.printProperty (p));
	// toString lists each property with its default, while toString of an array prints only set
	// values, one per line.
	assertTrue (cfg.toString ().contains ("\ncfg.over = 's'  Default: 'd'\n"));
	assertEquals ("cfg.over = 's'" + System.lineSeparator (),
		      cfg.toString (new Config.Property[] {p}));

	// Only a missing default is filled in: p already has "d", so "other" is dropped, while
	// cfg.fill gets "f" and keeps its set value.
	cfg.fillInDefaultPropertyValue (p, "other");
	assertArrayEquals (new String[] {"d"}, cfg.getDefaultPropertyValues (p));
	TestProperty unset = new TestProperty ("cfg.fill");
	cfg.setPropertyValue (unset, "s");
	cfg.fillInDefaultPropertyValue (unset, "f");
	assertArrayEquals (new String[] {"f"}, cfg.getDefaultPropertyValues (unset));
	assertEquals ("s", cfg.getPropertyValue (unset));
    }

    @Test
    void moduleIdsAndThePathSearch () throws Exception {
	cfg.setPropertyValue (new TestProperty ("cfgmod.key"), "m");
	// With a module id, the id becomes module, dot, property id, so cfgmod and key read
	// cfgmod.key.
	assertEquals ("m", cfg.getPropertyValue ("cfgmod", new TestProperty ("key")));
	assertArrayEquals (new String[] {"m"},
			   cfg.getPropertyValues ("cfgmod", new TestProperty ("key")));

	TestProperty deep = new TestProperty ("pa.pb.pc.pathkey");
	// The search tries pa.pb.pc.pathkey, pa.pb.pathkey, pa.pathkey and pathkey in turn; the most
	// specific one with a set or default value wins, as the steps below trace.
	assertNull (cfg.getPropertyValueInPath (deep));
	cfg.setDefaultPropertyValue (new TestProperty ("pathkey"), "top");
	assertEquals ("top", cfg.getPropertyValueInPath (deep));
	cfg.setPropertyValue (new TestProperty ("pa.pathkey"), "a");
	assertEquals ("a", cfg.getPropertyValueInPath (deep));
	cfg.setPropertyValue (new TestProperty ("pa.pb.pathkey"), "b");
	assertEquals ("b", cfg.getPropertyValueInPath (deep));
	assertArrayEquals (new String[] {"b"}, cfg.getPropertyValuesInPath (deep));
	cfg.setPropertyValue (deep, "own");
	assertEquals ("own", cfg.getPropertyValueInPath (deep));

	// With module pa the search starts at pa.pm.pathkey; nothing is there, so pa.pathkey gives
	// "a".
	assertEquals ("a", cfg.getPropertyValueInPath ("pa", new TestProperty ("pm.pathkey")));
    }

    @Test
    void multiValuedProperties () throws Exception {
	TestProperty multi = new TestProperty ("cfg.multi", Config.Property.MULTI_VALUE);
	TestProperty single = new TestProperty ("cfg.single");
	cfg.setPropertyValues (multi, new String[] {"x", "y"});
	assertArrayEquals (new String[] {"x", "y"}, cfg.getPropertyValues (multi));
	// Reading a multi-valued property as one value throws rather than picking the first.
	Config.MultiValueException e =
	    assertThrows (Config.MultiValueException.class, () -> cfg.getPropertyValue (multi));
	assertEquals ("'cfg.multi' is  a multivalue property", e.getMessage ());

	// A single-valued property refuses two values but takes an array of one.
	e = assertThrows (Config.MultiValueException.class,
			  () -> cfg.setPropertyValues (single, new String[] {"a", "b"}));
	assertEquals ("'cfg.single' is not a multivalue property", e.getMessage ());
	cfg.setPropertyValues (single, new String[] {"one"});
	assertEquals ("one", cfg.getPropertyValue (single));

	// One value on a multi-valued property is stored as a one-element array.
	cfg.setPropertyValue (multi, "z");
	assertArrayEquals (new String[] {"z"}, cfg.getPropertyValues (multi));
	// Two values stored under cfg.pair give null, not an exception, when read through a
	// single-valued property with that id.
	cfg.setPropertyValues (new TestProperty ("cfg.pair", true), new String[] {"p", "q"});
	assertNull (cfg.getPropertyValue (new TestProperty ("cfg.pair")));
    }

    @Test
    void isEnabledReadsTheFirstValueIgnoringCase () {
	TestProperty p = new TestProperty ("cfg.enabled");
	// Unset means false; the first value "On" counts as true whatever its case, and "off" as
	// false.
	assertFalse (cfg.isEnabled (p));
	cfg.setPropertyValue (p, "On");
	assertTrue (cfg.isEnabled (p));
	cfg.setPropertyValue (p, "off");
	assertFalse (cfg.isEnabled (p));
    }

    @Test
    void changeListenersHearEachChangeUntilRemoved () throws Exception {
	// A one-element array lets the lambda count, as a captured local must be effectively final.
	int[] calls = {0};
	Config.ChangeListener l = () -> calls[0]++;
	cfg.addChangeListener (l);
	TestProperty p = new TestProperty ("cfg.listened");
	cfg.setPropertyValue (p, "1");
	cfg.setDefaultPropertyValues (p, new String[] {"2"});
	cfg.addSettings (new JavaPropertyReader (new Properties ()));
	cfg.setPropertyValue (p, null);
	// Three calls: the set value, the defaults, and addSettings even with empty Properties;
	// setting null made none.
	assertEquals (3, calls[0]);
	cfg.removeChangeListener (l);
	cfg.setPropertyValue (p, "3");
	// After removal a change no longer reaches the listener.
	assertEquals (3, calls[0]);
    }
}
