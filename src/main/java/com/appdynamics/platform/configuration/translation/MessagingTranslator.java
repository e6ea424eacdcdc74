/*
 * Converts messaging match rules (MessageMatchRule, and DotNetMessageMatchRule, which is passed
 * where a MessageMatchRule is expected) into a protobuf MatchCondition of type MESSAGING, and
 * converts such conditions back. The forward path runs from getMatchConditions through helpers for
 * the correlation ID, property list, destination and content. Each helper fills a sub-builder only
 * for values that map to something non-null. The reverse path starts at getMatchPointRule, which
 * picks the rule class from the backend string; populateMessageRuleHierarchy then copies only the
 * fields the first condition has set, converting enums through mirrored switch mappers. The only
 * shared state is the static logger, and every mapper logs and returns null rather than throwing
 * when it gets null or an unmapped value.
 */
package com.appdynamics.platform.configuration.translation;

import appdynamics.pb.Common;
import appdynamics.pb.Config;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.jms.DotNetMessageMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.DestinationMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.JMSPropertyType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageContentMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageDestinationType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessagePropertyMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.PropertyMatchType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates JMS & DotNet_JMS match rules to messaging match conditions and back.
 * Messaging translation works for both JMS and DotNet JMS cases.
 */
public class MessagingTranslator implements IConfigTranslator {

    /**
     * A single static logger serves all instances; every warning in this class goes through
     * LogWarning, which adds the "Warning: " prefix.
     */
    private static final Logger logger = LoggerFactory.getLogger(MessagingTranslator.class.getName());

    // Log the message at warn level
    private void LogWarning(String msg) {
        // A null message is dropped without logging anything, so callers can pass a possibly null
        // text without checking it first.
        if (msg != null) {
            logger.warn("Warning: " + msg);
        }
    }

    /**
     * Maps the controller property type to the protobuf type of the same name, one to one. For
     * null or an unmapped value it returns null, and the caller then leaves the type unset instead
     * of failing. getJMSPropertyType is the exact inverse, so a constant added here must be added
     * there too.
     */
    private Config.MsgPropertyMatchData.Type getTypeForJMSPropertyType(JMSPropertyType type) {
        if (type == null) {
            LogWarning("JMS Property Type is null");
            return null;
        }
        switch (type) {
            case BOOLEAN: {
                return Config.MsgPropertyMatchData.Type.BOOLEAN;
            }
            case BYTE: {
                return Config.MsgPropertyMatchData.Type.BYTE;
            }
            case DOUBLE: {
                return Config.MsgPropertyMatchData.Type.DOUBLE;
            }
            case FLOAT: {
                return Config.MsgPropertyMatchData.Type.FLOAT;
            }
            case INT: {
                return Config.MsgPropertyMatchData.Type.INT;
            }
            case LONG: {
                return Config.MsgPropertyMatchData.Type.LONG;
            }
            case OBJECT: {
                return Config.MsgPropertyMatchData.Type.OBJECT;
            }
            case SHORT: {
                return Config.MsgPropertyMatchData.Type.SHORT;
            }
            case STRING: {
                return Config.MsgPropertyMatchData.Type.STRING;
            }
            case CHARACTER: {
                return Config.MsgPropertyMatchData.Type.CHARACTER;
            }
            default: {
                // Reached only if JMSPropertyType has constants beyond the ten handled above; such
                // a property is still translated, just without a type.
                LogWarning("Un recognized JMS Property Type: " + type.name());
                return null;
            }
        }
    }

    /**
     * A null or empty array yields the immutable empty list. Null elements are skipped, so the
     * output can be shorter than the input: for example, [a, null, b] produces two entries.
     */
    private Collection<Config.MsgPropertyMatchData> getMessagePropertyMatchDatas(MessagePropertyMatchData[] propertyData) {
        if (propertyData == null || propertyData.length < 1) {
            return Collections.emptyList();
        }

        List<Config.MsgPropertyMatchData> listPropertyData = new ArrayList<Config.MsgPropertyMatchData>();
        for (MessagePropertyMatchData property : propertyData) {
            if (property != null) {
                Config.MsgPropertyMatchData.Builder builder = Config.MsgPropertyMatchData.newBuilder();

                // get type 
                Config.MsgPropertyMatchData.Type type = getTypeForJMSPropertyType(property.getType());
                // An untranslatable type does not drop the property; the entry is still added with
                // its type field unset.
                if (type != null) {
                    builder.setType(type);
                } else {
                    LogWarning("Translated match type is null");
                }
                // build name value match
                Config.NameValueMatch.Builder nameValueBuilder = Config.NameValueMatch.newBuilder();
                // Only the two known match types set a comparison type; any other constant leaves
                // it unset. A null match type makes this enum switch throw a NullPointerException,
                // as Java switches on a null enum do.
                switch (property.getMatchType()) {
                    case CHECK_FOR_EXISTENCE: {
                        nameValueBuilder
                                .setComparisonType(Config.NameValueMatch.ComparisonType.CHECK_EXISTENCE);
                        break;
                    }
                    case COMPARE_VALUE: {
                        nameValueBuilder
                                .setComparisonType(Config.NameValueMatch.ComparisonType.CHECK_VALUE);
                        break;
                    }
                }

                // The name goes through getConditionForString, while the value and every other
                // string here go through getStringMatch. On the way back the name uses
                // getMatchOnlyString, so changing either helper for names means checking both
                // directions.
                Common.StringMatchCondition nameCondition = TranslationUtils.getConditionForString(property.getName());
                if (nameCondition != null) {
                    nameValueBuilder.setName(nameCondition);
                }
                Common.StringMatchCondition valueCondition = TranslationUtils.getStringMatch(property.getValue());
                if (valueCondition != null) {
                    nameValueBuilder.setValue(valueCondition);
                }

                // The NameValueMatch is always attached, even when it carries no comparison type,
                // name or value.
                builder.setMatchCondition(nameValueBuilder.build());
                listPropertyData.add(builder.build());
            }
        }

        return listPropertyData;
    }

    /**
     * Returns null for a null destination so that getMatchConditions leaves the destination field
     * out entirely.
     */
    private Config.MsgDestinationMatchData getMessageDestinationMatchData(DestinationMatchData destinationData) {
        if (destinationData == null) {
            return null;
        }

        Config.MsgDestinationMatchData.Builder builder = Config.MsgDestinationMatchData.newBuilder();
        // QUEUE, TOPIC and UNKNOWN map by name. Any other destination type leaves the type unset,
        // and a null type throws from the switch.
        switch (destinationData.getDestinationType()) {
            case QUEUE: {
                builder.setType(Config.MsgDestinationMatchData.Type.QUEUE);
                break;
            }
            case TOPIC: {
                builder.setType(Config.MsgDestinationMatchData.Type.TOPIC);
                break;
            }
            case UNKNOWN: {
                builder.setType(Config.MsgDestinationMatchData.Type.UNKNOWN);
                break;
            }
        }

        // The destination name condition is attached only when the helper produces one; otherwise
        // the message has a type but no name match.
        Common.StringMatchCondition matchCondition = TranslationUtils.getStringMatch(destinationData.getDestinationNameData());
        if (matchCondition != null) {
            builder.setMatchCondition(matchCondition);
        }

        return builder.build();
    }

    /**
     * Converts the content match; this overload takes the controller object, while the overload
     * further down takes the protobuf message, and Java picks between them by argument type.
     */
    private Config.MsgContentMatchData getMessageContentMatchData(MessageContentMatchData contentData) {
        if (contentData == null) {
            return null;
        }

        Config.MsgContentMatchData.Builder builder = Config.MsgContentMatchData.newBuilder();
        // The five message kinds map by name. An unmatched kind leaves the type unset, and a null
        // kind throws from the switch.
        switch (contentData.getMessageMatchType()) {
            case TEXT: {
                builder.setType(Config.MsgContentMatchData.Type.TEXT);
                break;
            }
            case MAP: {
                builder.setType(Config.MsgContentMatchData.Type.MAP);
                break;
            }
            case OBJECT: {
                builder.setType(Config.MsgContentMatchData.Type.OBJECT);
                break;
            }
            case BYTES: {
                builder.setType(Config.MsgContentMatchData.Type.BYTES);
                break;
            }
            case STREAM: {
                builder.setType(Config.MsgContentMatchData.Type.STREAM);
                break;
            }
        }

        // Map-message entries reuse the same property converter as top-level message properties,
        // so both lists produce identical MsgPropertyMatchData shapes.
        Collection<Config.MsgPropertyMatchData> listPropertyData = getMessagePropertyMatchDatas(contentData.getMapMessageMatchData());
        if (listPropertyData != null && !listPropertyData.isEmpty()) {
            builder.addAllMessagePropertyMatchDatas(listPropertyData);
        }

        Common.StringMatchCondition textMatchCondition = TranslationUtils.getStringMatch(contentData.getTextMessageMatchData());
        if (textMatchCondition != null) {
            builder.setTextMatchData(textMatchCondition);
        }

        return builder.build();
    }

    @Override
    public Collection<Config.MatchCondition> getMatchConditions(IMatchPointRule rule) {

        // A null rule already fails the instanceof test. Unlike getActions, this method signals
        // bad input by returning null rather than an empty collection, so callers must null-check
        // it.
        if (rule == null || !(rule instanceof MessageMatchRule)) {
            LogWarning("Match point rule is null or not an instance of message match rule");
            return null;
        }

        // The cast also accepts DotNetMessageMatchRule, so both backends share this one forward
        // path.
        MessageMatchRule pojo = (MessageMatchRule)rule;
        Config.MatchCondition.Builder builder = Config.MatchCondition.newBuilder();
        // Setting the type to MESSAGING matters because populateMessageRuleHierarchy ignores any
        // first condition whose type is not MESSAGING.
        builder.setType(Config.MatchCondition.Type.MESSAGING);

        Config.MessagingMatch.Builder msgBuilder = Config.MessagingMatch.newBuilder();

        // Each of the four parts below is set only if its converter returns a non-null value. A
        // rule with nothing set therefore still yields one condition with an empty MessagingMatch.
        Common.StringMatchCondition stringMatch = TranslationUtils.getStringMatch(pojo.getJmsCorrelationID());
        if (stringMatch != null) {
            msgBuilder.setJmsCorrelationId(stringMatch);
        }

        Collection<Config.MsgPropertyMatchData> listPropertyData = getMessagePropertyMatchDatas(pojo.getMessageProperties());
        if (listPropertyData != null && !listPropertyData.isEmpty()) {
            msgBuilder.addAllPropertyMatchDatas(listPropertyData);
        }

        Config.MsgDestinationMatchData destinationData = getMessageDestinationMatchData(pojo.getDestination());
        if (destinationData != null) {
            msgBuilder.setMessageDestinationMatchData(destinationData);
        }

        Config.MsgContentMatchData contentData = getMessageContentMatchData(pojo.getMessageContent());
        if (contentData != null) {
            msgBuilder.setMessageContentMatchData(contentData);
        }
        builder.setMessagingMatch(msgBuilder.build());
        // Always exactly one condition, held in a fixed-size list from Arrays.asList, so callers
        // cannot add to or remove from it.
        return Arrays.asList(builder.build());
    }

    @Override
    public Collection<Config.Action> getActions(IMatchPointRule rule) {
        // Messaging rules produce no actions, so this method returns an empty list for every
        // input, including null.
        return Collections.emptyList();
    }

    @Override
    public IMatchPointRule getMatchPointRule(Config.TxCustomRule rule, String backendType) {
        // The comparison is exact and case-sensitive. Any string other than "JMS" or "DOTNET_JMS"
        // returns null, and a null backendType throws here.
        if (backendType.equals("JMS")) {
            return getMessageMatchRule(rule);
        } else if (backendType.equals("DOTNET_JMS")) {
            return getDotNetMessageMatchRule(rule);
        }

        return null;
    }

    /**
     * Differs from getMessageMatchRule only in the concrete class it creates; both fill the object
     * through populateMessageRuleHierarchy.
     */
    private DotNetMessageMatchRule getDotNetMessageMatchRule(Config.TxCustomRule rule) {
        if (rule == null) {
            LogWarning("Tx Custom Rule is null");
            return null;
        }

        // The rule is returned even if populateMessageRuleHierarchy bails out early, so a badly
        // formed condition gives an empty rule, not null.
        DotNetMessageMatchRule ruleToReturn = new DotNetMessageMatchRule();
        populateMessageRuleHierarchy(ruleToReturn, rule);
        return ruleToReturn;
    }

    private MessageMatchRule getMessageMatchRule(Config.TxCustomRule rule) {
        if (rule == null) {
            LogWarning("txCustom Rule is null");
            return null;
        }

        MessageMatchRule ruleController = new MessageMatchRule();
        populateMessageRuleHierarchy(ruleController, rule);
        return ruleController;
    }

    private void populateMessageRuleHierarchy(MessageMatchRule ruleController, Config.TxCustomRule rule) {
        // If any guard below fails, the target object is left as its constructor made it; nothing
        // partial is written.
        if (ruleController == null || rule == null) {
            LogWarning("Meessage match rule of tx custm rule is null");
            return;
        }

        List<Config.MatchCondition> matchConditionList = rule.getMatchConditionsList();
        if (matchConditionList == null || matchConditionList.isEmpty()) {
            LogWarning("Match condition list is null or empty for message match rule");
            return;
        }

        // Only the first condition is used
        Config.MatchCondition condition = matchConditionList.get(0);
        // A condition that is not of type MESSAGING is skipped without any warning, unlike the
        // empty-list case above.
        if (!condition.hasType() || !condition.getType().equals(Config.MatchCondition.Type.MESSAGING)) {
            return;
        }

        // Each field is copied only when present, checked through has* or list emptiness, so
        // fields that were not sent stay at their defaults on the controller object rather than
        // being set to empty values.
        Config.MessagingMatch messagingMatch = condition.getMessagingMatch();
        List<Config.MsgPropertyMatchData> messageProperties = messagingMatch.getPropertyMatchDatasList();
        if (messageProperties != null && !messageProperties.isEmpty()) {
            ruleController.setMessageProperties(getMessagePropertyMatchDataArray(messageProperties));
        }
        if (messagingMatch.hasMessageDestinationMatchData()) {
            ruleController.setDestination(getDestinationMatchData(messagingMatch.getMessageDestinationMatchData()));
        }
        if (messagingMatch.hasJmsCorrelationId()) {
            ruleController.setJmsCorrelationID(TranslationUtils.getStringMatch(messagingMatch.getJmsCorrelationId()));
        }
        if (messagingMatch.hasMessageContentMatchData()) {
            ruleController.setMessageContent(getMessageContentMatchData(messagingMatch.getMessageContentMatchData()));
        }
    }

    /**
     * Inverse of getMessageDestinationMatchData. The destination type is set only when the message
     * has one, and an unmapped type becomes a null destination type.
     */
    private DestinationMatchData getDestinationMatchData(Config.MsgDestinationMatchData msgDestinationMatchData) {
        if (msgDestinationMatchData == null) {
            LogWarning("Destination match data is null");
            return null;
        }

        DestinationMatchData matchData = new DestinationMatchData();
        if (msgDestinationMatchData.hasType()) {
            matchData.setDestinationType(getMessageDestinationType(msgDestinationMatchData.getType()));
        }

        if (msgDestinationMatchData.hasMatchCondition()) {
            matchData.setDestinationNameData(TranslationUtils.getStringMatch(msgDestinationMatchData.getMatchCondition()));
        }
        return matchData;
    }

    /**
     * Mirrors the switch in getMessageDestinationMatchData: QUEUE, TOPIC and UNKNOWN map by name,
     * and anything else logs and returns null.
     */
    private MessageDestinationType getMessageDestinationType(Config.MsgDestinationMatchData.Type type) {
        if (type == null) {
            LogWarning("Message Destination type is null");
            return null;
        }
        switch (type) {
            case QUEUE: {
                return MessageDestinationType.QUEUE;
            }
            case TOPIC: {
                return MessageDestinationType.TOPIC;
            }
            case UNKNOWN: {
                return MessageDestinationType.UNKNOWN;
            }
            default: {
                LogWarning("Un recognozed message destinaiton type: " + type.name());
                return null;
            }
        }
    }

    /**
     * Inverse of the content-type switch in the forward direction. Any value other than the five
     * listed logs and returns null, leaving the message type null on the controller object.
     */
    private MessageType getMessageType(Config.MsgContentMatchData.Type type) {
        if (type == null) {
            LogWarning("Message content match data is null");
            return null;
        }
        switch (type) {
            case TEXT: {
                return MessageType.TEXT;
            }
            case MAP: {
                return MessageType.MAP;
            }
            case OBJECT: {
                return MessageType.OBJECT;
            }
            case BYTES: {
                return MessageType.BYTES;
            }
            case STREAM: {
                return MessageType.STREAM;
            }
            default: {
                LogWarning("Un recognized message content match data type: " + type.name());
                return null;
            }
        }
    }

    /**
     * Protobuf-to-controller content conversion. The type, the text condition and the map entries
     * are each copied only when present, so, for example, a TEXT message with only a text
     * condition yields a null map array.
     */
    private MessageContentMatchData getMessageContentMatchData(Config.MsgContentMatchData messageContentMatchData) {
        if (messageContentMatchData == null) {
            LogWarning("Message Contect match data is null");
            return null;
        }

        MessageContentMatchData matchData = new MessageContentMatchData();
        if (messageContentMatchData.hasType()) {
            matchData.setMessageMatchType(getMessageType(messageContentMatchData.getType()));
        }

        if (messageContentMatchData.hasTextMatchData()) {
            matchData.setTextMessageMatchData(TranslationUtils.getStringMatch(messageContentMatchData.getTextMatchData()));
        }

        List<Config.MsgPropertyMatchData> messagePropertyDatas = messageContentMatchData.getMessagePropertyMatchDatasList();
        if (messagePropertyDatas != null && !messagePropertyDatas.isEmpty()) {
            matchData.setMapMessageMatchData(getMessagePropertyMatchDataArray(messagePropertyDatas));
        }
        return matchData;
    }

    /**
     * Null list entries are skipped, and null or empty input yields a zero-length array, never
     * null. Callers here only invoke it with non-empty lists.
     */
    private MessagePropertyMatchData[] getMessagePropertyMatchDataArray(List<Config.MsgPropertyMatchData> messageProperties) {
        List<MessagePropertyMatchData> retArray = new ArrayList<MessagePropertyMatchData>();
        if (messageProperties != null && !messageProperties.isEmpty()) {
            for (Config.MsgPropertyMatchData p : messageProperties) {
                if (p != null) {
                    retArray.add(getMessagePropertyMatchData(p));
                }
            }
        }
        return retArray.toArray(new MessagePropertyMatchData[retArray.size()]);
    }

    private MessagePropertyMatchData getMessagePropertyMatchData(Config.MsgPropertyMatchData msgPropertyMatchData) {
        if (msgPropertyMatchData == null) {
            LogWarning("Message Property match data is null");
            return null;
        }

        // The match type, name and value all come from the nested NameValueMatch; without it, only
        // the property type can be filled in.
        MessagePropertyMatchData data = new MessagePropertyMatchData();
        if (msgPropertyMatchData.hasType()) {
            data.setType(getJMSPropertyType(msgPropertyMatchData.getType()));
        }

        if (msgPropertyMatchData.hasMatchCondition()) {
            Config.NameValueMatch nvMatch = msgPropertyMatchData.getMatchCondition();
            if (nvMatch.hasComparisonType()) {
                data.setMatchType(getPropertyMatchType(nvMatch.getComparisonType()));
            }

            if (nvMatch.hasName()) {
                // The name goes through getMatchOnlyString, pairing with getConditionForString in
                // the forward direction, while the value uses getStringMatch both ways.
                data.setName(TranslationUtils.getMatchOnlyString(nvMatch.getName()));
            }

            if (nvMatch.hasValue()) {
                data.setValue(TranslationUtils.getStringMatch(nvMatch.getValue()));
            }
        }
        return data;
    }

    /**
     * Mirrors the forward switch on property match types: CHECK_EXISTENCE maps to
     * CHECK_FOR_EXISTENCE and CHECK_VALUE to COMPARE_VALUE. Any other comparison type leaves the
     * match type null.
     */
    private PropertyMatchType getPropertyMatchType(Config.NameValueMatch.ComparisonType comparisonType) {
        if (comparisonType == null) {
            LogWarning("Comparison type is null");
            return null;
        }
        switch (comparisonType) {
            case CHECK_EXISTENCE: {
                return PropertyMatchType.CHECK_FOR_EXISTENCE;
            }
            case CHECK_VALUE: {
                return PropertyMatchType.COMPARE_VALUE;
            }
            default: {
                LogWarning("Un recognized comparison type: " + comparisonType.name());
                return null;
            }
        }
    }

    /**
     * Exact inverse of getTypeForJMSPropertyType over the same ten constants, so a round trip
     * keeps the type. For example, SHORT maps to SHORT and back to SHORT.
     */
    private JMSPropertyType getJMSPropertyType(Config.MsgPropertyMatchData.Type type) {
        if (type == null) {
            LogWarning("Msg proprty match type is null");
            return null;
        }
        switch (type) {
            case BOOLEAN: {
                return JMSPropertyType.BOOLEAN;
            }
            case BYTE: {
                return JMSPropertyType.BYTE;
            }
            case DOUBLE: {
                return JMSPropertyType.DOUBLE;
            }
            case FLOAT: {
                return JMSPropertyType.FLOAT;
            }
            case INT: {
                return JMSPropertyType.INT;
            }
            case LONG: {
                return JMSPropertyType.LONG;
            }
            case OBJECT: {
                return JMSPropertyType.OBJECT;
            }
            case SHORT: {
                return JMSPropertyType.SHORT;
            }
            case STRING: {
                return JMSPropertyType.STRING;
            }
            case CHARACTER: {
                return JMSPropertyType.CHARACTER;
            }
            default: {
                LogWarning("Un recognized message match type: " + type.name());
                return null;
            }
        }
    }
}
