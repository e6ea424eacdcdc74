/*
 * Pairs a string match with a method invocation data gatherer config in a mutable bean. Both start
 * null after the no-argument constructor and are filled through setters.
 */
package com.appdynamics.ui.api.apm.config.memoryManagement;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/**
 * Matches method invocation data by a string match and names the data gatherer that collects it.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MethodInvocationDataMatchCondition {

    /**
     * Either field may stay null until set. Each setter stores the object it is given by
     * reference, so later changes to that object show through this bean.
     */
    private StringMatch match;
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
