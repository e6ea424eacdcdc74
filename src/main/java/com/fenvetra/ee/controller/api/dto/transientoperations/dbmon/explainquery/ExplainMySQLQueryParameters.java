package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An explain request for a MySQL database; the query runs against the given database.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ExplainMySQLQueryParameters extends ExplainQueryParameters {
    private static final long serialVersionUID = 1L;

    private String database;

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }
}
