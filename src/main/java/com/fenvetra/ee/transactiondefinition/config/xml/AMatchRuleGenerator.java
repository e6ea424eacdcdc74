package com.fenvetra.ee.transactiondefinition.config.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Base of the match rule generators: writes a match rule as the root element of a new document, in
 * the form the matching parser reads.
 */
public abstract class AMatchRuleGenerator<T extends IMatchPointRule> {

    /**
     * @return the tag name of the rule element, the same as the parser's
     */
    public abstract String getMatchRuleTagName();

    /**
     * Appends the fields of the rule type to the rule element.
     */
    protected abstract void appendRule(Document document, Element ruleElement, T matchRule);

    /**
     * @return the rule element (root of its own document), or null for a null rule
     */
    public Element toXML(T matchRule) {
        if (matchRule == null) {
            return null;
        }
        Document document;
        try {
            document = XMLParseUtility.getDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("Cannot create an XML document for a match rule", e);
        }
        Element ruleElement = document.createElement(getMatchRuleTagName());
        document.appendChild(ruleElement);
        appendText(document, ruleElement, AMatchRuleParser.ENABLED_TAG, matchRule.isEnabled());
        appendText(document, ruleElement, AMatchRuleParser.EXCLUDED_TAG, matchRule.isExcluded());
        appendText(document, ruleElement, AMatchRuleParser.PRIORITY_TAG, matchRule.getPriority());
        appendRule(document, ruleElement, matchRule);
        return ruleElement;
    }

    /**
     * Appends a child element holding the value as text; nothing for a null value.
     */
    protected static Element appendText(Document document, Element parent, String tagName, Object value) {
        if (value == null) {
            return null;
        }
        Element element = document.createElement(tagName);
        element.setTextContent(String.valueOf(value));
        parent.appendChild(element);
        return element;
    }
}
