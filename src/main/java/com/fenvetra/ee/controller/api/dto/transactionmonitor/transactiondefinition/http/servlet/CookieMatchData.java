/*
 * Describes one cookie requirement for a servlet rule as a name matcher, a value matcher and a
 * match type. It is a plain serializable bean: the no-arg constructor leaves all three fields null
 * and each setter stores its argument as given.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.io.Serializable;

/**
 * A cookie an HTTP request must carry.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CookieMatchData implements Serializable {
    private static final long serialVersionUID = 1L;

    private StringMatch name;
    private StringMatch value;
    /**
     * Nothing in this class ties the chosen match type to whether value is set; each field is
     * stored on its own.
     */
    private ParameterMatchType matchType;

    public CookieMatchData() {
    }

    public StringMatch getName() {
        return name;
    }

    public void setName(StringMatch name) {
        this.name = name;
    }

    public StringMatch getValue() {
        return value;
    }

    public void setValue(StringMatch value) {
        this.value = value;
    }

    public ParameterMatchType getMatchType() {
        return matchType;
    }

    public void setMatchType(ParameterMatchType matchType) {
        this.matchType = matchType;
    }

}
