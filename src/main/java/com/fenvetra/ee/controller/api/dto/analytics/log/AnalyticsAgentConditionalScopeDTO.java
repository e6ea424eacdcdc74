/*
 * Agent scope that selects agents by a list of tag condition filters plus an include flag, adding
 * both to the fields inherited from AnalyticsAgentScopeDTO.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsAgentConditionalScopeDTO extends AnalyticsAgentScopeDTO {

    private List<TagConditionFilter> conditions;
    /**
     * Primitive, so it stays false until setInclude is called.
     */
    private boolean include;

    public List<TagConditionFilter> getConditions() {
        return conditions;
    }

    public void setConditions(List<TagConditionFilter> conditions) {
        this.conditions = conditions;
    }

    public boolean isInclude() {
        return include;
    }

    public void setInclude(boolean include) {
        this.include = include;
    }
}
