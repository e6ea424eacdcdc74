package com.fenvetra.ee.controller.api.constants;

public final class DBMonitorConstants
{
    /**
     * Name of the database machine instance collection application
     */
    public static final String DB_APP_NAME = "Database Monitoring";

    /**
     * Default name of the db agent
     */
    public static final String DBAGENT_DEFAULT_NAME = "Default Database Agent";

    /**
     * Hidden property to store the db agent name
     */
    public static final String DBAGENT_NAME_PROPERTY_NAME = "dbagent-name";

    /** Prefix to use for generated agent names when no explicit agent name is provided. */
    public static final String DBAGENT_GENERATED_BACKUP_AGENT_NAME_PREFIX = "Backup Database Agent ";

    public static final String DBAGENT_LAUNCH_ID_PROPERTY_NAME = "dbagent-launch-id";

    public static final String AGENT_ID_PROPERTY_NAME = "agent-id";

    /**
     * Hidden property to store the host name of the machine running the db agent
     */
    public static final String DBAGENT_HOST_NAME_PROPERTY_NAME = "dbagent-host-name";

    /**
     * Hidden property to store the machine agent id running the db agent.
     */
    public static final String DBAGENT_MACHINE_ID = "DBAGENT_MACHINE_ID";

    /**
     * Cores per license unit: a 16-core server counts as 2 units.
     */
    public static final int CPU_CORE_PER_LICENSE_UNIT = 8;

    /**
     * Each prefix ends in its colon, so values are appended directly: "port:" + 3306 gives
     * "port:3306".
     */
    public static final String DBMON_PREFIX = "dbmon:";
    public static final String DBMON_HOST_PREFIX = "host:";
    public static final String DBMON_PORT_PREFIX = "port:";
}
