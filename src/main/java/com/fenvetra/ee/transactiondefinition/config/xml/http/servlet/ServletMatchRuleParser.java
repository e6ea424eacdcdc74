package com.fenvetra.ee.transactiondefinition.config.xml.http.servlet;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodTransactionSplitConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XMLJavaBindingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XPathExpressionConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.HTTPMethod;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.CookieMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.HTTPParameterMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ParameterMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;
import com.fenvetra.ee.transactiondefinition.config.xml.AMatchRuleParser;
import com.fenvetra.ee.transactiondefinition.config.xml.IMatchPointRuleParser;
import com.fenvetra.ee.transactiondefinition.config.xml.ParserUtil;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.util.List;

/**
 * Parses a "servlet-rule" element into a ServletMatchRule; ServletMatchRuleGenerator writes the
 * same form.
 */
public class ServletMatchRuleParser extends AMatchRuleParser implements IMatchPointRuleParser {
    public static final String TAG = "servlet-rule";

    @Override
    public String getMatchRuleTagName() {
        return TAG;
    }

    @Override
    public IMatchPointRule parseMatchRule(Element matchRuleElement) {
        return parse(matchRuleElement);
    }

    public ServletMatchRule parse(Element ruleElement) {
        ServletMatchRule rule = new ServletMatchRule();
        parseCommon(ruleElement, rule);
        rule.setUri(ParserUtil.convertNode(XMLParseUtility.getFirstDirectChildUnderWithName(ruleElement, "uri")));
        rule.setHost(ParserUtil.convertNode(XMLParseUtility.getFirstDirectChildUnderWithName(ruleElement, "host")));
        rule.setPort(ParserUtil.convertNode(XMLParseUtility.getFirstDirectChildUnderWithName(ruleElement, "port")));
        rule.setClassName(ParserUtil.convertNode(XMLParseUtility.getFirstDirectChildUnderWithName(ruleElement, "class-name")));
        rule.setServletName(ParserUtil.convertNode(XMLParseUtility.getFirstDirectChildUnderWithName(ruleElement, "servlet-name")));
        String method = XMLParseUtility.getTextForTagForElement(ruleElement, "http-method");
        if (method != null && !method.trim().isEmpty()) {
            rule.setHttpMethod(HTTPMethod.valueOf(method.trim().toUpperCase()));
        }

        List<Element> parameterElements = XMLParseUtility.getListofElements(ruleElement, "parameters", "parameter");
        if (!parameterElements.isEmpty()) {
            HTTPParameterMatchData[] parameters = new HTTPParameterMatchData[parameterElements.size()];
            for (int i = 0; i < parameters.length; i++) {
                parameters[i] = parseParameter(parameterElements.get(i));
            }
            rule.setParameters(parameters);
        }
        List<Element> headerElements = XMLParseUtility.getListofElements(ruleElement, "headers", "header");
        if (!headerElements.isEmpty()) {
            HTTPParameterMatchData[] headers = new HTTPParameterMatchData[headerElements.size()];
            for (int i = 0; i < headers.length; i++) {
                headers[i] = parseParameter(headerElements.get(i));
            }
            rule.setHeaders(headers);
        }
        List<Element> cookieElements = XMLParseUtility.getListofElements(ruleElement, "cookies", "cookie");
        if (!cookieElements.isEmpty()) {
            CookieMatchData[] cookies = new CookieMatchData[cookieElements.size()];
            for (int i = 0; i < cookies.length; i++) {
                Element cookieElement = cookieElements.get(i);
                CookieMatchData cookie = new CookieMatchData();
                cookie.setMatchType(parseParameterMatchType(cookieElement));
                cookie.setName(ParserUtil.convertNode(XMLParseUtility.getFirstDirectChildUnderWithName(cookieElement, "name")));
                cookie.setValue(ParserUtil.convertNode(XMLParseUtility.getFirstDirectChildUnderWithName(cookieElement, "value")));
                cookies[i] = cookie;
            }
            rule.setCookies(cookies);
        }
        List<Element> propertyElements = XMLParseUtility.getListofElements(ruleElement, "properties", "property");
        if (!propertyElements.isEmpty()) {
            NameValuePair[] properties = new NameValuePair[propertyElements.size()];
            for (int i = 0; i < properties.length; i++) {
                properties[i] = new NameValuePair(propertyElements.get(i).getAttribute("name"),
                                                  propertyElements.get(i).getAttribute("value"));
            }
            rule.setRuleProperties(properties);
        }

        Element splitElement = XMLParseUtility.getFirstDirectChildUnderWithName(ruleElement, "method-split-config");
        if (splitElement != null) {
            MethodTransactionSplitConfig split = new MethodTransactionSplitConfig();
            split.setClassName(XMLParseUtility.getTextForTagForElement(splitElement, "class-name"));
            split.setMethodName(XMLParseUtility.getTextForTagForElement(splitElement, "method-name"));
            split.setReturnType(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(splitElement, "return-type")));
            split.setArgumentIndex(XMLParseUtility.safeParseIntValue(splitElement, "argument-index"));
            split.setArgumentLength(XMLParseUtility.safeParseIntValue(splitElement, "argument-length"));
            split.setRecursiveGetter(getterChain(splitElement, "recursive-getter"));
            rule.setMethodSplitConfig(split);
        }
        Element bindingElement = XMLParseUtility.getFirstDirectChildUnderWithName(ruleElement, "xml-java-binding-config");
        if (bindingElement != null) {
            XMLJavaBindingConfig binding = new XMLJavaBindingConfig();
            binding.setBindingClassName(XMLParseUtility.getTextForTagForElement(bindingElement, "binding-class-name"));
            binding.setChainedGetter(getterChain(bindingElement, "chained-getter"));
            rule.setXmlJavaBindingConfig(binding);
        }
        List<Element> xpathElements = XMLParseUtility.getListofElements(ruleElement, "xpath-expressions", "xpath-expression");
        if (!xpathElements.isEmpty()) {
            XPathExpressionConfig[] xpaths = new XPathExpressionConfig[xpathElements.size()];
            for (int i = 0; i < xpaths.length; i++) {
                XPathExpressionConfig xpath = new XPathExpressionConfig();
                xpath.setOptional(Boolean.parseBoolean(xpathElements.get(i).getAttribute("optional")));
                xpath.setExpression(xpathElements.get(i).getTextContent());
                xpaths[i] = xpath;
            }
            rule.setXpathExpressionConfig(xpaths);
        }
        return rule;
    }

    private static HTTPParameterMatchData parseParameter(Element element) {
        HTTPParameterMatchData data = new HTTPParameterMatchData();
        data.setMatchType(parseParameterMatchType(element));
        data.setName(ParserUtil.convertNode(XMLParseUtility.getFirstDirectChildUnderWithName(element, "name")));
        data.setValue(ParserUtil.convertNode(XMLParseUtility.getFirstDirectChildUnderWithName(element, "value")));
        return data;
    }

    private static ParameterMatchType parseParameterMatchType(Element element) {
        String type = element.getAttribute("match-type").trim();
        return type.isEmpty() ? null : ParameterMatchType.valueOf(type.toUpperCase());
    }

    private static String[] getterChain(Element parent, String tagName) {
        List<Element> getters = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parent, tagName);
        if (getters.isEmpty()) {
            return null;
        }
        String[] chain = new String[getters.size()];
        for (int i = 0; i < chain.length; i++) {
            chain[i] = getters.get(i).getTextContent();
        }
        return chain;
    }
}
