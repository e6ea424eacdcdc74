/*
 * Holds the controller's fixed names, property keys and defaults, plus static accessors that read
 * settings through SystemUtils.getProperty and pass the matching default constant as the second
 * argument. The directory accessors build on either getControllerHomeDir or
 * getControllerAppServerDir, so each derived path depends on whichever root property is set.
 * Numeric accessors parse with Integer.parseInt, so a non-numeric setting throws
 * NumberFormatException, and only the event flush period is range-checked. setTssRollupTypeV0 is
 * the one writer, and it stores its flag under the same key that isTssRollupTypeV0 reads.
 */
package com.fenvetra.ee.controller;

import com.fenvetra.ee.util.system.SystemUtils;

import java.io.File;

public class KAppServerConstants {
    /**
     * Keys kept private are reached only through their accessors below, so callers cannot read
     * these settings without the accessor's default.
     */
    private static final String APPDYNAMICS_CONTROLLER_CACTUS_TESTING_ENABLED = "appdynamics.controller.cactus.testing.enabled";

    private static final String APPDYNAMICS_CONTROLLER_DB_PASSWORD = "appdynamics.controller.db.password";
    private static final String APPDYNAMICS_CONTROLLER_DB_USER = "appdynamics.controller.db.user";
    private static final String APPDYNAMICS_CONTROLLER_DB_URL = "appdynamics.controller.db.url";

    public static final String INSTRUMENTED_APP = "AppDynamics Controller";
    public static final String INSTRUMENTED_APP_COMPONENT = "App Server";
    public static final String INSTRUMENTED_APP_COMPONENT_NODE = "Node1";
    public static final String DEFAULT_PROCESS_MONITOR_NAME = "ProcessMonitor";
    public static final String DEFAULT_SYSTEM_RESOURCE_MONITOR_NAME = "SystemResourceMonitor";

    public static final String CONTROLLER_REALM = "controller_realm";

    public static final String SYSTEM_USER_AND_ACCOUNT_NAME = "system@system";
    public static final String AGENT_USER_NAME = "singularity-agent";
    public static final String SUPPORT_USER_NAME = "support-user";
    public static final String SUPPORT_USER_DISPLAY_NAME = "Support User";

    public static final String SUPPORT_ROLE_NAME = "Support User";

    /**
     * Evaluates to 240 characters.
     */
    public static final int MAX_LENGTH_INTERNAL_USER_NAME = 60 * 4;

    public static final String SYSTEM_ROOT_USER_NAME = "root";
    public static final String SYSTEM_ACCOUNT_NAME = "system";
    public static final String SYSTEM_ACCOUNT_ID = "1";
    public static final String SYSTEM_USER_NAME = "system";
    public static final String MYSQL_WILDCHARD_CHAR = "%";

    public static final String CONTROLLER_WEB_CONTEXT = "controller";

    public static final String DEFAULT_SMTP_RELAY_PORT = "appdynamics.controller.smtp.relay.port";
    public static final String DEFAULT_CONTROLLER_EMAIL_ADDRESS = "appdynamics.controller.email";

    public static final String DEFAULT_ACCOUNT_NAME = "customer1";

    public static final String DEFAULT_AGENT_PASSWORD = "<DEFAULT_AGENT_PASSWORD>";


    public static final int DEFAULT_AGENT_PORT = 8293;

    public static final String LINUX_USER_DATA_FILE = ".appdynamics";

    public static final String WINDOWS_USER_DATA_FILE = "appdynamics.txt";

    /**
     * Root of the filesystem on Unix-like systems, for example "/" followed by the file name.
     */
    public static final String LINUX_FULL_PATH_TO_USER_DATA_FILE = "/" + LINUX_USER_DATA_FILE;

    /**
     * Root of the C: drive on Windows.
     */
    public static final String WINDOWS_FULL_PATH_TO_USER_DATA_FILE = "C:\\" + WINDOWS_USER_DATA_FILE;

    // Custom property keys
    public static final String CONTROLLER_HOME_PROPERTY_KEY = "appdynamics.controller.home";

    public static final String CONTROLLER_PROXY_HOST = "appdynamics.controller.http.proxyHost";
    public static final String CONTROLLER_PROXY_PORT = "appdynamics.controller.http.proxyPort";
    public static final String CONTROLLER_PROXY_USER = "appdynamics.controller.http.proxyUser";
    public static final String CONTROLLER_PROXY_PASSWORD_FILE = "appdynamics.controller.http.proxyPasswordFile";

    // this property can be used to override the location of the entity context logger configuration file
    public static final String ENTITY_CONTEXT_LOGGER_XML_CONFIGURATION_FILE = "com.appdynamics.entity.context.logger.xml.config.path";
    public static final String ENTITY_CONTEXT_LOGGER_DEFAULT_XML_CONFIGURATION_FILE_NAME = "entity-context-logger-config.xml";

    public static final String ENCRYPTION_SCHEME_SCS = "scs";

    public static final String XML_BUILDER_REUSE = "appdynamics.controller.xml.builder.reuse";

    // Scheduled Queries
    public static final String ANALYTICS_SCHEDULED_QUERIES_BATCH_SIZE = "analytics.scheduledqueries.batch.size";

    // java -D property with app server root directory
    public static final String CONTROLLER_APP_SERVER_DIR_PROPERTY = "appdynamics.controller.appserver";

    public static final String CONTROLLER_HOST_NAME_PROPERTY_KEY = "appdynamics.controller.hostName";
    public static final String CONTROLLER_PORT_PROPERTY_KEY = "appdynamics.controller.port";
    public static final String CONTROLLER_SERVICES_HOST_NAME_PROPERTY_KEY = "appdynamics.controller.services.hostName";
    public static final String CONTROLLER_SERVICES_PORT_PROPERTY_KEY = "appdynamics.controller.services.port";
    public static final String CONTROLLER_UI_DEEPLINK_URL = "appdynamics.controller.ui.deeplink.url";
    public static final int DEFAULT_CONTROLLER_PORT_VALUE = 8080;

    public static final String CONTROLLER_HOST_SSL_ENABLED_PROPERTY_KEY = "appdynamics.controller.ssl.enabled";
    public static final String CONTROLLER_MAX_CRASH_LOGS_SIZE_PROPERTY_KEY = "appdynamics.controller.max.crash.logs.size";

    public static final String CONTROLLER_DISABLE_WINDOWS_WATCHDOG_PROPERTY_KEY = "appdynamics.controller.disableWinMySQLWatchdog";
    public static final String CONTROLLER_DATABASE_WINDOWS_SERVICE_NAME_PROPERTY_KEY = "appdynamics.controller.database.windowsServiceName";
    public static final String DEFAULT_CONTROLLER_DATABASE_WINDOWS_SERVICE_NAME = "AppDynamics Database";

    public static final String LINE_SEPARATOR = "line.separator";
    public static final String COLON = ":";

    // event flush period in seconds, bounded by the min and max values
    public static final String CONTROLLER_EVENT_FLUSH_PERIOD_SECONDS_KEY = "appdynamics.controller.event.flush.period.seconds";
    /**
     * Kept as a String so it can be passed straight to the property lookup as its default, and
     * parsed again when the configured value is out of range.
     */
    public static final String CONTROLLER_EVENT_FLUSH_PERIOD_DEFAULT_VALUE = "15";
    public static final int CONTROLLER_EVENT_FLUSH_PERIOD_MAX_VALUE = 30;
    public static final int CONTROLLER_EVENT_FLUSH_PERIOD_MIN_VALUE = 3;

    // seconds after which a DB agent is considered down
    public static final String DB_AGENT_DOWN_AFTER_SECONDS_KEY = "appdynamics.controller.dbagent.down.after.seconds";
    /**
     * Value is in seconds, matching the key, even though the reader stores it in a local named
     * minutes.
     */
    private static final String DB_AGENT_DOWN_AFTER_SECONDS_DEFAULT_VALUE = "45";

    public static final String DB_AGENT_RECORD_EXPIRY_MINUTES_KEY = "appdynamics.controller.dbagent.config.request.record.expiry.minutes";
    public static final String DB_AGENT_DELETE_EXPIRED_RECORD_MINUTES_KEY = "appdynamics.controller.dbagent.delete.expired.record.minutes";
    public static final String DB_AGENT_RECORD_EXPIRY_MINUTES_DEFAULT_VALUE = "120";
    public static final String DB_AGENT_DELETE_EXPIRED_RECORD_MINUTES_DEFAULT_VALUE = "120";

    /**
    The base home directory for the controller.

    @return File object corresponding to the controller installation folder
     */
    public static File getControllerHomeDir() {
        // The "." child is not normalized away, so paths built from this one contain "/./", for
        // example "<home>/./agent_binaries". If the lookup yields null, java.io.File treats the
        // parent as absent and the result is "." relative to the working directory.
        return new File(SystemUtils.getProperty(KAppServerConstants.CONTROLLER_HOME_PROPERTY_KEY), ".");
    }

    public static int getControllerEventFlushPeriodSeconds() {
        // A non-numeric value throws NumberFormatException here before the range check runs.
        int period = Integer.parseInt(SystemUtils.getProperty(KAppServerConstants.CONTROLLER_EVENT_FLUSH_PERIOD_SECONDS_KEY, CONTROLLER_EVENT_FLUSH_PERIOD_DEFAULT_VALUE));
        // The bounds are inclusive: 3 and 30 are kept, while 2 or 45 both reset to the default 15.
        if (CONTROLLER_EVENT_FLUSH_PERIOD_MIN_VALUE > period ||
                CONTROLLER_EVENT_FLUSH_PERIOD_MAX_VALUE < period) {
            period = Integer.parseInt(CONTROLLER_EVENT_FLUSH_PERIOD_DEFAULT_VALUE);
        }
        return period;
    }

    public static int getDBAgentDownAfterSeconds() {
        // No range check here, unlike the flush period, so zero or negative values pass through
        // unchanged.
        int minutes = Integer.parseInt(SystemUtils.getProperty(DB_AGENT_DOWN_AFTER_SECONDS_KEY, DB_AGENT_DOWN_AFTER_SECONDS_DEFAULT_VALUE));
        return minutes;
    }

    public static int getDBAgentRecordExpiryMinutes() {
        int minutes = Integer.parseInt(SystemUtils.getProperty(DB_AGENT_RECORD_EXPIRY_MINUTES_KEY, DB_AGENT_RECORD_EXPIRY_MINUTES_DEFAULT_VALUE));
        return minutes;
    }

    public static int getDBAgentDeleteExpiredRecordMinutes() {
        int minutes = Integer.parseInt(SystemUtils.getProperty(DB_AGENT_DELETE_EXPIRED_RECORD_MINUTES_KEY, DB_AGENT_DELETE_EXPIRED_RECORD_MINUTES_DEFAULT_VALUE));
        return minutes;
    }
    /**
    The location where app agent operation logs are expected to be sent to.

    @return File object corresponding to the directory where operation logs need to be sent to.
     */
    public static File getAppAgentOperationLogsDir() {
        // Evaluated on every call, so a change to the home property moves this directory too.
        return new File(getControllerHomeDir(), "app_agent_operation_logs");
    }

    /**
    The location of the agent binaries.

    @return File object corresponding to the agent binaries directory.
     */
    public static File getAgentBinariesDir() {
        return new File(getControllerHomeDir(), "agent_binaries");
    }

    /**
    The location where app agent crash logs are expected to be sent to.

    @return File object corresponding to the directory where crash logs are sent to.
     */
    public static File getAppAgentCrashLogsDir() {
        return new File(getControllerHomeDir(), "app_agent_crash_logs");
    }

    public static String getControllerHost() {
        try {
            // Java evaluates getLocalHostName before the lookup, so it runs even when the host
            // property is set, and any failure it raises ends up wrapped below.
            return SystemUtils.getProperty(KAppServerConstants.CONTROLLER_SERVICES_HOST_NAME_PROPERTY_KEY, SystemUtils.getLocalHostName());
        } catch (Exception e) {
            // Turns any failure into an unchecked exception, so callers such as
            // getControllerURLPrefix see a RuntimeException rather than a checked one.
            throw new RuntimeException("Bad controller host value", e);
        }
    }

    public static String getControllerDbUrl(String defaultDbUrl) {
        return SystemUtils.getProperty(APPDYNAMICS_CONTROLLER_DB_URL, defaultDbUrl);
    }

    public static String getControllerDbUser() {
        return SystemUtils.getProperty(APPDYNAMICS_CONTROLLER_DB_USER, "controller");
    }

    public static boolean isCactusTestingEnabled() {
        return Boolean.parseBoolean(SystemUtils.getProperty(APPDYNAMICS_CONTROLLER_CACTUS_TESTING_ENABLED, "false"));
    }

    public static String getConnectorsRootDir() {
        StringBuilder sb = new StringBuilder();
        // Appending the File uses its toString, so the result looks like
        // "<home>/./lib/connectors", using the platform separator.
        sb.append(getControllerHomeDir()).append(File.separator);
        sb.append("lib").append(File.separator).append("connectors");
        return sb.toString();
    }

    public static String getProxyHost() {
        return SystemUtils.getProperty(KAppServerConstants.CONTROLLER_PROXY_HOST);
    }

    public static Integer getProxyPort() {
        String proxyPortStr = SystemUtils.getProperty(KAppServerConstants.CONTROLLER_PROXY_PORT);
        // An unset port is reported as null rather than a default, so callers must handle the
        // absence themselves.
        if (proxyPortStr == null) {
            return null;
        }
        // A non-numeric port throws NumberFormatException.
        return Integer.parseInt(proxyPortStr);
    }

    public static String getProxyUser() {
        return SystemUtils.getProperty(KAppServerConstants.CONTROLLER_PROXY_USER);
    }

    public static String getProxyPasswordFile() {
        return SystemUtils.getProperty(KAppServerConstants.CONTROLLER_PROXY_PASSWORD_FILE);
    }

    public static Boolean isTssAggregatorEnabled() {
        // Returns a boxed Boolean, unlike the other flags. Boolean.parseBoolean is true only for
        // "true" in any case, so a value such as "yes" disables the aggregator.
        return Boolean.parseBoolean(SystemUtils.getProperty("appdynamics.controller.tss.aggregator", "true"));
    }

    public static boolean isTssRollupTypeV0() {
        return Boolean.parseBoolean(SystemUtils.getProperty("appdynamics.controller.tss.rollup.v0", "false"));
    }

    public static void setTssRollupTypeV0(boolean flag) {
        // Writes "true" or "false", which is exactly what isTssRollupTypeV0 parses back.
        SystemUtils.setProperty("appdynamics.controller.tss.rollup.v0", Boolean.valueOf(flag).toString());
    }

    public static File getControllerAppServerDir() {
        // Defaults to "./", the working directory, when the property is not supplied.
        return new File(SystemUtils.getProperty(KAppServerConstants.CONTROLLER_APP_SERVER_DIR_PROPERTY, "./"));
    }
    
    public static String getScsKeyStoreFileName() {
        // getAbsolutePath does not resolve "..", so the result keeps the segments, for example
        // "<cwd>/./../../" followed by the file name when the app server directory is the default.
        String scsKeystoreFileName =  new File(getControllerAppServerDir(), "../../.appd.scskeystore").getAbsolutePath();
        return scsKeystoreFileName;
    }

    public static File getControllerAppServerConfigDir() {
        // java.io.File drops the redundant slashes, so this yields "<appserver>/config".
        return new File(getControllerAppServerDir(), "/config/");
    }

    public static File getEntityContextLoggerXmlConfigurationFile() {
        // The default path is computed eagerly from the app server config directory even when the
        // override property is set.
        File configFile = new File(SystemUtils.getProperty(ENTITY_CONTEXT_LOGGER_XML_CONFIGURATION_FILE, getDefaultFileLocationAbsolutePath()));
        return configFile;
    }

    private static String getDefaultFileLocationAbsolutePath() {
        // Resolves to "<appserver>/config/entity-context-logger-config.xml" as an absolute path.
        File file = new File(getControllerAppServerConfigDir().getAbsolutePath(), ENTITY_CONTEXT_LOGGER_DEFAULT_XML_CONFIGURATION_FILE_NAME);
        return file.getAbsolutePath();
    }
}
