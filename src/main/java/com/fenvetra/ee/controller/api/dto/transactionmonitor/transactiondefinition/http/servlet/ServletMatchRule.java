/*
 * Holds one servlet matching rule as mutable bean state: string matchers for class, servlet name,
 * host, port and URI, an optional HTTP method, arrays of cookie, header and parameter
 * requirements, method split and XML/XPath settings, and the enabled, excluded and priority fields
 * that MessageMatchRule, POJOMatchRule and the PHP rule classes also declare. NodeJSWebMatchRule
 * and PHPNormalMatchRule extend it without adding fields, so any change here reaches them too.
 * Every accessor is a plain get or set; nothing validates or combines fields.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodTransactionSplitConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XMLJavaBindingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XPathExpressionConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.HTTPMethod;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ServletMatchRule implements IMatchPointRule, Serializable {
    /**
     * Explicit version id for Java serialization; changing it makes streams written with the old
     * id fail with InvalidClassException on read.
     */
    private static final long serialVersionUID = 1L;

    private StringMatch className;
    /**
     * Cookie requirements; null by default and stored by reference, so later edits to the caller's
     * array show through getCookies.
     */
    private CookieMatchData[] cookies;
    /**
     * Headers and parameters share the HTTPParameterMatchData type; only the field they sit in
     * tells them apart.
     */
    private HTTPParameterMatchData[] headers;
    private StringMatch host;
    /**
     * Null until set; the rule holds at most one HTTPMethod, not a set of them.
     */
    private HTTPMethod httpMethod;
    private MethodTransactionSplitConfig methodSplitConfig;
    private HTTPParameterMatchData[] parameters;
    /**
     * Port is held as a StringMatch rather than a number, so it takes the same matcher form as
     * host and uri.
     */
    private StringMatch port;
    private NameValuePair[] ruleProperties;
    private StringMatch servletName;
    private StringMatch uri;
    private XMLJavaBindingConfig xmlJavaBindingConfig;
    private XPathExpressionConfig[] xpathExpressionConfig;
    /**
     * Initialized to true, so a new rule reports isEnabled() true until setEnabled(false);
     * excluded and priority take the Java defaults false and 0.
     */
    private boolean enabled = true;
    private boolean excluded;
    /**
     * No range is enforced; any int, negatives included, is stored and returned unchanged.
     */
    private int priority;

    /**
     * Leaves every object field null; callers fill the rule through the setters.
     */
    public ServletMatchRule() {
    }

    public StringMatch getClassName() {
        return className;
    }

    public void setClassName(StringMatch className) {
        this.className = className;
    }

    public CookieMatchData[] getCookies() {
        return cookies;
    }

    public void setCookies(CookieMatchData[] cookies) {
        this.cookies = cookies;
    }

    public HTTPParameterMatchData[] getHeaders() {
        return headers;
    }

    public void setHeaders(HTTPParameterMatchData[] headers) {
        this.headers = headers;
    }

    public StringMatch getHost() {
        return host;
    }

    public void setHost(StringMatch host) {
        this.host = host;
    }

    public HTTPMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HTTPMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public MethodTransactionSplitConfig getMethodSplitConfig() {
        return methodSplitConfig;
    }

    public void setMethodSplitConfig(MethodTransactionSplitConfig methodSplitConfig) {
        this.methodSplitConfig = methodSplitConfig;
    }

    public HTTPParameterMatchData[] getParameters() {
        return parameters;
    }

    public void setParameters(HTTPParameterMatchData[] parameters) {
        this.parameters = parameters;
    }

    public StringMatch getPort() {
        return port;
    }

    public void setPort(StringMatch port) {
        this.port = port;
    }

    public NameValuePair[] getRuleProperties() {
        return ruleProperties;
    }

    public void setRuleProperties(NameValuePair[] ruleProperties) {
        this.ruleProperties = ruleProperties;
    }

    public StringMatch getServletName() {
        return servletName;
    }

    public void setServletName(StringMatch servletName) {
        this.servletName = servletName;
    }

    public StringMatch getUri() {
        return uri;
    }

    public void setUri(StringMatch uri) {
        this.uri = uri;
    }

    public XMLJavaBindingConfig getXmlJavaBindingConfig() {
        return xmlJavaBindingConfig;
    }

    public void setXmlJavaBindingConfig(XMLJavaBindingConfig xmlJavaBindingConfig) {
        this.xmlJavaBindingConfig = xmlJavaBindingConfig;
    }

    public XPathExpressionConfig[] getXpathExpressionConfig() {
        return xpathExpressionConfig;
    }

    public void setXpathExpressionConfig(XPathExpressionConfig[] xpathExpressionConfig) {
        this.xpathExpressionConfig = xpathExpressionConfig;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
