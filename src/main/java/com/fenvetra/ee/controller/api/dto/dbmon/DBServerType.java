/*
 * Lists the database server kinds that can be monitored. It adds a static check for which kinds
 * count as having query stats and an instance check for SQLAZURE.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum DBServerType {
    DB2,
    MYSQL,
    MSSQL,
    SQLAZURE,
    ORACLE,
    POSTGRESQL,
    SYBASE,
    MONGO,
    COUCHBASE,
    CASSANDRA;

    /**
     * True for exactly six of the ten types. MYSQL, SYBASE, MONGO, CASSANDRA and null give false,
     * so a newly added constant stays false until it is listed here.
     */
    public static boolean hasQueryStats(DBServerType serverType) {
        return serverType == ORACLE
                || serverType == MSSQL
                || serverType == DB2
                || serverType == COUCHBASE
                || serverType == SQLAZURE
                || serverType == POSTGRESQL;
    }

    /**
     * Only SQLAZURE qualifies. MSSQL returns false.
     */
    public boolean isAzure() {
        return this == SQLAZURE;
    }
}
