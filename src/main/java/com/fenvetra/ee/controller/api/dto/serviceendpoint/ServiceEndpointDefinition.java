/*
 * Describes one custom service endpoint as an object of the hierarchical config model it extends.
 * It holds a name, the entry point type as a string and a match rule, all stored as given.
 */
package com.fenvetra.ee.controller.api.dto.serviceendpoint;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ASubHierarchicalConfigObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;

/**
 * A custom service endpoint: its name, the entry point type it applies to and the rule that matches its calls.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ServiceEndpointDefinition extends ASubHierarchicalConfigObject {
    private static final long serialVersionUID = 1L;

    private String definitionName;
    /**
     * A plain string rather than an enum, so any text is accepted and nothing here checks it
     * against known entry point types.
     */
    private String entryPointTypeString;
    /**
     * Typed as the interface, so any rule implementation can be stored.
     */
    private IMatchPointRule matchPointRule;

    public String getDefinitionName() {
        return definitionName;
    }

    public void setDefinitionName(String definitionName) {
        this.definitionName = definitionName;
    }

    public String getEntryPointTypeString() {
        return entryPointTypeString;
    }

    public void setEntryPointTypeString(String entryPointTypeString) {
        this.entryPointTypeString = entryPointTypeString;
    }

    public IMatchPointRule getMatchPointRule() {
        return matchPointRule;
    }

    public void setMatchPointRule(IMatchPointRule matchPointRule) {
        this.matchPointRule = matchPointRule;
    }
}
