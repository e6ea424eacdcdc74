package com.fenvetra.ee.transactiondefinition.config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.transactiondefinition.config.xml.IMatchPointRuleParser;
import com.fenvetra.ee.transactiondefinition.config.xml.http.servlet.ServletMatchRuleGenerator;
import com.fenvetra.ee.transactiondefinition.config.xml.http.servlet.ServletMatchRuleParser;
import com.fenvetra.ee.transactiondefinition.config.xml.pojo.POJOMatchRuleGenerator;
import com.fenvetra.ee.transactiondefinition.config.xml.pojo.POJOMatchRuleParser;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriteException;
import com.fenvetra.ee.util.xml.XMLWriter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

/**
 * Converts the match rules of transaction entry points (and the exclude rules made of them) to and
 * from their XML text, as stored with the configuration and written to export files. The entry
 * point type string ("SERVLET", "POJO", ...) selects the rule form. The rules of the other entry point
 * types (.NET, PHP, Node.js, Python, web services, messages, EJBs, ...) are written as a "match-rule"
 * element naming their class, with their bean properties under it.
 */
public final class BTRuleConverter {
    public static final String EXCLUDES_TAG = "excludes";
    public static final String EXCLUDE_TAG = "exclude";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String BEAN_RULE_TAG = "match-rule";
    public static final String CLASS_ATTRIBUTE = "class";

    // the JDK's own StAX factories: the server's lookup of a StAX provider finds none for the application
    private static final XmlMapper BEAN_RULE_MAPPER = (XmlMapper) new XmlMapper(
            new XmlFactory(XMLInputFactory.newDefaultFactory(), XMLOutputFactory.newDefaultFactory()))
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private BTRuleConverter() {
    }

    /**
     * @return the rule read from the XML text, or null for null or blank text
     */
    public static IMatchPointRule readFromXML(String xml, String entryPointType) {
        if (xml == null || xml.trim().isEmpty()) {
            return null;
        }
        return readFromXmlElement(entryPointType, parse(xml).getDocumentElement());
    }

    /**
     * @return the rule of the definition's entry point type read from the XML text, or null for null or blank text
     */
    public static IMatchPointRule readFromXMLString(CustomMatchPointDefinition definition, String xml) {
        return readFromXML(xml, definition.getEntryPointTypeString());
    }

    /**
     * Reads a rule element, or the first rule element directly under the given element.
     *
     * @return the rule, or null for a null element
     */
    public static IMatchPointRule readFromXmlElement(String entryPointType, Element element) {
        if (element == null) {
            return null;
        }
        Element beanRuleElement = BEAN_RULE_TAG.equals(element.getNodeName()) ? element
                : XMLParseUtility.getFirstDirectChildUnderWithName(element, BEAN_RULE_TAG);
        if (beanRuleElement != null) {
            return readBeanRule(beanRuleElement);
        }
        IMatchPointRuleParser parser = getParser(entryPointType);
        Element ruleElement = element;
        if (!parser.getMatchRuleTagName().equals(element.getNodeName())) {
            ruleElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, parser.getMatchRuleTagName());
            if (ruleElement == null) {
                throw new IllegalArgumentException("No " + parser.getMatchRuleTagName() + " element for entry point type "
                        + entryPointType + " in element " + element.getNodeName());
            }
        }
        return parser.parseMatchRule(ruleElement);
    }

    /**
     * @return the XML text of the rule, or null for a null rule
     */
    public static String getMatchRuleAsXML(IMatchPointRule rule, String entryPointType) {
        Element element = toElement(rule, entryPointType);
        return element == null ? null : toString(element);
    }

    /**
     * @return the XML text of the definition's rule, or null when it has none
     */
    public static String getMatchRuleXML(CustomMatchPointDefinition definition) {
        return getMatchRuleAsXML(definition.getMatchPointRule(), definition.getEntryPointTypeString());
    }

    /**
     * @return an "excludes" element, as text, with one "exclude" element (name attribute and rule) per exclude rule
     */
    public static String getExcludesXML(ExcludeRule[] excludes, String entryPointType) {
        Document document = newDocument();
        Element excludesElement = document.createElement(EXCLUDES_TAG);
        document.appendChild(excludesElement);
        if (excludes != null) {
            for (ExcludeRule exclude : excludes) {
                Element excludeElement = document.createElement(EXCLUDE_TAG);
                if (exclude.getName() != null) {
                    excludeElement.setAttribute(NAME_ATTRIBUTE, exclude.getName());
                }
                Element ruleElement = toElement(exclude.getMatchPointRule(), entryPointType);
                if (ruleElement != null) {
                    excludeElement.appendChild(document.importNode(ruleElement, true));
                }
                excludesElement.appendChild(excludeElement);
            }
        }
        return toString(excludesElement);
    }

    /**
     * Reads the "exclude" elements of the XML text: its root itself when it is an "exclude" element,
     * else the "exclude" elements under the root or under its "excludes" child.
     *
     * @return the exclude rules, empty for null or blank text
     */
    public static ExcludeRule[] readExcludesFromXML(String xml, String entryPointType) {
        if (xml == null || xml.trim().isEmpty()) {
            return new ExcludeRule[0];
        }
        Element root = parse(xml).getDocumentElement();
        List<Element> excludeElements;
        if (EXCLUDE_TAG.equals(root.getNodeName())) {
            excludeElements = Collections.singletonList(root);
        } else {
            excludeElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(root, EXCLUDE_TAG);
            if (excludeElements.isEmpty()) {
                excludeElements = XMLParseUtility.getListofElements(root, EXCLUDES_TAG, EXCLUDE_TAG);
            }
        }
        List<ExcludeRule> excludes = new ArrayList<ExcludeRule>(excludeElements.size());
        for (Element excludeElement : excludeElements) {
            ExcludeRule exclude = new ExcludeRule();
            if (excludeElement.hasAttribute(NAME_ATTRIBUTE)) {
                exclude.setName(excludeElement.getAttribute(NAME_ATTRIBUTE));
            }
            if (excludeElement.getElementsByTagName("*").getLength() > 0) {
                exclude.setMatchPointRule(readFromXmlElement(entryPointType, excludeElement));
            }
            excludes.add(exclude);
        }
        return excludes.toArray(new ExcludeRule[excludes.size()]);
    }

    private static IMatchPointRuleParser getParser(String entryPointType) {
        if ("SERVLET".equalsIgnoreCase(entryPointType)) {
            return new ServletMatchRuleParser();
        }
        if ("POJO".equalsIgnoreCase(entryPointType)) {
            return new POJOMatchRuleParser();
        }
        throw new IllegalArgumentException("No match rule XML form for entry point type " + entryPointType);
    }

    private static Element toElement(IMatchPointRule rule, String entryPointType) {
        if (rule == null) {
            return null;
        }
        if ("SERVLET".equalsIgnoreCase(entryPointType) && rule instanceof ServletMatchRule) {
            return new ServletMatchRuleGenerator().toXML((ServletMatchRule) rule);
        }
        if ("POJO".equalsIgnoreCase(entryPointType) && rule instanceof POJOMatchRule) {
            return new POJOMatchRuleGenerator().toXML((POJOMatchRule) rule);
        }
        return toBeanRuleElement(rule);
    }

    private static Element toBeanRuleElement(IMatchPointRule rule) {
        try {
            Element element = parse(BEAN_RULE_MAPPER.writer().withRootName(BEAN_RULE_TAG).writeValueAsString(rule))
                    .getDocumentElement();
            element.setAttribute(CLASS_ATTRIBUTE, rule.getClass().getName());
            return element;
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot write the match rule " + rule.getClass().getName(), e);
        }
    }

    /**
     * Reads a "match-rule" element into the match rule class it names, which must be a match rule of
     * the transaction definition DTOs.
     */
    private static IMatchPointRule readBeanRule(Element element) {
        String className = element.getAttribute(CLASS_ATTRIBUTE);
        try {
            Class<?> ruleClass = Class.forName(className, false, BTRuleConverter.class.getClassLoader());
            if (!IMatchPointRule.class.isAssignableFrom(ruleClass)
                    || !ruleClass.getName().startsWith(IMatchPointRule.class.getPackage().getName() + ".")) {
                throw new IllegalArgumentException("Not a match rule class: " + className);
            }
            return (IMatchPointRule) BEAN_RULE_MAPPER.readValue(toString(element), ruleClass);
        } catch (ClassNotFoundException | IOException e) {
            throw new IllegalArgumentException("Cannot read the match rule of class " + className, e);
        }
    }

    private static Document parse(String xml) {
        try {
            return XMLParseUtility.getXmlDocumentFromString(xml);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid match rule XML: " + e.getMessage(), e);
        }
    }

    private static Document newDocument() {
        try {
            return XMLParseUtility.getDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create an XML document for match rules", e);
        }
    }

    private static String toString(Element element) {
        try {
            return XMLWriter.getStringRepresentationForElement(element);
        } catch (XMLWriteException e) {
            throw new IllegalStateException("Cannot write match rule XML", e);
        }
    }
}
