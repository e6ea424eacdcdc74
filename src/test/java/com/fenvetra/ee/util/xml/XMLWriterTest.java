package com.fenvetra.ee.util.xml;

import static org.testng.Assert.assertEquals;

import java.io.File;

import org.testng.annotations.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The XML exports (transaction match configs, health rules) are written by saveToFile with the
 * transformer the application's libraries provide (Xalan, which is on this classpath too).
 */
public class XMLWriterTest {

    @Test
    public void savedDocumentReadsBack() throws Exception {
        XMLWriter writer = new XMLWriter();
        Element root = writer.createElement("health-rules");
        writer.getDocument().appendChild(root);
        writer.addTextNode(root, "name", "CPU busy");
        File file = File.createTempFile("HealthRules_", ".xml");
        file.deleteOnExit();

        writer.saveToFile(file.getAbsolutePath());

        Document read = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        assertEquals(read.getDocumentElement().getTagName(), "health-rules");
        assertEquals(read.getDocumentElement().getElementsByTagName("name").item(0).getTextContent(), "CPU busy");
    }
}
