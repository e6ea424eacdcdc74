/*
 * Describes one message property requirement by property name, declared JMS type, match type and
 * value matcher. MessageMatchRule uses it for top-level properties and MessageContentMatchData for
 * map entries; all fields start null and setters store values unchecked.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.io.Serializable;

/**
 * A property a message must have.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MessagePropertyMatchData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A plain String, not a StringMatch, unlike the name fields of the cookie and HTTP match data.
     */
    private String name;
    private JMSPropertyType type;
    private PropertyMatchType matchType;
    private StringMatch value;

    public MessagePropertyMatchData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JMSPropertyType getType() {
        return type;
    }

    public void setType(JMSPropertyType type) {
        this.type = type;
    }

    public PropertyMatchType getMatchType() {
        return matchType;
    }

    public void setMatchType(PropertyMatchType matchType) {
        this.matchType = matchType;
    }

    public StringMatch getValue() {
        return value;
    }

    public void setValue(StringMatch value) {
        this.value = value;
    }

}
