/*
 * Assembles a service endpoint definition for ASP.NET requests on the .NET agent. Chained setters
 * write URI, method, port, class and host criteria straight into one ASP.NET match rule.
 * Parameter, header and cookie criteria go into lists and reach the rule only in build. The URIset
 * flag ties split naming to URI matching, so setURIMatchCriteria has to come before
 * addSplitNamingConfig.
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
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp.ASPDotNetMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.HTTPMethod;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.CookieMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.HTTPParameterMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ParameterMatchType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;

public class AspNetServiceEndpointDefinitionBuilder {

    /**
     * The object build returns; repeated build calls hand back this same instance.
     */
    protected ServiceEndpointDefinition definition;
    /**
     * Request parameter criteria, held until build copies them into the rule.
     */
    protected ArrayList<HTTPParameterMatchData> httpParams;
    /**
     * Header criteria, built with the same helper as parameters.
     */
    protected ArrayList<HTTPParameterMatchData> headers;
    protected ArrayList<CookieMatchData> cookies;
    protected ArrayList<XPathExpressionConfig> xPathExpressionConfigs;
    protected XMLJavaBindingConfig xmlJavaBindingConfig;
    protected MethodTransactionSplitConfig methodTransactionSplitConfig;

    private boolean splitMechanism;
    /**
     * Set only by setURIMatchCriteria; addSplitNamingConfig checks it.
     */
    protected boolean URIset;
    /**
     * Every match criterion and split property lands in this one rule, which build attaches to the
     * definition.
     */
    protected ASPDotNetMatchRule rule;

    public AspNetServiceEndpointDefinitionBuilder(String sepName) throws ServerException {
        this.definition = new ServiceEndpointDefinition();
        this.httpParams = new ArrayList<HTTPParameterMatchData>();
        this.headers = new ArrayList<HTTPParameterMatchData>();
        this.cookies = new ArrayList<CookieMatchData>();
        this.xPathExpressionConfigs = new ArrayList<XPathExpressionConfig>();

        // Name and definition name both get sepName.
        definition.setEntryPointTypeString("ASP_DOTNET");
        definition.setDefinitionName(sepName);
        definition.setName(sepName);
        definition.setAgentType(AgentType.DOT_NET_APP_AGENT);

        this.rule = new ASPDotNetMatchRule();
    }

    public AspNetServiceEndpointDefinitionBuilder setPriority(int priority) {
        rule.setPriority(priority);
        return this;
    }

    public AspNetServiceEndpointDefinitionBuilder setMethodMatchCriteria(HTTPMethod method) {
        rule.setHttpMethod(method);
        return this;
    }

    public AspNetServiceEndpointDefinitionBuilder setURIMatchCriteria(StringMatchType matchType, String uri) {
        URIset = true;
        rule.setUri(new StringMatch(matchType, uri));
        return this;
    }

    public AspNetServiceEndpointDefinitionBuilder setPortMatchCriteria(StringMatchType matchType, String port) {
        rule.setPort(new StringMatch(matchType, port));
        return this;
    }

    public AspNetServiceEndpointDefinitionBuilder setClassNameMatchCriteria(StringMatchType matchType, String className) {
        rule.setClassName(new StringMatch(matchType, className));
        return this;
    }

    public AspNetServiceEndpointDefinitionBuilder setHostnameMatchCriteria(StringMatchType matchType, String hostname) {
        rule.setHost(new StringMatch(matchType, hostname));
        return this;
    }

    /**
     * The name always uses an exact EQUALS match. A value is attached only for COMPARE_VALUE with
     * a non-null valMatchType. For example, ("id", EQUALS, "42") yields name EQUALS "id" and value
     * EQUALS "42". CHECK_FOR_EXISTENCE gets no value at all.
     */
    private HTTPParameterMatchData parambuilder(ParameterMatchType parameterMatchType, String paramName,
                                                StringMatchType valMatchType, String value) {
        HTTPParameterMatchData param = new HTTPParameterMatchData();
        param.setMatchType(parameterMatchType);
        param.setName(new StringMatch(StringMatchType.EQUALS, paramName));

        if (parameterMatchType == ParameterMatchType.COMPARE_VALUE && valMatchType != null) {
            StringMatch val = new StringMatch();
            val.setMatchType(valMatchType);
            // NOT_EMPTY needs no pattern, so any given value is ignored. A null value leaves the
            // pattern unset for the other match types too.
            if (valMatchType != StringMatchType.NOT_EMPTY && value != null) {
                val.setMatchPattern(value);
            }
            param.setValue(val);
        }
        return param;
    }

    /**
     * Same rules as parambuilder, but it produces cookie match data.
     */
    private CookieMatchData cookiebuilder(ParameterMatchType parameterMatchType, String cookieName,
                                          StringMatchType valMatchType, String value) {
        CookieMatchData cookie = new CookieMatchData();
        cookie.setMatchType(parameterMatchType);
        cookie.setName(new StringMatch(StringMatchType.EQUALS, cookieName));

        if (parameterMatchType == ParameterMatchType.COMPARE_VALUE && valMatchType != null) {
            StringMatch val = new StringMatch();
            val.setMatchType(valMatchType);
            if (valMatchType != StringMatchType.NOT_EMPTY && value != null) {
                val.setMatchPattern(value);
            }
            cookie.setValue(val);
        }
        return cookie;
    }


    /**
     * Passes null for the value match type, so the entry only tests that the parameter is present.
     */
    public AspNetServiceEndpointDefinitionBuilder addCheckParamExistsHttpParameterMatchCriteria(
            String paramName) {
        httpParams.add(parambuilder(ParameterMatchType.CHECK_FOR_EXISTENCE, paramName, null, null));
        return this;
    }

    public AspNetServiceEndpointDefinitionBuilder addCheckValueHttpParameterMatchCriteria(
            String paramName, StringMatchType valMatchType, String value) {
        httpParams.add(parambuilder(ParameterMatchType.COMPARE_VALUE, paramName, valMatchType, value));
        return this;
    }

    /**
     * Gives a value match with NOT_EMPTY and no pattern.
     */
    public AspNetServiceEndpointDefinitionBuilder addCheckValIsNotEmptyHttpParameterMatchCriteria(
            String paramName) {
        httpParams.add(parambuilder(ParameterMatchType.COMPARE_VALUE, paramName, StringMatchType.NOT_EMPTY, null));
        return this;
    }

    public AspNetServiceEndpointDefinitionBuilder addCheckParamExistsHeaderMatchCriteria(String paramName) {
        headers.add(parambuilder(ParameterMatchType.CHECK_FOR_EXISTENCE, paramName, null, null));
        return this;
    }

    public AspNetServiceEndpointDefinitionBuilder addCheckValueHeaderMatchCriteria(
            String paramName, StringMatchType valMatchType, String value) {
        headers.add(parambuilder(ParameterMatchType.COMPARE_VALUE, paramName, valMatchType, value));
        return this;
    }

    public AspNetServiceEndpointDefinitionBuilder addCheckValIsNotEmptyHeaderMatchCriteria(String paramName) {
        headers.add(parambuilder(ParameterMatchType.COMPARE_VALUE, paramName, StringMatchType.NOT_EMPTY, null));
        return this;
    }

    public AspNetServiceEndpointDefinitionBuilder addCheckExistsCookieMatchCriteria(String cookieName) {
        cookies.add(cookiebuilder(ParameterMatchType.CHECK_FOR_EXISTENCE, cookieName, null, null));
        return this;
    }

    public AspNetServiceEndpointDefinitionBuilder addCheckValueCookieMatchCriteria(
            String cookieName, StringMatchType valMatchType, String value) {
        cookies.add(cookiebuilder(ParameterMatchType.COMPARE_VALUE, cookieName, valMatchType, value));
        return this;
    }

    public AspNetServiceEndpointDefinitionBuilder addCheckValIsNotEmptyCookieMatchCriteria(
            String cookieName) {
        cookies.add(cookiebuilder(ParameterMatchType.COMPARE_VALUE, cookieName, StringMatchType.NOT_EMPTY, null));
        return this;
    }

    /**
     * Copies only the config's properties; its naming scheme type is not used. If no URI criteria
     * were set beforehand, the config is silently ignored.
     */
    public AspNetServiceEndpointDefinitionBuilder addSplitNamingConfig(DiscoveryNamingConfig config) {
        if (URIset) { // sets split naming config only if a URI match criteria was set
            rule.setRuleProperties(config.getProperties());
        }
        return this;
    }

    public ServiceEndpointDefinition build() {
        // Each list is copied into the rule only when non-empty, so empty lists leave the rule's
        // arrays as they were. Criteria added after a build show up on the next build, and that
        // build replaces the earlier arrays with all entries so far.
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
