package com.fenvetra.ee.util.xml;

import com.fenvetra.ee.util.SafeXmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

/**
 * Builds an XML document (DOM) and writes it out. With clean strings on, characters that are not
 * allowed in XML are left out of text values.
 */
public class XMLWriter
{
    private final Document document;
    private boolean cleanStrings;

    public XMLWriter() throws ParserConfigurationException
    {
        document = SafeXmlUtil.newSafeDocumentBuilderFactory().newDocumentBuilder().newDocument();
    }

    public Document getDocument()
    {
        return document;
    }

    public void setCleanStrings(boolean cleanStrings)
    {
        this.cleanStrings = cleanStrings;
    }

    /**
     * @return a new element of the document, not yet attached to any parent
     */
    public Element createElement(String tagName)
    {
        return document.createElement(tagName);
    }

    /**
     * @return a new element appended to the parent
     */
    public Element createElement(String tagName, Element parent)
    {
        Element element = document.createElement(tagName);
        parent.appendChild(element);
        return element;
    }

    /**
     * Appends an element holding the string value of the value as text. A null value gives an
     * element without text.
     *
     * @return the new element
     */
    public Element addTextNode(Element parent, String tagName, Object value)
    {
        Element element = createElement(tagName, parent);
        if (value != null)
        {
            String text = String.valueOf(value);
            element.appendChild(document.createTextNode(cleanStrings ? clean(text) : text));
        }
        return element;
    }

    /**
     * Parses the XML fragment and appends (a copy of) its root element to the parent.
     */
    public void appendElementFromXmlString(String xml, Element parent)
            throws ParserConfigurationException, SAXException, IOException
    {
        if (xml == null || xml.trim().isEmpty())
        {
            return;
        }
        Document fragment = XMLParseUtility.getXmlDocumentFromString(xml);
        Node imported = document.importNode(fragment.getDocumentElement(), true);
        parent.appendChild(imported);
    }

    /**
     * Writes the document, indented, as UTF-8 to the file.
     */
    public void saveToFile(String filePath) throws XMLWriteException
    {
        // through a stream: a file result is handed to the transformer as a "file:" URI, which the
        // Xalan of the application's libraries fails to open
        try (OutputStream out = new FileOutputStream(filePath))
        {
            newTransformer(false).transform(new DOMSource(document), new StreamResult(out));
        }
        catch (TransformerException | IOException e)
        {
            throw new XMLWriteException("Failed to write XML document to " + filePath, e);
        }
    }

    /**
     * @return the XML text of the element (without XML declaration)
     */
    public static String getStringRepresentationForElement(Element element) throws XMLWriteException
    {
        try
        {
            StringWriter writer = new StringWriter();
            newTransformer(true).transform(new DOMSource(element), new StreamResult(writer));
            return writer.toString();
        }
        catch (TransformerException e)
        {
            throw new XMLWriteException("Failed to convert XML element to text", e);
        }
    }

    private static Transformer newTransformer(boolean omitDeclaration) throws TransformerException
    {
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        if (omitDeclaration)
        {
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        }
        return transformer;
    }

    /**
     * Leaves out the characters that XML 1.0 does not allow.
     */
    private static String clean(String text)
    {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
                    || Character.isSurrogate(c))
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
