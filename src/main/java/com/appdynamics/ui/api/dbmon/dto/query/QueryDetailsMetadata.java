/*
 * Pairs a database server type with a database name in two public fields that callers read and
 * write directly, without accessors.
 */
package com.appdynamics.ui.api.dbmon.dto.query;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

/**
 *
 * DB monitoring configuration details
 *
 */
@UiCodeGen
@TSCodeGen(exclude=true)
public class QueryDetailsMetadata {

    public DBServerType databaseType;
    public String databaseName;
}
