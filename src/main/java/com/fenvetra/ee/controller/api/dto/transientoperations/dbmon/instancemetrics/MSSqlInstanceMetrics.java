/*
 * Result of an MSSql instance metrics operation, holding three name-to-number maps for general
 * metrics, data size and log size. Lombok's @Data supplies the accessors, equals and hashCode.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.instancemetrics;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;
import lombok.Data;

import java.util.HashMap;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class MSSqlInstanceMetrics implements ITransientOperationResult {

    private static final long serialVersionUID = 1L;

    private HashMap<String, Double> metrics;

    private HashMap<String, Double> dataSize;

    private HashMap<String, Double> logSize;

    @Override
    public String toString() {
        // Each map prints through HashMap's own toString, for example {k=1.5}, and an unset map
        // prints as null.
        return "MSSqlInstanceMetrics{" +
                "metrics=" + metrics +
                ", dataSize=" + dataSize +
                ", logSize=" + logSize +
                '}';
    }
}
