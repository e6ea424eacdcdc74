package com.fenvetra.ee.transactiondefinition.config.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.util.List;

/**
 * Reads and writes the StringMatch elements of match rules. A StringMatch element holds its match
 * type and pattern in the attributes "filter-type" and "filter-value", the inverse flag in "not",
 * the regex groups as a comma separated list in "regex-groups", the extended type and pattern in
 * "extended-filter-type" and "extended-filter-value", and the values of an INLIST match in
 * "in-list-value" children.
 */
public final class ParserUtil {
    public static final String FILTER_TYPE = "filter-type";
    public static final String FILTER_VALUE = "filter-value";
    public static final String NOT = "not";
    public static final String REGEX_GROUPS = "regex-groups";
    public static final String EXTENDED_FILTER_TYPE = "extended-filter-type";
    public static final String EXTENDED_FILTER_VALUE = "extended-filter-value";
    public static final String IN_LIST_VALUE = "in-list-value";

    private ParserUtil() {
    }

    /**
     * @return the StringMatch the element describes, or null for a null element
     */
    public static StringMatch convertNode(Element element) {
        if (element == null) {
            return null;
        }
        StringMatch match = new StringMatch();
        String type = element.getAttribute(FILTER_TYPE);
        if (!type.isEmpty()) {
            match.setMatchType(StringMatchType.valueOf(type.trim().toUpperCase()));
        }
        if (element.hasAttribute(FILTER_VALUE)) {
            match.setMatchPattern(element.getAttribute(FILTER_VALUE));
        }
        match.setInverse(Boolean.parseBoolean(element.getAttribute(NOT)));
        if (element.hasAttribute(EXTENDED_FILTER_TYPE)) {
            match.setExtendedMatchType(element.getAttribute(EXTENDED_FILTER_TYPE));
        }
        if (element.hasAttribute(EXTENDED_FILTER_VALUE)) {
            match.setExtendedMatchPattern(element.getAttribute(EXTENDED_FILTER_VALUE));
        }
        String groups = element.getAttribute(REGEX_GROUPS).trim();
        if (!groups.isEmpty()) {
            String[] parts = groups.split(",");
            int[] regexGroups = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                regexGroups[i] = Integer.parseInt(parts[i].trim());
            }
            match.setRegexGroups(regexGroups);
        }
        List<Element> inListElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(element, IN_LIST_VALUE);
        if (!inListElements.isEmpty()) {
            String[] inList = new String[inListElements.size()];
            for (int i = 0; i < inList.length; i++) {
                inList[i] = inListElements.get(i).getTextContent();
            }
            match.setInList(inList);
        }
        return match;
    }

    /**
     * Appends an element named tagName describing the match to the parent; nothing for a null match.
     *
     * @return the new element, or null for a null match
     */
    public static Element appendStringMatch(Document document, Element parent, String tagName, StringMatch match) {
        if (match == null) {
            return null;
        }
        Element element = document.createElement(tagName);
        if (match.getMatchType() != null) {
            element.setAttribute(FILTER_TYPE, match.getMatchType().name());
        }
        if (match.getMatchPattern() != null) {
            element.setAttribute(FILTER_VALUE, match.getMatchPattern());
        }
        element.setAttribute(NOT, Boolean.toString(match.isInverse()));
        if (match.getExtendedMatchType() != null) {
            element.setAttribute(EXTENDED_FILTER_TYPE, match.getExtendedMatchType());
        }
        if (match.getExtendedMatchPattern() != null) {
            element.setAttribute(EXTENDED_FILTER_VALUE, match.getExtendedMatchPattern());
        }
        if (match.getRegexGroups() != null && match.getRegexGroups().length > 0) {
            StringBuilder groups = new StringBuilder();
            for (int group : match.getRegexGroups()) {
                if (groups.length() > 0) {
                    groups.append(',');
                }
                groups.append(group);
            }
            element.setAttribute(REGEX_GROUPS, groups.toString());
        }
        if (match.getInList() != null) {
            for (String value : match.getInList()) {
                Element valueElement = document.createElement(IN_LIST_VALUE);
                valueElement.setTextContent(value);
                element.appendChild(valueElement);
            }
        }
        parent.appendChild(element);
        return element;
    }
}
