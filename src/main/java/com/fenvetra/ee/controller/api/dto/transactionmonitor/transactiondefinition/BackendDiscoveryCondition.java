/*
 * Holds one condition of a backend discovery rule: the name of a backend identity property and the
 * string match its value is tested against. Nothing in this class evaluates the match.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * A condition a backend's identity property must match for a discovery rule to apply.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BackendDiscoveryCondition extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private String identityName;
    private StringMatch match;

    public BackendDiscoveryCondition() {
    }

    /**
     * Stores both values as given, without null checks; the no-argument constructor leaves them
     * null.
     */
    public BackendDiscoveryCondition(String identityName, StringMatch match) {
        this.identityName = identityName;
        this.match = match;
    }

    public String getIdentityName() {
        return identityName;
    }

    public void setIdentityName(String identityName) {
        this.identityName = identityName;
    }

    public StringMatch getMatch() {
        return match;
    }

    public void setMatch(StringMatch match) {
        this.match = match;
    }

}
