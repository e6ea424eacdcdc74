/*
 * Parameter DTO holding session and operation ids, a business transaction name, an entry point
 * type and a per-minute capture limit. Accessors only store and return values, so no id is
 * validated and the limit is not range-checked.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Parameters of a class or method browse operation, and of a snapshot capture for a business transaction.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ClassMethodBrowserConfig implements ITransientOperationParameters {
    private static final long serialVersionUID = 1L;

    private String transientSessionId;
    /**
     * Both id fields are free-form strings that stay null until set.
     */
    private String transientSessionOpId;
    private String btName;
    private String entryPointType;
    /**
     * Defaults to 0 when never set; negative values are stored as given, since the setter does not
     * check them.
     */
    private int maxCapturePerMin;

    public String getTransientSessionId() {
        return transientSessionId;
    }

    public void setTransientSessionId(String transientSessionId) {
        this.transientSessionId = transientSessionId;
    }

    public String getTransientSessionOpId() {
        return transientSessionOpId;
    }

    public void setTransientSessionOpId(String transientSessionOpId) {
        this.transientSessionOpId = transientSessionOpId;
    }

    public String getBtName() {
        return btName;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public String getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(String entryPointType) {
        this.entryPointType = entryPointType;
    }

    public int getMaxCapturePerMin() {
        return maxCapturePerMin;
    }

    public void setMaxCapturePerMin(int maxCapturePerMin) {
        this.maxCapturePerMin = maxCapturePerMin;
    }
}
