/*
 * Pairs a destination kind (queue, topic or unknown) with a name matcher, and is what
 * MessageMatchRule holds as its destination. It can be built empty and filled through setters, or
 * filled at once with the two-argument constructor; either way the values are stored without
 * checks.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.io.Serializable;

/**
 * The destination a message must be sent to.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DestinationMatchData implements Serializable {
    private static final long serialVersionUID = 1L;

    private MessageDestinationType destinationType;
    private StringMatch destinationNameData;

    public DestinationMatchData() {
    }

    /**
     * Stores both arguments as given; null for either is accepted and leaves that part unset.
     */
    public DestinationMatchData(MessageDestinationType destinationType, StringMatch destinationNameData) {
        this.destinationType = destinationType;
        this.destinationNameData = destinationNameData;
    }

    public MessageDestinationType getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(MessageDestinationType destinationType) {
        this.destinationType = destinationType;
    }

    public StringMatch getDestinationNameData() {
        return destinationNameData;
    }

    public void setDestinationNameData(StringMatch destinationNameData) {
        this.destinationNameData = destinationNameData;
    }

}
