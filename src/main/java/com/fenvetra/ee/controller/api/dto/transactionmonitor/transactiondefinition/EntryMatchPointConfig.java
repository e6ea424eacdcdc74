package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The transaction detection configurations of one agent type and entity.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EntryMatchPointConfig extends AGlobalHierarchicalConfigObject {
    private static final long serialVersionUID = 1L;

    public EntryMatchPointConfig() {
    }

}
