package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AScopedConfigObject;

/**
 * A named set of analytics agents that log source configurations are sent to; the scope type tells whether the agents are listed (STATIC) or matched by tag conditions (CONDITIONAL).
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsAgentScopeDTO extends AScopedConfigObject {
    private static final long serialVersionUID = 1L;

    private String description;
    private ScopeConfigType scopeType;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ScopeConfigType getScopeType() {
        return scopeType;
    }

    public void setScopeType(ScopeConfigType scopeType) {
        this.scopeType = scopeType;
    }
}
