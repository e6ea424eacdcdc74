package com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.Data;

/**
 * One change of an audited SLM configuration, in JSON patch form: the operation, the path it
 * applies to and the values before and after.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class AnalyticsAuditOperation {

    private final OperationType type;
    private final String path;
    private final String previousValue;
    private final String currentValue;

    @ConstructorProperties({"type", "path", "previousValue", "currentValue"})
    public AnalyticsAuditOperation(OperationType type, String path, String previousValue, String currentValue) {
        this.type = type;
        this.path = path;
        this.previousValue = previousValue;
        this.currentValue = currentValue;
    }

    /**
     * Operation types; the names match those of the server operation types.
     */
    public enum OperationType {
        ADD, REMOVE, REPLACE, MOVE, COPY, TEST
    }
}
