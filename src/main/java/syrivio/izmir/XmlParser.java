/*
 * Turns the services' reply text into a DOM Document and reads records and tag text from it. parse
 * never throws for bad XML, so countResults and getValue can run on any result it gives. An empty
 * Document has no root element, which countResults counts as zero records.
 */
package syrivio.izmir;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the services' XML replies. A reply is a root element, usually results, whose children are
 * the records; an error reply has status="error" and a single msg child.
 */
public class XmlParser {

	/**
	 * Never returns null: text that is not XML gives an empty Document.
	 */
	public static Document parse(String xml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			try {
				return builder.parse(new InputSource(new StringReader(xml)));
			} catch (Exception e) {
				Log.e("TESTLOG", "XML okunamadı: " + e.getMessage());
				return builder.newDocument();
			}
		} catch (Exception e) {
			// Only a failure to create the builder itself gets here, and it is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The number of records under the root: 0 for an empty Document and for an error reply.
	 */
	public static int countResults(Document doc) {
		Element root = doc.getDocumentElement();
		if (root == null || "error".equals(root.getAttribute("status"))) {
			return 0;
		}
		int count = 0;
		NodeList children = root.getChildNodes();
		// Only element children count, so whitespace text and comments between records are
		// skipped: "<results>\n <hat/>\n</results>" gives 1.
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The text of the first element named tag under e, or "" when there is none.
	 */
	public static String getValue(Element e, String tag) {
		// getElementsByTagName searches all descendants, not only direct children. item(0) is null
		// when nothing matches, and getText turns that into "".
		return getText(e.getElementsByTagName(tag).item(0));
	}

	public static String getText(Node node) {
		return node == null ? "" : node.getTextContent();
	}
}
