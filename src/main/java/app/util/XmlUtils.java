package app.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers for the small XML texts the server writes and reads. findElement and findElements
 * work on the text itself, so they also take fragments that are not a whole document; an
 * element of a given name ends at the first closing tag of that name, so elements nested in one
 * of the same name are not paired up.
 */
public class XmlUtils {

  //
  // METHODS
  //

  /**
   * Returns the text between the opening and the closing tag of the first element with the
   * given name, for example "5" for tag "id" in "&lt;a&gt;&lt;id&gt;5&lt;/id&gt;&lt;/a&gt;".
   * Returns "" if there is no such element, and for an empty element.
   */
  public static final String findElement (String tag, String xml) {
    int [] bounds = locate (tag, xml, 0);
    if (bounds == null)
      return "";

    return xml.substring (bounds [1], bounds [2]);
  }


  /**
   * Returns every element with the given name in the order they appear, each from its opening
   * through its closing tag. Returns an empty array if there is none.
   */
  public static final String [] findElements (String tag, String xml) {
    ArrayList found = new ArrayList ();
    int [] bounds;
    for (int from = 0; (bounds = locate (tag, xml, from)) != null; from = bounds [3]) {
      found.add (xml.substring (bounds [0], bounds [3]));
    }

    return (String []) found.toArray (new String [found.size ()]);
  }


  /**
   * Parses the text into a DOM document.
   */
  public static final Document parseXml (String xml)
      throws IOException, SAXException, ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
    return factory.newDocumentBuilder ().parse (new InputSource (new StringReader (xml)));
  }


  /**
   * Writes the node and everything below it back out as XML text, without an XML declaration.
   */
  public static final String toXmlString (Node node) throws TransformerException {
    Transformer transformer = TransformerFactory.newInstance ().newTransformer ();
    transformer.setOutputProperty (OutputKeys.OMIT_XML_DECLARATION, "yes");

    StringWriter out = new StringWriter ();
    transformer.transform (new DOMSource (node), new StreamResult (out));
    return out.toString ();
  }


  /**
   * Lays the text out one tag per line, indented two spaces per level; an element that holds only
   * text stays on one line. Whitespace around tags is dropped. Works on fragments and on text
   * that is not XML, which is returned trimmed on a line of its own.
   */
  public static final String prettyPrint (String xml) {
    if (xml == null)
      return null;

    StringBuffer out = new StringBuffer ();
    int depth = 0;
    int i = 0;
    while (i < xml.length ()) {
      int lt = xml.indexOf ('<', i);
      if (lt != i) {
        // text before the next tag
        int end = (lt == -1) ? xml.length () : lt;
        appendLine (out, depth, xml.substring (i, end).trim ());
        i = end;
        continue;
      }

      int gt = xml.indexOf ('>', lt);
      if (gt == -1) {
        appendLine (out, depth, xml.substring (lt).trim ());
        break;
      }

      String tag = xml.substring (lt, gt + 1);
      i = gt + 1;
      if (tag.startsWith ("</")) {
        depth = Math.max (0, depth - 1);
        appendLine (out, depth, tag);
      } else if (tag.endsWith ("/>") || tag.startsWith ("<?") || tag.startsWith ("<!")) {
        appendLine (out, depth, tag);
      } else {
        // An opening tag followed by text and a closing tag is kept on one line.
        int next = xml.indexOf ('<', i);
        int nextEnd = (next == -1) ? -1 : xml.indexOf ('>', next);
        if (nextEnd != -1 && xml.startsWith ("</", next)) {
          appendLine (out, depth, tag + xml.substring (i, next).trim () + xml.substring (next, nextEnd + 1));
          i = nextEnd + 1;
        } else {
          appendLine (out, depth, tag);
          depth++;
        }
      }
    }

    return out.toString ();
  }


  /**
   * Finds the first element with the given name at or after from.
   * @return its start, content start, content end and end, or null if there is none
   */
  private static int [] locate (String tag, String xml, int from) {
    if (tag == null || xml == null)
      return null;

    String open = "<" + tag;
    String close = "</" + tag + ">";
    for (int begin = xml.indexOf (open, from); begin != -1; begin = xml.indexOf (open, begin + 1)) {
      int after = begin + open.length ();
      // The name must end here, so that "<id" does not match "<identifier>".
      if (after >= xml.length ())
        return null;
      char c = xml.charAt (after);
      if (c != '>' && c != '/' && !Character.isWhitespace (c))
        continue;

      int gt = xml.indexOf ('>', after);
      if (gt == -1)
        return null;
      // an empty element: <tag/>
      if (xml.charAt (gt - 1) == '/')
        return new int [] {begin, gt + 1, gt + 1, gt + 1};

      int end = xml.indexOf (close, gt + 1);
      if (end == -1)
        return null;
      return new int [] {begin, gt + 1, end, end + close.length ()};
    }

    return null;
  }


  private static void appendLine (StringBuffer out, int depth, String text) {
    if (text.length () == 0)
      return;

    for (int i = 0; i < depth; i++) {
      out.append ("  ");
    }
    out.append (text).append ('\n');
  }
}
