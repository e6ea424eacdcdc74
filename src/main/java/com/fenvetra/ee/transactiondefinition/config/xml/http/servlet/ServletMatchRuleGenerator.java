/*
 * Writes the servlet-specific fields of a ServletMatchRule into the rule element that
 * AMatchRuleGenerator.toXML has already created and filled with enabled, excluded and priority.
 * StringMatch fields go through ParserUtil.appendStringMatch and become elements with attributes.
 * Enums are written by name. Each list field gets a wrapper element with one child per entry. The
 * nested split and binding configs become child elements holding text values. BTRuleConverter uses
 * this generator only when the entry point type is SERVLET and the rule is a ServletMatchRule.
 */
package com.fenvetra.ee.transactiondefinition.config.xml.http.servlet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodTransactionSplitConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XMLJavaBindingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XPathExpressionConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.CookieMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.HTTPParameterMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;
import com.fenvetra.ee.transactiondefinition.config.xml.AMatchRuleGenerator;
import com.fenvetra.ee.transactiondefinition.config.xml.ParserUtil;

/**
 * Writes a ServletMatchRule as a "servlet-rule" element, in the form ServletMatchRuleParser reads.
 */
public class ServletMatchRuleGenerator extends AMatchRuleGenerator<ServletMatchRule> {

    @Override
    public String getMatchRuleTagName() {
        // Shares the parser's tag so that BTRuleConverter.readFromXmlElement, which looks for the
        // parser's tag name, finds the element written here.
        return ServletMatchRuleParser.TAG;
    }

    @Override
    protected void appendRule(Document document, Element ruleElement, ServletMatchRule rule) {
        // appendStringMatch writes nothing for a null match, so an unset field leaves no child
        // element; the children appear in the order of these calls.
        ParserUtil.appendStringMatch(document, ruleElement, "uri", rule.getUri());
        ParserUtil.appendStringMatch(document, ruleElement, "host", rule.getHost());
        ParserUtil.appendStringMatch(document, ruleElement, "port", rule.getPort());
        ParserUtil.appendStringMatch(document, ruleElement, "class-name", rule.getClassName());
        ParserUtil.appendStringMatch(document, ruleElement, "servlet-name", rule.getServletName());
        // The null check is needed because calling name() on a null method would throw before
        // appendText could skip the value.
        if (rule.getHttpMethod() != null) {
            appendText(document, ruleElement, "http-method", rule.getHttpMethod().name());
        }
        // A null list writes no wrapper at all, while an empty list still writes an empty
        // "parameters" element, so the two cases stay distinct in the XML.
        if (rule.getParameters() != null) {
            Element parameters = document.createElement("parameters");
            ruleElement.appendChild(parameters);
            for (HTTPParameterMatchData data : rule.getParameters()) {
                appendParameter(document, parameters, "parameter", data);
            }
        }
        if (rule.getHeaders() != null) {
            Element headers = document.createElement("headers");
            ruleElement.appendChild(headers);
            for (HTTPParameterMatchData data : rule.getHeaders()) {
                appendParameter(document, headers, "header", data);
            }
        }
        // Each cookie becomes a "cookie" element; its match-type attribute is written only when
        // set, and its name and value matches are nested under it.
        if (rule.getCookies() != null) {
            Element cookies = document.createElement("cookies");
            ruleElement.appendChild(cookies);
            for (CookieMatchData cookie : rule.getCookies()) {
                Element cookieElement = document.createElement("cookie");
                cookies.appendChild(cookieElement);
                if (cookie.getMatchType() != null) {
                    cookieElement.setAttribute("match-type", cookie.getMatchType().name());
                }
                ParserUtil.appendStringMatch(document, cookieElement, "name", cookie.getName());
                ParserUtil.appendStringMatch(document, cookieElement, "value", cookie.getValue());
            }
        }
        // Each rule property becomes an empty "property" element whose name and value are held in
        // attributes instead of text.
        if (rule.getRuleProperties() != null) {
            Element properties = document.createElement("properties");
            ruleElement.appendChild(properties);
            for (NameValuePair pair : rule.getRuleProperties()) {
                Element property = document.createElement("property");
                property.setAttribute("name", pair.getName());
                property.setAttribute("value", pair.getValue());
                properties.appendChild(property);
            }
        }
        MethodTransactionSplitConfig split = rule.getMethodSplitConfig();
        if (split != null) {
            Element splitElement = document.createElement("method-split-config");
            ruleElement.appendChild(splitElement);
            appendText(document, splitElement, "class-name", split.getClassName());
            appendText(document, splitElement, "method-name", split.getMethodName());
            // appendText turns each value into text with String.valueOf and skips it only when it
            // is null, so a true flag becomes "true" and an index of 2 becomes "2".
            appendText(document, splitElement, "return-type", split.isReturnType());
            appendText(document, splitElement, "argument-index", split.getArgumentIndex());
            appendText(document, splitElement, "argument-length", split.getArgumentLength());
            // Writes one "recursive-getter" element per getter, in array order; a null array
            // writes none.
            appendGetters(document, splitElement, "recursive-getter", split.getRecursiveGetter());
        }
        XMLJavaBindingConfig binding = rule.getXmlJavaBindingConfig();
        if (binding != null) {
            Element bindingElement = document.createElement("xml-java-binding-config");
            ruleElement.appendChild(bindingElement);
            appendText(document, bindingElement, "binding-class-name", binding.getBindingClassName());
            // Chained getters are written in array order, one "chained-getter" element each.
            appendGetters(document, bindingElement, "chained-getter", binding.getChainedGetter());
        }
        if (rule.getXpathExpressionConfig() != null) {
            Element xpaths = document.createElement("xpath-expressions");
            ruleElement.appendChild(xpaths);
            for (XPathExpressionConfig xpath : rule.getXpathExpressionConfig()) {
                // A null expression is written as empty text because appendText returns null for a
                // null value, and the setAttribute call on the next line would then fail.
                Element xpathElement = appendText(document, xpaths, "xpath-expression",
                                                  xpath.getExpression() == null ? "" : xpath.getExpression());
                // The optional flag is always written, as "true" or "false".
                xpathElement.setAttribute("optional", Boolean.toString(xpath.isOptional()));
            }
        }
    }

    /**
     * Shared by parameters and headers, which differ only in the tag name; a null match type
     * leaves out the match-type attribute.
     */
    private static void appendParameter(Document document, Element parent, String tagName, HTTPParameterMatchData data) {
        Element element = document.createElement(tagName);
        parent.appendChild(element);
        if (data.getMatchType() != null) {
            element.setAttribute("match-type", data.getMatchType().name());
        }
        ParserUtil.appendStringMatch(document, element, "name", data.getName());
        ParserUtil.appendStringMatch(document, element, "value", data.getValue());
    }

    /**
     * Lets null getter arrays pass without a check at each call site; null entries inside the
     * array are skipped by appendText.
     */
    private static void appendGetters(Document document, Element parent, String tagName, String[] getters) {
        if (getters != null) {
            for (String getter : getters) {
                appendText(document, parent, tagName, getter);
            }
        }
    }
}
