package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A rule that matches the entry point of a transaction.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public interface IMatchPointRule {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isExcluded();

    void setExcluded(boolean excluded);

    int getPriority();

    void setPriority(int priority);
}
