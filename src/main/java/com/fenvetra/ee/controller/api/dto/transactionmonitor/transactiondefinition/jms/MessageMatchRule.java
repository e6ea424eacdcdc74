/*
 * Holds one JMS message matching rule: a destination requirement, a correlation id matcher,
 * content requirements and property requirements, plus the enabled, excluded and priority fields.
 * It only stores and returns these objects, each itself a mutable bean, so a caller holding a
 * nested object can change the rule without calling a setter here.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MessageMatchRule implements IMatchPointRule, Serializable {
    private static final long serialVersionUID = 1L;

    private DestinationMatchData destination;
    /**
     * A plain StringMatch, unlike destination and content, which wrap their own types.
     */
    private StringMatch jmsCorrelationID;
    private MessageContentMatchData messageContent;
    /**
     * Top-level property requirements, kept apart from the map entries inside messageContent
     * though both use MessagePropertyMatchData.
     */
    private MessagePropertyMatchData[] messageProperties;
    /**
     * True by default, so a new rule reports isEnabled() true; excluded starts false and priority
     * 0.
     */
    private boolean enabled = true;
    private boolean excluded;
    private int priority;

    /**
     * Leaves all object fields null.
     */
    public MessageMatchRule() {
    }

    public DestinationMatchData getDestination() {
        return destination;
    }

    public void setDestination(DestinationMatchData destination) {
        this.destination = destination;
    }

    public StringMatch getJmsCorrelationID() {
        return jmsCorrelationID;
    }

    public void setJmsCorrelationID(StringMatch jmsCorrelationID) {
        this.jmsCorrelationID = jmsCorrelationID;
    }

    public MessageContentMatchData getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(MessageContentMatchData messageContent) {
        this.messageContent = messageContent;
    }

    public MessagePropertyMatchData[] getMessageProperties() {
        return messageProperties;
    }

    public void setMessageProperties(MessagePropertyMatchData[] messageProperties) {
        this.messageProperties = messageProperties;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
