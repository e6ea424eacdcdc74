package com.fenvetra.ee.controller.beans.manage;
import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * This is a stateless session bean exposed through two local interfaces. Any instance may serve
 * any caller, so it must not keep per-call data in instance fields. Every field shown here is a
 * static constant.
 */
@Stateless
@Local(
{ IConfigurationManager.class, IConfigurationManagerInternal.class })
@Interceptors(GuiceInterceptor.class)
public class ConfigurationManagerBean extends AControllerSessionBean implements IConfigurationManagerInternal
{
    private static final Logger logger = Logger.getLogger(ConfigurationManagerBean.class.getName());

    // Reads come from global_configuration, while the update statements below write to the
    // separate cluster or local table. The choice of update statement decides which table a
    // changed value lands in.
    private static final String GET_ALL_CONFIG_ITEM_SQL = "SELECT name,value,description, updateable, scope FROM global_configuration";

    // The value placeholder comes first and the name second, so callers must bind parameters in
    // that order. A name that matches no row updates nothing and raises no error.
    private static final String UPDATE_CONFIG_ITEM_CLUSTER_SQL = "UPDATE global_configuration_cluster set value=? where name = ? ";
    private static final String UPDATE_CONFIG_ITEM_LOCAL_SQL = "UPDATE global_configuration_local set value=? where name = ? ";

    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    // These string values are the names held in the configuration tables and bound as the name
    // parameter of the update statements. Changing one stops it from matching rows that already
    // exist.
    public static final String IS_CONTROLLER_MULTI_TENANT = "multitenant.controller";
    public static final String IS_APP_BATCH_IMPORT_FEATIRE_ENABLED = "application.batch.import.feature";
    
    public static final String TSS_RETENTION_PERIOD = "tss.retention.period";
    public static final String TSS_DETAIL_STRING_RETENTION_SIZE = "tss.detailstring.retention.size";
    public static final String METRICS_RETENTION_PERIOD = "metrics.retention.period";
    public static final String METRICS_MIN_RETENTION_PERIOD = "metrics.min.retention.period";
    public static final String METRICS_TEN_MIN_RETENTION_PERIOD = "metrics.ten.min.retention.period";

    public static final String MAX_NODES_TO_DELETE_HARD = "node.purge.hard.delete.limit";
    public static final String MAX_NODES_TO_DELETE_SOFT = "node.purge.soft.delete.limit";

    public static final String MAX_STACK_TRACE_ADDS_TO_DELETE = "stacktrace.application.diagnostic.data.delete.limit";
    public static final String MAX_ERROR_ADDS_TO_DELETE = "error.application.diagnostic.data.delete.limit";

    public static final String MAX_ADD_CACHE_SIZE = "max.application.diagnostic.data.cache.size";

    public static final String MAX_JMX_TIMESTAMP_UPDATE_QUEUE_SIZE = "max.jmx.instance.mapping.timestamp.update.cache.size";

    public static final String JMX_TIMESTAMP_UPDATE_BATCH_SIZE = "jmx.instance.mapping.timestamp.update.batch.size";

    public static final String NODE_RETENTION_PERIOD = "node.retention.period";
    public static final String APPLICATION_RETENTION_PERIOD = "application.retention.period";
    public static final String ERROR_ADD_RETENTION_PERIOD = "error.add.retention.period";
    public static final String SEP_ADD_RETENTION_PERIOD = "sep.add.retention.period";
    public static final String TIER_RETENTION_PERIOD = "tier.retention.period";
    public static final String INFO_POINT_RETENTION_PERIOD = "info.point.retention.period";
    public static final String BACKEND_RETENTION_PERIOD = "backend.retention.period";

    public static final String MDS_COMMON_DATA_SOURCE = "mds.common.data.source";
    public static final String MDS_COMMON_DB_CONN_MAX = "mds.common.db.connection.max";
    public static final String MDS_COMMON_DB_CONN_MIN = "mds.common.db.connection.min";

    public static final String MDS_JOURNAL_RETENTION_TIME_IN_MS = "mds.entity.journal.retention.time.in.ms";
    public static final String MDS_JOURNAL_PURGE_BATCH_SIZE = "mds.entity.journal.purge.batch.size";

    public static final String MDS_JOURNAL_PURGE_INTERVAL_IN_HOUR = "mds.entity.journal.purge.interval.in.hour";
    public static final String MDS_MAX_JOURNAL_PURGE_TASK_TIME_IN_MIN = "mds.entity.journal.purge.time.max.in.min";

    public static final String NODE_PERMANENT_DELETION_PERIOD = "node.permanent.deletion.period";
    public static final String BACKEND_PERMANENT_DELETION_PERIOD = "backend.permanent.deletion.period";

    public static final String SNAPSHOTS_RETENTION_PERIOD = "snapshots.retention.period";
    public static final String PROCESS_SNAPSHOTS_RETENTION_PERIOD = "process.snapshots.retention.period";
    public static final String MACHINE_SNAPSHOTS_RETENTION_PERIOD = "machine.snapshots.retention.period";
    public static final String EVENTS_RETENTION_PERIOD = "events.retention.period";
    public static final String ENTITY_HEALTH_RETENTION_PERIOD = "entity.health.retention.period";
    public static final String INCIDENTS_RETENTION_PERIOD = "incidents.retention.period";
    public static final String INCIDENTS_MAX_OPEN_PERIOD = "appdynamics.incidents.max.open.period";

    public static final String METRIC_CACHE_RETENTION_PERIOD = "caches.retention.period";
    public static final String BASELINE_CACHE_RETENTION_PERIOD = "baseline.cache.retention.period";
    public static final String EVENTS_CACHE_RETENTION_PERIOD = "events.cache.retention.period";
    public static final String EVENTCOUNTS_CACHE_RETENTION_PERIOD = "eventcounts.cache.retention.period";
    public static final String RSD_CACHE_RETENTION_PERIOD = "rsd.cache.retention.period";
    public static final String PSD_CACHE_RETENTION_PERIOD = "psd.cache.retention.period";
    public static final String HTTP_SESSION_INACTIVE_TIMEOUT = "http.session.inactive.timeout";
    public static final String UI_INACTIVITY_TIMEOUT = "ui.inactivity.timeout";
    public static final String AGENT_SESSION_TIMEOUT = "agent.session.timeout";
    public static final String MSD_CACHE_RETENTION_PERIOD = "msd.cache.retention.period";

    public static final String AUDIT_LOG_RETENTION_PERIOD = "audit.log.retention.period";

    public static final String AUDIT_ENABLED = "audit.enabled";

    public static final String AUDIT_LOG_FILE_ENABLED = "audit.log.file.enabled";

    public static final String AUDIT_LOG_CHANGES_COLUMN_PERSISTED = "audit.log.changes.persisted";

    public static final String AUDIT_LOG_FILE_LOCATION = "audit.log.file.location";

    public static final String AUDIT_LOG_FILE_SIZE = "audit.log.file.size";
    // The default of 500,000,000 is one hundred times the 5,000,000 floor. Both fit in an int,
    // whose limit is about 2.1 billion, so a much larger default would need a wider type.
    public static final int AUDIT_LOG_FILE_SIZE_DEFAULT = 500000000;
    public static final int AUDIT_LOG_FILE_SIZE_MIN = 5000000;

    public static final String AUDIT_LOG_FILE_COUNT = "audit.log.file.count";
    // The default and the floor are both 1.
    public static final int AUDIT_LOG_FILE_COUNT_DEFAULT = 1;
    public static final int AUDIT_LOG_FILE_COUNT_MIN = 1;

    public static final String USAGE_DATA_ENABLED_SAAS = "usage.data.enabled.saas";
    public static final String USAGE_DATA_ENABLED_ONPREM = "usage.data.enabled.onprem";

    public static final String METRICS_BUFFER_SIZE = "metrics.buffer.size";
    public static final String SNAPSHOTS_BUFFER_SIZE = "snapshots.buffer.size";
    public static final String PROCESS_SNAPSHOTS_BUFFER_SIZE = "process.snapshots.buffer.size";
    public static final String MACHINE_SNAPSHOTS_BUFFER_SIZE = "machine.snapshots.buffer.size";
    public static final String ENTITY_HEALTH_BUFFER_SIZE = "entity.health.buffer.size";
    public static final String TOP_SUM_STATS_BUFFER_SIZE = "tss.buffer.size";
    public static final String EVENTS_BUFFER_SIZE = "events.buffer.size";

    public static final String EVENT_ID_GENERATOR_CHUNK_SIZE = "event.id.generator.chunk.size";
    public static final String SNAPSHOT_ID_GENERATOR_CHUNK_SIZE = "snapshot.id.generator.chunk.size";

    public static final String EVENT_MYSQL_FLUSH_INTERVAL = "events.mysql.flush.interval";

    public static final String RSD_MYSQL_FLUSH_INTERVAL = "snapshots.mysql.flush.interval";
    public static final String PSD_MYSQL_FLUSH_INTERVAL = "process.snapshots.mysql.flush.interval";
    public static final String MSD_MYSQL_FLUSH_INTERVAL = "machine.snapshots.mysql.flush.interval";
    public static final String EVENTS_NOTIFICATION_EMAIL_CLAMP_SIZE = "events.notification.clamp.size";

    /*
     * The amount of time to wait for the mail library to connect to an SMTP server
     */
    public static final String MAIL_SMTP_CONNECTION_TIMEOUT = "mail.smtp.connectiontimeout";

    /*
     * The amount of time to wait for the mail library to read or write to an SMTP server
     */
    public static final String MAIL_SMTP_SOCKET_IO_TIMEOUT = "mail.smtp.socketiotimeout";

    /*
     * The number of agents that can be restarted at a time
     */
    public static final String AGENT_BATCH_RESTART_SIZE = "concurrent.agent.restarts";
    /*
     * The enabling of feature on an existing trial account downgrading to token based basic license to reset all
     * the existing agents associated to the account.
     */
    public static final String IS_TRIAL_LICENSE_DOWNGRADE_RESET_AGENT = "license.trial.downgrade.agent.reset.enabled";
    public static final boolean DEFAULT_IS_TRIAL_LICENSE_DOWNGRADE_RESET_AGENT = true;

    /*
     * The number of minutes to wait for running the clamping checks.
     */
    public static final String AGENT_BATCH_RESTART_INTERVAL_MINS = "agent.restart.interval";
    public static final String CONTROLLER_SERVER_IDENTIFIER = "controller.server.identifier";
    public static final String CONTROLLER_VENDOR_IDENTIFIER = "controller.vendor.identifier";
    // These application server mode keys are private, so code outside this class cannot refer to
    // them through these constants.
    private static final String APPSERVER_MODE = "appserver.mode";
    private static final String APPSERVER_MODE_PRIMARY = "appserver.mode.primary";
    private static final String APPSERVER_MODE_SECONDARY = "appserver.mode.secondary";

    public static final String SCHEMA_VERSION = "schema.version";
    public static final String PERF_PROFILE = "performance.profile";
    public static final String WRITE_THREAD_COUNT = "write.thread.count";
    public static final String READ_THREAD_COUNT = "read.thread.count";

    public static final String DBTUNA_INTEGRATION_URL = "dbtuna.integration.url";
    public static final String DBTUNA_INTEGRATION_ENABLED = "dbtuna.integration.enabled";
    public static final String DBTUNA_INTEGRATION_CONFIGURATION = "dbtuna.integration.configuration";

    // This key uses an underscore where the others use dots. Names are matched as exact strings,
    // so the spelling must stay as it is.
    public static final String IS_BLITZ_ENABLED = "blitz_enabled";
    public static final String IS_BLITZ_STALENESS_CHECK_ENABLED = "blitz.staleness.check.enabled";
    public static final String IS_FEATURE_HTML_ACCOUNT_ADMIN_DISABLED = "feature.html.account.admin.disabled";
    public static final String APM_EVENTSERVICE_GLOBAL_CONTROL_EVENTS_FLAG = "apm.eventservice.global.control.events.flag";
    public static final String APM_EVENTSERVICE_EVENTS_MYSQL_WRITE_FLAG = "apm.eventservice.events.mysql.write.flag";
    public static final String IS_BLITZ_READ_CACHE_BASELINE_ENABLED = "blitz.read.cache.baseline.enabled";
    public static final String EVENT_SERVICE_VERIFICATION_URL = "eventsvc.verification.url";
    public static final String SCS_KEYSTORE_PASSWORD = "scs.keystore.password";

    public static final String EVENTSVC_EVENTS_RETRIEVAL_SIZE = "eventsvc.events.retrieval.size";
    // The default of 5,000 lies between the minimum of 100 and the maximum of 1,000,000. The
    // snapshot limits below repeat the same three numbers, so changing one set leaves the other
    // untouched.
    public static final int DEFAULT_EVENTSVC_EVENTS_RETRIEVAL_SIZE = 5000;
    public static final int MIN_EVENTSVC_EVENTS_RETRIEVAL_SIZE = 100;
    public static final int MAX_EVENTSVC_EVENTS_RETRIEVAL_SIZE = 1000000;

    public static final String EVENTSVC_SNAPSHOTS_RETRIEVAL_SIZE = "eventsvc.snapshots.retrieval.size";
    public static final int DEFAULT_EVENTSVC_SNAPSHOTS_RETRIEVAL_SIZE = 5000;
    public static final int MIN_EVENTSVC_SNAPSHOTS_RETRIEVAL_SIZE = 100;
    public static final int MAX_EVENTSVC_SNAPSHOTS_RETRIEVAL_SIZE = 1000000;


    public static final String EVENTS_MAX_QUERY_SIZE = "events.query.max.result.size";

    public static final String METRIC_REST_API_CHUNKING_ENABLED = "metric.rest.api.chunking.enabled";
    // Chunking is off by default.
    public static final boolean DEFAULT_METRIC_REST_API_CHUNKING_ENABLED = false;

    public static final boolean MDS_COMMON_DATA_SOURCE_DEFAULT = true;
    // The maximum and minimum both default to 100, so by default there is no spread between them.
    public static final int MDS_COMMON_DB_CONN_MAX_DEFAULT = 100;
    public static final int MDS_COMMON_DB_CONN_MIN_DEFAULT = 100;

    // One day is 86,400,000 ms.
    public static final long MDS_JOURNAL_RETENTION_TIME_IN_MS_DEFAULT = TimeUnit.DAYS.toMillis(1);
    public static final int MDS_JOURNAL_PURGE_BATCH_SIZE_DEFAULT = 1000;
    public static final int MDS_JOURNAL_PURGE_INTERVAL_IN_HOUR_DEFAULT = 4;
    public static final int MDS_MAX_JOURNAL_PURGE_TASK_TIME_IN_MIN_DEFAULT = 30;

    public static final String SHORT_LIVED_METRIC_PURGER_TIME_INTERVAL_IN_MIN = "shortlived.metric.purger.time.interval.in.min";
    public static final int SHORT_LIVED_METRIC_PURGER_TIME_INTERVAL_IN_MIN_DEFAULT = 30;

    public static final String SHORT_LIVED_STALE_METRIC_DURATION_IN_HOUR = "shortlived.stale.metric.duration.in.hours";
    public static final int SHORT_LIVED_STALE_METRIC_DURATION_IN_HOURS_DEFAULT = 2;

    public static final String INCIDENT_VERSION_2_START_TIME = "incident.version.2.start.time";

    public static final String ENTITY_HEALTH_AVAILABILITY_TIME = "entity.health.availability.time";

    public static final String CLOUDWATCH_INTEGRATION_ENABLED = "cloud.aws.cloudwatch.integration.enabled";

    public static final String METRIC_QUERY_SERVICE_ENABLED_WITH_GRANULARITY = "ui.metric.query.service.enabled";

    public static final String EUM_WEB_PRIMARY_METRIC_ENABLED = "ui.eum.primary.metric.enabled";


    /*
     * Persisted configuration parameter to indicate that Controller Native Dashboards have been migrated to V4.
     */
    private static final String CUSTOM_DASHBOARD_V4_MIGRATION_DONE = "com.appdynamics.platform.dashboard.v4.migration.done";

    /*
     * Configurations that will only be enabled when the PERSISTENT_DATA_STORE property is set to "timescale"
     */
    private static final String PERSISTENT_DATA_STORE = "appdynamics.persistent.data.store";

    private static final String TIMESCALE_MIN_DATA_RETENTION_MINUTES = "appdynamics.timescale.min.retention";
    private static final String TIMESCALE_TEN_MIN_DATA_RETENTION_MINUTES = "appdynamics.timescale.ten.min.retention";

    private static final String TIMESCALE_JDBC_URL = "appdynamics.timescale.jdbc.url";
    private static final String TIMESCALE_DB_USER = "appdynamics.timescale.db.user";
    private static final String TIMESCALE_DB_PASSWORD = "appdynamics.timescale.db.password";

    private static final String TIMESCALE_DB_CLIENT_IDLE_TIMEOUT = "appdynamics.timescale.client.idle.timeout";
    private static final String TIMESCALE_DB_CLIENT_MAX_CONNECTIONS = "appdynamics.timescale.client.max.connections";

    // 4 hours is 240 minutes and 48 hours is 2,880 minutes. These defaults are boxed, so comparing
    // them with == tests identity rather than value.
    private static final Long TIMESCALE_MIN_DATA_RETENTION_MINUTES_DEFAULT = TimeUnit.HOURS.toMinutes(4);
    private static final Long TIMESCALE_TEN_MIN_DATA_RETENTION_MINUTES_DEFAULT = TimeUnit.HOURS.toMinutes(48);

    // Ten minutes is 600,000 ms.
    private static final Long TIMESCALE_DB_CLIENT_IDLE_TIMEOUT_DEFAULT = TimeUnit.MINUTES.toMillis(10);
    private static final Integer TIMESCALE_DB_CLIENT_MAX_CONNECTIONS_DEFAULT = 20;

    public static final String AUTH_RESULT_CACHE_ENABLED = "appdynamics.auth.result.cache.enabled";

    public static final String SECURITY_PATCH_FIXED_SAML_USER_PASSWORD = "security.patch.fixed.saml.user.password";


    /**
     * Minimum number of rows to query in the first query attempt, the increase is exponential between attempts
     */
    public static final String EVENT_DATA_QUERY_OPTIMIZER_MIN_RESULT_SIZE = "eventdata.query.min.rows";
    // The first attempt asks for 200 rows.
    public static final int EVENT_DATA_QUERY_OPTIMIZER_MIN_RESULT_SIZE_DEFAULT = 200;

    /**
     * Maximum number of query attempts to fetch the expected number of rows
     */
    public static final String EVENT_DATA_QUERY_OPTIMIZER_MAX_QUERY_ATTEMPTS = "eventdata.max.query.attempts";
    // At most 6 attempts are made in total.
    public static final int EVENT_DATA_QUERY_OPTIMIZER_MAX_QUERY_ATTEMPTS_DEFAULT = 6;

    /**
     * Value in milliseconds. Time range is divided into these timeranges for picking up data in the first query attempt.
     * If the expected events are not found in the first attempt, the time range is expanded exponentially between query attempts
     */
    public static final String EVENT_DATA_QUERY_OPTIMIZER_TIME_BUCKET_SIZE = "eventdata.timebucket.size";
    // 60 * 60 * 1000 is 3,600,000 ms, one hour. The product is computed in int, where it fits, and
    // is then widened to long.
    public static final long EVENT_DATA_QUERY_OPTIMIZER_TIME_BUCKET_SIZE_DEFAULT = 60 * 60 * 1000;

    // Each value here is a day count multiplied by 24: the default is 14 * 24 = 336, the floor 6 *
    // 24 = 144 and the ceiling 30 * 24 = 720. Any value checked against this range must be
    // expressed in that same unit.
    public static final int DEFAULT_TSS_RETENTION_PERIOD_DAYS = 14 * 24;
    public static final int MIN_TSS_RETENTION_PERIOD_DAYS = 6 * 24;
    public static final int MAX_TSS_RETENTION_PERIOD_DAYS = 30 * 24;
    public static final String REQUEST_DATA_QUERY_TIME_BUCKET_SIZE = "requestdata.timebucket.size.minutes";

    // The default bucket size is zero minutes.
    public static final long REQUEST_DATA_QUERY_TIME_BUCKET_SIZE_DEFAULT = 0;
    public static final String LOAD_END_TO_END_DATA_ENABLED = "load.e2e.data.enabled";
    public static final String SYSTEM_USE_NOTIFICATION_MESSAGE = "system.use.notification.message";
    // The default of 20 lies between the minimum of 1 and the maximum of 200.
    public static final int DEFAULT_TSS_DETAIL_STRING_RETENTION_PERIOD_SIZE = 20;
    public static final int MIN_TSS_DETAIL_STRING_RETENTION_PERIOD_SIZE = 1;
    public static final int MAX_TSS_DETAIL_STRING_RETENTION_PERIOD_SIZE = 200;

    public static final String ACCOUNT_PURGE_LIMIT = "account.purge.limit";
    // Both purge limits are capped at 100. The defaults are 2 for accounts and 10 for
    // applications.
    public static final int DEFAULT_ACCOUNT_PURGE_LIMIT = 2;
    public static final int MAX_ACCOUNT_PURGE_LIMIT = 100;

    public static final String ACCOUNT_PURGE_APPLICATION_LIMIT = "account.purge.application.limit";
    public static final int DEFAULT_ACCOUNT_PURGE_APPLICATION_LIMIT = 10;
    public static final int MAX_ACCOUNT_PURGE_APPLICATION_LIMIT = 100;

    public static final String BACKEND_CONFIG_RESOLUTION_INTERVAL = "backend.config.resolution.interval";
    // The default of zero sits on the lower bound itself, so a range check must accept the minimum
    // for the default to pass.
    private static final int DEFAULT_BACKEND_CONFIG_RESOLUTION_INTERVAL = 0; // zero  minutes
    private static final int MIN_BACKEND_CONFIG_RESOLUTION_INTERVAL = 0; // zero minutes
    private static final int MAX_BACKEND_CONFIG_RESOLUTION_INTERVAL = 10; // 10 minutes

    public static final String BACKEND_CONFIG_RESOLUTION_BATCH_SIZE = "backend.config.resolution.batch.size";
    private static final int DEFAULT_BACKEND_CONFIG_RESOLUTION_BATCH_SIZE = 100;
    // These bounds allow a batch size of zero. The range runs up to 1,000,000, with a default of
    // 100.
    private static final int MIN_BACKEND_CONFIG_RESOLUTION_BATCH_SIZE = 0;
    private static final int MAX_BACKEND_CONFIG_RESOLUTION_BATCH_SIZE = 1000000; // 1 Million

    public static final int DEFAULT_TSS_FIVE_MIN_RETENTION_PERIOD_MINS = 6;
    public static final int DEFAULT_TSS_ONE_HOUR_RETENTION_PERIOD_MINS = 12;

    // The default of 365 days is more than twelve times the 30-day floor.
    public static final int DEFAULT_METRICS_RETENTION_PERIOD_DAYS = 365;    // 1 year
    public static final int MIN_METRICS_RETENTION_PERIOD_DAYS = 30; // 1 month

    // The default of 4 hours is above the 1-hour floor.
    public static final int DEFAULT_METRICS_MIN_RETENTION_PERIOD = 4; // 4 hours
    public static final int MIN_METRICS_MIN_RETENTION_PERIOD = 1; // 1 hour

    // The default of 48 hours is above the 2-hour floor.
    public static final int DEFAULT_METRICS_TEN_MIN_RETENTION_PERIOD = 48; // 48 hours
    public static final int MIN_METRICS_TEN_MIN_RETENTION_PERIOD = 2; // 2 hours

    // The hard-delete default of 4,000 is four times the soft-delete default of 1,000. The
    // hard-delete floor of 100 is lower than the soft-delete floor of 250.
    public static final int MIN_MAX_NODES_TO_DELETE_HARD = 100;
    public static final int DEFAULT_MAX_NODES_TO_DELETE_HARD = 4000;

    public static final int MIN_MAX_NODES_TO_DELETE_SOFT = 250;
    public static final int DEFAULT_MAX_NODES_TO_DELETE_SOFT = 1000;


    }
