/*
 * Groups ConfigType kinds under the service that owns them. Each constant holds a read-only list
 * of config types, fixed when the constant is created.
 */
package com.fenvetra.ee.controller.api.constants.sps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Services whose configuration can be read or exported, with the configuration types of each.
 */
public enum ServiceType
{
    /**
     * A config type can belong to more than one service: HTTP_REQUEST and METHOD_INVOCATION are
     * listed under both APM and ANALYTICS.
     */
    APM(ConfigType.HTTP_REQUEST, ConfigType.METHOD_INVOCATION, ConfigType.INFORMATION_POINTS,
            ConfigType.AGENTS_METADATA_DEFAULT_CONFIG, ConfigType.AGENTS_LOGGING_SESSION),
    ANALYTICS(ConfigType.HTTP_REQUEST, ConfigType.METHOD_INVOCATION, ConfigType.SQL_DATA_COLLECTOR,
            ConfigType.GUID_INJECTION, ConfigType.LOG_ANALYTICS_SOURCE_RULE),
    EUM(ConfigType.EUM_SETTINGS_CONFIG, ConfigType.CUSTOM_DATA_MOBILE, ConfigType.CUSTOM_DATA_BROWSER),
    DB_MON(ConfigType.DB_SECURITY_CONFIG, ConfigType.DB_COLLECTOR),
    SIM(ConfigType.SIM_HTTP_USER_SERVICE_CONFIG);

    private final List<ConfigType> configTypes;

    /**
     * As in ConfigType, the wrapped varargs array belongs to this constant alone, and the list
     * keeps the order given and cannot be changed.
     */
    ServiceType(ConfigType... configTypes)
    {
        this.configTypes = Collections.unmodifiableList(Arrays.asList(configTypes));
    }

    public List<ConfigType> getConfigTypes()
    {
        return configTypes;
    }
}
