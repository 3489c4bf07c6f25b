package dfki.util.xml;

import dfki.util.Util;
import dfki.util.config.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XML is the main public class for the XML package. It can be configured
 * using the sub-classes {@link dfki.util.xml.XML.Setup} and {@link
 * dfki.util.xml.XML.Property}.
 */
public class XML {

    /* ------------------------------------------------------------------------
     * Module interface
     * --------------------------------------------------------------------- */

    public static final String MODULE_NAME = "XML";

    static {
        // Runs the defaults through Setup. Setup's own static block loads this class in turn, so
        // the defaults are set whichever of the two classes is touched first.
        Setup.setDefaults();
    }

    /**
     * Get DOM implementation object using default name from properties.
     */
    public static DOM dom() throws DOM.Exception {
        String clsName = null;
        try {
            // A configuration failure is logged and thrown as the declared DOM exception.
            clsName = Util.config().getPropertyValue(Property.DOM_IMPL_CLASSNAME);
        } catch (Config.Exception e) {
            Util.debug().error(e);
            throw new DOM.Exception(e.getMessage());
        }
        return dom(clsName);
    }

    /**
     * Create and get DOM implementation object using a given class name.
     * 
     * @param domImplClassName -
     * Name of the class implementing DOM.
     */
    public static DOM dom(String domImplClassName) throws DOM.Exception {
        // Every call instantiates a fresh implementation object; nothing is cached.
        return DOM.instantiateDOMImpl(domImplClassName);
    }

    /**
     * Only static members; not meant to be instantiated.
     */
    private XML() {
    }

    /* ------------------------------------------------------------------------
     * XML DOM
     * --------------------------------------------------------------------- */

    public static abstract class DOM {

        /**
         * XML Utility exception base class.
         */
        public static class Exception extends java.lang.Exception {
            public Exception(String msg) {
                super(msg);
            }
        }

        /**
         * Read a DOM document from a URI specified as an URL string or a file
         * name.
         */
        public abstract Document readFromURI(String fileName)
                throws IOException, SAXException;

        /**
         * Read a DOM document from a String.
         */
        public abstract Document readFromString(String source)
                throws IOException, SAXException;

        /**
         * Create a new empty DOM Document wrapper around an implementation
         * object of the desired type.
         */
        public abstract Document newDocument();

        /**
         * Create a new Element wrapper around an implementation object of the
         * desired type containing a text node.
         */
        public static Element createTextElement(Document ownerDocument,
                String elementName, String text) {
            // The element is created by ownerDocument but not inserted. The caller must append it
            // where needed.
            Element elt = ownerDocument.createElement(elementName);
            Text textNode = ownerDocument.createTextNode(text);
            elt.appendChild(textNode);
            return elt;
        }

        /**
         * Create a new Element wrapper around an implementation object of the
         * desired type containing a CDATA section.
         */
        public static Element createCDATAElement(Document ownerDocument,
                String elementName, String text) {
            Element elt = ownerDocument.createElement(elementName);
            CDATASection section = ownerDocument.createCDATASection(text);
            elt.appendChild(section);
            return elt;
        }

        /**
         * A line width of 0 turns off line wrapping. Each nesting level is indented by four
         * spaces, and whitespace in the tree may be reformatted. The XML declaration names
         * ISO-8859-1.
         */
        private static OutputFormat printFormat() {
            OutputFormat format = new OutputFormat("xml", "ISO-8859-1", true);
            format.setIndenting(true);
            format.setIndent(4);
            format.setLineWidth(0);
            format.setLineSeparator("\n");
            format.setPreserveSpace(false);
            return format;
        }

        public static void print(Document doc, OutputStream os)
                throws IOException, SAXException {
            // The OutputStreamWriter writes ISO-8859-1, as the XML declaration says. It is flushed
            // but not closed, so the caller still owns the stream.
            print(doc, new OutputStreamWriter(os, "ISO-8859-1"));
        }

        public static void print(Document doc, Writer writer)
                throws IOException, SAXException {
            // A null document writes nothing and throws nothing.
            if (doc == null) {
                return;
            }
            OutputFormat format = printFormat();
            XMLSerializer s = new XMLSerializer(writer, format);
            s.serialize(doc);
            // Flushed, not closed, so the same writer can be reused, including System.out.
            writer.flush();
        }

        public static void print(Document doc) throws IOException, SAXException {
            print(doc, new PrintWriter(System.out));
        }

        /**
         * Any failure gives null without a log entry. A null document gives "".
         */
        public static String toString(Document doc) {
            try {
                StringWriter sw = new StringWriter();
                print(doc, sw);
                return sw.toString();
            } catch (java.lang.Exception e) {
                return null;
            }
        }

        public static void print(Element elt, OutputStream os)
                throws IOException, SAXException {
            print(elt, new OutputStreamWriter(os, "ISO-8859-1"));
        }

        public static void print(Element elt, Writer writer)
                throws IOException, SAXException {
            if (elt == null) {
                return;
            }
            OutputFormat format = printFormat();
            XMLSerializer s = new XMLSerializer(writer, format);
            s.serialize(elt);
            writer.flush();
        }

        public static void print(Element elt) throws IOException, SAXException {
            print(elt, new PrintWriter(System.out));
        }

        public static String toString(Element elt) {
            try {
                StringWriter sw = new StringWriter();
                print(elt, sw);
                return sw.toString();
            } catch (java.lang.Exception e) {
                // Unlike the Document variant, a failure is logged as a warning before null is
                // returned.
                Util.debug().warning(e.toString());
                return null;
            }
        }

        /**
         * A null node gives "", never null.
         */
        public static String getText(Node node) {

            if (node == null) {
                return "";

            } else {
                StringBuffer buffer = new StringBuffer();
                getText(node, buffer);
                return buffer.toString();
            }
        }

        /**
         * Appends the trimmed text of every Text descendant (CDATA sections included) in document
         * order. Whitespace-only nodes are skipped, and parts are joined by single spaces.
         * Example: <a> foo <b>bar</b> </a> gives "foo bar". Only Text and Element nodes are
         * visited, so a Document node, comments and processing instructions add nothing. A space
         * is added before the first part if the buffer passed in is not empty.
         */
        public static void getText(Node node, StringBuffer buffer) {

            if (node instanceof Text) {

                String text = node.getNodeValue().trim();
                if (!text.equals("")) {
                    if (buffer.length() > 0) {
                        buffer.append(' ');
                    }
                    buffer.append(text);
                }

            } else if (node instanceof Element) {

                NodeList children = node.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    getText(children.item(i), buffer);
                }
            }
        }

        /**
         * Return {@code document} or {@code null} if {@code document==null} OR
         * {@code document.getDocumentElement()==null}.
         */
        protected Document checked(Document document) {
            // A document without a root element is reported as null, the same as no document.
            if ((document != null) && (document.getDocumentElement() != null)) {
                return document;
            } else {
                return null;
            }
        }

        /**
         * Instantiate an actual implementation class.
         * 
         * @param domImplClassName -
         * Name of the class implementing DOM stuff
         */
        private static DOM instantiateDOMImpl(String domImplClassName) throws Exception {
            try {
                // Needs a zero-argument constructor that the caller can access. The cast happens
                // after construction, so the constructor of a class that is not a DOM has already
                // run when the ClassCastException is thrown.
                return (DOM) Class.forName(domImplClassName).newInstance();
            } catch (ClassNotFoundException e) {
                throw new Exception(DOM.class.getName()
                        + " implementation class '"
                        + domImplClassName
                        + "' cannot be loaded ");
            } catch (IllegalAccessException e) {
                throw new Exception(DOM.class.getName()
                        + " implementation class '"
                        + domImplClassName
                        + "' does not have an accessible zero-argument constructor: "
                        + e.getMessage());
            } catch (InstantiationException e) {
                throw new Exception(DOM.class.getName()
                        + " implementation class '"
                        + domImplClassName
                        + "' cannot be instantiated: " + e.getMessage());
            } catch (ClassCastException e) {
                throw new Exception("Class '"
                        + domImplClassName
                        + "' does not extend "
                        + DOM.class.getName());
            }
        }
    }

    /**
     * PDOM = Proxy DOM.
     */
    public static abstract class PDOM extends DOM {

        /**
         * Subclasses that do not override this give no document at all.
         */
        public Document newDocument() {
            return null;
        }
    }

    /* ------------------------------------------------------------------------
     * XML SAX
     * --------------------------------------------------------------------- */

    /*
     * There is a standard SAX interface to parser class that is
     * used as default implementation of SAXParser ('org.xml.sax.Parser')
     * and a SAX2 interface (no default implementation exist)
     * 'org.xml.sax.XMLReader'.
     */

    public static class SAX {

        /**
         * Every callback rethrows, warnings included, so any parser diagnostic ends parsing with
         * that SAXParseException.
         */
        public static class DefaultErrorHandler implements ErrorHandler {

            /**
             * Prints error message and throw {@code SAXParseException} means
             * ending parsing of the document.
             * 
             * @param exception -
             * The exception to be printed
             */
            public void error(SAXParseException exception) throws SAXException {
                Util.debug().error(exception);
                throw exception;
            }

            /**
             * Prints fatal error message and throw {@code SAXParseException}
             * means ending parsing of the document.
             * 
             * @param exception -
             * The exception to be printed
             */
            public void fatalError(SAXParseException exception)
                    throws SAXException {
                Util.debug().error(exception);
                throw exception;
            }

            /**
             * Prints a warning message and throw {@code SAXParseException}.
             * 
             * @param exception -
             * The exception to be printed
             */
            public void warning(SAXParseException exception) throws SAXException {
                Util.debug().message(exception.getMessage());
                throw exception;
            }
        }
    }

    /* ------------------------------------------------------------------------
     * Setup
     * --------------------------------------------------------------------- */

    public static class Setup {

        public final static String SAX_PARSER_PROPERTY = "org.xml.sax.parser";
        public final static String SAX2_PARSER_PROPERTY = "org.xml.sax.driver";

        /**
         * Both defaults name the same Xerces parser class.
         */
        public final static String DEFAULT_SAX_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

        public final static String DEFAULT_SAX2_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

        public final static String DEFAULT_DOM_IMPL_CLASS_NAME = "dfki.util.xml.XercesDOMImpl";

        // Make sure the XML class is loaded so that its defaults are set.
        static {
            try {
                // Forces XML's static initializer, which calls setDefaults(). If Setup was loaded
                // first, the same thread re-enters Setup while it is still initializing. Only
                // string constants and Property fields are read there. A failure here is only
                // logged.
                Class.forName(XML.class.getName());
            } catch (java.lang.Exception e) {
                Util.debug().error(e);
            }
        }

        public static class Exception extends java.lang.Exception {
            public Exception(String msg) {
                super(msg);
            }
        }

        /**
         * Returns the shared array itself, so a change made by a caller affects every later
         * caller.
         */
        public static Property[] allProperties() {
            return Property.ALL_PROPERTIES;
        }

        /**
         * SAX Parser Property will be taken from System Property {@value
         * dfki.util.xml.XML.Setup#SAX_PARSER_PROPERTY}.
         */
        public static void setDefaults() {

            // System properties win over the built-in Xerces defaults.
            String saxParserName = (String) System.getProperties().get(
                    SAX_PARSER_PROPERTY);
            String sax2ParserName = (String) System.getProperties().get(
                    SAX2_PARSER_PROPERTY);

            if (saxParserName == null) {
                saxParserName = DEFAULT_SAX_PARSER_NAME;
            }

            if (sax2ParserName == null) {
                sax2ParserName = DEFAULT_SAX2_PARSER_NAME;
            }

            Util.config().setDefaultPropertyValue(Property.SAX_PARSER_CLASSNAME,
                    saxParserName);
            Util.config().setDefaultPropertyValue(Property.SAX2_PARSER_CLASSNAME,
                    sax2ParserName);

            try {

                String domImplClassName = Util.config().getPropertyValue(
                        Property.DOM_IMPL_CLASSNAME);

                if (domImplClassName == null) {

                    // Filled in only when the configuration holds no DOM implementation name yet,
                    // so a configured name is kept.
                    Util.config().fillInDefaultPropertyValue(
                            Property.DOM_IMPL_CLASSNAME,
                            DEFAULT_DOM_IMPL_CLASS_NAME);
                }
            } catch (Config.Exception e) {
                Util.debug().error(e);
            }
        }

        /**
         * Set the parser as {@code parserClassName}. First write the
         * {@code parserClassName} as property into the configuration. Then
         * write the {@code parserClassName} as system property. That means
         * when this system property is to be used, we will get the right
         * parser config.
         * 
         * @param parserClassName -
         * The class name of the SAX parser (Parser)
         */
        public static void setSAXParserClassName(String parserClassName) {
            // The configuration is updated first, then the org.xml.sax.parser system property, so
            // code that reads the system property sees the same parser.
            Util.config().setPropertyValue(Property.SAX_PARSER_CLASSNAME,
                    parserClassName);
            System.getProperties().put(SAX_PARSER_PROPERTY, parserClassName);
        }

        /**
         * Set the parser as {@code parserClassName}. First write the
         * {@code parserClassName} as property into the configuration. Then
         * write the {@code parserClassName} as system property. That means
         * when this system property is to be used, we will get the right
         * parser config.
         * 
         * @param parserClassName -
         * The class name of the SAX parser (XMLReader)
         */
        public static void setSAX2ParserClassName(String parserClassName) {
            Util.config().setPropertyValue(Property.SAX2_PARSER_CLASSNAME,
                    parserClassName);
            System.getProperties().put(SAX2_PARSER_PROPERTY, parserClassName);
        }

        public static void setDOMImplClassName(String implClassName)
                throws DOM.Exception {
            // The configuration is written before the class is tried, so a name that then fails to
            // load stays configured.
            Util.config().setPropertyValue(Property.DOM_IMPL_CLASSNAME,
                    implClassName);
            // The instance is thrown away. The call only checks that the class can be loaded and
            // instantiated.
            DOM.instantiateDOMImpl(implClassName);
        }

        public static String info() {
            return "";
        }
    }

    /*
     * -------------------------------------------------------------------------
     * Property
     * -------------------------------------------------------------------------
     */

    /**
     * Names of XML properties. The names are prefixed with the module name
     * {@link XML#MODULE_NAME}.
     */
    public static class Property extends Util.Property {

        private Property(String plainPath, String descr) {
            // The module name is put in front, e.g. "XML.SaxParserClassName".
            super(XML.MODULE_NAME + "." + plainPath, descr);
        }

        public final static Property SAX_PARSER_CLASSNAME = new Property(
                "SaxParserClassName", "Classname of  the SAX parser to be used");

        public final static Property SAX2_PARSER_CLASSNAME = new Property(
                "Sax2ParserClassName",
                "Classname of  the SAX2 parser to be used");

        public final static Property DOM_IMPL_CLASSNAME = new Property(
                "DOMImplClassName", "Name of the class implementing the DOM stuff");

        protected final static Property[] ALL_PROPERTIES = { SAX_PARSER_CLASSNAME,
                SAX2_PARSER_CLASSNAME, DOM_IMPL_CLASSNAME };
    }
}
