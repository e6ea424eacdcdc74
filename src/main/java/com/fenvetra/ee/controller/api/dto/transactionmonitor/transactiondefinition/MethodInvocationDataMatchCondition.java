/*
 * Links a StringMatch to the gatherer config that describes the method value it applies to. Both
 * are persistent objects held by reference.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * A condition a value read from a method invocation must match.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MethodInvocationDataMatchCondition extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private StringMatch match;
    /**
     * The gatherer config is its own persistent object, so the same config may be referenced by
     * several conditions through this field.
     */
    private MethodInvocationDataGathererConfig methodDataGathererConfig;

    public MethodInvocationDataMatchCondition() {
    }

    public StringMatch getMatch() {
        return match;
    }

    public void setMatch(StringMatch match) {
        this.match = match;
    }

    public MethodInvocationDataGathererConfig getMethodDataGathererConfig() {
        return methodDataGathererConfig;
    }

    public void setMethodDataGathererConfig(MethodInvocationDataGathererConfig methodDataGathererConfig) {
        this.methodDataGathererConfig = methodDataGathererConfig;
    }

}
