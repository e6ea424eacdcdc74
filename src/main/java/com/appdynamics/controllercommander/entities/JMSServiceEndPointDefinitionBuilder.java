/*
 * Assembles a JMS service-endpoint definition for the application agent through chained calls. The
 * constructor uses the rule name as both name and definition name, sets entry-point type "JMS" and
 * agent type APP_AGENT. The add and set methods fill one shared MessageMatchRule, except for
 * property matchers, which are collected in a list. setExclude writes the rule's excluded flag,
 * which build leaves as set. build copies the properties into the rule, enables it and attaches it
 * to the definition.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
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

public class JMSServiceEndPointDefinitionBuilder {
    private ServiceEndpointDefinition definition = new ServiceEndpointDefinition();
    /**
     * Property matchers in call order; copied into the rule's array only inside build.
     */
    private List<MessagePropertyMatchData> messageProperties = new ArrayList<MessagePropertyMatchData>();
    /**
     * Single rule shared by all add and set calls; build attaches it to the definition.
     */
    private MessageMatchRule messageMatchRule = new MessageMatchRule();

    public JMSServiceEndPointDefinitionBuilder(String ruleName) throws ServerException {
        definition.setName(ruleName);
        definition.setDefinitionName(ruleName);
        definition.setEntryPointTypeString("JMS");
        definition.setAgentType(AgentType.APP_AGENT);
    }

    /**
     * Overwrites any earlier destination; the destination type and its string match are stored
     * together.
     */
    public JMSServiceEndPointDefinitionBuilder addMessageDestination(MessageDestinationType messageDestinationType, StringMatchType matchType, String matchPattern) {
        DestinationMatchData destinationMatchData = new DestinationMatchData(messageDestinationType, new StringMatch(matchType, matchPattern));
        messageMatchRule.setDestination(destinationMatchData);
        return this;
    }

    /**
     * Matcher with no value test: passes null as the value to the four-argument overload.
     */
    public JMSServiceEndPointDefinitionBuilder addMessageProperty(PropertyMatchType propertyMatchType, String propertyName, JMSPropertyType propertyType) {
        addMessageProperty(propertyMatchType, propertyName, propertyType, null);
        return this;
    }

    public JMSServiceEndPointDefinitionBuilder addMessageProperty(PropertyMatchType propertyMatchType, String propertyName, JMSPropertyType propertyType, String propertyValue) {
        MessagePropertyMatchData messagePropertyMatchData = new MessagePropertyMatchData();
        messagePropertyMatchData.setMatchType(propertyMatchType);
        messagePropertyMatchData.setName(propertyName);
        messagePropertyMatchData.setType(propertyType);
        // A non-null value is always compared with EQUALS; null leaves the value unset.
        if(propertyValue != null) {
            messagePropertyMatchData.setValue(new StringMatch(StringMatchType.EQUALS, propertyValue));
        }
        messageProperties.add(messagePropertyMatchData);
        return this;
    }

    /**
     * Content matching is fixed to text messages; a later call replaces the earlier content match.
     */
    public JMSServiceEndPointDefinitionBuilder addMessageContent(StringMatchType extendedMatchType, String extendedMatchPattern) {
        MessageContentMatchData messageContent = new MessageContentMatchData();
        messageContent.setTextMessageMatchData(new StringMatch(extendedMatchType, extendedMatchPattern));
        messageContent.setMessageMatchType(MessageType.TEXT);
        messageMatchRule.setMessageContent(messageContent);
        return this;
    }

    public JMSServiceEndPointDefinitionBuilder setPriority(int priority) {
        messageMatchRule.setPriority(priority);
        return this;
    }
    
    /**
     * Stored straight on the rule; build does not change it, so whatever was set last is what the
     * built rule carries.
     */
    public JMSServiceEndPointDefinitionBuilder setExclude(boolean exclude) {
    	messageMatchRule.setExcluded(exclude);
    	return this;
    }

    public ServiceEndpointDefinition build() {
        // An empty list leaves the property array unset instead of empty; three added properties
        // yield a three-element array in call order.
        if(messageProperties.size() > 0) {
            messageMatchRule.setMessageProperties(messageProperties.toArray(new MessagePropertyMatchData[messageProperties.size()]));
        }
        // Every built rule is enabled. A second build re-copies the current properties and returns
        // the same definition instance, so later calls on the builder change a definition already
        // handed out.
        messageMatchRule.setEnabled(true);
        definition.setMatchPointRule(messageMatchRule);
        return definition;
    }

}
