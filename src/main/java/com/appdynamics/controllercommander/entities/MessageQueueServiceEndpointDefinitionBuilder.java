/*
 * Assembles a service-endpoint definition for the .NET application agent with entry-point type
 * "DOTNET_JMS". Its matching lives in a DotNetMessageMatchRule. The constructor uses the rule name
 * as both name and definition name. The add and set methods fill the shared rule directly, except
 * for property matchers, which are gathered in a list until build copies them in. build then
 * enables the rule and attaches it to the definition. build hands back the builder's own
 * definition object, so it should be the last call.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.jms.DotNetMessageMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.DestinationMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.JMSPropertyType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageContentMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageDestinationType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessagePropertyMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.PropertyMatchType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

public class MessageQueueServiceEndpointDefinitionBuilder {

    /**
     * The object returned by build; the same instance on every call.
     */
    private ServiceEndpointDefinition definition = new ServiceEndpointDefinition();
    /**
     * Property matchers in call order, moved into the rule only by build.
     */
    private List<MessagePropertyMatchData> messageProperties = new ArrayList<MessagePropertyMatchData>();
    /**
     * The .NET rule type, unlike the plain MessageMatchRule used by the JMS builders.
     */
    private DotNetMessageMatchRule messageMatchRule = new DotNetMessageMatchRule();

    /**
     * Both agent type and entry-point type are fixed here, so this builder cannot produce
     * endpoints for another agent.
     */
    public MessageQueueServiceEndpointDefinitionBuilder(String ruleName) throws ServerException {
        definition.setName(ruleName);
        definition.setDefinitionName(ruleName);
        definition.setEntryPointTypeString("DOTNET_JMS");
        definition.setAgentType(AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * The destination type is always QUEUE, so callers only give the queue-name match; a second
     * call replaces the first.
     */
    public MessageQueueServiceEndpointDefinitionBuilder addMessageDestination(StringMatchType queueNameMatchType, String queueNameMatchPattern) {
        DestinationMatchData destinationMatchData = new DestinationMatchData(MessageDestinationType.QUEUE, new StringMatch(queueNameMatchType, queueNameMatchPattern));
        messageMatchRule.setDestination(destinationMatchData);
        return this;
    }

    /**
     * Value-less matcher: name and type only, through the four-argument overload with a null
     * value.
     */
    public MessageQueueServiceEndpointDefinitionBuilder addMessageProperty(PropertyMatchType propertyMatchType, String propertyName, JMSPropertyType propertyType) {
        addMessageProperty(propertyMatchType, propertyName, propertyType, null);
        return this;
    }

    public MessageQueueServiceEndpointDefinitionBuilder addMessageProperty(PropertyMatchType propertyMatchType, String propertyName, JMSPropertyType propertyType, String propertyValue) {
        MessagePropertyMatchData messagePropertyMatchData = new MessagePropertyMatchData();
        messagePropertyMatchData.setMatchType(propertyMatchType);
        messagePropertyMatchData.setName(propertyName);
        messagePropertyMatchData.setType(propertyType);
        // Only a non-null value becomes an EQUALS string match on the property.
        if(propertyValue != null) {
            messagePropertyMatchData.setValue(new StringMatch(StringMatchType.EQUALS, propertyValue));
        }
        messageProperties.add(messagePropertyMatchData);
        return this;
    }

    /**
     * Matches the body as a text message; only the last content match is kept.
     */
    public MessageQueueServiceEndpointDefinitionBuilder addMessageContent(StringMatchType extendedMatchType, String extendedMatchPattern) {
        MessageContentMatchData messageContent = new MessageContentMatchData();
        messageContent.setTextMessageMatchData(new StringMatch(extendedMatchType, extendedMatchPattern));
        messageContent.setMessageMatchType(MessageType.TEXT);
        messageMatchRule.setMessageContent(messageContent);
        return this;
    }

    /**
     * Stored on the rule straight away; build does not alter it.
     */
    public MessageQueueServiceEndpointDefinitionBuilder setPriority(int priority) {
        messageMatchRule.setPriority(priority);
        return this;
    }

    public ServiceEndpointDefinition build() {
        // No properties leaves the array unset; otherwise it holds them in call order, e.g. two
        // matchers give a two-element array.
        if(messageProperties.size() > 0) {
            messageMatchRule.setMessageProperties(messageProperties.toArray(new MessagePropertyMatchData[messageProperties.size()]));
        }
        // Every built rule is enabled; repeating build re-copies the properties onto the same rule
        // and definition.
        messageMatchRule.setEnabled(true);
        definition.setMatchPointRule(messageMatchRule);
        return definition;
    }

}
