package com.fenvetra.ee.controller.servlet.rest;

import static org.testng.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.testng.annotations.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The health rule violations of an application are fetched asynchronously (the servlet of
 * /rest/applications/* starts an asynchronous request): web.xml lets that servlet and every filter
 * in front of it (those mapped to /*) take part in asynchronous requests.
 */
public class ApplicationInfoRESTServletAsyncTest {

    @Test
    public void theServletOfTheApplicationsAndItsFiltersSupportAsynchronousRequests() throws Exception {
        // The relative path resolves against the working directory, so the test must run from the
        // module root.
        Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/webapp/WEB-INF/web.xml"));
        List<String> notAsync = new ArrayList<>();
        List<String> filtersOnAll = new ArrayList<>();
        NodeList mappings = webXml.getElementsByTagName("filter-mapping");
        for (int i = 0; i < mappings.getLength(); i++) {
            // A mapping given by servlet-name with no url-pattern yields an empty string here and
            // is skipped.
            if (text((Element) mappings.item(i), "url-pattern").equals("/*")) {
                filtersOnAll.add(text((Element) mappings.item(i), "filter-name"));
            }
        }
        for (String tag : new String[] {"filter", "servlet"}) {
            NodeList declarations = webXml.getElementsByTagName(tag);
            for (int i = 0; i < declarations.getLength(); i++) {
                Element declaration = (Element) declarations.item(i);
                String name = text(declaration, tag + "-name");
                // The ternary picks the rule by tag: filters are checked by name, servlets by
                // class.
                boolean asyncNeeded = tag.equals("filter") ? filtersOnAll.contains(name)
                        : text(declaration, "servlet-class").equals(ApplicationInfoRESTServlet.class.getName());
                if (asyncNeeded && !text(declaration, "async-supported").equals("true")) {
                    notAsync.add(name);
                }
            }
        }
        assertEquals(notAsync, new ArrayList<String>());
    }

    private static String text(Element element, String tag) {
        NodeList found = element.getElementsByTagName(tag);
        // A missing tag gives an empty string rather than null, so the equals calls never meet
        // null. getElementsByTagName searches all descendants, and the first match in document
        // order wins.
        return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
    }
}
