/*
 * Lists the kinds of service configuration. Each constant carries a fixed, read-only list of
 * column names, set when the constant is created.
 */
package com.fenvetra.ee.controller.api.constants.sps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Kinds of service configuration that can be read or exported; getColumns() names the fields of
 * a configuration item that are exported.
 */
public enum ConfigType
{
    /**
     * The first three kinds share id, name, enabled and applicationComponentIds.
     * INFORMATION_POINTS differs only in using agentType as the last column.
     */
    HTTP_REQUEST("id", "name", "enabled", "applicationComponentIds"),
    METHOD_INVOCATION("id", "name", "enabled", "applicationComponentIds"),
    SQL_DATA_COLLECTOR("id", "name", "enabled", "applicationComponentIds"),
    INFORMATION_POINTS("id", "name", "enabled", "agentType"),
    /**
     * Kinds with one column export only that field, for example the whole properties value.
     */
    AGENTS_METADATA_DEFAULT_CONFIG("properties"),
    AGENTS_LOGGING_SESSION("id", "applicationComponentNodeId", "loggerNames", "expirationTime"),
    GUID_INJECTION("id", "name", "applicationComponentId"),
    LOG_ANALYTICS_SOURCE_RULE("id", "name", "enabled"),
    EUM_SETTINGS_CONFIG("enabled"),
    CUSTOM_DATA_MOBILE("name", "type"),
    CUSTOM_DATA_BROWSER("name", "type"),
    DB_SECURITY_CONFIG("name", "value"),
    DB_COLLECTOR("id", "name", "type", "hostname", "port", "enabled"),
    SIM_HTTP_USER_SERVICE_CONFIG("name", "value");

    private final List<String> columns;

    /**
     * Arrays.asList wraps the varargs array without copying it, but Java creates that array for
     * this constant alone. The unmodifiable wrapper blocks changes made through getColumns(), and
     * the names stay in the order given.
     */
    ConfigType(String... columns)
    {
        this.columns = Collections.unmodifiableList(Arrays.asList(columns));
    }

    public List<String> getColumns()
    {
        return columns;
    }
}
