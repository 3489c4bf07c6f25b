package dfki.util.config;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
* This class extends ConfigReader. It is used
* to read property settings of the application from a given xml
* formatted file. These xml files are read using Xerces.
* The key of a setting is the sequence of element names from the
* child of the root element down to the element holding the value,
* e.g. <element1><element2>VALUE</element2></element1> below the
* root element gives the key "element1.element2".
* There are two types of values for a key: a single value is the
* text content of the element, a list of values looks like:
* <key>
*          <val>V1</val>
*          <val>V2</val>
*          <val>.</val>
*          <val>.</val>
*          <val>.</val>
*          <val>Vn</val>
* </key>
*/
public class XMLConfigReader
	extends ConfigReader
{
		/**
		 * Extends the ConfigReader exception, so callers catching that type also get the errors of
		 * this reader.
		 */
		public static class Exception extends ConfigReader.Exception {
				public Exception(String s){
						super(s);
				}
		}
		
		/** this is the node name of leaf nodes in a set, which is
		 * the node name of the last node in a path key for each value
		 * of an entry with multiple values.*/
		public static final String LIST_ENRTY_TAG_NAME = "val";
		/**
		 * mInput is set by the readFrom methods and consumed by parseInput, which produces
		 * mDocument for parseDocument. Values in mConfigMap are either a String or a String[].
		 */
		private InputSource mInput;		
		private Document mDocument;
		private TreeMap mConfigMap;

		/**Creates a new reader that can read a config file using 
		 * the input methods readFromInputStream, readFromFile or readFromURL.*/
		public XMLConfigReader()
		{
				// mDocument stays null here, so parseDocument throws until a readFrom method and
				// parseInput have run.
				mConfigMap = new TreeMap();
				mInput = new InputSource();
		}
	
		/**Creates an XMLConfigReader on a property file defined 
		 * by the given pathname.
		 * @param path pathname of the file
		 * @throws dfki.util.config.XMLConfigReader.Exception
		 * @throws IOException*/
		public XMLConfigReader(String path) throws Exception, IOException
		{
				// These three steps must run in this order; each one needs the field set by the
				// previous one.
				readFromFile(path);
				parseInput();
				parseDocument();
		}
		/**Creates an XMLConfigReader on a property file 
		 * given by an InputStream.
		 * @param istream InputStream to read from
		 * @throws dfki.util.config.XMLConfigReader.Exception
		 * @throws IOException*/
		public XMLConfigReader(InputStream istream) throws Exception, IOException
		{
				readFromInputStream(istream);
				parseInput();
				parseDocument();
		}
		
		/**Creates an XMLConfigReader on a property file 
		 * given by an URL.
		 * @param url URL to read from
		 * @throws dfki.util.config.XMLConfigReader.Exception
		 * @throws IOException*/
		public XMLConfigReader(URL url) throws Exception, IOException
		{
				readFromURL(url);
				parseInput();
				parseDocument();
		}
		
		/**Parses the DOM tree starting from the root node of the document. */
		public void parseDocument() throws Exception{
				// A new map is assigned rather than the old one cleared, so a map obtained earlier
				// from readPropertySettings keeps the previous result.
				mConfigMap = new TreeMap();			
				if(mDocument != null){
						Element rootElement;
						if((rootElement = mDocument.getDocumentElement()) != null){
								// The root name becomes the first key entry and toKeyString drops
								// it, so text directly inside the root element gets no key and is
								// ignored.
								processNodes(rootElement, new ArrayList());						
								return;
						}else
								throw new Exception("parseDocument:"+
											 "Root Element des Dokuments ist null.");
				}else
						throw new Exception("parseDokument:Kein Dokument eingelesen"+
									 " bzw. Dokument ist null.");
		}
		
		/**Parses the actual InputSource to an DOM tree. */
		public void parseInput() throws Exception, IOException{
				// mDocument is only replaced after a successful parse; after a parse error the
				// previous document stays.
				DOMParser parser = new DOMParser();
				if(mInput != null){
						try{
								// CDATA sections are read as text, merged with the text beside them
								parser.setFeature("http://apache.org/xml/features/create-cdata-nodes", false);
								// external entities and DTDs are not resolved
								parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
								parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
								// Parsing consumes the underlying reader or stream, so parsing
								// again needs a new readFrom call first.
								parser.parse(mInput);
								mDocument = parser.getDocument();
								return;
						}catch(SAXException ex){
								throw new Exception("XML-Parse-Fehler:"+
											 ex.getMessage());
						}
				}else
						throw new Exception("parseInput:InputSource ist null.");
		}
		
		/**Processes the config xml document from any node that is a descendant of the root node. 
		 * This is the recursivly working algorithm to interprete the DOM tree.
		 * @param currentNode the node to start from
		 * @param key the element names on the path to the current node*/
		private void processNodes(Node currentNode, ArrayList key) 
		throws Exception{
				Node nextNode;

				// Whitespace-only text, such as indentation between elements, trims to empty and
				// is skipped; stored values are trimmed. Example: <cfg><db><host> h
				// </host></db></cfg> gives "db.host" = "h".
				if(currentNode.getNodeType() == Node.TEXT_NODE){
						String data = ((Text)currentNode).getData().trim();
						if(data.compareTo("") != 0){
								// A copy is passed because putToMap removes the trailing "val"
								// from its list, and this list is shared with the siblings of this
								// node.
								putToMap(new ArrayList(key),data);
						}
				}
				if((nextNode = currentNode.getFirstChild()) != null){
						// Only element nodes add their tag name; text in mixed content keeps the
						// element's key, so <a>x<b>y</b></a> below the root gives "a" = "x" and
						// "a.b" = "y".
						if(currentNode.getNodeType() == Node.ELEMENT_NODE){
								ArrayList newkey = new ArrayList(key);
								newkey.add(((Element)currentNode).getTagName());
								processNodes(nextNode, newkey);
						}else processNodes(nextNode, key);
				}

				// Siblings continue with the parent's key, not the extended one. Siblings are
				// walked by recursion too, so the call depth grows with the number of siblings as
				// well as the nesting depth.
				if((nextNode = currentNode.getNextSibling()) != null) processNodes(nextNode, key);
				return;
		}

		/**Reads the contents of the file defined by the given pathname.
		 * the result can be retrieved by readPropertySettings()
		 * @param path pathname of the file*/
		public void readFromFile(String path) throws Exception, IOException{
				if(path != null){
						// FileReader decodes with the platform default charset; since the parser
						// receives characters, an encoding declared in the XML header does not
						// change that. A missing file raises FileNotFoundException here.
						FileReader file = new FileReader(path);
						mInput = new InputSource(file);
				}else throw new Exception("readFromFile:Pfad zur"+
								 " Datei ist null.");
		}

		/**Reads the contents of a givenInputStream
		 * the result can be retrieved by readPropertySettings()
		 * @param istream Inputstream to read from
		 */
		public void readFromInputStream(InputStream istream) 
				throws Exception, IOException{
				if(istream != null){
						mInput = new InputSource(istream);				 
				}else throw new Exception("readFromInputStream:"+
								 " oeffnen fehlgeschlagen.");
		}

		/**Reads the contents of the file referred by an URL.
		 * the result can be retrieved by readPropertySettings().
		 * @param url URL object to read from
		 * */
		public void readFromURL(URL url) throws Exception, IOException{
				// The connection is opened here, so network errors come from this call rather than
				// from parseInput.
				if(url != null) mInput = new InputSource(url.openStream());else
						throw new Exception("readFromURL:URL-Objekt ist null.");
		}

		/**Puts the given data to the mConfigMap.
		 * @param key the ArrayList object including all relevant keys of the xml tree from root to leaf. 
		 * @param data the value of the leaf element at the end of the key.*/
		private void putToMap(ArrayList key, String data)
			throws Exception{
				/*check if last element of the key is a list entry (a "val" element) below a key;
				  a "val" element directly below the root is a single value*/
				if((key.size() > 2) && 
					 (key.lastIndexOf(LIST_ENRTY_TAG_NAME)==(key.size()-1))){
						// This changes the caller's list, which is why processNodes passes a copy.
						// Example: [cfg, hosts, val] with "a" then "b" gives "hosts" = {"a", "b"},
						// in document order.
						key.remove(key.size()-1);
						String keyString = toKeyString(key);
						Object oldEntries = mConfigMap.get(keyString);
						if(oldEntries instanceof String[]){
								String[] oldValues = (String[]) oldEntries;
								String[] newValues = new String[oldValues.length+1];
								for(int i=0; i<oldValues.length; i++){
										newValues[i]=oldValues[i];
								}
								newValues[oldValues.length] = data;
								mConfigMap.put(keyString, newValues);
						}else{
								// A key that already holds a single String, e.g. from text written
								// before the first val child, cannot take list entries and raises
								// an exception.
								if(oldEntries == null) mConfigMap.put(keyString, new String[]{data});
								else throw new Exception(
									 "putToMap:ungültiger Typ im Map-Eintrag."); 
						}
				}
				else{
						String keyString;

						// A later single value with the same key replaces the earlier entry, even
						// a list collected from val elements. A null key, from text directly
						// inside the root, is dropped.
						if((keyString = toKeyString(key)) != null) mConfigMap.put(keyString, data);
				}
		}

		/**Helper method to create the key string from the given key list.
		 * The root element name (first entry) is skipped, the remaining
		 * names are joined with ".".
		 * ArrayList[root,info,bean,name] -> "info.bean.name"
		 * 
		 * @param key list including all parent element names and the
		 * key entry itself (the end node)
		 * @return the string of the key, or null if the list has fewer than two entries*/
		private String toKeyString(ArrayList key){
				String keyString = "";
				if((key != null) && (key.size() > 1)){
						for(int i=1; i<key.size();i++){
								if(i>1) keyString += ("."+key.get(i));
								else if(i==1) keyString = (String)key.get(i);
						}
				}
				else return null;
			return keyString;
		}

		/** Returns the settings read from the parsed document.
		 * @return map from key strings to a String or a String[] value*/
		public Map readPropertySettings(){
				// This is the reader's own map, not a copy; the next parseDocument replaces it
				// instead of changing it.
				return mConfigMap;
		}

	/**Simple test class for this XMLConfigReader*/
		public static class Test{
		/*Method to test or XMLConfigReader.
		 * Just give filenames od the files to parse and read to the 
		 * args parameter. The result will be printed to stdout.
		 * 
		 * @param args an string array of filenames
		 * */
		public static void main(String[] args) throws Exception, IOException{
				System.out.println("Test XMLConfigReader Start:");
				for(int i=0; i<args.length; i++){
						String filepath = args[i];
						XMLConfigReader reader = new XMLConfigReader(filepath);
						// Copied into a TreeMap so keys print sorted, since the declared return
						// type is only Map.
						TreeMap result = new TreeMap(reader.readPropertySettings());
						Iterator it = result.keySet().iterator();

						System.out.println("\nFile: "+filepath);
						while(it.hasNext()){
								String currentKey = (String)it.next();
								String currentStringValue;

								// List values print as "[ a b ]", single values as they are.
								if(result.get(currentKey) instanceof String[]){
										currentStringValue = "[ ";
										String[] values = (String[]) result.get(currentKey);
										for(int j=0; j<values.length; j++){
												currentStringValue += (values[j]+" ");
										}
										currentStringValue += "]";
								}
								else currentStringValue = (String)result.get(currentKey);
								System.out.println(currentKey+": "+currentStringValue);
						}
				}				
				System.out.println("\nTest fertig.");
		}
	}
}
