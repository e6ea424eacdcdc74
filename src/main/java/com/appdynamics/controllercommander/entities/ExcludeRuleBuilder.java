/*
 * Turns a custom match point definition into an ExcludeRule that reuses its match rule and name;
 * build() returns that one rule object, not a new one per call.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;

public class ExcludeRuleBuilder {

    ExcludeRule excludeRule = new ExcludeRule();

    public ExcludeRuleBuilder(CustomMatchPointDefinition definition) {

        excludeRule.setMatchPointRule(definition.getMatchPointRule());
        excludeRule.setName(definition.getName());

    }

    public ExcludeRule build() {
        return excludeRule;
    }


}
