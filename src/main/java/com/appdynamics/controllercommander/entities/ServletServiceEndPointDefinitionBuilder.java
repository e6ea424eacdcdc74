/*
 * Builds a servlet service endpoint definition through chained calls. The constructor names the
 * definition, assigns the app agent type and creates an empty ServletMatchRule. Setters write URI,
 * port, host, class, servlet name, HTTP method, priority and exclusion straight onto that rule,
 * and add methods queue parameter, header and cookie checks in lists. At most one split mechanism
 * (XPath, XML binding, JSON method or POJO method) can be attached, enforced by a shared flag that
 * makes later split calls throw. build() copies non-empty lists onto the rule as arrays, attaches
 * the rule and returns the definition.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodTransactionSplitConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XMLJavaBindingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XPathExpressionConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.HTTPMethod;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.CookieMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.HTTPParameterMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ParameterMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;

import static com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType.EQUALS;
import static com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType.NOT_EMPTY;
import static com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ParameterMatchType.CHECK_FOR_EXISTENCE;
import static com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ParameterMatchType.COMPARE_VALUE;

public class ServletServiceEndPointDefinitionBuilder {

    /**
     * Definition handed back by build(); repeated build() calls return this same instance.
     */
    protected ServiceEndpointDefinition definition = new ServiceEndpointDefinition();
    /**
     * Queued parameter checks become an array on the rule only when build() runs, so later adds
     * need another build() to take effect.
     */
    protected ArrayList<HTTPParameterMatchData> httpParams = new ArrayList();
    protected ArrayList<HTTPParameterMatchData> headers = new ArrayList();
    protected ArrayList<CookieMatchData> cookies = new ArrayList();
    protected ArrayList<XPathExpressionConfig> xPathExpressionConfigs = new ArrayList();
    /**
     * Shared by the five split methods: the first one to run sets it, and every later split call
     * throws a RuntimeException.
     */
    private boolean splitMechanism = false;
    protected XMLJavaBindingConfig xmlJavaBindingConfig;
    protected MethodTransactionSplitConfig methodTransactionSplitConfig;
    /**
     * Set by setURIMatchCriteria and read by addSplitNamingConfig, which ignores its config while
     * this is false.
     */
    protected boolean URIset;
    /**
     * Rule written into directly by every setter; build() attaches this same object, so later
     * setter calls still reach a definition already returned.
     */
    protected ServletMatchRule rule;

    /**
     * The same name goes into both definitionName and name. Unlike the match point builder, no
     * enabled flag is set here, only the SERVLET type and AgentType.APP_AGENT.
     */
    public ServletServiceEndPointDefinitionBuilder(String sepName) throws ServerException {
        definition.setEntryPointTypeString("SERVLET");
        definition.setDefinitionName(sepName);
        definition.setName(sepName);
        definition.setAgentType(AgentType.APP_AGENT);
        rule = new ServletMatchRule();
    }

    public ServletServiceEndPointDefinitionBuilder setPriority(int priority) {
        rule.setPriority(priority);
        return this;
    }

    public ServletServiceEndPointDefinitionBuilder setMethodMatchCriteria(HTTPMethod method) {
        rule.setHttpMethod(method);
        return this;
    }

    /**
     * Must run before addSplitNamingConfig, because raising URIset here is what makes that method
     * apply its properties.
     */
    public ServletServiceEndPointDefinitionBuilder setURIMatchCriteria(StringMatchType matchType, String uri) {
        this.URIset = true;
        rule.setUri(new StringMatch(matchType, uri));
        return this;
    }

    public ServletServiceEndPointDefinitionBuilder setPortMatchCriteria(StringMatchType matchType, String port) {
        rule.setPort(new StringMatch(matchType, port));
        return this;
    }

    public ServletServiceEndPointDefinitionBuilder setClassNameMatchCriteria(StringMatchType matchType, String className) {
        rule.setClassName(new StringMatch(matchType, className));
        return this;
    }

    public ServletServiceEndPointDefinitionBuilder setServletNameMatchCriteria(StringMatchType matchType, String servletName) {
        rule.setServletName(new StringMatch(matchType, servletName));
        return this;
    }

    public ServletServiceEndPointDefinitionBuilder setHostnameMatchCriteria(StringMatchType matchType, String hostname) {
        rule.setHost(new StringMatch(matchType, hostname));
        return this;
    }

    /**
     * Exclusion is set on the rule; this builder offers no enabled setter.
     */
    public ServletServiceEndPointDefinitionBuilder setExcluded(boolean excluded) {
        rule.setExcluded(excluded);
        return this;
    }

    /**
     * The name is always matched with EQUALS, and a value match is attached only for COMPARE_VALUE
     * with a non-null value type. The pattern is skipped for NOT_EMPTY or a null value, e.g. ("q",
     * NOT_EMPTY, null) gives a value match of type NOT_EMPTY with no pattern, while ("q", EQUALS,
     * "x") gives pattern "x".
     */
    private HTTPParameterMatchData parambuilder(ParameterMatchType parameterMatchType, String paramName, StringMatchType valMatchType, String value) {
        HTTPParameterMatchData param = new HTTPParameterMatchData();
        param.setMatchType(parameterMatchType);
        param.setName(new StringMatch(EQUALS, paramName));
        if (parameterMatchType == COMPARE_VALUE && valMatchType != null) {
            StringMatch val = new StringMatch();
            val.setMatchType(valMatchType);
            if (!(valMatchType == NOT_EMPTY || value == null)) {
                val.setMatchPattern(value);
            }
            param.setValue(val);
        }
        return param;
    }

    /**
     * Same rules as parambuilder, but it produces CookieMatchData for the separate cookie list.
     */
    private CookieMatchData cookiebuilder(ParameterMatchType parameterMatchType, String cookieName, StringMatchType valMatchType, String value) {
        CookieMatchData cookie = new CookieMatchData();
        cookie.setMatchType(parameterMatchType);
        cookie.setName(new StringMatch(EQUALS, cookieName));
        if (parameterMatchType == COMPARE_VALUE && valMatchType != null) {
            StringMatch val = new StringMatch();
            val.setMatchType(valMatchType);
            if (!(valMatchType == NOT_EMPTY || value == null)) {
                val.setMatchPattern(value);
            }
            cookie.setValue(val);
        }
        return cookie;
    }

    /**
     * Existence check: parambuilder attaches no value match because the type is
     * CHECK_FOR_EXISTENCE.
     */
    public ServletServiceEndPointDefinitionBuilder addCheckParamExistsHttpParameterMatchCriteria(String paramName) {
        httpParams.add(parambuilder(CHECK_FOR_EXISTENCE, paramName, null, null));
        return this;
    }

    public ServletServiceEndPointDefinitionBuilder addCheckValueHttpParameterMatchCriteria(String paramName, StringMatchType valMatchType, String value) {
        httpParams.add(parambuilder(COMPARE_VALUE, paramName, valMatchType, value));
        return this;
    }

    /**
     * Encoded as COMPARE_VALUE with NOT_EMPTY and a null value, which parambuilder turns into a
     * value match without a pattern.
     */
    public ServletServiceEndPointDefinitionBuilder addCheckValIsNotEmptyHttpParameterMatchCriteria(String paramName) {
        httpParams.add(parambuilder(COMPARE_VALUE, paramName, NOT_EMPTY, null));
        return this;
    }

    /**
     * Headers use the same data type and helper as HTTP parameters but are kept in their own list
     * and set separately on the rule.
     */
    public ServletServiceEndPointDefinitionBuilder addCheckParamExistsHeaderMatchCriteria(String paramName) {
        headers.add(parambuilder(CHECK_FOR_EXISTENCE, paramName, null, null));
        return this;
    }

    public ServletServiceEndPointDefinitionBuilder addCheckValueHeaderMatchCriteria(String paramName, StringMatchType valMatchType, String value) {
        headers.add(parambuilder(COMPARE_VALUE, paramName, valMatchType, value));
        return this;
    }

    public ServletServiceEndPointDefinitionBuilder addCheckValIsNotEmptyHeaderMatchCriteria(String paramName) {
        headers.add(parambuilder(COMPARE_VALUE, paramName, NOT_EMPTY, null));
        return this;
    }

    /**
     * Cookie existence check: only the EQUALS name match is set, with no value match.
     */
    public ServletServiceEndPointDefinitionBuilder addCheckExistsCookieMatchCriteria(String cookieName) {
        cookies.add(cookiebuilder(CHECK_FOR_EXISTENCE, cookieName, null, null));
        return this;
    }

    public ServletServiceEndPointDefinitionBuilder addCheckValueCookieMatchCriteria(String cookieName, StringMatchType valMatchType, String value) {
        cookies.add(cookiebuilder(COMPARE_VALUE, cookieName, valMatchType, value));
        return this;
    }

    public ServletServiceEndPointDefinitionBuilder addCheckValIsNotEmptyCookieMatchCriteria(String cookieName) {
        cookies.add(cookiebuilder(COMPARE_VALUE, cookieName, NOT_EMPTY, null));
        return this;
    }

    /**
     * If setURIMatchCriteria has not been called yet, the config is silently ignored and its
     * properties are never read.
     */
    public ServletServiceEndPointDefinitionBuilder addSplitNamingConfig(DiscoveryNamingConfig config) {
        if (URIset) {
            rule.setRuleProperties(config.getProperties());
        }
        return this;
    }

    /**
     * Stores one expression as a one-element array on the rule; splitMechanism then blocks any
     * second XPath or other split call.
     */
    public ServletServiceEndPointDefinitionBuilder addXPathExpressionConfig(boolean optional, String xPathExpression) {
        if (!splitMechanism) {
            XPathExpressionConfig xPathExpressionConfig = new XPathExpressionConfig(optional, xPathExpression);
            xPathExpressionConfigs.add(xPathExpressionConfig);
            if (xPathExpressionConfigs.size() > 0) {
                rule.setXpathExpressionConfig(xPathExpressionConfigs.toArray(new XPathExpressionConfig[xPathExpressionConfigs.size()]));
            }
            splitMechanism = true;
            return this;
        } else {
            throw new RuntimeException("Split config already set!!!");
        }
    }

    /**
     * Keeps the binding config in a field and on the rule, then blocks further split calls.
     */
    public ServletServiceEndPointDefinitionBuilder addXMLJavaBindingConfig(String bindingClassName, String[] chainedGetter) {
        if (!splitMechanism) {
            this.xmlJavaBindingConfig = new XMLJavaBindingConfig(bindingClassName, chainedGetter);
            rule.setXmlJavaBindingConfig(xmlJavaBindingConfig);
            splitMechanism = true;
            return this;
        } else {
            throw new RuntimeException("Split config already set!!!");
        }
    }

    /**
     * The class is fixed to org.json.JSONObject and the split value comes from the method's return
     * value, so argument index and length stay unset.
     */
    public ServletServiceEndPointDefinitionBuilder addMethodSplitConfigForJSON(String methodName) {
        if (!splitMechanism) {
            methodTransactionSplitConfig = new MethodTransactionSplitConfig();
            methodTransactionSplitConfig.setClassName("org.json.JSONObject");
            methodTransactionSplitConfig.setMethodName(methodName);
            methodTransactionSplitConfig.setReturnType(true);
            rule.setMethodSplitConfig(methodTransactionSplitConfig);
            splitMechanism = true;
            return this;
        } else {
            throw new RuntimeException("Split config already set!!!");
        }
    }

    public ServletServiceEndPointDefinitionBuilder addMatchPointSplitConfigForPOJO(String className,
                                                                                   String methodName,
                                                                                   boolean returnType,
                                                                                   int argumentLength,
                                                                                   int argumentIndex,
                                                                                   String... recursiveGetter){
        // Index and length are written only when returnType is false; e.g. returnType=false with
        // argumentLength=3 and argumentIndex=0 sets both, while returnType=true ignores the two
        // numbers.
        if (!splitMechanism) {
            methodTransactionSplitConfig = new MethodTransactionSplitConfig();
            methodTransactionSplitConfig.setClassName(className);
            methodTransactionSplitConfig.setMethodName(methodName);
            methodTransactionSplitConfig.setRecursiveGetter(recursiveGetter);
            methodTransactionSplitConfig.setReturnType(returnType);
            if (!returnType) {
                methodTransactionSplitConfig.setArgumentIndex(argumentIndex);
                methodTransactionSplitConfig.setArgumentLength(argumentLength);
            }
            rule.setMethodSplitConfig(methodTransactionSplitConfig);
            splitMechanism = true;
            return this;
        } else {
            throw new RuntimeException("Split config already set!!!");
        }
    }

    public ServletServiceEndPointDefinitionBuilder addMatchPointSplitConfigForPOJOWithoutArgs(String className,
                                                                                               String methodName,
                                                                                               String... recursiveGetter){
        // Equivalent to the POJO variant with returnType true, but it writes 0 for both argument
        // index and argument length.
        if (!splitMechanism) {
            methodTransactionSplitConfig = new MethodTransactionSplitConfig();
            methodTransactionSplitConfig.setClassName(className);
            methodTransactionSplitConfig.setMethodName(methodName);
            methodTransactionSplitConfig.setRecursiveGetter(recursiveGetter);
            methodTransactionSplitConfig.setReturnType(true);
            methodTransactionSplitConfig.setArgumentIndex(0);
            methodTransactionSplitConfig.setArgumentLength(0);
            rule.setMethodSplitConfig(methodTransactionSplitConfig);
            splitMechanism = true;
            return this;
        } else {
            throw new RuntimeException("Split config already set!!!");
        }
    }
    /**
     * Non-empty lists are converted to arrays and empty ones leave the rule's fields untouched.
     * Arrays are rebuilt from the full lists on every call, so a second build() after more adds
     * also changes the definition returned earlier.
     */
    public ServiceEndpointDefinition build() {

        if (httpParams.size() > 0) {
            rule.setParameters(httpParams.toArray(new HTTPParameterMatchData[httpParams.size()]));
        }
        if (headers.size() > 0) {
            rule.setHeaders(headers.toArray(new HTTPParameterMatchData[headers.size()]));
        }
        if (cookies.size() > 0) {
            rule.setCookies(cookies.toArray(new CookieMatchData[cookies.size()]));
        }
        definition.setMatchPointRule(rule);
        return definition;
    }
}
