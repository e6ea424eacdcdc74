/*
 * Describes what a message body must hold: a message type, a matcher for text content and an array
 * of property requirements for map content. All three fields are independent and start null;
 * nothing here checks that the filled data fits the chosen type.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.io.Serializable;

/**
 * The content a message must have.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MessageContentMatchData implements Serializable {
    private static final long serialVersionUID = 1L;

    private MessageType messageMatchType;
    private StringMatch textMessageMatchData;
    /**
     * Reuses MessagePropertyMatchData for map entries; the array is stored and returned by
     * reference, not copied.
     */
    private MessagePropertyMatchData[] mapMessageMatchData;

    public MessageContentMatchData() {
    }

    public MessageType getMessageMatchType() {
        return messageMatchType;
    }

    public void setMessageMatchType(MessageType messageMatchType) {
        this.messageMatchType = messageMatchType;
    }

    public StringMatch getTextMessageMatchData() {
        return textMessageMatchData;
    }

    public void setTextMessageMatchData(StringMatch textMessageMatchData) {
        this.textMessageMatchData = textMessageMatchData;
    }

    public MessagePropertyMatchData[] getMapMessageMatchData() {
        return mapMessageMatchData;
    }

    public void setMapMessageMatchData(MessagePropertyMatchData[] mapMessageMatchData) {
        this.mapMessageMatchData = mapMessageMatchData;
    }

}
