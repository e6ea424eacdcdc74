/*
 * Translates configuration data in both directions between the controller's transaction-definition
 * objects (StringMatch, XPathExpressionConfig, name/value pairs) and the builder-based Common,
 * Config and Instrumentation messages. The getStringMatch,
 * getExpressionNodeForXPathExpressionConfig, getConditionForString, getMethodMatch, getSegments
 * and getHTTPSplitOnReqDataCommon methods build messages. getStringMatch (other overload),
 * getExpressionConfigs, getMatchOnlyString, getMethodMatchData and the two getNVPs methods read
 * messages back. Each method is static, and the logger is the only shared state, so calls need no
 * order. Input that is unrecognized or has the wrong shape is logged as a warning, and the method
 * returns null or an empty result instead of throwing. String keys are matched against the
 * hyphenated values in TranslationConstants.
 */
package com.appdynamics.platform.configuration.translation;

import appdynamics.pb.Common;
import appdynamics.pb.Config;
import appdynamics.pb.Instrumentation;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XPathExpressionConfig;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslationUtils {

    private static final Logger logger = LoggerFactory.getLogger(TranslationUtils.class.getName());

    /**
     * Prefixes every message with "Warning: " and silently drops a null message.
     */
    private static void LogWarning(String message) {

        if (message != null) {

            logger.warn("Warning: " + message);
        }
    }


    /**
     * Maps the controller's match type to the message condition type one to one; null input or a
     * constant not listed here gives null after a warning, which getStringMatch treats as
     * untranslatable.
     */
    private static Common.StringMatchCondition.Type getStringMatchConditionType(StringMatchType stringMatchType) {

        if (stringMatchType == null) {
            LogWarning("String Match Type is NULL");
            return null;
        }

        switch (stringMatchType) {

            case STARTSWITH:

                return Common.StringMatchCondition.Type.STARTS_WITH;

            case ENDSWITH:

                return Common.StringMatchCondition.Type.ENDS_WITH;

            case CONTAINS:

                return Common.StringMatchCondition.Type.CONTAINS;

            case EQUALS:

                return Common.StringMatchCondition.Type.EQUALS;

            case REGEX:

                return Common.StringMatchCondition.Type.MATCHES_REGEX;

            case INLIST:

                return Common.StringMatchCondition.Type.IS_IN_LIST;

            case NOT_EMPTY:

                return Common.StringMatchCondition.Type.IS_NOT_EMPTY;

            default:

                LogWarning("Un Recognized String Match Type: " + stringMatchType.name());
                break;

        }; //END-> switch(stringMatchType)

        return null;
    }


    /**
     * Returns null when the input is null or its match type cannot be mapped, so the caller gets
     * no condition at all, not one without a type. The inverse flag is copied as isNot, and the
     * match strings depend on the type.
     */
    public static Common.StringMatchCondition getStringMatch(StringMatch stringMatchToTranslate) {

        if (stringMatchToTranslate == null) {
            return null;
        }


        Common.StringMatchCondition.Builder stringMatch = Common.StringMatchCondition.newBuilder();

        Common.StringMatchCondition.Type type = getStringMatchConditionType(stringMatchToTranslate.getMatchType());

        if (type != null) {

            stringMatch.setType(type);

            stringMatch.setIsNot(stringMatchToTranslate.isInverse());

            // An in-list match carries its whole list as match strings, a not-empty match carries
            // none, and every other type carries its single pattern when one is set.
            if (type.equals(Common.StringMatchCondition.Type.IS_IN_LIST)) {

                stringMatch.addAllMatchStrings(Arrays.asList(stringMatchToTranslate.getInList()));

            } else if (!type.equals(Common.StringMatchCondition.Type.IS_NOT_EMPTY)) {

                String matchPattern = stringMatchToTranslate.getMatchPattern();
                if (matchPattern != null) {
                    stringMatch.addMatchStrings(matchPattern);
                }
            }

            return stringMatch.build();
        }

        return null;
    }


    /**
     * Builds one OR node with an XPATH operand for each config that is non-null and has a non-null
     * expression; others are skipped without a warning. For example, [{"/a", optional}, null]
     * gives an OR with one operand, and an empty array gives an OR with no operands.
     * getExpressionConfigs reads this exact shape back.
     */
    public static Instrumentation.ExpressionNode getExpressionNodeForXPathExpressionConfig(XPathExpressionConfig[] xPathExpressionConfigs) {

        Instrumentation.ExpressionNode.Builder builder = Instrumentation.ExpressionNode.newBuilder();

        builder.setType(Instrumentation.ExpressionNode.Type.OR);

        Instrumentation.Operator.Or.Builder builderOr = Instrumentation.Operator.Or.newBuilder();

        for (XPathExpressionConfig xPathExpressionConfig : xPathExpressionConfigs) {

            if (xPathExpressionConfig != null) {
                String expression = xPathExpressionConfig.getExpression();

                if (expression != null) {

                    Instrumentation.ExpressionNode.Builder builderXP = Instrumentation.ExpressionNode.newBuilder();

                    builderXP.setType(Instrumentation.ExpressionNode.Type.XPATH);

                    Instrumentation.Operator.XPath.Builder builderXPath = Instrumentation.Operator.XPath.newBuilder();

                    builderXPath.setExpression(expression);

                    builderXPath.setOptionalField(xPathExpressionConfig.isOptional());

                    builderXP.setXpathOp(builderXPath.build());

                    // Wraps the single operand in a list, so this call adds one operand per
                    // accepted config and keeps input order.
                    builderOr.addAllOperands(Arrays.asList(builderXP.build()));

                }

            }

        }

        builder.setOrOp(builderOr.build());

        return builder.build();
    }


    /**
     * Builds an EQUALS condition with the string as its only match string and no isNot flag;
     * getMatchOnlyString reads it back.
     */
    public static Common.StringMatchCondition getConditionForString(String string) {

        if (string == null) {
            return null;
        }

        Common.StringMatchCondition.Builder builder = Common.StringMatchCondition.newBuilder();

        builder.setType(Common.StringMatchCondition.Type.EQUALS);

        builder.addMatchStrings(string);

        return builder.build();
    }


    /**
     * Null or empty input gives null. If the first match cannot be translated, a MethodMatch
     * without a method name condition is still returned, not null.
     */
    public static Instrumentation.MethodMatch getMethodMatch(StringMatch[] stringMatches) {

        if (stringMatches == null || stringMatches.length < 1) {
            return null;
        }


        Instrumentation.MethodMatch.Builder builderMethodMatch = Instrumentation.MethodMatch.newBuilder();

        //we only extract the first one
        Common.StringMatchCondition stringMatchCondition = getStringMatch(stringMatches[0]);

        if (stringMatchCondition != null) {

            builderMethodMatch.setMethodNameCondition(stringMatchCondition);

        } else {

            LogWarning("String Match in Method Match is NULL");
        }


        return builderMethodMatch.build();
    }

    /**
     * The key chooses the segment type by comparing it with the hyphenated constants, such as
     * "first-n-segments"; any other key, or a null key, gives null. Integer.parseInt throws
     * NumberFormatException on a null or non-numeric count.
     */
    public static Instrumentation.Segments getSegments(String key, String value) {


        if (key == null) {

            return null;
        }


        if (key.equals(TranslationConstants.FIRST_N_SEGMENTS)) {

            Instrumentation.Segments.Builder builderSegments = Instrumentation.Segments.newBuilder();

            builderSegments.setType(Instrumentation.Segments.Type.FIRST);

            builderSegments.setNumSegments(Integer.parseInt(value));

            return builderSegments.build();

        } else if (key.equals(TranslationConstants.LAST_N_SEGMENTS)) {

            Instrumentation.Segments.Builder builderSegments = Instrumentation.Segments.newBuilder();

            builderSegments.setType(Instrumentation.Segments.Type.LAST);

            builderSegments.setNumSegments(Integer.parseInt(value));

            return builderSegments.build();

        } else if (key.equals(TranslationConstants.URI_SEGMENT_NUMBER)) {

            Instrumentation.Segments.Builder builderSegments = Instrumentation.Segments.newBuilder();

            builderSegments.setType(Instrumentation.Segments.Type.SELECTED);


            if (value != null) {

                // A value such as "1,3" gives selected segments 1 and 3. Each piece is parsed as
                // it stands, so "1, 3" throws NumberFormatException on " 3". A null value gives a
                // SELECTED message with no segments.
                String[] segmentStrings = value.split(",");

                for (String segmentString : segmentStrings) {

                    builderSegments.addSelectedSegments(Integer.parseInt(segmentString));
                }

            }

            return builderSegments.build();

        } else {

            return null;
        }

    }


    /**
     * The scheme value sets exactly one field of the message. For the address, method and host
     * schemes it is a true flag and the key value is ignored. For the keyed schemes a null key
     * leaves that field unset, so the message is built empty. An unrecognized or null scheme gives
     * null.
     */
    public static Config.HttpSplitOnReqData getHTTPSplitOnReqDataCommon(String suffixSchemeValue,
                                                                        String suffixKeyValue) {

        if (suffixSchemeValue == null) {

            return null;
        }

        Config.HttpSplitOnReqData.Builder builder = Config.HttpSplitOnReqData.newBuilder();

        if (suffixSchemeValue.equals(TranslationConstants.REMOTE_ADDRESS)) {

            builder.setUseOriginatingAddr(true);

        } else if (suffixSchemeValue.equals(TranslationConstants.METHOD)) {

            builder.setUseHttpMethod(true);

        } else if (suffixSchemeValue.equals(TranslationConstants.REMOTE_HOST)) {

            builder.setUseHost(true);

        } else if (suffixSchemeValue.equals(TranslationConstants.SESSION_KEY)) {

            if (suffixKeyValue != null) {

                builder.setSessionAttributeName(suffixKeyValue);
            }

        } else if (suffixSchemeValue.equals(TranslationConstants.PARAM_VALUE)) {

            if (suffixKeyValue != null) {

                builder.setParameterName(suffixKeyValue);
            }

        } else if (suffixSchemeValue.equals(TranslationConstants.HEADER_VALUE)) {

            if (suffixKeyValue != null) {

                builder.setHeaderName(suffixKeyValue);
            }

        } else if (suffixSchemeValue.equals(TranslationConstants.CUSTOM_EXPRESSION)) {

            // The custom expression is a STRING node, and it is attached even when the key is
            // null, only without a string value.
            Instrumentation.ExpressionNode.Builder builderExprNode = Instrumentation.ExpressionNode.newBuilder();

            builderExprNode.setType(Instrumentation.ExpressionNode.Type.STRING);

            if (suffixKeyValue != null) {

                builderExprNode.setStringValue(suffixKeyValue);
            }

            builder.setCustomExpression(builderExprNode.build());

        } else if (suffixSchemeValue.equals(TranslationConstants.COOKIE_VALUE)) {

            if (suffixKeyValue != null) {

                builder.setCookieName(suffixKeyValue);
            }

        } else {

            LogWarning("un recognozed Suffix cheme value: " + suffixSchemeValue);
            return null;
        }

        return builder.build();

    }

    /**
     * Reverse of the other overload, chosen by parameter type; null or unlisted types give null
     * after a warning.
     */
    private static StringMatchType getStringMatchConditionType(Common.StringMatchCondition.Type stringMatchType) {

        if (stringMatchType == null) {

            LogWarning("String Match Type is null");
            return null;
        }

        switch (stringMatchType) {

            case STARTS_WITH:

                return StringMatchType.STARTSWITH;

            case ENDS_WITH:

                return StringMatchType.ENDSWITH;

            case CONTAINS:

                return StringMatchType.CONTAINS;

            case EQUALS:

                return StringMatchType.EQUALS;

            case MATCHES_REGEX:

                return StringMatchType.REGEX;

            case IS_IN_LIST:

                return StringMatchType.INLIST;

            case IS_NOT_EMPTY:

                return StringMatchType.NOT_EMPTY;

            default:

                LogWarning("Un recognized string match type: " + stringMatchType.name());
                break;

        }; //END-> swith(stringMatchType)

        return null;

    }


    /**
     * Null input gives null. When the condition has no type, the result carries at most the
     * inverse flag. The type is stored by its enum name through setExtendedMatchType, not as an
     * enum value.
     */
    public static StringMatch getStringMatch(Common.StringMatchCondition stringMatchCondition) {

        if (stringMatchCondition == null) {

            LogWarning("String match conditon is null");
            return null;
        }

        StringMatch stringMatch = new StringMatch();

        if (stringMatchCondition.hasIsNot()) {

            stringMatch.setInverse(stringMatchCondition.getIsNot());
        }

        if (stringMatchCondition.hasType()) {

            StringMatchType stringMatchType = getStringMatchConditionType(stringMatchCondition.getType());

            stringMatch.setExtendedMatchType(stringMatchType.name());

            // An in-list match keeps the strings twice: as an array and as one comma-separated
            // pattern built from the same list.
            if (stringMatchType.equals(StringMatchType.INLIST)) {

                List<String> strings = new ArrayList<String>();

                List<String> stringList = stringMatchCondition.getMatchStringsList();

                if (stringList != null && !stringList.isEmpty()) {

                    for (String matchString : stringList) {

                        strings.add(matchString);
                    }

                }

                stringMatch.setInList(strings.toArray(new String[strings.size()]));

                stringMatch.setExtendedMatchPattern(StringOperations.convertToCommaSeparateString(stringList));


            } else if (stringMatchType.equals(StringMatchType.NOT_EMPTY)) {

                // Not-empty conditions carry no match strings, so a fixed placeholder text stands
                // in as the pattern.
                stringMatch.setExtendedMatchPattern("<not empty>");

            } else {

                // Other types keep only the first match string, and none when the list is empty.
                int size = stringMatchCondition.getMatchStringsCount();

                if (size > 0) {

                    stringMatch.setExtendedMatchPattern(stringMatchCondition.getMatchStrings(0));
                }

            }


        } else {

            LogWarning("String match does not have type");
        }

        return stringMatch;
    }


    /**
     * Expects the OR-of-XPATH shape built by getExpressionNodeForXPathExpressionConfig. Any other
     * top-level shape gives an empty array, never null. Operands that are not XPATH are skipped
     * with a warning, and the others keep their order.
     */
    public static XPathExpressionConfig[] getExpressionConfigs(Instrumentation.ExpressionNode expressionNode) {

        if (expressionNode == null || !expressionNode.hasType() ||
                !expressionNode.getType().equals(Instrumentation.ExpressionNode.Type.OR) ||
                !expressionNode.hasOrOp()) {

            LogWarning("Did not finx XPath expresion configs");

            return new XPathExpressionConfig[0];
        }

        List<XPathExpressionConfig> expressionConfigs = new LinkedList<XPathExpressionConfig>();

        Instrumentation.Operator.Or orOp = expressionNode.getOrOp();

        if (orOp != null) {

            List<Instrumentation.ExpressionNode> operands = orOp.getOperandsList();

            if (operands != null && !operands.isEmpty()) {

                for (Instrumentation.ExpressionNode operand : operands) {

                    if (operand != null && operand.hasType() &&
                            operand.getType().equals(Instrumentation.ExpressionNode.Type.XPATH) &&
                            operand.hasXpathOp()) {


                        Instrumentation.Operator.XPath xPath = operand.getXpathOp();

                        if (xPath != null) {

                            XPathExpressionConfig expressionConfig = new XPathExpressionConfig();

                            // Fields are copied only when present, so a missing expression or
                            // optional flag keeps the config's own default.
                            if (xPath.hasExpression()) {
                                expressionConfig.setExpression(xPath.getExpression());
                            }

                            if (xPath.hasOptionalField()) {
                                expressionConfig.setOptional(xPath.getOptionalField());
                            }

                            expressionConfigs.add(expressionConfig);

                        } else {

                            LogWarning("Xpath operand is null");
                        }

                    } else {

                        LogWarning("Un recognized operand in XPath");
                    }

                }

            } else {

                LogWarning("OPerands list in XPath is null or empty");
            }

        } else {

            LogWarning("Or OP is null ehile extracting XPath");

        }

        return expressionConfigs.toArray(new XPathExpressionConfig[expressionConfigs.size()]);
    }

    /**
     * Accepts only EQUALS conditions and returns the first match string, reversing
     * getConditionForString; isNot is ignored. Any other type, or an empty list, gives null.
     */
    public static String getMatchOnlyString(Common.StringMatchCondition stringMatchCondition) {


        if (stringMatchCondition == null || !stringMatchCondition.hasType() ||
                !stringMatchCondition.getType().equals(Common.StringMatchCondition.Type.EQUALS)) {

            LogWarning("String matcch is null or not of equlas type");

            return null;
        }

        List<String> stringList = stringMatchCondition.getMatchStringsList();

        if (stringList != null && !stringList.isEmpty()) {

            return stringList.get(0);
        }

        LogWarning("Cound not find any strings in match only string condition");

        return null;
    }

    /**
     * Never returns null: the result holds one element when a method name condition is present,
     * and is empty otherwise.
     */
    public static StringMatch[] getMethodMatchData(Instrumentation.MethodMatch methodMatch) {

        if (methodMatch == null) {

            return new StringMatch[0];

        }

        if (methodMatch.hasMethodNameCondition()) {

            return new StringMatch[]{getStringMatch(methodMatch.getMethodNameCondition())};

        } else {

            LogWarning("Method match does not have a method name condiiton");

            return new StringMatch[0];
        }


    }


    /**
     * Reverse of getSegments. A typed message gives two pairs, keyName to the scheme and valName
     * to the value, and the value pair is added even when the value is null (for example FIRST
     * without a count). A null or untyped message gives an empty list.
     */
    public static List<NameValuePair> getNVPsForSegments(Instrumentation.Segments segments,
                                                         String keyName, String valName) {

        String suffixSchemeValue = null;

        String suffixKeyValue = null;

        List<NameValuePair> nameValuePairs = new LinkedList<>();

        if ((segments != null) && segments.hasType()) {

            Instrumentation.Segments.Type type = segments.getType();

            switch (type) {

                case FIRST:

                    suffixSchemeValue = TranslationConstants.FIRST_N_SEGMENTS;

                    if (segments.hasNumSegments()) {

                        suffixKeyValue = String.valueOf(segments.getNumSegments());
                    }

                    break;

                case LAST:

                    suffixSchemeValue = TranslationConstants.LAST_N_SEGMENTS;

                    if (segments.hasNumSegments()) {

                        suffixKeyValue = String.valueOf(segments.getNumSegments());
                    }

                    break;

                case SELECTED:

                    suffixSchemeValue = TranslationConstants.URI_SEGMENT_NUMBER;

                    List<Integer> integerList = segments.getSelectedSegmentsList();

                    if (integerList != null && !integerList.isEmpty()) {

                        StringBuilder stringBuilder = new StringBuilder();

                        // Joins the selected segments with commas and no spaces, so [1, 3] becomes
                        // "1,3", which getSegments can split and parse again.
                        for (int i = 0; i < integerList.size(); i++) {

                            stringBuilder.append(String.valueOf(integerList.get(i)));
                            if (i < integerList.size() - 1) {
                                stringBuilder.append(",");
                            }
                        }

                        suffixKeyValue = stringBuilder.toString();
                    }

                    break;

                // Types not listed here leave the scheme null, so the list stays empty.
                default:
                    break;
            }

        }

        if (suffixSchemeValue != null) {

            nameValuePairs.add(new NameValuePair(keyName, suffixSchemeValue));

            nameValuePairs.add(new NameValuePair(valName, suffixKeyValue));

        }

        return nameValuePairs;
    }


    /**
     * Unlike getNVPsForSegments, null input gives null, not an empty list. The first field present
     * wins, in this order: cookie, custom expression, header, parameter, session, host, method,
     * originating address.
     */
    public static List<NameValuePair> getNVPsForHttpSplitOnReqData(Config.HttpSplitOnReqData httpSplitOnReqData,
                                                                   String keyName, String valName) {

        if (httpSplitOnReqData == null) {

            return null;
        }

        String suffixSchemeValue = null;

        String suffixKeyValue = null;

        List<NameValuePair> nameValuePairs = new LinkedList<>();

        if (httpSplitOnReqData.hasCookieName()) {

            suffixSchemeValue = TranslationConstants.COOKIE_VALUE;

            suffixKeyValue = httpSplitOnReqData.getCookieName();

        } else if (httpSplitOnReqData.hasCustomExpression()) {

            Instrumentation.ExpressionNode expressionNode = httpSplitOnReqData.getCustomExpression();

            // A custom expression that is not a STRING node stops the chain here, so later fields
            // are not examined and the result is empty.
            if (expressionNode.hasType() && expressionNode.getType().equals(Instrumentation.ExpressionNode.Type.STRING)) {

                suffixSchemeValue = TranslationConstants.CUSTOM_EXPRESSION;

                suffixKeyValue = expressionNode.getStringValue();

            } else {

                LogWarning("Did not find custom expression for http split on request data");
            }

        } else if (httpSplitOnReqData.hasHeaderName()) {

            suffixSchemeValue = TranslationConstants.HEADER_VALUE;

            suffixKeyValue = httpSplitOnReqData.getHeaderName();

        } else if (httpSplitOnReqData.hasParameterName()) {

            suffixSchemeValue = TranslationConstants.PARAM_VALUE;

            suffixKeyValue = httpSplitOnReqData.getParameterName();

        } else if (httpSplitOnReqData.hasSessionAttributeName()) {

            suffixSchemeValue = TranslationConstants.SESSION_KEY;

            suffixKeyValue = httpSplitOnReqData.getSessionAttributeName();

        } else if (httpSplitOnReqData.hasUseHost()) {

            suffixSchemeValue = TranslationConstants.REMOTE_HOST;

        } else if (httpSplitOnReqData.hasUseHttpMethod()) {

            suffixSchemeValue = TranslationConstants.METHOD;

        } else if (httpSplitOnReqData.hasUseOriginatingAddr()) {

            suffixSchemeValue = TranslationConstants.REMOTE_ADDRESS;

        }

        if (suffixSchemeValue != null) {

            nameValuePairs.add(new NameValuePair(keyName, suffixSchemeValue));

            // Flag schemes have no value, so they give a single pair with just the scheme.
            if (null != suffixKeyValue) {
                nameValuePairs.add(new NameValuePair(valName, suffixKeyValue));
            }
        }

        return nameValuePairs;
    }

}
