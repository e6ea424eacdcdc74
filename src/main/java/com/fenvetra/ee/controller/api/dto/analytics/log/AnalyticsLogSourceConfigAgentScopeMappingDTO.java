package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

// Mapping from an analytics log source ID to a list of agent scope IDs
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsLogSourceConfigAgentScopeMappingDTO {
    /**
     * The list reference is stored as given, not copied, so later changes by the caller show
     * through.
     */
    private List<Long> agentScopeIds;

    public List<Long> getAgentScopeIds() {
        return agentScopeIds;
    }

    public void setAgentScopeIds(List<Long> agentScopeIds) {
        this.agentScopeIds = agentScopeIds;
    }
}
