package com.appdynamics.mobileapp.dto.v6;

import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

/**
 * {@link DBServerType} as the mobile app API shows it; the constants mirror it by name.
 */
public enum DbServerTypeV6 {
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
     * @return the constant of the same name, or null for null
     */
    public static DbServerTypeV6 convert(DBServerType value) {
        return value == null ? null : valueOf(value.name());
    }
}
