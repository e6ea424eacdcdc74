/*
 * Exclude rule for event service data that adds a match-by field to the base URL rule.
 */
package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)

public class EventServiceExcludeRule extends URLMatchRuleBase {
    public UiEumEventServiceMatchByField getMatchBy() {
        return matchBy;
    }

    public void setMatchBy(UiEumEventServiceMatchByField matchBy) {
        this.matchBy = matchBy;
    }

    /**
     * Starts as URL until setMatchBy is called.
     */
    private UiEumEventServiceMatchByField matchBy = UiEumEventServiceMatchByField.URL;
}
