/*
 * Translates HTTP and servlet business-transaction rules in both directions, between the
 * controller's ServletMatchRule DTOs and the protobuf MatchCondition and Action messages. In the
 * forward direction, getMatchConditions builds one HTTP MatchCondition from the rule's method,
 * class, servlet, URI, host, port, parameters, headers and cookies. Also forward, getActions
 * builds one HTTP_SPLIT action, which joins a split on request data taken from the rule properties
 * with a split on payload taken from an XML binding, XPath expressions or a method (POJO) config.
 * In reverse, getMatchPointRule picks a ServletMatchRule subtype by entry point name and fills it
 * from the first condition and first action of a TxCustomRule. Getter chains travel as an OR node
 * of nested GETTER nodes and decode back to dotted strings. Pieces that are missing or
 * unrecognised are logged and left unset rather than stopping the translation.
 */
package com.appdynamics.platform.configuration.translation;

import appdynamics.pb.Common.StringMatchCondition;
import appdynamics.pb.Config;
import appdynamics.pb.Config.Action;
import appdynamics.pb.Config.HttpMatch;
import appdynamics.pb.Config.HttpMethod;
import appdynamics.pb.Config.HttpPOJOSplit;
import appdynamics.pb.Config.HttpSplitAction;
import appdynamics.pb.Config.HttpSplitOnPayload;
import appdynamics.pb.Config.HttpSplitOnReqData;
import appdynamics.pb.Config.MatchCondition;
import appdynamics.pb.Config.NameValueMatch;
import appdynamics.pb.Instrumentation.ClassMatch;
import appdynamics.pb.Instrumentation.ExpressionNode;
import appdynamics.pb.Instrumentation.InstrumentationProbe;
import appdynamics.pb.Instrumentation.InstrumentationProbe.Java;
import appdynamics.pb.Instrumentation.MethodMatch;
import appdynamics.pb.Instrumentation.Operator;
import appdynamics.pb.Instrumentation.Operator.XmlBinding;
import appdynamics.pb.Instrumentation.Segments;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodTransactionSplitConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XMLJavaBindingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XPathExpressionConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp.ASPDotNetMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.HTTPMethod;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.CookieMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.HTTPParameterMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ParameterMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.nodeJS.web.NodeJSWebMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.normal.PHPNormalMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.python.web.PythonWebMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.web.WebMatchRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.appdynamics.platform.configuration.translation.TranslationConstants.SUFFIX_KEY;
import static com.appdynamics.platform.configuration.translation.TranslationConstants.URI_SUFFIX_SCHEME;
import static com.appdynamics.platform.configuration.translation.TranslationUtils.getConditionForString;
import static com.appdynamics.platform.configuration.translation.TranslationUtils.getExpressionConfigs;
import static com.appdynamics.platform.configuration.translation.TranslationUtils.getExpressionNodeForXPathExpressionConfig;
import static com.appdynamics.platform.configuration.translation.TranslationUtils.getHTTPSplitOnReqDataCommon;
import static com.appdynamics.platform.configuration.translation.TranslationUtils.getMatchOnlyString;
import static com.appdynamics.platform.configuration.translation.TranslationUtils.getNVPsForHttpSplitOnReqData;
import static com.appdynamics.platform.configuration.translation.TranslationUtils.getNVPsForSegments;
import static com.appdynamics.platform.configuration.translation.TranslationUtils.getSegments;
import static com.appdynamics.platform.configuration.translation.TranslationUtils.getStringMatch;

/**
 * Instances hold no fields of their own. Every method works only on its arguments and the static
 * logger, so the order of calls between the forward and reverse methods does not matter.
 */
public class ServletTranslator implements IConfigTranslator {
    private static final Logger logger = LoggerFactory.getLogger(ServletTranslator.class.getName());

    // It's not fatal but something unexpected happened here.
    // Enough detail needs to be added here to indicate what
    // exactly happened. Add arguments as necessary.
    private void LogWarning(String message) {
        if (message != null) logger.warn("Warning: " + message);
    }

    /**
     * Forward mapping from the DTO enum to the protobuf enum. Only GET, POST, PUT and DELETE carry
     * over. Any other constant logs a warning and returns null, and getHTTPMatch then sets no
     * method filter. A null input returns null with no warning. The reverse overload further down
     * mirrors the same four values.
     */
    private HttpMethod getHTTPMethod(HTTPMethod httpMethodToTranslate) {
        if (httpMethodToTranslate == null) {
            return null;
        }

        switch (httpMethodToTranslate) {
            case GET:
                return HttpMethod.GET;

            case POST:
                return HttpMethod.POST;

            case PUT:
                return HttpMethod.PUT;

            case DELETE:
                return HttpMethod.DELETE;

            default:
                LogWarning("Un recognized HTTP Method: " + httpMethodToTranslate.name());
                return null;
        }
    }

    /**
     * Wraps the class-name StringMatch in a MATCHES_CLASS ClassMatch. Only a null className skips
     * the class match. When getStringMatch returns null, the ClassMatch is still returned with
     * just its type set, so the HttpMatch carries a class match that has no name condition.
     */
    private ClassMatch getClassMatchForHTTP(StringMatch className) {
        if (className == null) {
            return null;
        }

        // Create a class match with type matches class
        ClassMatch.Builder builderClassMatch = ClassMatch.newBuilder();
        builderClassMatch.setType(ClassMatch.Type.MATCHES_CLASS);
        StringMatchCondition matchCondition = getStringMatch(className);
        if (matchCondition != null) {
            // Set the class name condition
            builderClassMatch.setClassNameCondition(matchCondition);
        } else {
            LogWarning("Match Condition translated is NULL");
        }

        return builderClassMatch.build();
    }

    /**
     * Maps the DTO parameter match kind to the protobuf comparison type. Only the two listed
     * values map. Null or any other value logs a warning and returns null, and the callers then
     * leave the comparison type unset on that NameValueMatch.
     */
    private NameValueMatch.ComparisonType getComparisonType(ParameterMatchType parameterMatchType) {
        if (parameterMatchType == null) {
            LogWarning("Param  Match type is NULL");
            return null;
        }

        switch (parameterMatchType) {
            case CHECK_FOR_EXISTENCE:
                return NameValueMatch.ComparisonType.CHECK_EXISTENCE;

            case COMPARE_VALUE:
                return NameValueMatch.ComparisonType.CHECK_VALUE;

            default:
                LogWarning("Un Recognozed Param Match Type: " + parameterMatchType.name());
                return null;
        }
    }

    /**
     * Converts parameter or header match data into NameValueMatch messages. A null or empty array
     * gives an empty list, never null, so the caller's isEmpty check skips the repeated field.
     * Null entries are dropped, so [p1, null, p2] yields two matches. Every other entry yields one
     * match, even when none of its fields translate.
     */
    private Collection<NameValueMatch> getNVMatches(HTTPParameterMatchData[] httpParameterMatchDatas) {
        if (httpParameterMatchDatas == null || httpParameterMatchDatas.length < 1) {
            return Collections.emptyList();
        }

        List<NameValueMatch> nameValueMatchList = new ArrayList<NameValueMatch>();
        for (int i = 0; i < httpParameterMatchDatas.length; i++) {
            if (httpParameterMatchDatas[i] == null) {
                continue;
            }
            NameValueMatch.Builder builder = NameValueMatch.newBuilder();
            // Block to set comparison type
            {
                NameValueMatch.ComparisonType type = getComparisonType(httpParameterMatchDatas[i].getMatchType());
                if (type != null) builder.setComparisonType(type);
                else LogWarning("Null type for HTTP Param data");
            }

            // Block to set the name
            {
                StringMatchCondition name = getStringMatch(httpParameterMatchDatas[i].getName());
                if (name != null) builder.setName(name);
                else LogWarning("Name is null while translating HTTP Param Data");
            }

            // Block to set the value
            {
                // The value is optional here and is left unset with no warning. The cookie
                // overload below logs one in the same case.
                StringMatchCondition value = getStringMatch(httpParameterMatchDatas[i].getValue());
                if (value != null) builder.setValue(value);
            }

            nameValueMatchList.add(builder.build());
        }

        return nameValueMatchList;
    }

    /**
     * Same conversion for cookies, chosen by overload on the array type. Its only difference from
     * the parameter version is the warning logged when a value is missing.
     */
    private Collection<NameValueMatch> getNVMatches(CookieMatchData[] cookieMatchDatas) {
        if (cookieMatchDatas == null || cookieMatchDatas.length < 1) {
            return Collections.emptyList();
        }

        List<NameValueMatch> nameValueMatchWithPathList = new ArrayList<NameValueMatch>();
        for (int i = 0; i < cookieMatchDatas.length; i++) {
            if (cookieMatchDatas[i] == null) {
                continue;
            }

            NameValueMatch.Builder builder = NameValueMatch.newBuilder();
            // Block to set the comparison type
            {
                NameValueMatch.ComparisonType type = getComparisonType(cookieMatchDatas[i].getMatchType());
                if (type != null) builder.setComparisonType(type);
                else LogWarning("Comparison Type is NULL for cookie match data");
            }

            // Block to set the name
            {
                StringMatchCondition name = getStringMatch(cookieMatchDatas[i].getName());
                if (name != null) builder.setName(name);
                else LogWarning("Name is null while translating cookie match data");
            }

            // Block to set the value
            {
                StringMatchCondition value = getStringMatch(cookieMatchDatas[i].getValue());
                if (value != null) builder.setValue(value);
                else LogWarning("Value is null while translating cookie match data");
            }

            nameValueMatchWithPathList.add(builder.build());
        }

        return nameValueMatchWithPathList;
    }

    /**
     * Builds the HttpMatch one field at a time, and each field is set only when its translation is
     * non-null. An absent DTO field therefore leaves the protobuf field unset (hasX is false), and
     * populateServletMatchConditions depends on that when it reads the message back. The result is
     * non-null for any non-null rule.
     */
    private HttpMatch getHTTPMatch(ServletMatchRule servletMatchRule) {
        if (servletMatchRule == null) {
            LogWarning("Servlet Match Rule is null");
            return null;
        }

        HttpMatch.Builder builder = HttpMatch.newBuilder();
        // Block to set the http method
        {
            HttpMethod httpMethod = getHTTPMethod(servletMatchRule.getHttpMethod());
            if (httpMethod != null) builder.setHttpMethod(httpMethod);
        }

        // Block to set class name
        {
            ClassMatch classMatch = getClassMatchForHTTP(servletMatchRule.getClassName());
            if (classMatch != null) builder.setClassMatch(classMatch);
        }

        // Block to set the servlet name
        {
            StringMatchCondition servlet = getStringMatch(servletMatchRule.getServletName());
            if (servlet != null) builder.setServlet(servlet);
        }
        // Block to set the uri
        {
            StringMatchCondition uri = getStringMatch(servletMatchRule.getUri());
            if (uri != null) builder.setUri(uri);
        }
        // Block to set the host
        {
            StringMatchCondition host = getStringMatch(servletMatchRule.getHost());
            if (host != null) builder.setHostName(host);
        }

        // Block to set the port
        {
            StringMatchCondition port = getStringMatch(servletMatchRule.getPort());
            if (port != null) builder.setPort(port);
        }

        // Block to add parameters
        {
            // getNVMatches never returns null. The isEmpty check keeps the repeated field empty
            // when no entries survive.
            Collection<NameValueMatch> params = getNVMatches(servletMatchRule.getParameters());
            if (params != null && !params.isEmpty()) builder.addAllParameters(params);
        }

        // Block to add headers
        {
            Collection<NameValueMatch> headers = getNVMatches(servletMatchRule.getHeaders());
            if (headers != null && !headers.isEmpty()) builder.addAllHeaders(headers);
        }

        // Block to add cookies
        {
            Collection<NameValueMatch> cookies = getNVMatches(servletMatchRule.getCookies());
            if (cookies != null && !cookies.isEmpty()) builder.addAllCookies(cookies);
        }

        return builder.build();
    }

    /**
     * For a ServletMatchRule or any subclass, returns exactly one condition of type HTTP, even
     * when every HTTP field came out empty. Any other rule type, or null, gives an empty list with
     * a warning. Arrays.asList returns a fixed-size list, so callers cannot add to it.
     */
    @Override
    // We choose to support only 1 match condition for servlet at all times and 1 action
    public Collection<MatchCondition> getMatchConditions(IMatchPointRule matchPointRule) {
        if (matchPointRule == null || !(matchPointRule instanceof ServletMatchRule)) {
            LogWarning("Match Point rule is null or not an instance of Servlet");
            return Collections.emptyList();
        }

        ServletMatchRule servletMatchRule = (ServletMatchRule) matchPointRule;
        MatchCondition.Builder builder = MatchCondition.newBuilder();
        // Block to set the type of the match condition to HTTP
        {
            builder.setType(MatchCondition.Type.HTTP);
        }

        // Block to set the HTTP match condition
        {
            HttpMatch httpMatch = getHTTPMatch(servletMatchRule);
            if (httpMatch != null) {
                builder.setHttpMatch(httpMatch);
            }
        }
        return Arrays.asList(builder.build());
    }

    /**
     * Derives the request-data split from the rule's name/value properties. Only URI_SUFFIX_SCHEME
     * and SUFFIX_KEY are read, and a later duplicate of either name overwrites an earlier one.
     * With no scheme property the method returns null and no request-data split is set. The key
     * may stay null and is passed on as null.
     */
    private HttpSplitOnReqData getHTTPSplitOnReqData(ServletMatchRule servletMatchRule) {
        if (servletMatchRule == null) {
            LogWarning("Servlet Match rule is null");
            return null;
        }

        NameValuePair[] properties = servletMatchRule.getRuleProperties();
        if (properties == null || properties.length < 1) {
            return null;
        }

        String suffixSchemeValue = null;
        String suffixKeyValue = null;
        for (NameValuePair property : properties) {
            if (property == null) {
                continue;
            }

            String name = property.getName();
            if (name == null) {
                continue;
            }

            // The names are compared exactly, including case. Null names were already skipped, so
            // equals is never called on null here.
            if (name.equals(URI_SUFFIX_SCHEME)) {
                suffixSchemeValue = property.getValue();
            } else if (name.equals(SUFFIX_KEY)) {
                suffixKeyValue = property.getValue();
            }
        }

        if (suffixSchemeValue == null) {
            return null;
        }
        // Try translation using segments
        {
            // The segment form is tried first. getHTTPSplitOnReqDataCommon runs only when
            // getSegments returns null, so the two forms are never combined in one result.
            Segments segments = getSegments(suffixSchemeValue, suffixKeyValue);
            if (segments != null) {
                HttpSplitOnReqData.Builder builder = HttpSplitOnReqData.newBuilder();
                builder.setSegments(segments);
                return builder.build();
            }
        }

        // Translation using segments failed try getting it as an HttpSplitOnReqData
        {
            HttpSplitOnReqData httpSplitOnReqData = getHTTPSplitOnReqDataCommon(suffixSchemeValue, suffixKeyValue);
            if (httpSplitOnReqData != null) {
                return httpSplitOnReqData;
            }
        }
        return null;
    }

    /**
     * Builds one getter chain as nested GETTER nodes. For ["a","b","c"] the loop makes node a with
     * no base, then node b with base a, then node c with base b, and returns c. The last getter is
     * therefore the outermost node and the first is the deepest. getGetterOp walks this back to
     * "a.b.c".
     */
    private ExpressionNode getGetterChainOrOp(String[] getterChain) {
        if (getterChain == null || getterChain.length < 1) {
            return null;
        }

        ExpressionNode lastExpressionNode = null;
        for (int i = 0; i < getterChain.length; i++) {
            ExpressionNode.Builder builderNextNode = ExpressionNode.newBuilder();
            builderNextNode.setType(ExpressionNode.Type.GETTER);

            // Build the current getter and add it to callerChainExpression
            {
                Operator.Getter.Builder callerBuilder = Operator.Getter.newBuilder();
                String getterName = getterChain[i];
                // A null name leaves the field unset, but the node still stays in the chain.
                // getGetterOp later skips fields that are unset or empty.
                if (getterName != null) callerBuilder.setField(getterName);
                // If the current getter is not the first one then add the previous
                // ExpressionNode as the base
                if (i > 0) callerBuilder.setBase(lastExpressionNode);
                builderNextNode.setGetterOp(callerBuilder.build());
            }
            lastExpressionNode = builderNextNode.build();
        }
        return lastExpressionNode;
    }

    /**
     * Each string in the array becomes one operand of a single OR node. For example, ["x.y","z"]
     * becomes OR[GETTER y (base GETTER x), GETTER z]. Null strings are skipped. The OR node is
     * still returned when every string was skipped, just with no operands.
     */
    private ExpressionNode getGetterChainExpressionNode(String[] callerChain) {
        if (callerChain == null || callerChain.length == 0) {
            return null;
        }

        ExpressionNode.Builder builder = ExpressionNode.newBuilder();
        builder.setType(ExpressionNode.Type.OR);
        List<ExpressionNode> operands = new LinkedList<ExpressionNode>();
        for (String string : callerChain) {
            if (string == null) {
                continue;
            }

            // Split the string
            String[] getterChain = string.split("[.]");
            ExpressionNode operand = getGetterChainOrOp(getterChain);
            if (operand != null) operands.add(operand);
        }
        Operator.Or.Builder builderOr = Operator.Or.newBuilder();
        builderOr.addAllOperands(operands);
        builder.setOrOp(builderOr.build());
        return builder.build();
    }

    // Only use case for XMLJavaBindingConfig is to translate it to an
    // ExpressionNode representing XML Binding Op
    private ExpressionNode getXMLJavaBindingConfig(XMLJavaBindingConfig xmlJavaBindingConfig) {
        if (xmlJavaBindingConfig == null) {
            LogWarning("XML Java Bindig config is null");
            return null;
        }

        ExpressionNode.Builder builder = ExpressionNode.newBuilder();
        builder.setType(ExpressionNode.Type.XML_BINDING);

        // Build the xml binding op object
        XmlBinding.Builder builderXMLBinding = XmlBinding.newBuilder();
        // Build the class match
        {
            ClassMatch.Builder builderClassMatch = ClassMatch.newBuilder();
            builderClassMatch.setType(ClassMatch.Type.MATCHES_CLASS);
            StringMatchCondition matchCondition = getConditionForString(xmlJavaBindingConfig.getBindingClassName());
            if (matchCondition != null) builderClassMatch.setClassNameCondition(matchCondition);
            else LogWarning("Class match name is null for XML Java Binding config");

            builderXMLBinding.setClassMatch(builderClassMatch.build());
        }

        // Set the getter in the xml binding
        {
            ExpressionNode getterNode = getGetterChainExpressionNode(xmlJavaBindingConfig.getChainedGetter());
            if (getterNode != null) builderXMLBinding.setGetterChain(getterNode);
        }
        builder.setXmlBindingOp(builderXMLBinding.build());
        return builder.build();
    }

    // We have to translate to 2 objects
    // 1. Instrumentation probe denoting which method we are transforming
    // 2. HTTP data collection object gtting data from the method transformed
    private HttpPOJOSplit getHTTPPOJOSplitForMethodTransactionSplitConfig(MethodTransactionSplitConfig methodTransactionSplitConfig) {
        if (methodTransactionSplitConfig == null) {
            LogWarning("Method Transaction split Config is null");
            return null;
        }

        HttpPOJOSplit.Builder builder = HttpPOJOSplit.newBuilder();

        // Block to set is returntype bit on the HTTPPOJOSplit
        {
            builder.setReturnType(methodTransactionSplitConfig.isReturnType());
        }

        // Block to set number of params
        {
            builder.setArgLength(methodTransactionSplitConfig.getArgumentLength());
        }

        // Block to set the Argument index
        {
            builder.setArgIndex(methodTransactionSplitConfig.getArgumentIndex());
        }

        // Set the Expression node for getter
        {
            ExpressionNode getterNode = getGetterChainExpressionNode(methodTransactionSplitConfig.getRecursiveGetter());
            if (getterNode != null) builder.setGetter(getterNode);
        }

        // Create the Instrumentation object
        {
            InstrumentationProbe.Builder builderInsProbe = InstrumentationProbe.newBuilder();

            // Set the Java definition
            {
                InstrumentationProbe.Java.Builder builderJava = InstrumentationProbe.Java.newBuilder();
                // set the class match
                {
                    ClassMatch.Builder builderClassMatch = ClassMatch.newBuilder();
                    builderClassMatch.setType(ClassMatch.Type.MATCHES_CLASS);
                    StringMatchCondition matchCondition = getConditionForString(methodTransactionSplitConfig.getClassName());
                    if (matchCondition != null) builderClassMatch.setClassNameCondition(matchCondition);
                    builderJava.setClassMatch(builderClassMatch.build());
                }

                // set the method name
                {
                    MethodMatch.Builder builderMethodMatch = MethodMatch.newBuilder();
                    StringMatchCondition methodName = getConditionForString(methodTransactionSplitConfig.getMethodName());
                    if (methodName != null) builderMethodMatch.setMethodNameCondition(methodName);
                    builderJava.setMethodMatch(builderMethodMatch.build());
                }
                builderInsProbe.setJavaDefinition(builderJava.build());
            }
            builder.setInstrumentation(builderInsProbe.build());
        }
        return builder.build();
    }

    /**
     * Payload sources are checked in a fixed order: XML binding, then a non-empty XPath array,
     * then the method split config. The first one found returns at once, so a rule that has
     * several keeps only the earliest in that order. When none is configured the method returns
     * null.
     */
    private HttpSplitOnPayload getHTTPSplitOnPayload(ServletMatchRule servletMatchRule) {
        if (servletMatchRule == null) {
            LogWarning("Servlet Match Rule is null");
            return null;
        }

        HttpSplitOnPayload.Builder builder = HttpSplitOnPayload.newBuilder();
        // Try getting config from XMLJavaBindingConfig
        {
            XMLJavaBindingConfig xmlJavaBindingConfig = servletMatchRule.getXmlJavaBindingConfig();
            if (xmlJavaBindingConfig != null) {
                // The type is set before the body is translated. If translation returns null, the
                // payload still carries its type but has no body.
                builder.setType(HttpSplitOnPayload.Type.XML_BINDING);
                ExpressionNode javaBindingConfig = getXMLJavaBindingConfig(xmlJavaBindingConfig);
                if (javaBindingConfig != null)
                    builder.setXmlBinding(javaBindingConfig);
                else
                    LogWarning("XML Bindig returned null for non null translation input");
                return builder.build();
            }
        }

        // Try getting config from XPathExpressionConfig
        {
            XPathExpressionConfig[] xPathExpressionConfigs = servletMatchRule.getXpathExpressionConfig();
            // An empty XPath array counts as absent, and control falls through to the method split
            // config.
            if (xPathExpressionConfigs != null && xPathExpressionConfigs.length > 0) {
                builder.setType(HttpSplitOnPayload.Type.XPATH_EXPRESSION);
                ExpressionNode xPath = getExpressionNodeForXPathExpressionConfig(xPathExpressionConfigs);
                if (xPath != null)
                    builder.setXpathExpression(xPath);
                else
                    LogWarning("XPath Expression config retruned null for non null translaiton input");
                return builder.build();
            }
        }

        // Try getting config from MethodTransactionSplitConfig( HTTP_POJO )
        {
            MethodTransactionSplitConfig methodTransactionSplitConfig = servletMatchRule.getMethodSplitConfig();
            if (methodTransactionSplitConfig != null) {
                builder.setType(HttpSplitOnPayload.Type.HTTP_POJO);
                HttpPOJOSplit httpPOJOSplit = getHTTPPOJOSplitForMethodTransactionSplitConfig(methodTransactionSplitConfig);
                if (httpPOJOSplit != null) builder.setHttpPOJOSplit(httpPOJOSplit);
                return builder.build();
            }
        }

        return null;
    }

    /**
     * Joins the request-data half and the payload half, either of which may be missing. An
     * HttpSplitAction is returned even when both are null, so getActions always attaches a split
     * for a non-null rule.
     */
    private HttpSplitAction getHTTPSplitAction(ServletMatchRule servletMatchRule) {
        if (servletMatchRule == null) {
            LogWarning("Servlet Match rule is null");
            return null;
        }

        HttpSplitAction.Builder builder = HttpSplitAction.newBuilder();
        {
            HttpSplitOnReqData httpSplitOnReqData = getHTTPSplitOnReqData(servletMatchRule);
            if (httpSplitOnReqData != null) builder.setHttpSplitOnReqData(httpSplitOnReqData);
        }

        {
            HttpSplitOnPayload httpSplitOnPayload = getHTTPSplitOnPayload(servletMatchRule);
            if (httpSplitOnPayload != null) builder.setHttpSplitOnPayload(httpSplitOnPayload);
        }

        return builder.build();
    }

    /**
     * For a ServletMatchRule or subclass, returns exactly one HTTP_SPLIT action. Null or any other
     * rule type gives an empty list with a warning.
     */
    @Override
    // Servlet supports only 1 action at all times
    public Collection<Action> getActions(IMatchPointRule matchPointRule) {
        if (matchPointRule == null || !(matchPointRule instanceof ServletMatchRule)) {
            LogWarning("Servlet Match Rule is null");
            return Collections.emptyList();
        }

        ServletMatchRule servletMatchRule = (ServletMatchRule) matchPointRule;
        Action.Builder builder = Action.newBuilder();
        // Block to set the type to HTTP SPLIT
        {
            builder.setType(Action.Type.HTTP_SPLIT);
        }

        // Block to set the HTTP SPLIT action
        {
            HttpSplitAction splitAction = getHTTPSplitAction(servletMatchRule);
            if (splitAction != null) builder.setHttpSplit(splitAction);
        }
        return Arrays.asList(builder.build());
    }


    /**
     * Reverse direction. The entry point name is compared exactly and case-sensitively, and it
     * must be non-null because equals is called on it. Unknown names return null with no warning.
     * All six builders fill the rule through populateServletMatchRuleHierarchy, so they differ
     * only in the concrete class they return.
     */
    @Override
    public IMatchPointRule getMatchPointRule(Config.TxCustomRule txCustomRule, String entryPointType) {
        if (entryPointType.equals("SERVLET")) {
            return getServletMatchRule(txCustomRule);
        } else if (entryPointType.equals("ASP_DOTNET")) {
            return getASPDotNetMatchRule(txCustomRule);
        } else if (entryPointType.equals("NODEJS_WEB")) {
            return getNodeJSWebMatchRule(txCustomRule);
        } else if (entryPointType.equals("PHP_WEB")) {
            return getPHPNormalMatchRule(txCustomRule);
        } else if (entryPointType.equals("PYTHON_WEB")) {
            return getPythonWebMatchRule(txCustomRule);
        } else if (entryPointType.equals("WEB")) {
            return getWebMatchRule(txCustomRule);
        } else {
            // return null for non supported entry point types
            return null;
        }
    }

    /**
     * Each of these builders passes its new rule where a ServletMatchRule is expected, so every
     * subtype is filled with the same servlet fields. A null custom rule logs a warning and
     * returns null instead of an empty rule.
     */
    private WebMatchRule getWebMatchRule(Config.TxCustomRule txCustomRule) {
        if (txCustomRule == null) {
            LogWarning("TxCustom rule is null");
            return null;
        }
        WebMatchRule webMatchRule = new WebMatchRule();
        populateServletMatchRuleHierarchy(webMatchRule, txCustomRule);
        return webMatchRule;
    }

    private PythonWebMatchRule getPythonWebMatchRule(Config.TxCustomRule txCustomRule) {
        if (txCustomRule == null) {
            LogWarning("TxCustom rule is null");
            return null;
        }
        PythonWebMatchRule pythonWebMatchRule = new PythonWebMatchRule();
        populateServletMatchRuleHierarchy(pythonWebMatchRule, txCustomRule);
        return pythonWebMatchRule;
    }

    private PHPNormalMatchRule getPHPNormalMatchRule(Config.TxCustomRule txCustomRule) {
        if (txCustomRule == null) {
            LogWarning("TxCustom rule is null");
            return null;
        }
        PHPNormalMatchRule phpNormalMatchRule = new PHPNormalMatchRule();
        populateServletMatchRuleHierarchy(phpNormalMatchRule, txCustomRule);
        return phpNormalMatchRule;
    }

    private NodeJSWebMatchRule getNodeJSWebMatchRule(Config.TxCustomRule txCustomRule) {
        if (txCustomRule == null) {
            LogWarning("TxCustom rule is null");
            return null;
        }
        NodeJSWebMatchRule nodeJSWebMatchRule = new NodeJSWebMatchRule();
        populateServletMatchRuleHierarchy(nodeJSWebMatchRule, txCustomRule);
        return nodeJSWebMatchRule;
    }

    private ASPDotNetMatchRule getASPDotNetMatchRule(Config.TxCustomRule txCustomRule) {
        if (txCustomRule == null) {
            LogWarning("TxCustom rule is null");
            return null;
        }
        ASPDotNetMatchRule aspDotNetMatchRule = new ASPDotNetMatchRule();
        populateServletMatchRuleHierarchy(aspDotNetMatchRule, txCustomRule);
        return aspDotNetMatchRule;
    }

    /**
     * Reverse of the forward HTTP method mapping and covers the same four values. Unlike the
     * forward overload, a null input logs a warning here.
     */
    private HTTPMethod getHTTPMethod(HttpMethod httpMethod) {
        if (httpMethod == null) {
            LogWarning("HTTP Method is null");
            return null;
        }

        switch (httpMethod) {
            case GET:
                return HTTPMethod.GET;

            case PUT:
                return HTTPMethod.PUT;

            case POST:
                return HTTPMethod.POST;

            case DELETE:
                return HTTPMethod.DELETE;

            default:
                LogWarning("Un recognized http method type: " + httpMethod.name());
                return null;
        }
    }

    /**
     * Reverse of getComparisonType. An unmapped value becomes null, which is then stored as the
     * DTO's match type.
     */
    private ParameterMatchType getParameterMatchType(NameValueMatch.ComparisonType comparisonType) {
        if (comparisonType == null) {
            LogWarning("Null Parameter match type");
            return null;
        }

        switch (comparisonType) {
            case CHECK_EXISTENCE:
                return ParameterMatchType.CHECK_FOR_EXISTENCE;

            case CHECK_VALUE:
                return ParameterMatchType.COMPARE_VALUE;

            default:
                LogWarning("Un recognized comparison match type: " + comparisonType.name());
                return null;
        }
    }

    /**
     * Rebuilds the DTO array from the repeated protobuf field and is used for both parameters and
     * headers. Each field is copied only when its hasX flag is set. Null elements are dropped. A
     * null or empty collection gives a zero-length array, never null.
     */
    private HTTPParameterMatchData[] getHTTPParameterMatchDataArray(Collection<NameValueMatch> collection) {
        if (collection == null || collection.isEmpty()) {
            return new HTTPParameterMatchData[0];
        }

        List<HTTPParameterMatchData> httpParameterMatchDataList = new LinkedList<HTTPParameterMatchData>();
        for (NameValueMatch nameValueMatch : collection) {
            if (nameValueMatch == null) {
                continue;
            }

            HTTPParameterMatchData httpParameterMatchData = new HTTPParameterMatchData();
            if (nameValueMatch.hasComparisonType()) {
                httpParameterMatchData.setMatchType(getParameterMatchType(nameValueMatch.getComparisonType()));
            }

            if (nameValueMatch.hasName()) {
                httpParameterMatchData.setName(getStringMatch(nameValueMatch.getName()));
            }

            if (nameValueMatch.hasValue()) {
                httpParameterMatchData.setValue(getStringMatch(nameValueMatch.getValue()));
            }
            httpParameterMatchDataList.add(httpParameterMatchData);
        }
        return httpParameterMatchDataList.toArray(new HTTPParameterMatchData[httpParameterMatchDataList.size()]);
    }

    /**
     * Yields a StringMatch only for a MATCHES_CLASS match that has a name condition. Anything else
     * logs a warning and returns null, and populateServletMatchConditions then stores null as the
     * class name.
     */
    private StringMatch getStringMatchForMatchesClass(ClassMatch classMatch) {
        if (classMatch == null) {
            LogWarning("Class Match is null while extracting HTTP match");
            return null;
        }

        if (classMatch.hasType() && classMatch.getType().equals(ClassMatch.Type.MATCHES_CLASS)) {
            if (classMatch.hasClassNameCondition()) {
                return getStringMatch(classMatch.getClassNameCondition());
            } else {
                LogWarning("Class Name condiiton not found for matches class");
                return null;
            }
        } else {
            LogWarning("Incorrect type for match class");
            return null;
        }
    }

    /**
     * Applies only a condition of type HTTP that carries an httpMatch. Otherwise the rule is left
     * untouched. A field that is absent in the message leaves the rule's current value in place,
     * while a field that is present but fails to translate writes null.
     */
    private void populateServletMatchConditions(ServletMatchRule servletMatchRule, MatchCondition matchCondition) {
        if (servletMatchRule == null || matchCondition == null) {
            LogWarning("Servlet match rule or match condiiton is null");
            return;
        }

        if (!matchCondition.hasType() || !matchCondition.getType().equals(MatchCondition.Type.HTTP)
                || !matchCondition.hasHttpMatch()) {
            LogWarning("Servlet match condiiotn has incorrect type");
            return;
        }

        HttpMatch httpMatch = matchCondition.getHttpMatch();
        // Block to set the HTTP Method
        {
            if (httpMatch.hasHttpMethod()) servletMatchRule.setHttpMethod(getHTTPMethod(httpMatch.getHttpMethod()));
        }

        // Block to set the class Name
        {
            if (httpMatch.hasClassMatch())
                servletMatchRule.setClassName(getStringMatchForMatchesClass(httpMatch.getClassMatch()));
        }

        // Block to set the servlet name
        {
            if (httpMatch.hasServlet()) servletMatchRule.setServletName(getStringMatch(httpMatch.getServlet()));
        }

        // Block to set the uri
        {
            if (httpMatch.hasUri()) servletMatchRule.setUri(getStringMatch(httpMatch.getUri()));
        }

        // Block to set host name
        {
            if (httpMatch.hasHostName()) servletMatchRule.setHost(getStringMatch(httpMatch.getHostName()));
        }

        // Block to set the port
        {
            if (httpMatch.hasPort()) servletMatchRule.setPort(getStringMatch(httpMatch.getPort()));
        }

        // Block to set the parameter match data
        {
            Collection<NameValueMatch> params = httpMatch.getParametersList();
            if (params != null && !params.isEmpty())
                servletMatchRule.setParameters(getHTTPParameterMatchDataArray(params));
        }

        // Block to set the headers
        {
            Collection<NameValueMatch> headers = httpMatch.getHeadersList();
            if (headers != null && !headers.isEmpty())
                servletMatchRule.setHeaders(getHTTPParameterMatchDataArray(headers));
        }

        // Block to set the cookies
        {
            Collection<NameValueMatch> cookies = httpMatch.getCookiesList();
            // Cookies go through the cookie converter so that the array type matches setCookies.
            // Parameters and headers share the other converter.
            if (cookies != null && !cookies.isEmpty()) servletMatchRule.setCookies(getCookieMatchDataArray(cookies));
        }
    }

    /**
     * Cookie counterpart of getHTTPParameterMatchDataArray, with the same handling of nulls, of
     * empty input and of fields that are not set.
     */
    private CookieMatchData[] getCookieMatchDataArray(Collection<NameValueMatch> collection) {
        if (collection == null || collection.isEmpty()) {
            return new CookieMatchData[0];
        }

        List<CookieMatchData> cookieMatchDataList = new LinkedList<CookieMatchData>();
        for (NameValueMatch nameValueMatch : collection) {
            if (nameValueMatch == null) {
                continue;
            }

            CookieMatchData cookieMatchData = new CookieMatchData();
            if (nameValueMatch.hasComparisonType())
                cookieMatchData.setMatchType(getParameterMatchType(nameValueMatch.getComparisonType()));

            if (nameValueMatch.hasName()) {
                cookieMatchData.setName(getStringMatch(nameValueMatch.getName()));
            }

            if (nameValueMatch.hasValue()) {
                cookieMatchData.setValue(getStringMatch(nameValueMatch.getValue()));
            }
            cookieMatchDataList.add(cookieMatchData);
        }

        return cookieMatchDataList.toArray(new CookieMatchData[cookieMatchDataList.size()]);
    }

    /**
     * Only the first match condition and the first action are read, and any others are ignored.
     * This mirrors the forward direction, which emits exactly one of each. An empty condition list
     * logs a warning, while an empty action list is skipped silently.
     */
    private void populateServletMatchRuleHierarchy(ServletMatchRule servletMatchRule, Config.TxCustomRule txCustomRule) {
        if (servletMatchRule == null || txCustomRule == null) {
            LogWarning("Servlet match rule or Tx custom rule is null");
            return;
        }

        // Block to set the servlet match conditions
        {
            List<MatchCondition> matchConditionList = txCustomRule.getMatchConditionsList();
            if (matchConditionList == null || matchConditionList.isEmpty()) {
                LogWarning("Servlet match conditions have empty ");
            } else {
                MatchCondition matchCondition = matchConditionList.get(0);
                if (matchCondition != null) populateServletMatchConditions(servletMatchRule, matchCondition);
            }
        }

        // Block to set the servlet split actions
        {
            List<Action> actionList = txCustomRule.getActionsList();
            if (actionList != null && !actionList.isEmpty()) {
                Action action = actionList.get(0);
                if (action != null) populateServletSplitActions(servletMatchRule, action);
                else LogWarning("Action is null for Servlet match rule");
            }
        }
    }

    /**
     * Accepts only an HTTP_SPLIT action that carries an httpSplit. The request-data part and the
     * payload part are then applied independently, each only when it is present.
     */
    private void populateServletSplitActions(ServletMatchRule servletMatchRule, Action action) {
        if (servletMatchRule == null || action == null) {
            LogWarning("Servlet match rule or sction is null");
            return;
        }

        if (!action.hasType() || !action.getType().equals(Action.Type.HTTP_SPLIT) || !action.hasHttpSplit()) {
            LogWarning("Incorrect action type for servlet match condition");
            return;
        }

        HttpSplitAction httpSplitAction = action.getHttpSplit();
        if (httpSplitAction != null) {

            // Block to set the servlet match rule properties
            {
                if (httpSplitAction.hasHttpSplitOnReqData())
                    populateServletSplitOnRequestData(servletMatchRule, httpSplitAction.getHttpSplitOnReqData());
            }

            // Block to set the payload properties
            if (httpSplitAction.hasHttpSplitOnPayload())
                populateServletSpliOnPayload(servletMatchRule, httpSplitAction.getHttpSplitOnPayload());
        }
    }

    /**
     * Reads only the body that matches the payload type and ignores any other body in the message.
     * A known type whose body is missing logs a warning and leaves the rule unchanged. Unknown
     * types do nothing.
     */
    private void populateServletSpliOnPayload(ServletMatchRule servletMatchRule, HttpSplitOnPayload httpSplitOnPayload) {
        if (servletMatchRule == null || httpSplitOnPayload == null || !httpSplitOnPayload.hasType()) {
            LogWarning("Servlet Match rule or split on payload is null");
            return;
        }

        HttpSplitOnPayload.Type type = httpSplitOnPayload.getType();
        if (type == null) {
            return;
        }

        switch (type) {
            case HTTP_POJO:
                if (httpSplitOnPayload.hasHttpPOJOSplit())
                    servletMatchRule.setMethodSplitConfig(getMethodTransactionSplitConfig(httpSplitOnPayload.getHttpPOJOSplit()));
                else
                    LogWarning("HTTP POJO split not found");
                break;

            case XML_BINDING:
                if (httpSplitOnPayload.hasXmlBinding())
                    servletMatchRule.setXmlJavaBindingConfig(getXMLJavaBindingConfig(httpSplitOnPayload.getXmlBinding()));
                else
                    LogWarning("HTTP XML binding not found");
                break;

            case XPATH_EXPRESSION:
                if (httpSplitOnPayload.hasXpathExpression())
                    servletMatchRule.setXpathExpressionConfig(getExpressionConfigs(httpSplitOnPayload.getXpathExpression()));
                else
                    LogWarning("HTTP XPath expression not found");
                break;

            default:
                break;
        }
    }

    /**
     * Reverse of the XML binding encoding. The class name is read with getMatchOnlyString only
     * from a MATCHES_CLASS match that has a condition. The getter chain is read only from an OR
     * node. The config is returned even when neither part was found, with those fields left unset.
     */
    private XMLJavaBindingConfig getXMLJavaBindingConfig(ExpressionNode node) {
        if (node == null || !node.hasType() || !node.getType().equals(ExpressionNode.Type.XML_BINDING)
                || !node.hasXmlBindingOp()) {
            LogWarning("XML binding config has null node");
            return null;
        }

        XmlBinding xmlBinding = node.getXmlBindingOp();
        if (xmlBinding == null) {
            LogWarning("did not find xml binding op in node");
            return null;
        }

        XMLJavaBindingConfig xmlJavaBindingConfig = new XMLJavaBindingConfig();
        if (xmlBinding.hasClassMatch()) {
            ClassMatch classMatch = xmlBinding.getClassMatch();
            if (classMatch == null || !classMatch.hasType() ||
                    !classMatch.getType().equals(ClassMatch.Type.MATCHES_CLASS) || !classMatch.hasClassNameCondition()) {
                LogWarning("Class match has incorrect type for XML java binding config");
            } else {
                // getMatchOnlyString turns the condition back into a plain string, matching the
                // plain string that the forward direction passed to getConditionForString.
                xmlJavaBindingConfig.setBindingClassName(getMatchOnlyString(classMatch.getClassNameCondition()));
            }
        }

        if (xmlBinding.hasGetterChain()) {
            ExpressionNode nodeGetter = xmlBinding.getGetterChain();
            if (nodeGetter == null || !nodeGetter.hasType() || !nodeGetter.getType().equals(ExpressionNode.Type.OR)
                    || !nodeGetter.hasOrOp()) {
                LogWarning("Node getter has incorrect type");
            } else {
                xmlJavaBindingConfig.setChainedGetter(getGetter(nodeGetter));
            }
        }

        return xmlJavaBindingConfig;
    }

    /**
     * Reverse of getHTTPPOJOSplitForMethodTransactionSplitConfig. The class name and method name
     * come from the probe's Java definition, and the getter is decoded by getGetter. The scalar
     * fields are copied only when they are set in the message, so unset ones keep the DTO's
     * defaults.
     */
    private MethodTransactionSplitConfig getMethodTransactionSplitConfig(HttpPOJOSplit httpPOJOSplit) {
        if (httpPOJOSplit == null) {
            LogWarning("HTTP POJO split is null");
            return null;
        }

        MethodTransactionSplitConfig methodTransactionSplitConfig = new MethodTransactionSplitConfig();
        // Block to set the class name and method name
        {
            if (httpPOJOSplit.hasInstrumentation()) {
                InstrumentationProbe probe = httpPOJOSplit.getInstrumentation();
                if (probe.hasJavaDefinition()) {
                    Java javaDef = probe.getJavaDefinition();

                    // Set the class name
                    if (javaDef.hasClassMatch()) {
                        ClassMatch classMatch = javaDef.getClassMatch();
                        // Only a MATCHES_CLASS match with a name condition gives a class name. Any
                        // other shape leaves the class name unset and logs a warning.
                        if (!classMatch.hasType() ||
                                !classMatch.getType().equals(ClassMatch.Type.MATCHES_CLASS) ||
                                !classMatch.hasClassNameCondition()) {
                            LogWarning("HTTP POJO split has incorrect match type");
                        } else {
                            methodTransactionSplitConfig.setClassName(getMatchOnlyString(classMatch.getClassNameCondition()));
                        }
                    } else {
                        LogWarning("HTTP POJO def does not have class match");
                    }

                    // Set the method name
                    if (javaDef.hasMethodMatch()) {
                        MethodMatch methodMatch = javaDef.getMethodMatch();
                        if (methodMatch.hasMethodNameCondition())
                            methodTransactionSplitConfig.setMethodName(getMatchOnlyString(methodMatch.getMethodNameCondition()));
                        else
                            LogWarning("HTTP POJO does not have method match");
                    }
                } else {
                    LogWarning("HTTP POJO does not have java defintion");
                }
            }
        }

        // Block to set the recursive getter
        {
            if (httpPOJOSplit.hasGetter()) methodTransactionSplitConfig.setRecursiveGetter(getGetter(httpPOJOSplit.getGetter()));
        }

        // Block to set the return type bit
        {
            if (httpPOJOSplit.hasReturnType()) methodTransactionSplitConfig.setReturnType(httpPOJOSplit.getReturnType());
        }

        // Block to set the argument length
        {
            if (httpPOJOSplit.hasArgLength()) methodTransactionSplitConfig.setArgumentLength(httpPOJOSplit.getArgLength());
        }

        // Block to set the argument index
        {
            if (httpPOJOSplit.hasArgIndex()) methodTransactionSplitConfig.setArgumentIndex(httpPOJOSplit.getArgIndex());
        }

        return methodTransactionSplitConfig;
    }

    /**
     * Decodes an OR node into one dotted getter string per operand and drops operands that decode
     * to null or empty. For example, OR[GETTER c (base b (base a)), GETTER z] gives
     * ["a","b.c"-style "a.b.c","z"] as ["a.b.c","z"]. A node that is not OR, or has no operands,
     * gives an empty array.
     */
    private String[] getGetter(ExpressionNode node) {
        if (node == null || !node.getType().equals(ExpressionNode.Type.OR) || !node.hasOrOp()) {
            return new String[0];
        }

        Operator.Or opOP = node.getOrOp();
        List<ExpressionNode> nodeList = opOP.getOperandsList();
        List<String> getters = new LinkedList<String>();
        if (nodeList == null || nodeList.isEmpty()) {
            return new String[0];
        } else {
            for (ExpressionNode getterNode : nodeList) {
                String getter = getGetterOp(getterNode);
                if (getter != null && getter.length() > 0) getters.add(getter);
            }
        }

        return getters.toArray(new String[getters.size()]);
    }

    /**
     * Walks from the outermost getter inward through the base links and prepends each field. For a
     * chain built from ["a","b","c"], it reads "c", then "b.c", then "a.b.c". The walk stops at
     * the first node that has no base or is not a GETTER. A node that is not a GETTER from the
     * start returns null.
     */
    private String getGetterOp(ExpressionNode expressionNode) {
        if (expressionNode == null || !expressionNode.hasType() ||
                !expressionNode.getType().equals(ExpressionNode.Type.GETTER) || !expressionNode.hasGetterOp()) {
            return null;
        }

        String retVal = "";
        boolean first = true;
        ExpressionNode expressionNodeCurrent = expressionNode;
        while (expressionNodeCurrent != null && expressionNodeCurrent.hasType() &&
                expressionNodeCurrent.getType().equals(ExpressionNode.Type.GETTER) && expressionNodeCurrent.hasGetterOp()) {
            Operator.Getter getter = expressionNodeCurrent.getGetterOp();
            if (getter == null) {
                break;
            }

            if (getter.hasField()) {
                String field = getter.getField();
                if (field != null && field.length() > 0) {
                    // The first field read is the last getter in the chain. Setting it on its own
                    // avoids a trailing dot. Unset or empty fields never clear the flag, so no
                    // empty segment is added.
                    if (!first) {
                        retVal = field + "." + retVal;
                    } else {
                        retVal = field;
                    }

                    first = false;
                }
            }

            if (!getter.hasBase()) {
                break;
            }

            expressionNodeCurrent = getter.getBase();
        }

        return retVal;
    }

    /**
     * Pairs from segments are used first. The generic request-data pairs are used only when the
     * segments gave none. The rule properties are replaced on every call, and they become an empty
     * array when neither source yields pairs.
     */
    private void populateServletSplitOnRequestData(ServletMatchRule servletMatchRule, HttpSplitOnReqData httpSplitOnReqData) {
        if (servletMatchRule == null || httpSplitOnReqData == null) {
            LogWarning("Servlet match rule or http split on request data is null");
            return;
        }

        List<NameValuePair> nameValuePairList = new LinkedList<NameValuePair>();

        // Get name value pairs if segments are non null
        {
            if (httpSplitOnReqData.hasSegments()) {
                // The same two property names that getHTTPSplitOnReqData reads are passed here, so
                // a rule that is translated out and back keeps its property names.
                List<NameValuePair> nameValuePairListSegments = getNVPsForSegments(httpSplitOnReqData.getSegments(), URI_SUFFIX_SCHEME, SUFFIX_KEY);
                if (nameValuePairListSegments != null && !nameValuePairListSegments.isEmpty())
                    nameValuePairList.addAll(nameValuePairListSegments);
            }
        }

        // Get name value pairs if split on req data is not null
        {
            if (nameValuePairList.isEmpty()) {
                List<NameValuePair> nameValuePairsSplit = getNVPsForHttpSplitOnReqData(httpSplitOnReqData, URI_SUFFIX_SCHEME, SUFFIX_KEY);
                if (nameValuePairsSplit != null && !nameValuePairsSplit.isEmpty())
                    nameValuePairList.addAll(nameValuePairsSplit);
            }
        }

        // Set the name value pair array as rule properties
        servletMatchRule.setRuleProperties(nameValuePairList.toArray(new NameValuePair[nameValuePairList.size()]));
    }

    /**
     * Builder for the plain SERVLET entry point. Like the other builders, it returns a rule even
     * when the custom rule has no conditions or actions, with those fields left unset.
     */
    private ServletMatchRule getServletMatchRule(Config.TxCustomRule txCustomRule) {
        if (txCustomRule == null) {
            LogWarning("Tx Custom rule is null");
            return null;
        }

        ServletMatchRule servletMatchRule = new ServletMatchRule();
        populateServletMatchRuleHierarchy(servletMatchRule, txCustomRule);
        return servletMatchRule;
    }
}
