/*
 * Parameter object holding one object name. It is also the base class that
 * SearchObjectsWithNameAndTypesParameters extends with a type filter.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;

/**
 * Searches database objects by name.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class SearchObjectsWithNameParameters implements ITransientOperationParameters {
    private static final long serialVersionUID = 1L;

    /**
     * Stored exactly as given, with no trimming, case change or wildcard handling here.
     */
    private String objectName;

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Leaves objectName null until setObjectName runs.
     */
    public SearchObjectsWithNameParameters() {
    }

    public SearchObjectsWithNameParameters(String objectName) {
        this.objectName = objectName;
    }
}
