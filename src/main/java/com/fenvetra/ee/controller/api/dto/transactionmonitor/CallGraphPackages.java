package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Helpers for the call graph package exclusion configuration.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CallGraphPackages {
    /**
     * One package line of the configuration: name, description and whether it can be deleted,
     * joined with commas.
     */
    public static String createConfigString(String packageName, String description, boolean canDelete) {
        return packageName + "," + (description == null ? "" : description) + "," + canDelete;
    }
}
