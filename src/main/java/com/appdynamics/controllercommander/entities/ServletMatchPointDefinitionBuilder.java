/*
 * Builds a servlet custom match point definition through chained calls. The constructor creates
 * the definition and an empty ServletMatchRule. Setters write URI, port, host, class, servlet
 * name, HTTP method and priority criteria straight onto that rule, while the add methods queue
 * parameter, header and cookie checks in lists. At most one split mechanism (XPath, XML binding,
 * JSON method or POJO method) can be attached, and a shared flag makes any second attempt throw.
 * build() copies the queued lists onto the rule as arrays, attaches the rule to the definition and
 * returns it.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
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

public class ServletMatchPointDefinitionBuilder {
    /**
     * Definition handed back by build(); every call to build() returns this same instance rather
     * than a new one.
     */
    protected CustomMatchPointDefinition definition = new CustomMatchPointDefinition();
    /**
     * Parameter checks wait here until build() turns them into an array on the rule, so checks
     * added after build() reach the rule only through a later build().
     */
    protected ArrayList<HTTPParameterMatchData> httpParams = new ArrayList();
    protected ArrayList<HTTPParameterMatchData> headers = new ArrayList();
    protected ArrayList<CookieMatchData> cookies = new ArrayList();
    protected ArrayList<XPathExpressionConfig> xPathExpressionConfigs = new ArrayList();
    /**
     * Set by whichever of the five split methods runs first; each split method checks it and
     * throws once it is set, so a rule carries only one split mechanism.
     */
    private boolean splitMechanism = false;
    protected XMLJavaBindingConfig xmlJavaBindingConfig;
    protected MethodTransactionSplitConfig methodTransactionSplitConfig;
    /**
     * Records that setURIMatchCriteria has run; addSplitNamingConfig reads it to decide whether to
     * apply naming properties.
     */
    protected boolean URIset;
    /**
     * Single rule that all setters write into directly; since build() attaches this same object,
     * setters called after build() still change the returned definition.
     */
    protected ServletMatchRule rule;

    /**
     * Fixes the entry point type to SERVLET and enables the definition itself; the rule's own
     * enabled state is separate and only changes through setEnabled.
     */
    public ServletMatchPointDefinitionBuilder(String ruleName) throws ServerException {
        definition.setEntryPointTypeString("SERVLET");
        definition.setName(ruleName);
        definition.setEnabled(true);
        rule = new ServletMatchRule();
    }

    public ServletMatchPointDefinitionBuilder setPriority(int priority) {
        rule.setPriority(priority);
        return this;
    }

    public ServletMatchPointDefinitionBuilder setMethodMatchCriteria(HTTPMethod method) {
        rule.setHttpMethod(method);
        return this;
    }

    /**
     * Raising URIset here is what lets a later addSplitNamingConfig take effect, so this must be
     * called before the naming config is added.
     */
    public ServletMatchPointDefinitionBuilder setURIMatchCriteria(StringMatchType matchType, String uri) {
        this.URIset = true;
        rule.setUri(new StringMatch(matchType, uri));
        return this;
    }

    public ServletMatchPointDefinitionBuilder setPortMatchCriteria(StringMatchType matchType, String port) {
        rule.setPort(new StringMatch(matchType, port));
        return this;
    }

    public ServletMatchPointDefinitionBuilder setClassNameMatchCriteria(StringMatchType matchType, String className) {
        rule.setClassName(new StringMatch(matchType, className));
        return this;
    }

    public ServletMatchPointDefinitionBuilder setServletNameMatchCriteria(StringMatchType matchType, String servletName) {
        rule.setServletName(new StringMatch(matchType, servletName));
        return this;
    }

    public ServletMatchPointDefinitionBuilder setHostnameMatchCriteria(StringMatchType matchType, String hostname) {
        rule.setHost(new StringMatch(matchType, hostname));
        return this;
    }

    /**
     * Changes the enabled state of the rule, not of the definition, which the constructor already
     * enabled.
     */
    public ServletMatchPointDefinitionBuilder setEnabled(boolean enabled) {
        rule.setEnabled(enabled);
        return this;
    }

    /**
     * The name is always matched with EQUALS. A value match is attached only for COMPARE_VALUE
     * with a non-null value type, e.g. ("id", EQUALS, "42") gives name EQUALS "id" and value
     * EQUALS "42". The value is stored as the pattern exactly as given, so the not-empty helpers,
     * which pass null, store a null pattern.
     */
    private HTTPParameterMatchData parambuilder(ParameterMatchType parameterMatchType, String paramName, StringMatchType valMatchType, String value) {
        HTTPParameterMatchData param = new HTTPParameterMatchData();
        param.setMatchType(parameterMatchType);
        param.setName(new StringMatch(EQUALS, paramName));
        if (parameterMatchType == COMPARE_VALUE && valMatchType != null) {
            StringMatch val = new StringMatch();
            val.setMatchType(valMatchType);
            val.setMatchPattern(value);
            param.setValue(val);
        }
        return param;
    }

    /**
     * Unlike parambuilder, the pattern is left unset when the value type is NOT_EMPTY or the value
     * is null, so addCheckValIsNotEmptyCookieMatchCriteria("session") yields a value match of type
     * NOT_EMPTY with no pattern written.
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
     * Existence check only: no value match is attached, because parambuilder adds one only for
     * COMPARE_VALUE.
     */
    public ServletMatchPointDefinitionBuilder addCheckParamExistsHttpParameterMatchCriteria(String paramName) {
        httpParams.add(parambuilder(CHECK_FOR_EXISTENCE, paramName, null, null));
        return this;
    }

    public ServletMatchPointDefinitionBuilder addCheckValueHttpParameterMatchCriteria(String paramName, StringMatchType valMatchType, String value) {
        httpParams.add(parambuilder(COMPARE_VALUE, paramName, valMatchType, value));
        return this;
    }

    /**
     * Expressed as COMPARE_VALUE with the NOT_EMPTY value type and a null value rather than as a
     * separate match type.
     */
    public ServletMatchPointDefinitionBuilder addCheckValIsNotEmptyHttpParameterMatchCriteria(String paramName) {
        httpParams.add(parambuilder(COMPARE_VALUE, paramName, NOT_EMPTY, null));
        return this;
    }

    /**
     * Headers reuse HTTPParameterMatchData and parambuilder, so their names and values follow the
     * same rules as HTTP parameters but land in a separate list.
     */
    public ServletMatchPointDefinitionBuilder addCheckParamExistsHeaderMatchCriteria(String paramName) {
        headers.add(parambuilder(CHECK_FOR_EXISTENCE, paramName, null, null));
        return this;
    }

    public ServletMatchPointDefinitionBuilder addCheckValueHeaderMatchCriteria(String paramName, StringMatchType valMatchType, String value) {
        headers.add(parambuilder(COMPARE_VALUE, paramName, valMatchType, value));
        return this;
    }

    public ServletMatchPointDefinitionBuilder addCheckValIsNotEmptyHeaderMatchCriteria(String paramName) {
        headers.add(parambuilder(COMPARE_VALUE, paramName, NOT_EMPTY, null));
        return this;
    }

    /**
     * Cookies go through cookiebuilder, so a name match uses EQUALS and no value match is attached
     * for this existence check.
     */
    public ServletMatchPointDefinitionBuilder addCheckExistsCookieMatchCriteria(String cookieName) {
        cookies.add(cookiebuilder(CHECK_FOR_EXISTENCE, cookieName, null, null));
        return this;
    }

    public ServletMatchPointDefinitionBuilder addCheckValueCookieMatchCriteria(String cookieName, StringMatchType valMatchType, String value) {
        cookies.add(cookiebuilder(COMPARE_VALUE, cookieName, valMatchType, value));
        return this;
    }

    public ServletMatchPointDefinitionBuilder addCheckValIsNotEmptyCookieMatchCriteria(String cookieName) {
        cookies.add(cookiebuilder(COMPARE_VALUE, cookieName, NOT_EMPTY, null));
        return this;
    }

    /**
     * Order matters: if setURIMatchCriteria has not run yet, the config is dropped without error
     * and its properties are never read.
     */
    public ServletMatchPointDefinitionBuilder addSplitNamingConfig(DiscoveryNamingConfig config) {
        if (URIset) {
            rule.setRuleProperties(config.getProperties());
        }
        return this;
    }

    /**
     * Wraps the single new expression in a one-element array on the rule; because splitMechanism
     * is set afterwards, a second call throws, so this builder never stores more than one XPath
     * expression.
     */
    public ServletMatchPointDefinitionBuilder addXPathExpressionConfig(boolean optional, String xPathExpression) {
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
     * The binding config is kept in a field as well as set on the rule; like every split method,
     * it throws a RuntimeException if any split was already chosen.
     */
    public ServletMatchPointDefinitionBuilder addXMLJavaBindingConfig(String bindingClassName, String[] chainedGetter) {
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
     * Fixes the class to org.json.JSONObject and takes the split value from the named method's
     * return value, so argument index and length are not written.
     */
    public ServletMatchPointDefinitionBuilder addMethodSplitConfigForJSON(String methodName) {
        if (!this.splitMechanism) {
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
    /**
     * @param className The fully qualified class name containing the method to be instrumented.
     * @param methodName The method to instrument.
     * @param returnType Whether the type is from the return type (true) or an argument (false)
     * @param argumentLength Length of the argument (only applicable when returnType = false)
     * @param argumentIndex Index of the argument (only applicable when returnType = false)
     * @param recursiveGetter Name of the getter to recursively use to return the split string.
     */
    public ServletMatchPointDefinitionBuilder addMatchPointSplitConfigForPOJO(String className, String methodName, boolean returnType,
                                                                    int argumentLength, int argumentIndex, String... recursiveGetter){
        // Argument index and length are written only when returnType is false; e.g.
        // (returnType=false, argumentLength=2, argumentIndex=1) sets both, while returnType=true
        // leaves them unset.
        if (!this.splitMechanism) {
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

    /**
     * Same as the POJO variant with returnType fixed to true, except that index and length are
     * written explicitly as 0.
     */
    public ServletMatchPointDefinitionBuilder addMatchPointSplitConfigForPOJOWithoutArgs(String className, String methodName, String... recursiveGetter){
        if (!this.splitMechanism) {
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
     * Empty lists leave the rule's parameters, headers or cookies untouched. Each call rebuilds
     * the arrays from the full lists, so calling build() again after more adds also updates the
     * definition returned earlier.
     */
    public CustomMatchPointDefinition build() {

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
