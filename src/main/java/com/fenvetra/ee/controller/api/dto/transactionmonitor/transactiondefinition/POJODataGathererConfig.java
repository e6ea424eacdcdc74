/*
 * A data collector config that pairs a POJOMethodDefinition, which identifies the method, with an
 * array of MethodInvocationDataGathererConfig entries, on top of the base gatherer settings; both
 * start null.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A data collector that reads the arguments or return value of a method.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class POJODataGathererConfig extends ADataGathererConfig {
    private static final long serialVersionUID = 1L;

    private POJOMethodDefinition definition;
    /**
     * Stored and returned as given, without a copy, so changes made through either reference show
     * in this config.
     */
    private MethodInvocationDataGathererConfig[] methodDataGathererConfigs;

    public POJODataGathererConfig() {
    }

    public POJOMethodDefinition getDefinition() {
        return definition;
    }

    public void setDefinition(POJOMethodDefinition definition) {
        this.definition = definition;
    }

    public MethodInvocationDataGathererConfig[] getMethodDataGathererConfigs() {
        return methodDataGathererConfigs;
    }

    public void setMethodDataGathererConfigs(MethodInvocationDataGathererConfig[] methodDataGathererConfigs) {
        this.methodDataGathererConfigs = methodDataGathererConfigs;
    }

}
