/*
 * Assembles a custom match-point definition of entry-point type "DOTNET_JMS" for the .NET agent.
 * The constructor creates an enabled definition plus an empty message match rule. Chained calls
 * then set the rule's destination, content and priority, or add message-property matches to a
 * list. build() copies that list into the rule when it is not empty, enables the rule and attaches
 * it to the definition it returns.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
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

public class DotNetJMSMatchPointDefinitionBuilder {
    private CustomMatchPointDefinition definition;
    /**
     * Properties build up across calls and reach the rule only when build() runs.
     */
    private List<MessagePropertyMatchData> messageProperties;
    private DotNetMessageMatchRule messageMatchRule;

    public DotNetJMSMatchPointDefinitionBuilder(String ruleName) throws ServerException {
        this.definition = new CustomMatchPointDefinition();
        this.messageProperties = new ArrayList<MessagePropertyMatchData>();
        this.messageMatchRule = new DotNetMessageMatchRule();

        this.definition.setEntryPointTypeString("DOTNET_JMS");
        this.definition.setName(ruleName);
        this.definition.setAgentType(AgentType.DOT_NET_APP_AGENT);
        this.definition.setEnabled(true);
    }

    /**
     * The destination type is always QUEUE. A second call replaces the earlier destination.
     */
    public DotNetJMSMatchPointDefinitionBuilder addMessageDestination(StringMatchType matchType, String matchPattern){
        DestinationMatchData destinationMatchData = new DestinationMatchData(MessageDestinationType.QUEUE,
                new StringMatch(matchType, matchPattern));
        this.messageMatchRule.setDestination(destinationMatchData);
        return this;
    }

    public DotNetJMSMatchPointDefinitionBuilder addMessageProperty(PropertyMatchType propertyMatchType, String propertyName,
                                                                   JMSPropertyType propertyType){
        // Passing null for the value makes the overload below add a property match that leaves its
        // value unset.
        this.addMessageProperty(propertyMatchType,propertyName,propertyType,null);
        return this;
    }

    public DotNetJMSMatchPointDefinitionBuilder addMessageProperty(PropertyMatchType propertyMatchType, String propertyName,
                                                                   JMSPropertyType propertyType,String propertyValue){

        MessagePropertyMatchData messagePropertyMatchData = new MessagePropertyMatchData();
        messagePropertyMatchData.setMatchType(propertyMatchType);
        messagePropertyMatchData.setName(propertyName);
        messagePropertyMatchData.setType(propertyType);
        // A non-null value is always compared with EQUALS, whatever propertyMatchType says.
        if(propertyValue!=null)
            messagePropertyMatchData.setValue(new StringMatch(StringMatchType.EQUALS,propertyValue));
        this.messageProperties.add(messagePropertyMatchData);
        return this;
    }

    /**
     * Matches text content only, since the message type is fixed to TEXT. A later call replaces
     * the earlier content match.
     */
    public DotNetJMSMatchPointDefinitionBuilder addMessageContent(StringMatchType extendedMatchType, String extendedMatchPattern){
        MessageContentMatchData messageContent = new MessageContentMatchData();
        messageContent.setTextMessageMatchData(new StringMatch(extendedMatchType, extendedMatchPattern));
        messageContent.setMessageMatchType(MessageType.TEXT);
        this.messageMatchRule.setMessageContent(messageContent);
        return this;
    }

    public DotNetJMSMatchPointDefinitionBuilder setPriority(int priority){
        this.messageMatchRule.setPriority(priority);
        return this;
    }

    public CustomMatchPointDefinition build(){
        // When no property was added, the rule's properties are left as the rule created them.
        // Calling build() again sets a new array that holds every property added so far.
        if(this.messageProperties.size()>0) {
            this.messageMatchRule.setMessageProperties(messageProperties.toArray
                    (new MessagePropertyMatchData[messageProperties.size()]));
        }
        this.messageMatchRule.setEnabled(true);
        this.definition.setMatchPointRule(messageMatchRule);
        // The same definition object comes back from each call, so changes made after build() also
        // affect earlier results.
        return this.definition;
    }
}
