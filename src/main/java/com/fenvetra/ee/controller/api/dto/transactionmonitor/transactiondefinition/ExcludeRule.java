/*
 * Stores a named exclusion as a persistent object whose matching is done by the attached
 * IMatchPointRule; the class itself only holds these two values.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * A rule whose matching entry points are not discovered as transactions.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ExcludeRule extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * This is null until setMatchPointRule is called, and the rule object is held by reference,
     * not copied.
     */
    private IMatchPointRule matchPointRule;

    public ExcludeRule() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IMatchPointRule getMatchPointRule() {
        return matchPointRule;
    }

    public void setMatchPointRule(IMatchPointRule matchPointRule) {
        this.matchPointRule = matchPointRule;
    }

}
