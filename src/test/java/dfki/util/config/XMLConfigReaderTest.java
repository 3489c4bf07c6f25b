/*
 * Tests XMLConfigReader: how element nesting becomes dotted ids, how <val> children make a
 * String[] value, and reading from files, streams and URLs. It also checks the errors for bad or
 * missing input and the output of the Test program. XML goes to temp files in JUnit's temporary
 * directory through write.
 */
package dfki.util.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLConfigReaderTest {

    @TempDir
    Path dir;

    /**
     * Each call creates a file with a new name, so one test can write several documents.
     */
    private String write (String xml) throws Exception {
	Path file = Files.createTempFile (dir, "cfg", ".xml");
	Files.writeString (file, xml);
	return file.toString ();
    }

    @Test
    void aFileGivesSettingsAndDefaults () throws Exception {
	// Text is trimmed, so " h\n " reads as "h"; the root cfg adds nothing to the ids, so the key
	// is xdb.host.
	String file = write ("<cfg><xdb><host> h\n </host></xdb>"
			     + "<xhosts>\n  <val>a</val>\n  <val>b</val>\n</xhosts></cfg>");
	Config cfg = Config.cfg (new XMLConfigReader (file));
	assertEquals ("h", cfg.getPropertyValue (new TestProperty ("xdb.host")));
	assertArrayEquals (new String[] {"a", "b"},
			   cfg.getPropertyValues (new TestProperty ("xhosts")));

	// The same file loaded as defaults gives every value, single or list, back as an array.
	cfg.addDefaultSettings (new XMLConfigReader (file));
	assertArrayEquals (new String[] {"h"},
			   cfg.getDefaultPropertyValues (new TestProperty ("xdb.host")));
	assertArrayEquals (new String[] {"a", "b"},
			   cfg.getDefaultPropertyValues (new TestProperty ("xhosts")));
    }

    @Test
    void streamsAndURLsAreReadWithNestedKeysMixedTextAndCDATA () throws Exception {
	// Text right under the root gives no setting; a keeps its own text "x" besides the keys of its
	// children; CDATA joins the text next to it, so "1" and "<2>" give "1<2>".
	String xml = "<cfg>root text<a>x<b>y</b><c><d>z</d></c></a><l><val>v</val></l>"
	    + "<e>1<![CDATA[<2>]]></e></cfg>";
	Map fromStream = new XMLConfigReader (
	    new ByteArrayInputStream (xml.getBytes (StandardCharsets.UTF_8))).readPropertySettings ();
	assertEquals ("x", fromStream.get ("a"));
	assertEquals ("y", fromStream.get ("a.b"));
	assertEquals ("z", fromStream.get ("a.c.d"));
	assertArrayEquals (new String[] {"v"}, (String[]) fromStream.get ("l"));
	assertEquals ("1<2>", fromStream.get ("e"));
	// Five keys: a, a.b, a.c.d, l and e; c holds only an element, so it has no key of its own.
	assertEquals (5, fromStream.size ());

	Map fromURL = new XMLConfigReader (
	    Path.of (write (xml)).toUri ().toURL ()).readPropertySettings ();
	assertEquals ("z", fromURL.get ("a.c.d"));
	assertEquals (5, fromURL.size ());
    }

    @Test
    void errorsOfInputAndStructure () throws Exception {
	XMLConfigReader.Exception e = assertThrows (XMLConfigReader.Exception.class,
	    () -> new XMLConfigReader (write ("<cfg><a>x</cfg>")));
	// Only the prefix is checked, since the rest of the message comes from the parser.
	assertTrue (e.getMessage ().startsWith ("XML-Parse-Fehler:"), e.getMessage ());

	// A null name fails with ConfigReader.Exception, a null URL with XMLConfigReader.Exception,
	// and a missing file with FileNotFoundException itself, unwrapped.
	assertThrows (ConfigReader.Exception.class, () -> new XMLConfigReader ((String) null));
	assertThrows (XMLConfigReader.Exception.class, () -> new XMLConfigReader ((java.net.URL) null));
	assertThrows (FileNotFoundException.class,
		      () -> new XMLConfigReader (dir.resolve ("none.xml").toString ()));

	// Text mixed with <val> children can't be both a String and a list, so the reader refuses it.
	e = assertThrows (XMLConfigReader.Exception.class,
	    () -> new XMLConfigReader (write ("<cfg><k>text<val>v</val></k></cfg>")));
	assertEquals ("putToMap:ungültiger Typ im Map-Eintrag.", e.getMessage ());

	// A reader built without input has no document to parse.
	XMLConfigReader unread = new XMLConfigReader ();
	assertThrows (XMLConfigReader.Exception.class, unread::parseDocument);
    }

    @Test
    void theProgramPrintsEachFilesSettings () throws Exception {
	String file = write ("<cfg><name>n</name><list><val>a</val><val>b</val></list></cfg>");
	ByteArrayOutputStream out = new ByteArrayOutputStream ();
	// System.out is swapped to capture the program's output and restored in finally, so a failure
	// leaves it as it was.
	PrintStream old = System.out;
	System.setOut (new PrintStream (out, true));
	try {
	    XMLConfigReader.Test.main (new String[] {file});
	}
	finally {
	    System.setOut (old);
	}
	String n = System.lineSeparator ();
	// Keys print sorted, list before name, and a list prints as "[ a b ]".
	assertEquals ("Test XMLConfigReader Start:" + n + n + "File: " + file + n
		      + "list: [ a b ]" + n + "name: n" + n + n + "Test fertig." + n,
		      out.toString ());
    }
}
