/*
 * Assembles a JMS custom match-point definition through chained calls. The constructor names the
 * definition, enables it and sets its entry-point type to "JMS". The add and set methods either
 * fill one shared MessageMatchRule or collect property matchers in a list. build copies that list
 * into the rule, enables the rule and attaches it to the definition. build returns the builder's
 * own definition object, so it belongs at the end of the chain.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.DestinationMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.JMSPropertyType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageContentMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageDestinationType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessagePropertyMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.PropertyMatchType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

public class JMSMatchPointDefinitionBuilder {
    private CustomMatchPointDefinition definition = new CustomMatchPointDefinition();
    /**
     * Property matchers in call order; they reach the rule only when build copies them into an
     * array.
     */
    private List<MessagePropertyMatchData> messageProperties = new ArrayList<MessagePropertyMatchData>();
    /**
     * Single rule written by every add and set call; build enables it and attaches it to the
     * definition.
     */
    private MessageMatchRule messageMatchRule = new MessageMatchRule();

    public JMSMatchPointDefinitionBuilder(String ruleName) throws ServerException {
        definition.setEnabled(true);
        definition.setEntryPointTypeString("JMS");
        definition.setName(ruleName);
    }

    /**
     * Replaces any destination set earlier, so of two calls only the second survives; the
     * destination type and its string match travel together in one DestinationMatchData.
     */
    public JMSMatchPointDefinitionBuilder addMessageDestination(MessageDestinationType messageDestinationType, StringMatchType matchType, String matchPattern) {
        DestinationMatchData destinationMatchData = new DestinationMatchData(messageDestinationType, new StringMatch(matchType, matchPattern));
        messageMatchRule.setDestination(destinationMatchData);
        return this;
    }

    /**
     * Adds a matcher that checks the property by name and type with no value test, by handing null
     * to the four-argument overload.
     */
    public JMSMatchPointDefinitionBuilder addMessageProperty(PropertyMatchType propertyMatchType, String propertyName, JMSPropertyType propertyType) {
        addMessageProperty(propertyMatchType, propertyName, propertyType, null);
        return this;
    }

    public JMSMatchPointDefinitionBuilder addMessageProperty(PropertyMatchType propertyMatchType, String propertyName, JMSPropertyType propertyType, String propertyValue) {
        MessagePropertyMatchData messagePropertyMatchData = new MessagePropertyMatchData();
        messagePropertyMatchData.setMatchType(propertyMatchType);
        messagePropertyMatchData.setName(propertyName);
        messagePropertyMatchData.setType(propertyType);
        // Null leaves the matcher without a value test; any non-null value is compared with
        // EQUALS, so this path offers no other string match for the value.
        if(propertyValue != null) {
            messagePropertyMatchData.setValue(new StringMatch(StringMatchType.EQUALS, propertyValue));
        }
        messageProperties.add(messagePropertyMatchData);
        return this;
    }

    /**
     * The pattern is applied as a match on the text-message body (MessageType.TEXT); a later call
     * replaces the earlier content match.
     */
    public JMSMatchPointDefinitionBuilder addMessageContent(StringMatchType extendedMatchType, String extendedMatchPattern) {
        MessageContentMatchData messageContent = new MessageContentMatchData();
        messageContent.setTextMessageMatchData(new StringMatch(extendedMatchType, extendedMatchPattern));
        messageContent.setMessageMatchType(MessageType.TEXT);
        messageMatchRule.setMessageContent(messageContent);
        return this;
    }

    public JMSMatchPointDefinitionBuilder setPriority(int priority) {
        messageMatchRule.setPriority(priority);
        return this;
    }

    public CustomMatchPointDefinition build() {
        // With no properties added the rule's property array is left unset rather than set to an
        // empty array; after two addMessageProperty calls it gets a two-element array in call
        // order.
        if(messageProperties.size() > 0) {
            messageMatchRule.setMessageProperties(messageProperties.toArray(new MessagePropertyMatchData[messageProperties.size()]));
        }
        // The rule is enabled here for every build. Calling build again copies the current
        // property list once more and returns the same definition object.
        messageMatchRule.setEnabled(true);
        definition.setMatchPointRule(messageMatchRule);
        return definition;
    }

}
