/*
 * Tests the XML helpers: the default DOM implementation named in the configuration, text
 * extraction, and malformed input reported through Util.debug(). It also builds documents and
 * prints them as ISO-8859-1, and tries XML.Setup with the DOM class and the SAX parser. Tests that
 * change shared setup restore it in finally, so later tests get the Xerces DOM and the default
 * parser back.
 */
package dfki.util.xml;

import static org.junit.jupiter.api.Assertions.*;

import dfki.util.Util;
import dfki.util.debug.BufferHandler;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.xerces.parsers.DOMParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

class XMLTest {

    @Test
    void theDefaultDOMReadsAStringAndGivesItsText () throws Exception {
	// getText joins the trimmed text and CDATA of nested elements with single spaces, skipping
	// comments and blank pieces: " foo ", "bar", "baz" give "foo bar baz".
	Document doc = XML.dom ().readFromString ("<a> foo <b>bar</b> <![CDATA[baz]]><!--c--> </a>");
	assertEquals ("XML.DOMImplClassName = 'dfki.util.xml.XercesDOMImpl'  "
		      + "(Name of the class implementing the DOM stuff)",
		      Util.config ().printProperty (XML.Property.DOM_IMPL_CLASSNAME));
	assertEquals ("foo bar baz", XML.DOM.getText (doc.getDocumentElement ()));
	// A Document node gives an empty string, as does null.
	assertEquals ("", XML.DOM.getText (doc));
	assertEquals ("", XML.DOM.getText (null));
    }

    @Test
    void xmlPropertiesMayBeLoadedBeforeXML () throws Exception {
	// a class loader of its own, so that XML.Property is initialized before XML
	URL[] urls = {Util.class.getProtectionDomain ().getCodeSource ().getLocation (),
		      DOMParser.class.getProtectionDomain ().getCodeSource ().getLocation ()};
	// With the platform loader as parent, the classes come from this loader, not from the test's
	// own.
	try (URLClassLoader loader = new URLClassLoader (urls, ClassLoader.getPlatformClassLoader ())) {
	    Class.forName ("dfki.util.xml.XML$Property", true, loader);
	    // After that order of initialization, dom() still gives the Xerces implementation.
	    Object dom = Class.forName ("dfki.util.xml.XML", true, loader).getMethod ("dom").invoke (null);
	    assertEquals ("dfki.util.xml.XercesDOMImpl", dom.getClass ().getName ());
	}
    }

    @Test
    void aMalformedDocumentIsReportedThroughUtilDebugAndThrown () throws Exception {
	BufferHandler err = new BufferHandler ();
	// Util.debug() is shared, so its errors go back to System.err in finally.
	Util.debug ().printErrorsTo (err);
	try {
	    // The parse error is reported through Util.debug() and also thrown.
	    assertThrows (SAXParseException.class, () -> XML.dom ().readFromString ("<a>"));
	}
	finally {
	    Util.debug ().printErrorsTo (System.err);
	}
	assertTrue (err.toString ().startsWith ("[dfki.util] Error: org.xml.sax.SAXParseException"),
		    err.toString ());
    }

    @Test
    void newDocumentsPrintAndReadBackFromURI (@TempDir Path dir) throws Exception {
	XML.DOM dom = XML.dom ();
	Document doc = dom.newDocument ();
	Element root = doc.createElement ("root");
	doc.appendChild (root);
	// Text escapes "<" while the CDATA element keeps it raw.
	root.appendChild (XML.DOM.createTextElement (doc, "t", "a<bü"));
	root.appendChild (XML.DOM.createCDATAElement (doc, "c", "x<y"));

	String text = XML.DOM.toString (doc);
	// Elements are indented by four spaces under a declaration of ISO-8859-1.
	assertEquals ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<root>\n"
		      + "    <t>a&lt;bü</t>\n    <c><![CDATA[x<y]]></c>\n</root>\n", text);
	// A single element prints with a declaration of its own, like a document.
	assertEquals ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<t>a&lt;bü</t>\n",
		      XML.DOM.toString ((Element) root.getFirstChild ()));
	assertEquals ("", XML.DOM.toString ((Document) null));

	Path file = dir.resolve ("doc.xml");
	ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
	// The bytes are written to a file so readFromURI can read them back by path.
	XML.DOM.print (doc, bytes);
	Files.write (file, bytes.toByteArray ());
	Document read = dom.readFromURI (file.toString ());
	// the bytes are ISO-8859-1, as the declaration says, whatever the platform's charset
	assertEquals ("a<bü x<y", XML.DOM.getText (read.getDocumentElement ()));
    }

    @Test
    void setupRefusesDOMClassesThatCannotServe () throws Exception {
	try {
	    // A class that can't be loaded and one that doesn't extend XML.DOM both give
	    // XML.DOM.Exception.
	    XML.DOM.Exception e = assertThrows (XML.DOM.Exception.class,
		() -> XML.Setup.setDOMImplClassName ("no.such.DOMImpl"));
	    assertEquals ("dfki.util.xml.XML$DOM implementation class 'no.such.DOMImpl' "
			  + "cannot be loaded ", e.getMessage ());
	    e = assertThrows (XML.DOM.Exception.class,
		() -> XML.Setup.setDOMImplClassName ("java.lang.String"));
	    assertEquals ("Class 'java.lang.String' does not extend dfki.util.xml.XML$DOM",
			  e.getMessage ());
	}
	finally {
	    // Restores the default DOM class even if an assertion above failed.
	    XML.Setup.setDOMImplClassName (XML.Setup.DEFAULT_DOM_IMPL_CLASS_NAME);
	}
	assertTrue (XML.dom () instanceof XercesDOMImpl);
    }

    @Test
    void setSAXParserClassNameSetsSystemPropertyAndConfiguration () throws Exception {
	// setSAXParserClassName sets both the org.xml.sax.parser system property and the
	// configuration; the old value is kept so finally can restore the default and clear the
	// property if it was unset before.
	String old = System.getProperty (XML.Setup.SAX_PARSER_PROPERTY);
	try {
	    XML.Setup.setSAXParserClassName ("my.Parser");
	    assertEquals ("my.Parser", System.getProperty ("org.xml.sax.parser"));
	    assertEquals ("my.Parser",
			  Util.config ().getPropertyValue (XML.Property.SAX_PARSER_CLASSNAME));
	}
	finally {
	    XML.Setup.setSAXParserClassName (XML.Setup.DEFAULT_SAX_PARSER_NAME);
	    if (old == null)
		System.clearProperty (XML.Setup.SAX_PARSER_PROPERTY);
	}
    }
}
