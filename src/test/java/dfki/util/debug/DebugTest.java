/*
 * Tests Debug objects: one per module from forModule, their mode read from the shared Config's
 * module.Debug property and followed when it changes later, modes set by name or binary string,
 * which output goes where under which mode, and deactivation. Debug instances and the Config are
 * shared, so each test uses a module name of its own. BufferHandler collects the output so it can
 * be compared.
 */
package dfki.util.debug;

import static org.junit.jupiter.api.Assertions.*;

import dfki.util.config.Config;
import dfki.util.config.TestProperty;
import dfki.util.config.XMLConfigReader;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class DebugTest {

    /**
     * Messages and errors go to separate buffers so each can be checked on its own.
     */
    private static Debug buffered (String module, BufferHandler out, BufferHandler err) {
	Debug d = Debug.forModule (module);
	d.printMessagesTo (out);
	d.printErrorsTo (err);
	return d;
    }

    @Test
    void followsADebugModeLoadedLater () throws Exception {
	BufferHandler out = new BufferHandler ();
	Debug d = buffered ("dbgnet", out, new BufferHandler ());
	// 7 is dbgnet's mode while no setting for it exists.
	assertEquals (7, d.getDebugMode ());

	// Loading a new configuration reaches the existing Debug, which rereads its mode and prints
	// the change as a message.
	Config.cfg (new XMLConfigReader (new ByteArrayInputStream (
	    "<cfg><dbgnet><Debug>TRACE</Debug></dbgnet></cfg>".getBytes ())));
	assertEquals (28, d.getDebugMode ());
	d.entering ("x");
	assertEquals ("[dbgnet]:Debug mode set to TRACE\n[dbgnet] entering: x\n", out.toString ());
    }

    @Test
    void theModeIsSearchedAlongTheModulePathAndForThreads () {
	Config.cfg ().setPropertyValue (new TestProperty ("dbgpath.Debug"), "ERROR");
	// No dbgpath.sub.leaf.Debug exists, so the mode is taken from dbgpath.Debug up the path; ERROR
	// reads as 4.
	assertEquals (4, Debug.forModule ("dbgpath.sub.leaf").getDebugMode ());
	assertEquals (4, Debug.forThread ("dbgpath").getDebugMode ());
	// forThread adds the current thread's name to the module, giving the same cached instance as
	// forModule with that full name.
	assertSame (Debug.forThread ("dbgpath"),
		    Debug.forModule ("dbgpath." + Thread.currentThread ().getName ()));
    }

    @Test
    void setDebugModeByNameBinaryStringAndMode () throws Exception {
	BufferHandler out = new BufferHandler ();
	Debug d = buffered ("dbgset", out, new BufferHandler ());
	d.setDebugMode ("TRACE");
	assertEquals (28, d.getDebugMode ());
	// A string of 0s and 1s is read as binary: 10110 is 16 + 4 + 2 = 22.
	d.setDebugMode ("10110");
	assertEquals (22, d.getDebugMode ());
	d.setDebugMode (Debug.Mode.WARNING);
	d.setDebugMode (Debug.Mode.NORMAL);
	d.setDebugMode ("1");
	assertEquals (1, d.getDebugMode ());
	// Of the five changes, only those to TRACE and WARNING were printed.
	assertEquals ("[dbgset]:Debug mode set to TRACE\n[dbgset]:Debug mode set to WARNING\n",
		      out.toString ());

	assertEquals ("Invalid debug mode: LOUD",
		      assertThrows (Debug.Exception.class, () -> d.setDebugMode ("LOUD")).getMessage ());
	// Both refused strings leave the earlier mode 1 in place.
	assertEquals ("Invalid debug mode: 100000",
		      assertThrows (Debug.Exception.class, () -> d.setDebugMode ("100000")).getMessage ());
	assertEquals (1, d.getDebugMode ());
    }

    @Test
    void anInvalidConfiguredModeIsReportedAndGivesTheDefault () {
	BufferHandler err = new BufferHandler ();
	Debug d = buffered ("dbgbad", new BufferHandler (), err);
	// FULL is set first, so the drop to 7 shows the invalid setting took effect.
	d.setDebugMode (Debug.Mode.FULL);
	// Setting the property reaches the Debug at once; the bad name is reported on the error
	// output, not thrown.
	Config.cfg ().setPropertyValue (new TestProperty ("dbgbad.Debug"), "LOUD");
	assertEquals (7, d.getDebugMode ());
	assertTrue (err.toString ().startsWith ("[dbgbad] Error: dfki.util.debug.Debug$Exception: "
						+ "Invalid debug mode: LOUD"), err.toString ());
    }

    @Test
    void eachOutputMethodPrintsUnderItsBit () {
	StringWriter out = new StringWriter ();
	BufferHandler err = new BufferHandler ();
	Debug d = Debug.forModule ("dbgout");
	d.printMessagesTo (new PrintWriter (out));
	d.printErrorsTo (err);
	// Under NORMAL messages, warnings and errors print but entering and internal don't; under
	// TRACE entering, leaving and internal print but message and warning don't; under NODEBUG
	// neither error nor internal prints.
	d.setDebugMode (Debug.Mode.NORMAL);
	d.message ("m");
	// An object adds its class name before the text, a Class its own name.
	d.message (Integer.valueOf (1), "o");
	d.warning ("w");
	d.warning (String.class, "c");
	d.error ("e");
	d.error (new Object (), "o");
	d.entering ("no");
	d.internal ("no");
	d.setDebugMode (Debug.Mode.TRACE);
	d.message ("no");
	d.warning ("no");
	d.entering ("in");
	d.leaving (String.class, "out");
	d.internal ("i");
	d.setDebugMode (Debug.Mode.NODEBUG);
	d.error ("no");
	d.internal ("no");

	String n = System.lineSeparator ();
	assertEquals ("[dbgout]>m" + n + "[dbgout]> java.lang.Integer: o" + n
		      + "[dbgout]:Debug mode set to TRACE" + n + "[dbgout] entering: in" + n
		      + "[dbgout] leaving: java.lang.String.out" + n + "[dbgout]:i" + n,
		      out.toString ());
	// Warnings and errors go to the error handler, everything else to the PrintWriter, with "\n"
	// here but the line separator there.
	assertEquals ("[dbgout]Warning: w\n[dbgout]Warning: java.lang.String: c\n"
		      + "[dbgout] Error: e\n[dbgout] Error: java.lang.Object.o\n", err.toString ());
    }

    @Test
    void deactivateDropsTheModulesInstance () {
	Debug d = Debug.forModule ("dbgoff");
	assertSame (d, Debug.forModule ("dbgoff"));
	// deactivate drops the instance from the module cache, so the next forModule builds a new one.
	d.deactivate ();
	assertNotSame (d, Debug.forModule ("dbgoff"));
    }
}
