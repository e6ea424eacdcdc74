package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An explain request for a Oracle database; the query runs in the given schema.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ExplainOracleQueryParameters extends ExplainQueryParameters {
    private static final long serialVersionUID = 1L;

    private String schema;

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
