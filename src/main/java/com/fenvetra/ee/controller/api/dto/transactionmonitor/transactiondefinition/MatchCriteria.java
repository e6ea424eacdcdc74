/*
 * Carries a custom rule definition and a naming config as two plain fields. Nothing in the class
 * makes them exclusive, so either, both or neither may be set.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * How a business transaction is matched: by a custom rule or by the discovery naming.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MatchCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This is held by reference; a caller wanting its own copy can pass matchRule.toDTO(), which
     * still shares the rule object.
     */
    private CustomMatchPointDefinition matchRule;
    private DiscoveryNamingConfig namingConfig;

    public MatchCriteria() {
    }

    public CustomMatchPointDefinition getMatchRule() {
        return matchRule;
    }

    public void setMatchRule(CustomMatchPointDefinition matchRule) {
        this.matchRule = matchRule;
    }

    public DiscoveryNamingConfig getNamingConfig() {
        return namingConfig;
    }

    public void setNamingConfig(DiscoveryNamingConfig namingConfig) {
        this.namingConfig = namingConfig;
    }

}
