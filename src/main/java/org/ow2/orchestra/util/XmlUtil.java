/*
 * Converts between XML text and DOM documents using the JDK's default JAXP factories. Each checked
 * parser or transformer failure is wrapped in an IOException, so callers handle a single exception
 * type.
 */
package org.ow2.orchestra.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers: parsing a string and writing a document as indented text.
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    /**
     * Builds a fresh factory on each call. namespaceAware decides whether nodes get namespace URIs
     * and local names or only qualified names.
     */
    public static Document getDocumentFromString(final String xml, final boolean namespaceAware) throws IOException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        try {
            // Reads through a StringReader, so an encoding declaration in the XML prolog does not
            // change how characters are decoded.
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (final ParserConfigurationException e) {
            throw new IOException(e);
        } catch (final SAXException e) {
            throw new IOException(e);
        }
    }

    public static String toString(final Document document) throws IOException {
        final StringWriter out = new StringWriter();
        try {
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // With the JDK's built-in transformer, INDENT alone can leave the indent at zero; the
            // Apache indent-amount property asks for two spaces per level.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // An identity transform serializes the DOM as it is, and by default it includes the
            // XML declaration.
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (final TransformerException e) {
            throw new IOException(e);
        }
        return out.toString();
    }
}
