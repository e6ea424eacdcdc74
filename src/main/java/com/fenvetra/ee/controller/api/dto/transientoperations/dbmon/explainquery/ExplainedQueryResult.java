/*
 * Result of an explain operation: an optional SQL warning and an array of string-to-string maps
 * holding the explanation. Lombok's @Data supplies getters, setters, equals and hashCode.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;
import lombok.Data;

import java.util.Arrays;
import java.util.HashMap;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class ExplainedQueryResult implements ITransientOperationResult {

    private static final long serialVersionUID = 1L;

    private String sqlWarning;

    private HashMap<String, String>[] explanation;

    @Override
    public String toString() {
        // Replaces the toString Lombok would generate. Arrays.toString prints each map's entries,
        // for example [{k=v}], or null when the array is unset.
        return "ExplainedQueryResult{" +
                "sqlWarning='" + sqlWarning + '\'' +
                ", explanation=" + Arrays.toString(explanation) +
                '}';
    }
}
