/*
 * Include rule for event service data: the base URL rule plus a match-by field and a sampling
 * percentage.
 */
package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)

public class EventServiceIncludeRule extends URLMatchRuleBase {
    /**
     * Starts as URL until setMatchBy is called.
     */
    private UiEumEventServiceMatchByField matchBy = UiEumEventServiceMatchByField.URL;

    public Integer getSamplePercentage() {
        return samplePercentage;
    }

    public void setSamplePercentage(Integer samplePercentage) {
        this.samplePercentage = samplePercentage;
    }

    /**
     * A boxed Integer, so it is null rather than zero when unset; no range is checked here.
     */
    private Integer samplePercentage;

    public UiEumEventServiceMatchByField getMatchBy() {
        return matchBy;
    }

    public void setMatchBy(UiEumEventServiceMatchByField matchBy) {
        this.matchBy = matchBy;
    }

}
