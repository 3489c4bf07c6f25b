/*
 * Backs the XML.DOM interface with Xerces. Each read call builds a fresh DOMParser with external
 * general and parameter entities disabled and XML.SAX.DefaultErrorHandler installed, then parses
 * and passes the result through checked, so a document without a root element comes back as null.
 */
package dfki.util.xml;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XercesDOMImpl extends XML.DOM {

    /**
     * Package-private, yet XML.DOM.instantiateDOMImpl can still create it by reflection because it
     * calls from the same package.
     */
    XercesDOMImpl() {
    }

    public Document readFromURI(String fileName) throws IOException,
            SAXException {
        DOMParser parser = new DOMParser();
        // do not resolve external entities
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setErrorHandler(new XML.SAX.DefaultErrorHandler());
        // The handler rethrows warnings too, so even a warning ends parsing with an exception.
        parser.parse(fileName);
        return checked(parser.getDocument());
    }

    /**
     * Read a DOM document from a String.
     */
    public Document readFromString(String source) throws IOException, SAXException {
        DOMParser parser = new DOMParser();
        // do not resolve external entities
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setErrorHandler(new XML.SAX.DefaultErrorHandler());
        parser.parse(new InputSource(new StringReader(source)));
        return checked(parser.getDocument());
    }

    public Document newDocument() {
        return new DocumentImpl();
    }
}
