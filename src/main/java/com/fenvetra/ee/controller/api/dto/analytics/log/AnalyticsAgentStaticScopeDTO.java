/*
 * Agent scope that lists its agents explicitly as an array of AnalyticsAgentDetailDTO, where the
 * conditional scope selects agents through tag filters instead.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsAgentStaticScopeDTO extends AnalyticsAgentScopeDTO {

    private AnalyticsAgentDetailDTO[] agents;

    public AnalyticsAgentDetailDTO[] getAgents() {
        return agents;
    }

    public void setAgents(AnalyticsAgentDetailDTO[] agents) {
        this.agents = agents;
    }
}
