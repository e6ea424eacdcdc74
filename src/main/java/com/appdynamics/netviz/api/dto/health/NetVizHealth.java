/*
 * Holds a health state with performance and incident summaries; the state starts at NORMAL and
 * only changes when the precedence helper ranks the incoming state above the current one.
 */
package com.appdynamics.netviz.api.dto.health;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.constants.PerformanceStateHelper;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;

import lombok.Data;

@TSCodeGen(exclude = true)
@Data
public class NetVizHealth {
    private PerformanceState state;
    private PerformanceStateSummary summary;
    private SeveritySummary incidentSummary;

    public NetVizHealth() {
        this.state = PerformanceState.NORMAL;
    }

    public void setState(PerformanceState state) {
        // Otherwise the call is ignored; because this setter is written by hand, Lombok generates
        // none, so every write to state passes this check.
        if (PerformanceStateHelper.isLesserPresedence(this.state, state)) {
            this.state = state;
        }
    }
}
