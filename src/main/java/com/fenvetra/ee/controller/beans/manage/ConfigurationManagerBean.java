/*
 * Serves controller-wide configuration as a stateless session bean: named properties are read from
 * the global_configuration rows into a static in-memory map, and a large set of typed getters
 * answer from that map without touching the database. Integral properties registered in a static
 * table of default, minimum and optional maximum are checked on write and clamped or defaulted on
 * read, so getters for those keys receive an Integer while unregistered keys come back as raw
 * strings or null. A write passes a permission check, validation and a pre-update hook, then an
 * UPDATE against a local or cluster table chosen by the item's scope, an audit record, a full
 * reload of the map and change notifications. The bean also offers administration of the Hibernate
 * second-level and query caches and of the Ehcache manager, most of it behind a system-role check.
 */
package com.fenvetra.ee.controller.beans.manage;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.audit.impl.AuditInfo;
import com.appdynamics.controller.audit.AuditLogHelper;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.eventsvc.APMEventsConfigurationLoader;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.config.model.ProxyConfiguration;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.appdynamics.platform.services.pubsub.PubSubConfigChangeSupport;
import com.appdynamics.platform.services.pubsub.PubSubService;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.appdynamics.trackingservice.api.TrackingService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.dto.HibernateQueryStatisticSummary;
import com.fenvetra.ee.controller.api.dto.HibernateQueryStatistics;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SecondLevelCacheStatistics;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.WrapperException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.BackendConfigCacheService;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.blitz.BlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.events.ConfigurationChangeEvent;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.ControllerHibernateQueryCacheConstants;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationConfigurationEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.ComponentTypeEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.NodeTypeEntity;
import com.fenvetra.ee.controller.entity.OSTypeEntity;
import com.fenvetra.ee.controller.entity.RoleEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.system.SystemUtils;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.sql.DataSource;
import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import org.apache.commons.lang.StringUtils;
import org.hibernate.CacheMode;
import org.hibernate.Session;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.stat.QueryStatistics;
import org.hibernate.stat.Statistics;
import org.reflections.util.Utils;

@Stateless
@Local(
{ IConfigurationManager.class, IConfigurationManagerInternal.class })
@Interceptors(GuiceInterceptor.class)
public class ConfigurationManagerBean extends AControllerSessionBean implements IConfigurationManagerInternal
{
    // Shared logger; the nested NumberConfigurationItem also logs through it when a stored
    // integral value cannot be parsed.
    private static final Logger logger = Logger.getLogger(ConfigurationManagerBean.class.getName());

    // Column order here (name, value, description, updateable, scope) is the order
    // getItemsFromDatabase reads by index 1 to 5; that method issues the same text as an inline
    // literal.
    private static final String GET_ALL_CONFIG_ITEM_SQL = "SELECT name,value,description, updateable, scope FROM global_configuration";

    // Update statements for the two backing tables; setConfigurationValueInternal uses the local
    // one when the item's scope is LOCAL, ignoring case, and the cluster one otherwise, binding
    // the value first and the name second.
    private static final String UPDATE_CONFIG_ITEM_CLUSTER_SQL = "UPDATE global_configuration_cluster set value=? where name = ? ";
    private static final String UPDATE_CONFIG_ITEM_LOCAL_SQL = "UPDATE global_configuration_local set value=? where name = ? ";

    // Scheme prefixes; addProtocolIfNeeded, getEumScreenshotHost and removePrefixProtocol test for
    // the same texts written as literals.
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    // Keys for boolean feature switches, read with Boolean.parseBoolean so a missing item reads as
    // false.
    public static final String IS_CONTROLLER_MULTI_TENANT = "multitenant.controller";
    public static final String IS_APP_BATCH_IMPORT_FEATIRE_ENABLED = "application.batch.import.feature";
    
    // Retention keys; each of the five shown here is entered in the static number table, so reads
    // come back clamped to the bounds registered for it.
    public static final String TSS_RETENTION_PERIOD = "tss.retention.period";
    public static final String TSS_DETAIL_STRING_RETENTION_SIZE = "tss.detailstring.retention.size";
    public static final String METRICS_RETENTION_PERIOD = "metrics.retention.period";
    public static final String METRICS_MIN_RETENTION_PERIOD = "metrics.min.retention.period";
    public static final String METRICS_TEN_MIN_RETENTION_PERIOD = "metrics.ten.min.retention.period";

    // Node purge batch limits: the hard limit defaults to 4000 with a floor of 100, the soft one
    // to 1000 with a floor of 250, and neither has an upper bound.
    public static final String MAX_NODES_TO_DELETE_HARD = "node.purge.hard.delete.limit";
    public static final String MAX_NODES_TO_DELETE_SOFT = "node.purge.soft.delete.limit";

    // Per-run delete limits for stack-trace and error diagnostic data; both are registered with
    // default 20000 and minimum 1.
    public static final String MAX_STACK_TRACE_ADDS_TO_DELETE = "stacktrace.application.diagnostic.data.delete.limit";
    public static final String MAX_ERROR_ADDS_TO_DELETE = "error.application.diagnostic.data.delete.limit";

    // Diagnostic data cache size, registered with default 300000 and minimum 100.
    public static final String MAX_ADD_CACHE_SIZE = "max.application.diagnostic.data.cache.size";

    // Queue capacity for JMX instance mapping timestamp updates, registered with default 500000
    // and minimum 100; the batch size key below uses 500 and 1.
    public static final String MAX_JMX_TIMESTAMP_UPDATE_QUEUE_SIZE = "max.jmx.instance.mapping.timestamp.update.cache.size";

    public static final String JMX_TIMESTAMP_UPDATE_BATCH_SIZE = "jmx.instance.mapping.timestamp.update.batch.size";

    // Entity retention keys registered with a minimum of 1 and a default of 500, except the error
    // data key, which defaults to 8760.
    public static final String NODE_RETENTION_PERIOD = "node.retention.period";
    public static final String APPLICATION_RETENTION_PERIOD = "application.retention.period";
    public static final String ERROR_ADD_RETENTION_PERIOD = "error.add.retention.period";
    public static final String SEP_ADD_RETENTION_PERIOD = "sep.add.retention.period";
    public static final String TIER_RETENTION_PERIOD = "tier.retention.period";
    public static final String INFO_POINT_RETENTION_PERIOD = "info.point.retention.period";
    public static final String BACKEND_RETENTION_PERIOD = "backend.retention.period";

    // Settings for the shared metadata data source; none of these keys is in the number table, so
    // their getters parse the raw text themselves and use the *_DEFAULT constants only when the
    // item is absent.
    public static final String MDS_COMMON_DATA_SOURCE = "mds.common.data.source";
    public static final String MDS_COMMON_DB_CONN_MAX = "mds.common.db.connection.max";
    public static final String MDS_COMMON_DB_CONN_MIN = "mds.common.db.connection.min";

    // Journal purge settings read with the same absent-means-default pattern; the defaults are one
    // day in milliseconds, 1000 rows, 4 hours and 30 minutes.
    public static final String MDS_JOURNAL_RETENTION_TIME_IN_MS = "mds.entity.journal.retention.time.in.ms";
    public static final String MDS_JOURNAL_PURGE_BATCH_SIZE = "mds.entity.journal.purge.batch.size";

    public static final String MDS_JOURNAL_PURGE_INTERVAL_IN_HOUR = "mds.entity.journal.purge.interval.in.hour";
    public static final String MDS_MAX_JOURNAL_PURGE_TASK_TIME_IN_MIN = "mds.entity.journal.purge.time.max.in.min";

    // Permanent deletion periods; the node one defaults to 720 with a floor of 6 and is
    // cross-checked against node.retention.period by validateNodeRetentionPeriod whenever either
    // key is written.
    public static final String NODE_PERMANENT_DELETION_PERIOD = "node.permanent.deletion.period";
    public static final String BACKEND_PERMANENT_DELETION_PERIOD = "backend.permanent.deletion.period";

    // Snapshot, health and event retention keys; all except the incidents one are registered with
    // default 336, minimum 1 and maximum 840, while incidents has 336 and 1 with no maximum.
    public static final String SNAPSHOTS_RETENTION_PERIOD = "snapshots.retention.period";
    public static final String PROCESS_SNAPSHOTS_RETENTION_PERIOD = "process.snapshots.retention.period";
    public static final String MACHINE_SNAPSHOTS_RETENTION_PERIOD = "machine.snapshots.retention.period";
    public static final String EVENTS_RETENTION_PERIOD = "events.retention.period";
    public static final String ENTITY_HEALTH_RETENTION_PERIOD = "entity.health.retention.period";
    public static final String INCIDENTS_RETENTION_PERIOD = "incidents.retention.period";
    // Longest time an incident may stay open, registered with default 72, minimum 1 and maximum
    // 336.
    public static final String INCIDENTS_MAX_OPEN_PERIOD = "appdynamics.incidents.max.open.period";

    // Cache retention keys; most default to 24 with a minimum of 1, and the event counts key
    // defaults to 336.
    public static final String METRIC_CACHE_RETENTION_PERIOD = "caches.retention.period";
    public static final String BASELINE_CACHE_RETENTION_PERIOD = "baseline.cache.retention.period";
    public static final String EVENTS_CACHE_RETENTION_PERIOD = "events.cache.retention.period";
    public static final String EVENTCOUNTS_CACHE_RETENTION_PERIOD = "eventcounts.cache.retention.period";
    public static final String RSD_CACHE_RETENTION_PERIOD = "rsd.cache.retention.period";
    public static final String PSD_CACHE_RETENTION_PERIOD = "psd.cache.retention.period";
    // Timeouts registered with the *_SECS constants: HTTP session 3600 with floor 60, UI
    // inactivity -1 with floor 60, agent session 300 with floor 60.
    public static final String HTTP_SESSION_INACTIVE_TIMEOUT = "http.session.inactive.timeout";
    public static final String UI_INACTIVITY_TIMEOUT = "ui.inactivity.timeout";
    public static final String AGENT_SESSION_TIMEOUT = "agent.session.timeout";
    public static final String MSD_CACHE_RETENTION_PERIOD = "msd.cache.retention.period";

    // Audit keys; the enabled flag and the changes-persisted flag are copied into static holders
    // by postRefreshCache after every successful reload.
    public static final String AUDIT_LOG_RETENTION_PERIOD = "audit.log.retention.period";

    public static final String AUDIT_ENABLED = "audit.enabled";

    public static final String AUDIT_LOG_FILE_ENABLED = "audit.log.file.enabled";

    public static final String AUDIT_LOG_CHANGES_COLUMN_PERSISTED = "audit.log.changes.persisted";

    public static final String AUDIT_LOG_FILE_LOCATION = "audit.log.file.location";

    // Audit log file size, registered with default 500,000,000 and minimum 5,000,000.
    public static final String AUDIT_LOG_FILE_SIZE = "audit.log.file.size";
    public static final int AUDIT_LOG_FILE_SIZE_DEFAULT = 500000000;
    public static final int AUDIT_LOG_FILE_SIZE_MIN = 5000000;

    // Audit log file count; default and minimum are both 1, with no maximum.
    public static final String AUDIT_LOG_FILE_COUNT = "audit.log.file.count";
    public static final int AUDIT_LOG_FILE_COUNT_DEFAULT = 1;
    public static final int AUDIT_LOG_FILE_COUNT_MIN = 1;

    // Usage data switches for each deployment kind, read with parseBoolean.
    public static final String USAGE_DATA_ENABLED_SAAS = "usage.data.enabled.saas";
    public static final String USAGE_DATA_ENABLED_ONPREM = "usage.data.enabled.onprem";

    // Buffer size keys registered with the *_BUFFERS_SIZE_MB defaults and minimums below; none has
    // an upper bound.
    public static final String METRICS_BUFFER_SIZE = "metrics.buffer.size";
    public static final String SNAPSHOTS_BUFFER_SIZE = "snapshots.buffer.size";
    public static final String PROCESS_SNAPSHOTS_BUFFER_SIZE = "process.snapshots.buffer.size";
    public static final String MACHINE_SNAPSHOTS_BUFFER_SIZE = "machine.snapshots.buffer.size";
    public static final String ENTITY_HEALTH_BUFFER_SIZE = "entity.health.buffer.size";
    public static final String TOP_SUM_STATS_BUFFER_SIZE = "tss.buffer.size";
    public static final String EVENTS_BUFFER_SIZE = "events.buffer.size";

    // ID generator chunk sizes; these keys are not registered, so their getters parse the raw text
    // and use the 500 defaults only when the item is missing.
    public static final String EVENT_ID_GENERATOR_CHUNK_SIZE = "event.id.generator.chunk.size";
    public static final String SNAPSHOT_ID_GENERATOR_CHUNK_SIZE = "snapshot.id.generator.chunk.size";

    // Flush interval keys read the same way, each falling back to 15 when absent.
    public static final String EVENT_MYSQL_FLUSH_INTERVAL = "events.mysql.flush.interval";

    public static final String RSD_MYSQL_FLUSH_INTERVAL = "snapshots.mysql.flush.interval";
    public static final String PSD_MYSQL_FLUSH_INTERVAL = "process.snapshots.mysql.flush.interval";
    public static final String MSD_MYSQL_FLUSH_INTERVAL = "machine.snapshots.mysql.flush.interval";
    // Notification clamp size, registered with default 100 and minimum 1.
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
    // Identifiers returned verbatim by getServerId and getVendorId, or null when missing.
    public static final String CONTROLLER_SERVER_IDENTIFIER = "controller.server.identifier";
    public static final String CONTROLLER_VENDOR_IDENTIFIER = "controller.vendor.identifier";
    // Mode keys used by getAppServerMode and setAppServerMode: the plain key for a controller with
    // no HA type, the primary key for NOTAPPLICABLE or PRIMARY, and the secondary key for
    // SECONDARY.
    private static final String APPSERVER_MODE = "appserver.mode";
    private static final String APPSERVER_MODE_PRIMARY = "appserver.mode.primary";
    private static final String APPSERVER_MODE_SECONDARY = "appserver.mode.secondary";

    // The performance profile feeds isBigController, which treats huge, extra-large and large as
    // big; the two thread counts are registered with default 1 and minimum 1.
    public static final String SCHEMA_VERSION = "schema.version";
    public static final String PERF_PROFILE = "performance.profile";
    public static final String WRITE_THREAD_COUNT = "write.thread.count";
    public static final String READ_THREAD_COUNT = "read.thread.count";

    // The integration URL and configuration are checked by validateDbTunaProperty against the
    // enabled flag: they must be non-empty while it is true and empty while it is false.
    public static final String DBTUNA_INTEGRATION_URL = "dbtuna.integration.url";
    public static final String DBTUNA_INTEGRATION_ENABLED = "dbtuna.integration.enabled";
    public static final String DBTUNA_INTEGRATION_CONFIGURATION = "dbtuna.integration.configuration";

    // Blitz keys; isBlitzReadEnabled, isMySqlWriteEnabled and isBlitzStalenessCheckEnabled combine
    // blitz_enabled with values held by BlitzConfigurationManager.
    public static final String IS_BLITZ_ENABLED = "blitz_enabled";
    public static final String IS_BLITZ_STALENESS_CHECK_ENABLED = "blitz.staleness.check.enabled";
    public static final String IS_FEATURE_HTML_ACCOUNT_ADMIN_DISABLED = "feature.html.account.admin.disabled";
    public static final String APM_EVENTSERVICE_GLOBAL_CONTROL_EVENTS_FLAG = "apm.eventservice.global.control.events.flag";
    public static final String APM_EVENTSERVICE_EVENTS_MYSQL_WRITE_FLAG = "apm.eventservice.events.mysql.write.flag";
    public static final String IS_BLITZ_READ_CACHE_BASELINE_ENABLED = "blitz.read.cache.baseline.enabled";
    public static final String EVENT_SERVICE_VERIFICATION_URL = "eventsvc.verification.url";
    // Returned verbatim as a string by getScsKeystorePassword.
    public static final String SCS_KEYSTORE_PASSWORD = "scs.keystore.password";

    // Events retrieval size, registered with default 5000, minimum 100 and maximum 1,000,000, so a
    // stored 2,000,000 reads back as 1,000,000 and a stored 50 as 100; the snapshots key below has
    // the same bounds.
    public static final String EVENTSVC_EVENTS_RETRIEVAL_SIZE = "eventsvc.events.retrieval.size";
    public static final int DEFAULT_EVENTSVC_EVENTS_RETRIEVAL_SIZE = 5000;
    public static final int MIN_EVENTSVC_EVENTS_RETRIEVAL_SIZE = 100;
    public static final int MAX_EVENTSVC_EVENTS_RETRIEVAL_SIZE = 1000000;

    public static final String EVENTSVC_SNAPSHOTS_RETRIEVAL_SIZE = "eventsvc.snapshots.retrieval.size";
    public static final int DEFAULT_EVENTSVC_SNAPSHOTS_RETRIEVAL_SIZE = 5000;
    public static final int MIN_EVENTSVC_SNAPSHOTS_RETRIEVAL_SIZE = 100;
    public static final int MAX_EVENTSVC_SNAPSHOTS_RETRIEVAL_SIZE = 1000000;


    // Not in the number table; getEventsMaxQuerySize parses the stored text with Integer.parseInt.
    public static final String EVENTS_MAX_QUERY_SIZE = "events.query.max.result.size";

    public static final String METRIC_REST_API_CHUNKING_ENABLED = "metric.rest.api.chunking.enabled";
    public static final boolean DEFAULT_METRIC_REST_API_CHUNKING_ENABLED = false;

    // Fallbacks for the shared data source getters when their items are absent: enabled, 100
    // connections maximum and 100 minimum.
    public static final boolean MDS_COMMON_DATA_SOURCE_DEFAULT = true;
    public static final int MDS_COMMON_DB_CONN_MAX_DEFAULT = 100;
    public static final int MDS_COMMON_DB_CONN_MIN_DEFAULT = 100;

  // One day expressed in milliseconds, 86,400,000.
  public static final long MDS_JOURNAL_RETENTION_TIME_IN_MS_DEFAULT = TimeUnit.DAYS.toMillis(1);
    public static final int MDS_JOURNAL_PURGE_BATCH_SIZE_DEFAULT = 1000;
    public static final int MDS_JOURNAL_PURGE_INTERVAL_IN_HOUR_DEFAULT = 4;
    public static final int MDS_MAX_JOURNAL_PURGE_TASK_TIME_IN_MIN_DEFAULT = 30;

    // Short-lived metric purger interval, read as text and parsed, with 30 minutes used when the
    // item is missing.
    public static final String SHORT_LIVED_METRIC_PURGER_TIME_INTERVAL_IN_MIN = "shortlived.metric.purger.time.interval.in.min";
    public static final int SHORT_LIVED_METRIC_PURGER_TIME_INTERVAL_IN_MIN_DEFAULT = 30;

    // Stale duration for short-lived metrics, 2 hours when the item is missing.
    public static final String SHORT_LIVED_STALE_METRIC_DURATION_IN_HOUR = "shortlived.stale.metric.duration.in.hours";
    public static final int SHORT_LIVED_STALE_METRIC_DURATION_IN_HOURS_DEFAULT = 2;

    // Start timestamp read with Long.valueOf by getIncidentVersion2TimeStamp and written as
    // decimal text by setIncidentVersion2TimeStamp.
    public static final String INCIDENT_VERSION_2_START_TIME = "incident.version.2.start.time";

    // Timestamp item with the same read and write pattern as the incident version key.
    public static final String ENTITY_HEALTH_AVAILABILITY_TIME = "entity.health.availability.time";

    // Feature switches read with parseBoolean, so a missing item reads as false.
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

    // Retention minutes for the alternate data store, read as text and parsed as long; the
    // fallbacks below are 240 and 2880 minutes.
    private static final String TIMESCALE_MIN_DATA_RETENTION_MINUTES = "appdynamics.timescale.min.retention";
    private static final String TIMESCALE_TEN_MIN_DATA_RETENTION_MINUTES = "appdynamics.timescale.ten.min.retention";

    // Connection settings for the alternate data store, returned verbatim as strings or null.
    private static final String TIMESCALE_JDBC_URL = "appdynamics.timescale.jdbc.url";
    private static final String TIMESCALE_DB_USER = "appdynamics.timescale.db.user";
    private static final String TIMESCALE_DB_PASSWORD = "appdynamics.timescale.db.password";

    // Client pool settings; the idle timeout falls back to 600,000 ms and the connection cap to 20
    // when the items are missing.
    private static final String TIMESCALE_DB_CLIENT_IDLE_TIMEOUT = "appdynamics.timescale.client.idle.timeout";
    private static final String TIMESCALE_DB_CLIENT_MAX_CONNECTIONS = "appdynamics.timescale.client.max.connections";

    // Four hours expressed in minutes, 240.
    private static final Long TIMESCALE_MIN_DATA_RETENTION_MINUTES_DEFAULT = TimeUnit.HOURS.toMinutes(4);
  // Default minutes to store 10-minute data in Timescale DB (48 hours)
  private final static Long TIMESCALE_TEN_MIN_DATA_RETENTION_MINUTES_DEFAULT = TimeUnit.HOURS.toMinutes(48);

  // Ten minutes expressed in milliseconds, 600,000.
  private final static Long TIMESCALE_DB_CLIENT_IDLE_TIMEOUT_DEFAULT = TimeUnit.MINUTES.toMillis(10);
    private static final Integer TIMESCALE_DB_CLIENT_MAX_CONNECTIONS_DEFAULT = 20;

    // Read with parseBoolean by isAuthResultCacheEnabled; missing means false.
    public static final String AUTH_RESULT_CACHE_ENABLED = "appdynamics.auth.result.cache.enabled";

    // Read with parseBoolean by isSecurityPatchFixedSamlUserPassword; missing means false.
    public static final String SECURITY_PATCH_FIXED_SAML_USER_PASSWORD = "security.patch.fixed.saml.user.password";


    /**
     * Minimum number of rows to query in the first query attempt, the increase is exponential between attempts
     */
    public static final String EVENT_DATA_QUERY_OPTIMIZER_MIN_RESULT_SIZE = "eventdata.query.min.rows";
    // Fallback returned by getEventDataMinimalResultSetSize when the item is missing.
    public static final int EVENT_DATA_QUERY_OPTIMIZER_MIN_RESULT_SIZE_DEFAULT = 200;

    /**
     * Maximum number of query attempts to fetch the expected number of rows
     */
    public static final String EVENT_DATA_QUERY_OPTIMIZER_MAX_QUERY_ATTEMPTS = "eventdata.max.query.attempts";
    // Fallback returned by getEventDataMaxQueryAttempts when the item is missing.
    public static final int EVENT_DATA_QUERY_OPTIMIZER_MAX_QUERY_ATTEMPTS_DEFAULT = 6;

    /**
     * Value in milliseconds. Time range is divided into these timeranges for picking up data in the first query attempt.
     * If the expected events are not found in the first attempt, the time range is expanded exponentially between query attempts
     */
    public static final String EVENT_DATA_QUERY_OPTIMIZER_TIME_BUCKET_SIZE = "eventdata.timebucket.size";
    // One hour in milliseconds, 3,600,000, used by getEventDataQueryTimeBucketSize when the item
    // is missing.
    public static final long EVENT_DATA_QUERY_OPTIMIZER_TIME_BUCKET_SIZE_DEFAULT = 60 * 60 * 1000;

    // Bounds registered for tss.retention.period: default 336, minimum 144, maximum 720, so a
    // stored 1000 reads back as 720.
    public static final int DEFAULT_TSS_RETENTION_PERIOD_DAYS = 14 * 24;
    public static final int MIN_TSS_RETENTION_PERIOD_DAYS = 6 * 24;
    public static final int MAX_TSS_RETENTION_PERIOD_DAYS = 30 * 24;
    // Bucket size in minutes; getRequestDataQueryTimeBucketSizeInMillis multiplies by 60,000 and
    // returns 0 for a blank or missing value.
    public static final String REQUEST_DATA_QUERY_TIME_BUCKET_SIZE = "requestdata.timebucket.size.minutes";

    public static final long REQUEST_DATA_QUERY_TIME_BUCKET_SIZE_DEFAULT = 0;
    public static final String LOAD_END_TO_END_DATA_ENABLED = "load.e2e.data.enabled";
    public static final String SYSTEM_USE_NOTIFICATION_MESSAGE = "system.use.notification.message";
    // Bounds registered for the detail string retention size: default 20, minimum 1, maximum 200.
    public static final int DEFAULT_TSS_DETAIL_STRING_RETENTION_PERIOD_SIZE = 20;
    public static final int MIN_TSS_DETAIL_STRING_RETENTION_PERIOD_SIZE = 1;
    public static final int MAX_TSS_DETAIL_STRING_RETENTION_PERIOD_SIZE = 200;

    // Account purge limit; the number table registers it with the literal minimum 2, equal to this
    // default, and maximum 100.
    public static final String ACCOUNT_PURGE_LIMIT = "account.purge.limit";
    public static final int DEFAULT_ACCOUNT_PURGE_LIMIT = 2;
    public static final int MAX_ACCOUNT_PURGE_LIMIT = 100;

    // Application purge limit, registered with the literal minimum 10, equal to the default, and
    // maximum 100.
    public static final String ACCOUNT_PURGE_APPLICATION_LIMIT = "account.purge.application.limit";
    public static final int DEFAULT_ACCOUNT_PURGE_APPLICATION_LIMIT = 10;
    public static final int MAX_ACCOUNT_PURGE_APPLICATION_LIMIT = 100;

    // Resolution interval bounds 0 to 10 with default 0; a stored 15 reads back as 10.
    public static final String BACKEND_CONFIG_RESOLUTION_INTERVAL = "backend.config.resolution.interval";
    private static final int DEFAULT_BACKEND_CONFIG_RESOLUTION_INTERVAL = 0; // zero  minutes
    private static final int MIN_BACKEND_CONFIG_RESOLUTION_INTERVAL = 0; // zero minutes
    private static final int MAX_BACKEND_CONFIG_RESOLUTION_INTERVAL = 10; // 10 minutes

    // Resolution batch size bounds 0 to 1,000,000 with default 100.
    public static final String BACKEND_CONFIG_RESOLUTION_BATCH_SIZE = "backend.config.resolution.batch.size";
    private static final int DEFAULT_BACKEND_CONFIG_RESOLUTION_BATCH_SIZE = 100;
    private static final int MIN_BACKEND_CONFIG_RESOLUTION_BATCH_SIZE = 0;
    private static final int MAX_BACKEND_CONFIG_RESOLUTION_BATCH_SIZE = 1000000; // 1 Million

    // Fixed values returned by the two top summary stats retention getters; they are constants and
    // are not read from any item.
    public static final int DEFAULT_TSS_FIVE_MIN_RETENTION_PERIOD_MINS = 6;
    public static final int DEFAULT_TSS_ONE_HOUR_RETENTION_PERIOD_MINS = 12;

    // Hour-level metrics retention in days, default 365 and floor 30; its ceiling comes from
    // ControllerFlags when the number table is built.
    public static final int DEFAULT_METRICS_RETENTION_PERIOD_DAYS = 365;    // 1 year
    public static final int MIN_METRICS_RETENTION_PERIOD_DAYS = 30; // 1 month

    // Minute-level metrics retention in hours, default 4 and floor 1; its ceiling also comes from
    // ControllerFlags.
    public static final int DEFAULT_METRICS_MIN_RETENTION_PERIOD = 4; // 4 hours
    public static final int MIN_METRICS_MIN_RETENTION_PERIOD = 1; // 1 hour

    // Ten-minute metrics retention in hours, default 48 and floor 2; validateConfigPropertyValue
    // also requires it to lie strictly between the minute-level retention and the hour-level
    // retention times 24.
    public static final int DEFAULT_METRICS_TEN_MIN_RETENTION_PERIOD = 48; // 48 hours
    public static final int MIN_METRICS_TEN_MIN_RETENTION_PERIOD = 2; // 2 hours

    public static final int MIN_MAX_NODES_TO_DELETE_HARD = 100;
    public static final int DEFAULT_MAX_NODES_TO_DELETE_HARD = 4000;

    public static final int MIN_MAX_NODES_TO_DELETE_SOFT = 250;
    public static final int DEFAULT_MAX_NODES_TO_DELETE_SOFT = 1000;

	// Default and minimum pairs registered in the number table for the matching keys; a key with
	// no max constant is unbounded above.
	public static final int MIN_MAX_ADD_CACHE_SIZE = 100;
	public static final int DEFAULT_MAX_ADD_CACHE_SIZE = 300000;
	public static final int MIN_MAX_JMX_TIMESTAMP_UPDATE_QUEUE_SIZE = 100;
	public static final int DEFAULT_MAX_JMX_TIMESTAMP_UPDATE_QUEUE_SIZE = 500000;
	public static final int MIN_JMX_TIMESTAMP_UPDATE_BATCH_SIZE = 1;
	public static final int DEFAULT_JMX_TIMESTAMP_UPDATE_BATCH_SIZE = 500;
	public static final int MIN_MAX_STACK_TRACE_ADDS_TO_DELETE = 1;
	public static final int DEFAULT_MAX_STACK_TRACE_ADDS_TO_DELETE = 20000;
	public static final int MIN_MAX_ERROR_ADDS_TO_DELETE = 1;
	public static final int DEFAULT_MAX_ERROR_ADDS_TO_DELETE = 20000;
	public static final int MIN_NODE_RETENTION_PERIOD_HOURS = 1;
	public static final int DEFAULT_NODE_RETENTION_PERIOD_HOURS = 500;
	public static final int MIN_APPLICATION_RETENTION_PERIOD_HOURS = 1;
	public static final int DEFAULT_APPLICATION_RETENTION_PERIOD_HOURS = 500;
	public static final int MIN_TIER_RETENTION_PERIOD_HOURS = 1;
	public static final int DEFAULT_TIER_RETENTION_PERIOD_HOURS = 500;
	public static final int MIN_INFO_POINT_RETENTION_PERIOD = 1;
	public static final int DEFAULT_INFO_POINT_RETENTION_PERIOD = 500;
	public static final int MIN_BACKEND_RETENTION_PERIOD = 1;
	public static final int DEFAULT_BACKEND_RETENTION_PERIOD = 500;
	public static final int MIN_ERROR_ADD_RETENTION_PERIOD_HOURS = 1;
	public static final int DEFAULT_ERROR_ADD_RETENTION_PERIOD_HOURS = 8760;
	public static final int MIN_SEP_ADD_RETENTION_PERIOD_HOURS = 1;
	public static final int DEFAULT_SEP_ADD_RETENTION_PERIOD_HOURS = 500;
	// Node permanent deletion period: default 720, floor 6.
	public static final int MIN_NODE_PERMANENT_DELETION_PERIOD_IN_HOURS = 6;
	public static final int DEFAULT_NODE_PERMANENT_DELETION_PERIOD_IN_HOURS = 720;
	// Per-machine .NET license unit cap, registered as default 0 and minimum 0 with no maximum, so
	// a stored -3 reads back as 0.
	private static final String MAX_NO_OF_DOTNET_APPAGENT_LUS_PER_MACHINE = "max.number.of.dotnet.appagent.license.units.per.machine";
	private static final int MIN_MAX_NO_OF_DOTNET_APPAGENT_LUS_PER_MACHINE = 0;
	private static final int DEFAULT_MAX_NO_OF_DOTNET_APPAGENT_LUS_PER_MACHINE = 0;
	// Backend permanent deletion period: default 0 with a minimum of 24; because the default is
	// accepted before the minimum is checked, a stored 0 reads as 0 while a stored 10 reads as 24.
	public static final int DEFAULT_BACKEND_PERMANENT_DELETION_PERIOD_IN_HOURS = 0;
	public static final int MIN_BACKEND_PERMANENT_DELETION_PERIOD_IN_HOURS = 24;
	// Diagnostic data keys; the retention after a JVM restart is bounded 0 to 168, and the
	// stack-trace retention defaults to 14 with a floor of 7.
	public static final String ADD_RETENTION_PERIOD_AFTER_JVM_RESTART = "application.diagnostic.data.retention.period.after.jvm.restart";
	public static final String STACKTRACE_ADD_RETENTION_PERIOD_IN_DAYS = "stacktrace.application.diagnostic.data.retention.period.in.days";
	public static final String ADD_UPDATING_PERIOD_IN_SECONDS = "application.diagnostic.data.updating.period.in.seconds";
	public static final String ADD_UPDATING_BATCH_COUNT = "application.diagnostic.data.updating.batch.count";
	public static final String ADD_PURGE_ENABLED = "application.diagnostic.data.purge.enabled";
	// Kept in the number table with default 720 and floor 15; its getter is marked deprecated as
	// well.
	@Deprecated
	public static final String STACKTRACE_ADD_PURGE_FREQUENCY_IN_MINUTES = "stacktrace.application.diagnostic.data.purge.frequency.in.minutes";
	@Deprecated
	public static final int DEFAULT_STACKTRACE_ADD_PURGE_FREQUENCY_IN_MINUTES = 720;
	public static final int MIN_STACKTRACE_ADD_PURGE_FREQUENCY_IN_MINUTES = 15;
	// Federation keys follow, each registered with its own default and minimum and a few with a
	// maximum.
	public static final String FEDERATED_ENTITY_STATUS_UPDATING_PERIOD_IN_SECONDS = "federated.entity.status.updating.period.in.seconds";
	public static final int MIN_FEDERATED_ENTITY_STATUS_UPDATING_PERIOD_IN_SECONDS = 0;
	public static final int DEFAULT_FEDERATED_ENTITY_STATUS_UPDATING_PERIOD_IN_SECONDS = 900;
	public static final String FEDERATED_BACKEND_RESOLUTION_CACHE_ENABLED = "federated.backend.resolution.cache.enabled";
	public static final String FEDERATED_BACKEND_RESOLUTION_CACHE_SIZE = "federated.backend.resolution.cache.size";
	public static final int MIN_FEDERATED_BACKEND_RESOLUTION_CACHE_SIZE = 1000;
	public static final int DEFAULT_FEDERATED_BACKEND_RESOLUTION_CACHE_SIZE = 10000;
	public static final String FEDERATION_BACKEND_RESOLUTION_CACHE_DURATION_IN_MINUTES = "federated.backend.resolution.cache.duration.in.minutes";
	public static final int MIN_FEDERATION_BACKEND_RESOLUTION_CACHE_DURATION_IN_MINUTES = 1;
	public static final int DEFAULT_FEDERATION_BACKEND_RESOLUTION_CACHE_DURATION_IN_MINUTES = 2;
	public static final String FEDERATED_ENTITY_STATUS_UPDATING_BATCH_SIZE = "federated.entity.status.updating.batch";
	public static final int MIN_FEDERATED_ENTITY_STATUS_UPDATING_BATCH_SIZE = 1;
	public static final int DEFAULT_FEDERATED_ENTITY_STATUS_UPDATING_BATCH_SIZE = 5000;
	public static final String FEDERATED_RESOLVED_EXTERNAL_METADATA_ENTITY_CACHE_SIZE = "federated.resolved.external.metadata.entity.cache.size";
	public static final int MIN_FEDERATED_RESOLVED_EXTERNAL_METADATA_ENTITY_CACHE_SIZE = 1000;
	public static final int DEFAULT_FEDERATED_RESOLVED_EXTERNAL_METADATA_ENTITY_CACHE_SIZE = 10000;
	public static final String FEDERATED_ENTITY_RESOLUTION_MAX_REQUEST_TRIES = "federated.entity.resolution.maxRequestTries";
	public static final int MIN_FEDERATED_ENTITY_RESOLUTION_MAX_REQUEST_TRIES = 1;
	public static final int DEFAULT_FEDERATED_ENTITY_RESOLUTION_MAX_REQUEST_TRIES = 5;
	public static final String FEDERATION_MAX_CONNECTION_PER_ROUTE = "federation.max.connection.per.route";
	public static final int MIN_FEDERATION_MAX_CONNECTION_PER_ROUTE = 1;
	public static final int DEFAULT_FEDERATION_MAX_CONNECTION_PER_ROUTE = 100;
	public static final String FEDERATION_MAX_CONNECTION_TOTAL = "federation.max.connection.total";
	public static final int MIN_FEDERATION_MAX_CONNECTION_TOTAL = 1;
	public static final int DEFAULT_FEDERATION_MAX_CONNECTION_TOTAL = 1000;
	// Read and connect timeouts registered with default and minimum both 500, so any stored value
	// below 500, such as 200, reads back as 500.
	private static final String FEDERATION_RESOURCE_READ_TIMEOUT_MS = "federation.resource.read.timout.ms";
	private static final int DEFAULT_FEDERATION_RESOURCE_READ_TIMEOUT_MS = 500;
	private static final int MIN_FEDERATION_RESOURCE_READ_TIMEOUT_MS = 500;
	private static final String FEDERATION_RESOURCE_CONNECT_TIMEOUT_MS = "federation.resource.connect.timout.ms";
	private static final int DEFAULT_FEDERATION_RESOURCE_CONNECT_TIMEOUT_MS = 500;
	private static final int MIN_FEDERATION_RESOURCE_CONNECT_TIMEOUT_MS = 500;
	public static final String FEDERATED_UNRESOLVED_ENTITIES_QUEUE_SIZE = "federated.unresolved.entities.queue.size";
	public static final int DEFAULT_FEDERATED_UNRESOLVED_ENTITIES_QUEUE_SIZE = 50;
	public static final int MIN_FEDERATED_UNRESOLVED_ENTITIES_QUEUE_SIZE = 1;
	// Declared element count for the unresolved-entities queue; this constant is not entered in
	// the number table.
	public static final int DEFAULT_FEDERATED_UNRESOLVED_ENTITIES_QUEUE_ELEMENTS_SIZE = 300;
	public static final String FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS = "federation.max.outstanding.self.backend.resolutions";
	public static final int MIN_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS = 1000;
	public static final int DEFAULT_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS = 5000;
	// Federation thread pool bounds 1 to 20 with default 5; a stored 50 reads back as 20.
	public static final String FEDERATION_THREAD_POOL_SIZE = "federation.thread.pool.size";
	public static final int MIN_FEDERATION_THREAD_POOL_SIZE = 1;
	public static final int MAX_FEDERATION_THREAD_POOL_SIZE = 20;
	public static final int DEFAULT_FEDERATION_THREAD_POOL_SIZE = 5;
	public static final String FETCH_FEDERATION_ENTITY_STATUS_IN_PARALLEL = "fetch.federation.entity.status.in.parallel";
	// Friend configuration bounds 1 to 100 with default 50.
	public static final String FEDERATION_MAX_FRIEND_CONFIGS_PERMITTED = "federation.max.friend.configs.permitted";
	public static final int MIN_FEDERATION_MAX_FRIEND_CONFIGS_PERMITTED = 1;
	public static final int MAX_FEDERATION_MAX_FRIEND_CONFIGS_PERMITTED = 100;
	public static final int DEFAULT_FEDERATION_MAX_FRIEND_CONFIGS_PERMITTED = 50;
	public static final String FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS_PER_FRIEND = "federation.max.outstanding.self.backend.resolutions.per.friend";
	public static final int MIN_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS_PER_FRIEND = 1;
	public static final int MAX_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS_PER_FRIEND = 1000;
	public static final int DEFAULT_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS_PER_FRIEND = 500;
	// Health fetch threads: default 3, minimum 1, no maximum.
	private static final String FEDERATED_ENTITY_HEALTH_FETCH_THREAD_SIZE = "federated.entity.health.fetch.thread.size";
	private static final int DEFAULT_FEDERATED_ENTITY_HEALTH_FETCH_THREAD_SIZE = 3;
	private static final int MIN_FEDERATED_ENTITY_HEALTH_FETCH_THREAD_SIZE = 1;
	public static final int DEFAULT_STACKTRACE_ADD_RETENTION_PERIOD_IN_DAYS = 14;
	public static final int MIN_STACKTRACE_ADD_RETENTION_PERIOD_IN_DAYS = 7;
	public static final int MIN_ADDS_RETENTION_PERIOD_AFTER_JVM_RESTART_IN_HOURS = 0;
	public static final int DEFAULT_ADDS_RETENTION_PERIOD_AFTER_JVM_RESTART_IN_HOURS = 0;
	public static final int MAX_ADDS_RETENTION_PERIOD_AFTER_JVM_RESTART_IN_HOURS = 168;
	public static final int DEFAULT_ADD_UPDATING_PERIOD_IN_SECONDS = 900;
	public static final int MIN_ADD_UPDATING_PERIOD_IN_SECONDS = 15;
	public static final int DEFAULT_ADD_UPDATING_BATCH_COUNT = 100;
	public static final int MIN_ADD_UPDATING_BATCH_COUNT = 0;
	// Retention hours for snapshots, health data and events, each bounded 1 to 840 with default
	// 336.
	public static final int MIN_SNAPSHOTS_RETENTION_PERIOD_HOURS = 1;
	public static final int MAX_SNAPSHOTS_RETENTION_PERIOD_HOURS = 840;
	public static final int DEFAULT_SNAPSHOTS_RETENTION_PERIOD_HOURS = 336;
	public static final int MIN_PROCESS_SNAPSHOTS_RETENTION_PERIOD_HOURS = 1;
	public static final int MAX_PROCESS_SNAPSHOTS_RETENTION_PERIOD_HOURS = 840;
	public static final int DEFAULT_PROCESS_SNAPSHOTS_RETENTION_PERIOD_HOURS = 336;
	public static final int MIN_MACHINE_SNAPSHOTS_RETENTION_PERIOD_HOURS = 1;
	public static final int MAX_MACHINE_SNAPSHOTS_RETENTION_PERIOD_HOURS = 840;
	public static final int DEFAULT_MACHINE_SNAPSHOTS_RETENTION_PERIOD_HOURS = 336;
	public static final int MIN_ENTITY_HEALTH_PERIOD_HOURS = 1;
	public static final int MAX_ENTITY_HEALTH_PERIOD_HOURS = 840;
	public static final int DEFAULT_ENTITY_HEALTH_PERIOD_HOURS = 336;
	public static final int MIN_EVENTS_RETENTION_PERIOD_HOURS = 1;
	public static final int MAX_EVENTS_RETENTION_PERIOD_HOURS = 840;
	public static final int DEFAULT_EVENTS_RETENTION_PERIOD_HOURS = 336;
	public static final int MIN_INCIDENTS_RETENTION_PERIOD_HOURS = 1;
	public static final int DEFAULT_INCIDENTS_RETENTION_PERIOD_HOURS = 336;
	public static final int MIN_INCIDENTS_MAX_OPEN_PERIOD_HOURS = 1;
	public static final int DEFAULT_INCIDENTS_MAX_OPEN_PERIOD_HOURS = 72;
	public static final int MAX_INCIDENTS_MAX_OPEN_PERIOD_HOURS = 336;
	public static final int MIN_CACHE_RETENTION_PERIOD_HOURS = 1;
	public static final int DEFAULT_CACHE_RETENTION_PERIOD_HOURS = 24;
	public static final int DEFAULT_COUNTCACHE_RETENTION_PERIOD_HOURS = 336;
	// Buffer sizes in megabytes going by the constant names, each registered with a floor and no
	// ceiling.
	public static final int MIN_METRICS_BUFFERS_SIZE_MB = 4;
	public static final int DEFAULT_METRICS_BUFFERS_SIZE_MB = 40;
	// Session and inactivity timeouts; the UI default of -1 lies below its minimum of 60 and is
	// still accepted because NumberConfigurationItem checks the default before the bounds.
	public static final int MIN_SESSION_INACTIVE_TIMEOUT_SECS = 60;
	public static final int DEFAULT_SESSION_INACTIVE_TIMEOUT_SECS = 3600;
	public static final int MIN_UI_INACTIVITY_TIMEOUT_SECS = 60;
	public static final int DEFAULT_UI_INACTIVITY_TIMEOUT_SECS = -1;
	public static final int MIN_AGENT_SESSION_TIMEOUT_SECS = 60;
	public static final int DEFAULT_AGENT_SESSION_TIMEOUT_SECS = 300;
	public static final int MIN_SNAPSHOTS_BUFFERS_SIZE_MB = 8;
	public static final int DEFAULT_SNAPSHOTS_BUFFERS_SIZE_MB = 200;
	public static final int DEFAULT_SNAPSHOT_ID_GENERATOR_CHUNK_SIZE = 500;
	public static final int MIN_PROCESS_SNAPSHOTS_BUFFERS_SIZE_MB = 8;
	public static final int DEFAULT_PROCESS_SNAPSHOTS_BUFFERS_SIZE_MB = 100;
	public static final int MIN_MACHINE_SNAPSHOTS_BUFFERS_SIZE_MB = 8;
	public static final int DEFAULT_MACHINE_SNAPSHOTS_BUFFERS_SIZE_MB = 50;
	public static final int MIN_ENTITY_HEALTH_BUFFERS_SIZE_MB = 8;
	public static final int DEFAULT_ENTITY_HEALTH_BUFFERS_SIZE_MB = 200;
	public static final int MIN_TOP_SUM_STATS_BUFFERS_SIZE_MB = 8;
	public static final int DEFAULT_TOP_SUM_STATS_BUFFERS_SIZE_MB = 150;
	public static final int MIN_EVENTS_BUFFERS_SIZE_MB = 8;
	public static final int DEFAULT_EVENTS_BUFFERS_SIZE_MB = 80;
	public static final int DEFAULT_EVENT_ID_GENERATOR_CHUNK_SIZE = 500;
	// Flush interval fallbacks, used only when those unregistered items are missing.
	public static final int DEFAULT_EVENT_MYSQL_FLUSH_INTERVAL = 15;
	public static final int DEFAULT_RSD_MYSQL_FLUSH_INTERVAL = 15;
	public static final int DEFAULT_PSD_MYSQL_FLUSH_INTERVAL = 15;
	public static final int DEFAULT_MSD_MYSQL_FLUSH_INTERVAL = 15;
	public static final int MIN_EVENTS_NOTIFICATION_EMAIL_CLAMP_SIZE = 1;
	public static final int DEFAULT_EVENTS_NOTIFICATION_EMAIL_CLAMP_SIZE = 100;
	// Mail timeouts registered with the minimum equal to the default, so a stored 5000 connection
	// timeout reads back as 15000.
	public static final int DEFAULT_MAIL_SMTP_CONNECTION_TIMEOUT = 15000;
	public static final int DEFAULT_MAIL_SMTP_SOCKET_IO_TIMEOUT = 30000;
	public static final int DEFAULT_WRITE_THREAD_COUNT = 1;
	public static final int MIN_WRITE_THREAD_COUNT = 1;
	public static final int DEFAULT_READ_THREAD_COUNT = 1;
	public static final int MIN_READ_THREAD_COUNT = 1;
	// Audit log retention: default 0, minimum 720; 0 is accepted as the default, while a stored
	// 100 reads back as 720.
	public static final int MIN_AUDIT_LOG_RETENTION_PERIOD_HOURS = 720;
	public static final int DEFAULT_AUDIT_LOG_RETENTION_PERIOD_HOURS = 0;
	// Agent restart batching: 100 agents per batch and 5 minutes between batches by default, each
	// with a floor of 1.
	public static final int MIN_AGENT_BATCH_RESTART_SIZE = 1;
	public static final int DEFAULT_AGENT_BATCH_RESTART_SIZE = 100;
	public static final int MIN_AGENT_BATCH_RESTART_INTERVAL_MINS = 1;
	public static final int DEFAULT_AGENT_BATCH_RESTART_INTERVAL_MINS = 5;
	public static final int MAX_NUMBER_MYSQL_PARTITIONS = 1000;
	// Threshold in hours: above 36, getOneMinMetricDataPartitionDuration returns 40 instead of 10,
	// and beforeConfigurationItemUpdate purges minute-level data when a change crosses it in
	// either direction.
	public static final int MAX_HOURS_MIN_METRIC_SMALL_RETENTION = 36;
	// Key prefixes completed with a service name by getCappsServiceProxyTo and
	// getCappsServicePrefix; a name x yields the prefix followed directly by x.
	public static final String APPDYNAMICS_CAPPS_PROXY_TO = "appdynamics.capps.proxyto.";
	public static final String APPDYNAMICS_CAPPS_PREFIX = "appdynamics.capps.prefix.";

    // Process-wide map of every item read from the database, keyed by name; refreshCache
    // overwrites it and drops names that are no longer present, and every read in this class goes
    // through it. A concurrent map lets requests read while a refresh runs.
    private static final ConcurrentHashMap<String, ConfigurationItem> itemsCache = new ConcurrentHashMap<String, ConfigurationItem>();

    // Unmodifiable table of integral keys and their bounds, built once in the static block; a key
    // found here makes getSafeConfigurationPropertyValue return an Integer instead of a String.
    private static final Map<String,NumberConfigurationItem> numberItemsCache;

    // Read from a system property by isControllerSAAS rather than from the item map.
    public static final String IS_CONTROLLER_SAAS = "saas.controller";

    // Read by disableDashboardMetricsCaching directly from the cached item.
    public static final String DISABLE_DASHBOARD_METRICS_CACHING = "disable.dashboard.metrics.caching";

    // Upload limits per minute: default 0, minimum 1, so 0 is accepted as the default while a
    // stored -5 reads back as 1.
    public static final String EVENTS_UPLOAD_LIMIT_PER_MIN = "events.upload.limit.per.min";
    public static final int DEFAULT_EVENTS_UPLOAD_LIMIT_PER_MIN = 0;
    public static final int MIN_EVENTS_UPLOAD_LIMIT_PER_MIN = 1;

    public static final String RSDS_UPLOAD_LIMIT_PER_MIN = "rsds.upload.limit.per.min";
    public static final int DEFAULT_RSDS_UPLOAD_LIMIT_PER_MIN = 0;
    public static final int MIN_RSDS_UPLOAD_LIMIT_PER_MIN = 1;

    public static final String PSDS_UPLOAD_LIMIT_PER_MIN = "psds.upload.limit.per.min";
    public static final int DEFAULT_PSDS_UPLOAD_LIMIT_PER_MIN = 0;
    public static final int MIN_PSDS_UPLOAD_LIMIT_PER_MIN = 1;

    public static final String MSDS_UPLOAD_LIMIT_PER_MIN = "msds.upload.limit.per.min";
    public static final int DEFAULT_MSDS_UPLOAD_LIMIT_PER_MIN = 0;
    public static final int MIN_MSDS_UPLOAD_LIMIT_PER_MIN = 1;

    // Metric and backend registration limits with the same 0 default and floor of 1.
    public static final String ACCOUNT_METRIC_REGISTRATION_LIMIT = "metric.registration.limit";
    public static final int DEFAULT_ACCOUNT_METRIC_REGISTRATION_LIMIT = 0;
    public static final int MIN_ACCOUNT_METRIC_REGISTRATION_LIMIT = 1;

    public static final String CONTROLLER_METRIC_REGISTRATION_LIMIT = "controller.metric.registration.limit";
    public static final int DEFAULT_CONTROLLER_METRIC_REGISTRATION_LIMIT = 0;
    public static final int MIN_CONTROLLER_METRIC_REGISTRATION_LIMIT = 1;

    public static final String APPLICATION_METRIC_REGISTRATION_LIMIT = "application.metric.registration.limit";
    public static final int DEFAULT_APPLICATION_METRIC_REGISTRATION_LIMIT = 0;
    public static final int MIN_APPLICATION_METRIC_REGISTRATION_LIMIT = 1;

    public static final String APPLICATION_CUSTOM_METRIC_REGISTRATION_LIMIT = "application.custom.metric.registration.limit";
    public static final int DEFAULT_APPLICATION_CUSTOM_METRIC_REGISTRATION_LIMIT = 0;
    public static final int MIN_APPLICATION_CUSTOM_METRIC_REGISTRATION_LIMIT = 1;

    public static final String BACKEND_REGISTRATION_LIMIT = "backend.registration.limit";
    public static final int DEFAULT_BACKEND_REGISTRATION_LIMIT = 0;
    public static final int MIN_BACKEND_REGISTRATION_LIMIT = 1;

    // Bounds 1 to 40 shared by the health rule, policy and digest pool sizes, each of which
    // defaults to 4.
    private static final int MIN_POLICY_ENGINE_THREAD_POOL_SIZE = 1;
    private static final int MAX_POLICY_ENGINE_THREAD_POOL_SIZE = 40;
    public static final String HEALTH_RULE_THREAD_POOL_SIZE = "health.rule.thread.pool.size";
    private static final int DEFAULT_HEALTH_RULE_THREAD_POOL_SIZE = 4;

    public static final String POLICY_THREAD_POOL_SIZE = "policy.thread.pool.size";
    private static final int DEFAULT_POLICY_THREAD_POOL_SIZE = 4;

    public static final String DIGEST_THREAD_POOL_SIZE = "digest.thread.pool.size";
    private static final int DEFAULT_DIGEST_THREAD_POOL_SIZE = 4;

    // Backlog limit defaulting to Integer.MAX_VALUE; the number table repeats these values as
    // literals.
    public static final String EVENT_PROCESSING_QUEUE_MAX_ALLOWED_BACKLOG = "event.processing.queue.max.allowed.backlog";
    private static final int DEFAULT_EVENT_PROC_QUEUE_MAX_ALLOWED_BACKLOG = Integer.MAX_VALUE;
    private static final int MIN_EVENT_PROC_QUEUE_MAX_ALLOWED_BACKLOG = 0;
    private static final int MAX_EVENT_PROC_QUEUE_MAX_ALLOWED_BACKLOG = Integer.MAX_VALUE;

    // Action rate limits: custom actions default to 200 per minute and email, SMS and HTTP actions
    // to 100000, all with a floor of 0.
    public static final String CUSTOM_ACTION_MAX_NEW_ACTIONS_PER_MIN = "custom.action.max.new.actions.per.min";
    private static final int DEFAULT_CUSTOM_ACTION_MAX_NEW_ACTIONS_PER_MIN = 200;
    private static final int MIN_CUSTOM_ACTION_MAX_NEW_ACTIONS_PER_MIN = 0;

    public static final String MAX_EMAIL_ACTIONS_PER_MIN = "max.email.actions.per.min";
    private static final int DEFAULT_MAX_EMAIL_ACTIONS_PER_MIN = 100000;
    private static final int MIN_EMAIL_ACTIONS_PER_MIN = 0;

    public static final String MAX_SMS_ACTIONS_PER_MIN = "max.sms.actions.per.min";
    private static final int DEFAULT_MAX_SMS_ACTIONS_PER_MIN = 100000;
    private static final int MIN_SMS_ACTIONS_PER_MIN = 0;

    public static final String MAX_HTTP_ACTIONS_PER_MIN = "max.http.actions.per.min";
    private static final int DEFAULT_MAX_HTTP_ACTIONS_PER_MIN = 100000;
    private static final int MIN_HTTP_ACTIONS_PER_MIN = 0;

    // Per-account and per-health-rule limits for an external ticketing action, registered with a
    // floor of 0 and the maximums below; a stored 80 actions per minute per account reads back as
    // 50.
    public static final String ALLOWED_JIRA_ACTIONS_PER_MIN_PER_ACCOUNT = "appdynamics.max.jira.actions.per.min.per.account";
    private static final int DEFAULT_ALLOWED_JIRA_ACTIONS_PER_MIN_PER_ACCOUNT = 20;
    private static final int MAX_ALLOWED_JIRA_ACTIONS_PER_MIN_PER_ACCOUNT = 50;

    public static final String ALLOWED_JIRA_REQUESTS_PER_SEC_PER_ACCOUNT = "appdynamics.max.jira.requests.per.sec.per.account";
    private static final int DEFAULT_ALLOWED_JIRA_REQUESTS_PER_SEC_PER_ACCOUNT = 60;
    private static final int MAX_ALLOWED_JIRA_REQUESTS_PER_SEC_PER_ACCOUNT = 120;

    public static final String ALLOWED_JIRA_ACTIONS_PER_MIN_PER_HEALTHRULE = "appdynamics.max.jira.actions.per.min.per.healthrule";
    private static final int DEFAULT_ALLOWED_JIRA_ACTIONS_PER_MIN_PER_HEALTHRULE = 10;
    private static final int MAX_ALLOWED_JIRA_ACTIONS_PER_MIN_PER_HEALTHRULE = 25;

    // New action limits per agent type: 5 per minute for app agents and 15 for machine agents,
    // each with a floor of 1.
    public static final String APP_AGENT_MAX_NEW_ACTIONS_PER_MIN = "app.agent.max.new.actions.per.min";
    private static final int DEFAULT_APP_AGENT_MAX_NEW_ACTIONS_PER_MIN = 5;
    private static final int MIN_APP_AGENT_MAX_NEW_ACTIONS_PER_MIN = 1;

    public static final String MACHINE_AGENT_MAX_NEW_ACTIONS_PER_MIN = "machine.agent.max.new.actions.per.min";
    private static final int DEFAULT_MACHINE_AGENT_MAX_NEW_ACTIONS_PER_MIN = 15;
    private static final int MIN_MACHINE_AGENT_MAX_NEW_ACTIONS_PER_MIN = 1;

    public static final String APP_AGENT_PENDING_ACTIONS_TIMEOUT = "app.agent.pending.actions.timeout";
    // default of 30 minutes
    private static final int DEFAULT_APP_AGENT_PENDING_ACTIONS_TIMEOUT = 30 * 60 * 1000;
    // Two minutes in milliseconds, 120,000.
    private static final int MIN_APP_AGENT_PENDING_ACTIONS_TIMEOUT = 2 * 60 * 1000;

    public static final String MACHINE_AGENT_PENDING_ACTIONS_TIMEOUT = "machine.agent.pending.actions.timeout";
    // Machine agent pending timeout: 1,800,000 ms default and 120,000 ms floor.
    private static final int DEFAULT_MACHINE_AGENT_PENDING_ACTIONS_TIMEOUT = 30 * 60 * 1000;
    private static final int MIN_MACHINE_AGENT_PENDING_ACTIONS_TIMEOUT = 2 * 60 * 1000;

    public static final String APP_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT = "app.agent.in-progress.actions.timeout";

    // default of 1 day
    private static final int DEFAULT_APP_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT = 86400 * 1000;
    // 1800 * 100 is 180,000, i.e. three minutes in milliseconds.
    private static final int MIN_APP_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT = 1800 * 100;

    public static final String MACHINE_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT = "machine.agent.in-progress.actions.timeout";

    // The machine agent in-progress timeout uses the same one-day default of 86,400,000 ms and
    // floor of 180,000 ms.
    private static final int DEFAULT_MACHINE_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT = 86400 * 1000;
    private static final int MIN_MACHINE_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT = 1800 * 100;

    /*
     * Flag indicating whether license usage is persisted.
     */
    public static final String IS_LICENSE_USAGE_PERSISTING_ENABLED = "license.usage.persist";

    /*
     * Names used for license usage per account, application, tier and node.
     */
    public static final String LICENSE_USAGE_ACCOUNT_NAME = "license.usage.account.name";
    public static final String LICENSE_USAGE_APPLICATION_NAME = "license.usage.application.name";
    public static final String LICENSE_USAGE_COMPONENT_NAME = "license.usage.tier.name";
    public static final String LICENSE_USAGE_NODE_NAME = "license.usage.node.name";

    /*
     * Interval for which usage data is kept. Default and Min is 2 hours
     */
    public static final String LICENSE_USAGE_DATA_RETENTION_IN_HOURS = "license.usage.data.retention.period";
    public static final int DEFAULT_LICENSE_USAGE_DATA_RETENTION_IN_HOURS = 2;
    public static final int MIN_LICENSE_USAGE_DATA_RETENTION_IN_HOURS = 2;

    /*
     * Number of accounts for which validation is carried out at a time.
     */
    public static final String LICENSE_VALIDATOR_ACCOUNTS_BATCH_NUMBER = "license.validator.accounts.batch.number";
    // The number table enters this key with the literals 100 and 50, which match these two
    // constants.
    public static final int DEFAULT_LICENSE_VALIDATOR_ACCOUNTS_BATCH_NUMBER = 100;
    public static final int MIN_LICENSE_VALIDATOR_ACCOUNTS_BATCH_NUMBER = 50;

    /*
     * Minimum load on an application required to consider taking rule action.
     */
    public static final int DEFAULT_MINIMUM_LOAD_FOR_RULE_PROCESSING = 100;
    // Registered under the literal key minimum.load.for.rule.processing, which appears only in the
    // static block and in getMinimumLoadForRuleProcessing.
    public static final int MIN_MINIMUM_LOAD_FOR_RULE_PROCESSING = 50;

    // Push notification URI returned verbatim; the enabled switch reads false when missing.
    private static final String PUSH_NOTIFICATION_SERVICE_URI = "push.notification.service.uri";
    private static final String PUSH_NOTIFICATION_SERVICE_ENABLED = "push.notification.service.enabled";

    // Registration retry settings: 3 tries and an interval of 200 by default, both with a floor of
    // 0.
    public static final String METRIC_REGISTRATION_FAILURE_RETRY_COUNT = "metric.registration.failure.retry.count";
    public static final int DEFAULT_METRIC_REGISTRATION_FAILURE_RETRY_COUNT = 3;
    public static final int MIN_METRIC_REGISTRATION_FAILURE_RETRY_COUNT = 0;

    public static final String METRIC_REGISTRATION_FAILURE_RETRY_INTERVAL = "metric.registration.failure.retry.interval";
    public static final int DEFAULT_METRIC_REGISTRATION_FAILURE_RETRY_INTERVAL = 200;
    public static final int MIN_METRIC_REGISTRATION_FAILURE_RETRY_INTERVAL = 0;

    // War room inactivity timeout: default 60, minimum 15.
    public static final String WAR_ROOM_INACTIVITY_TIMEOUT = "war.room.inactivity.timeout";
    public static final int DEFAULT_WAR_ROOM_INACTIVITY_TIMEOUT = 60;
    public static final int MIN_WAR_ROOM_INACTIVITY_TIMEOUT = 15;

    // Not registered; getAnalyticsScheduledQueriesBatchSize parses the raw text directly.
    public static final String ANALYTICS_SCHEDULED_QUERIES_BATCH_SIZE = "analytics.scheduledqueries.batch.size";

    // Migration markers; each getter returns true only when the item exists and its text parses as
    // true.
    public static final String METRIC_TABLE_MIGRATION_FOR_CACHEABLE_INDEX = "appdynamics.metric.table.cacheable.index.migration.done";
    public static final String PROCESS_SNAPSHOT_PROPERTIES_MIGRATION_DONE = "appdynamics.process.snapshot.properties.table.migration.done";
    public static final String PROCESS_SNAPSHOT_ARCHIVE_PROPERTIES_MIGRATION_DONE = "appdynamics.process.snapshot.archive.properties.table.migration.done";
    public static final String HTTP_REQUEST_ACTION_PLAN_MIGRATION_DONE = "appdynamics.http_request_action_plan.table.migration.done";

    // Event service endpoint and key for two deployments; nonEumEventsUseOnPremiseEventSvc decides
    // which pair every event service getter returns.
    public static final String ON_PREMISE_EVENT_SVC_URL = "appdynamics.on.premise.event.service.url";
    public static final String ON_PREMISE_EVENT_SVC_KEY = "appdynamics.on.premise.event.service.key";
    public static final String SAAS_EVENT_SVC_URL = "appdynamics.saas.event.service.url";
    public static final String SAAS_EVENT_SVC_KEY = "appdynamics.saas.event.service.key";
    public static final String NON_EUM_EVENTS_USE_ON_PREMISE_EVENT_SVC = "appdynamics.non.eum.events.use.on.premise.event.service";
    // Proxy settings gathered into a ProxyConfiguration by getNonEumEventServiceProxySettings; the
    // use-ssl switches are read by their own getters.
    public static final String AD_ON_PREMISE_EVENT_SVC_PROXY_HOST = "appdynamics.on.premise.event.service.proxy.host";
    public static final String AD_ON_PREMISE_EVENT_SVC_PROXY_PORT = "appdynamics.on.premise.event.service.proxy.port";
    public static final String AD_ON_PREMISE_EVENT_SVC_PROXY_USER = "appdynamics.on.premise.event.service.proxy.user";
    public static final String AD_ON_PREMISE_EVENT_SVC_PROXY_PASSWORD_FILE = "appdynamics.on.premise.event.service.proxy.password.file";
    public static final String AD_ON_PREMISE_EVENT_SVC_PROXY_USE_SSL = "appdynamics.on.premise.event.service.proxy.use.ssl";

    public static final String AD_SAAS_EVENT_SVC_PROXY_HOST = "appdynamics.saas.event.service.proxy.host";
    public static final String AD_SAAS_EVENT_SVC_PROXY_PORT = "appdynamics.saas.event.service.proxy.port";
    public static final String AD_SAAS_EVENT_SVC_PROXY_USER = "appdynamics.saas.event.service.proxy.user";
    public static final String AD_SAAS_EVENT_SVC_PROXY_PASSWORD_FILE = "appdynamics.saas.event.service.proxy.password.file";
    public static final String AD_SAAS_EVENT_SVC_PROXY_USE_SSL = "appdynamics.saas.event.service.proxy.use.ssl";

    // Analytics feature switches, each read with parseBoolean so a missing item reads as false.
    public static final String IS_ANALYTICS_RELEVANT_FIELDS_ENABLED="analytics.relevant.fields.enabled";

    public static final String IS_ANALYTICS_ADQL_QUERY_CHUNKING_ENABLED="analytics.adql.query.chunking.enabled";

    public static final String IS_ANALYTICS_BUSINESS_OUTCOMES_FLOWMAP_ENABLED="analytics.business.outcomes.flowmap.enabled";

    public static final String IS_ANALYTICS_DECISION_TREE_ANALYSIS_ENABLED="analytics.decision.tree.analysis.enabled";

    public static final String IS_ANALYTICS_TYPE_CONVERSION_ENABLED="analytics.type.conversion.enabled";

    public static final String IS_ANALYTICS_LANDING_PAGE_ENABLED="analytics.landing.page.enabled";

    public static final String IS_ANALYTICS_AUTO_DATA_COLLECTION_ENABLED="analytics.auto.data.collection.enabled";

    public static final String IS_ANALYTICS_METRICS_DIS_PUBLISH_ENABLED="analytics.metrics.dis.publish.enabled";

    public static final String IS_ANALYTICS_METRICS_EMBEDDED_DIS_PUBLISH_ENABLED="analytics.metrics.dis.embedded.publish.enabled";

    // Settings for the remote action service; the host and token getters dereference the cached
    // item directly, while the retry and timeout text is parsed as int.
    public static final String AAS_REMOTE_EXECUTION_ENABLED = "aas.remote.execution.enabled";
    public static final String AAS_SERVICE_DISCOVERY_HOST = "aas.service.discovery.host";
    public static final String AAS_SERVICE_EXECUTION_HOST = "aas.service.execution.host";
    public static final String AAS_MAX_SERVICE_RETRY = "aas.max.service.retry";
    public static final String AAS_READ_TIME_OUT_MILLIS = "aas.read.time.out.millis";
    public static final String AAS_SERVICE_ACL_TOKEN = "aas.service.acl.token";
    public static final String AAS_DISCOVERY_ACL_TOKEN = "aas.discovery.acl.token";
    public static final String AAS_MULTITENANT_CUSTOM_ACTION_LOCAL_EXECUTION_ENABLED = "aas.multitenant.custom.action.local.execution.enabled";

    public static final String DBMON_SERVICE_URL = "dbmon.service.remote.url";

    // Registered with default 10, minimum 1 and maximum 50.
    public static final String DBMON_CONFIG_DATA_RETENTION_PERIOD = "dbmon.config.data.retentionperiod";

    // Read by isCacheBTMetrics; missing means false.
    public static final String BT_METRIC_CACHE_ENABLED = "bt.metric.cache.enabled";

    // getControllerId throws RuntimeException when this item is missing instead of using a
    // default.
    public static final String CONTROLLER_ID = "controller.id";

    // getControllerUniqueId returns the literal default id when this item is missing.
    public static final String CONTROLLER_UNIQUE_ID = "controller.unique.id";

    /**
     * Default value of the controller unique id.
     */
    public static final String CONTROLLER_UNIQUE_ID_DEFAULT = "default";

    /**
     * Push Notification Properties Key
     */
    public static final String PUSH_NOTIFICATION_DEVICE_STALE_DURATION_IN_DAYS = "push.notification.device.stale.duration";
    // Fallback in days when the device stale duration item is missing.
    public static final int    PUSH_NOTIFICATION_DEVICE_STALE_DURATION_IN_DAYS_DEFAULT = 15;

    /**
     * Incident purge batch size.
     */
    public static final String INCIDENT_PURGE_BATCH_SIZE = "appdynamics.incident.purge.batch.size";
    // Incident purge batch bounds: default 1000, minimum 1.
    public static final int MIN_INCIDENT_PURGE_BATCH_SIZE = 1;
    public static final int DEFAULT_INCIDENT_PURGE_BATCH_SIZE = 1000;

    /**
     * RCA Service host name/ip address.
     */
    public static final String RCA_SERVICE_HOST_NAME = "rca.service.hostname";

    /**
     * Size of the thread pool used to handle events.
     */
    public static final String EVENT_HANDLING_THREAD_POOL_SIZE = "event.handling.thread.pool.size";

    // Registered with minimum 1 and maximum 40.
    private static final int DEFAULT_EVENT_HANDLING_THREAD_POOL_SIZE = 4;

    /**
     * Duration that indicates how long to keep metric data after it is determined
     * that the metric is stale
     */
    public static final String METRIC_STALE_DURATION_IN_DAYS = "metric.stale.duration";

    // Health Rule Feature
    /**
     * Whether the limiter to restrict health rules for configured numbers is enabled
     */
    private static final String HEALTH_RULE_LIMITER_ENABLED = "appdynamics.health.rule.limiter.enabled";

    /**
     * How many health rule evaluation items are allowed on a controller-wide basis
     */
    private static final String HEALTH_RULE_EVAL_ITEM_COUNT_PER_CONTROLLER_LIMIT = "appdynamics.health.rule.eval.item.limit.per.controller";
    // Declared fallbacks of Long.MAX_VALUE; the health rule limit getters return the literal
    // Long.MAX_VALUE when an item is missing and parse the text as long otherwise.
    private static final long HEALTH_RULE_EVAL_ITEM_COUNT_PER_CONTROLLER_LIMIT_DEFAULT = Long.MAX_VALUE;

    /**
     * How many health rule evaluation items are allowed on a per health rule basis
     */
    private static final String HEALTH_RULE_EVAL_ITEM_COUNT_LIMIT = "appdynamics.health.rule.eval.item.limit";
    private static final long HEALTH_RULE_EVAL_ITEM_COUNT_LIMIT_DEFAULT = Long.MAX_VALUE;

    /**
     * How many health rule evaluation items are allowed on a per account basis
     */
    private static final String HEALTH_RULE_EVAL_ITEM_COUNT_PER_ACCOUNT_LIMIT = "appdynamics.health.rule.eval.item.limit.per.account";
    private static final long HEALTH_RULE_EVAL_ITEM_COUNT_PER_ACCOUNT_LIMIT_DEFAULT = Long.MAX_VALUE;

    /**
     * How many health rules are allowed on a per controller basis
     */
    private static final String HEALTH_RULE_COUNT_PER_CONTROLLER_LIMIT = "appdynamics.health.rule.count.per.controller.limit";
    private static final long HEALTH_RULE_COUNT_PER_CONTROLLER_LIMIT_DEFAULT = Long.MAX_VALUE;

    /**
     * How many health rules are allowed on a per account basis
     */
    private static final String HEALTH_RULE_COUNT_PER_ACCOUNT_LIMIT = "appdynamics.health.rule.count.limit.per.account";
    private static final long HEALTH_RULE_COUNT_PER_ACCOUNT_LIMIT_DEFAULT = Long.MAX_VALUE;

    /**
     * Controller MDS data consistency checker
     */
    private static final String CONTROLLER_MDS_DATA_CONSISTENCY_CHECKER_ENABLED = "controller.mds.data.consistency.checker.enabled";
    // The consistency checker getter treats a missing item as enabled.
    private static final boolean CONTROLLER_MDS_DATA_CONSISTENCY_CHECKER_ENABLED_DEFAULT = true;

    /**
     * Controller MDS data consistency checking interval.
     */
    private static final String CONTROLLER_MDS_DATA_CONSISTENCY_CHECK_INTERVAL = "controller.mds.data.consistency.check.interval";
    // Fallback interval used by getControllerMdsDataConsistencyCheckInterval when the item is
    // missing.
    private static final long CONTROLLER_MDS_DATA_CONSISTENCY_CHECK_INTERVAL_DEFAULT = 60;

    /**
     * Enables optimization logic that attempts to retrieve just a limited amount of information required for the policy
     * evaluation and severity calculation.
     */
    private static final String POLICY_EVALUATION_SEVERITY_OPTIMIZATION_ENABLED = "appdynamics.policy.evaluation.severity.optimization.enabled";

    /**
     * If this is set, infraViz machine metric mappings will be created.
     */
    private static final String CREATE_MACHINE_METRIC_MAPPINGS_ENABLED = "sim.metrics.metricBrowser.machineMetricMappings.enabled";

    /**
     * Used to configure whether to enable async dual write for machine entities.
     */
    private static final String MDS_ENTITY_SIM_MACHINE_ASYNC_DUAL_WRITE_ENABLED = "mds.entity.sim.machine.async.enabled";

    /**
     * Used to configure whether to enable async dual write for node entities.
     */
    private static final String MDS_ENTITY_NODE_ASYNC_DUAL_WRITE_ENABLED = "mds.entity.node.async.dual.write.enabled";

    /**
     * Used to configure whether to enable async dual write for machine entities.
     */
    private static final String MDS_ENTITY_MACHINE_ASYNC_DUAL_WRITE_ENABLED = "mds.entity.machine.async.dual.write.enabled";

    /**
     * UI Usage Tracking URLs.
     */
    private static final String UI_USAGE_TRACKING_URL = "ui.usage.tracking.url";
    private static final String UI_USAGE_IDENTIFY_URL = "ui.usage.identify.url";

    /**
     * API key used for UI usage tracking.
     */
    private static final String UI_USAGE_TRACKING_API_KEY = "ui.usage.tracking.api.key";

    /**
     * Configuration property for UI usage tracking is stored against this key.
     */
    private static final String UI_KIT_USAGE_TRACKING_KEY = "ui.kit.usage.tracking.key";
    // Usage tracking keys and switches, returned verbatim or read with parseBoolean; writing
    // BACKEND_USAGE_TRACKING_KEY also makes afterConfigurationItemUpdate reset the tracking
    // service.
    private static final String UI_KIT_USAGE_TRACKING_KEY_AMPLITUDE = "ui.kit.usage.tracking.amplitude.key";
    private static final String UI_KIT_USAGE_TRACKING_ENABLED = "ui.kit.usage.tracking.enabled";
    private static final String BACKEND_USAGE_TRACKING_KEY = "backend.usage.tracking.key";
    private static final String BACKEND_USAGE_TRACKING_ENABLED = "backend.usage.tracking.enabled";

    /**
     * Configuration property to control behavior of sending the EUM app instrumented event tracking.
     */
    private static final String SEND_EUM_APP_INSTRUMENTED_TRACK_EVENT_ENABLED = "send.eum.app.instrumented.track.event.enabled";

    /**
     * Number of entity search requests allowed per second per account.
     */
    private static final String ALLOWED_ENTITY_SEARCH_REQUESTS_PER_SEC_PER_ACCOUNT = "appdynamics.entitysearch.max.requests.per.sec.per.account";
    // Entity search rate: 20 requests per second per account by default, capped at 100, floor 0.
    private static final int DEFAULT_ALLOWED_ENTITY_SEARCH_PER_SEC_PER_ACCOUNT = 20;
    private static final int MAX_ALLOWED_ENTITY_SEARCH_REQUESTS_PER_SEC_PER_ACCOUNT = 100;

    /**
     * Entity search request time out
     */
    private static final String ENTITY_SEARCH_REQUEST_TIME_OUT = "appdynamics.entitysearch.request.timeout";
    // Entity search timeout: default 5000, capped at 30000, floor 0.
    private static final int DEFAULT_ENTITY_SEARCH_REQUEST_TIME_OUT = 5000;
    private static final int MAX_ENTITY_SEARCH_REQUEST_TIME_OUT = 30000;

    /**
     * Async UI endpoint time out (in milliseconds)
     */
    private static final String ASYNC_ENDPOINT_REQUEST_TIME_OUT_MS = "appdynamics.ui.async.endpoint.request.timeout";
    // Async endpoint timeout: default 90,000 ms, capped at 120,000 ms, floor 0.
    private static final int DEFAULT_ASYNC_ENDPOINT_REQUEST_TIME_OUT_MS = 90000;
    private static final int MAX_ASYNC_ENDPOINT_REQUEST_TIME_OUT_MS = 120000;

    /**
     * Max db config snapshot batch size for write calls.
     */
    private static final String DBMON_SNAPSHOTS_WRITE_BATCH_SIZE = "dbmon.data.snapshots.write.batch.size";
    // Snapshot write batch bounds 1 to 10,000 with default 1500.
    private static final int MIN_DBMON_SNAPSHOTS_WRITE_BATCH_SIZE = 1;
    private static final int DEFAULT_DBMON_SNAPSHOTS_WRITE_BATCH_SIZE = 1500;
    private static final int MAX_DBMON_SNAPSHOTS_WRITE_BATCH_SIZE = 10000;

    /**
     * Max size limit for incoming db config snapshot queue.
     */
    private static final String DBMON_SNAPSHOTS_QUEUE_SIZE_LIMIT = "dbmon.data.snapshots.queue.size.limit";
    // Snapshot queue size bounds 1 to 100,000 with default 50,000.
    private static final int MIN_DBMON_SNAPSHOTS_QUEUE_SIZE_LIMIT = 1;
    private static final int DEFAULT_DBMON_SNAPSHOTS_QUEUE_SIZE_LIMIT = 50000;
    private static final int MAX_DBMON_SNAPSHOTS_QUEUE_SIZE_LIMIT = 100000;

    /**
     * Max db config snapshot batch size for read calls.
     */
    private static final String DBMON_SNAPSHOTS_READ_BATCH_SIZE = "dbmon.data.snapshots.queue.read.batch.size";
    // Snapshot read batch bounds 1 to 100,000 with default 15,000.
    private static final int MIN_DBMON_SNAPSHOTS_READ_BATCH_SIZE = 1;
    private static final int DEFAULT_DBMON_SNAPSHOTS_READ_BATCH_SIZE = 15000;
    private static final int MAX_DBMON_SNAPSHOTS_READ_BATCH_SIZE = 100000;

    /**
     * Property to enable/disable db config snapshot capture.
     */
    private static final String DBMON_SNAPSHOTS_CAPTURE_ENABLED = "dbmon.data.capture.snapshots";

    /**
     * Configuration property for integrated config cache enabled/disabled.
     */
    public static final String INTEGRATED_CONFIG_CACHE_ENABLED = "integrated.config.cache.enabled";

    /**
     * Configuration property to toggle dashboard limits.
     */
    private static final String CONTROLLER_DASHBOARD_LIMITS = "appdynamics.controller.dashboard.limit.enabled";

    /**
     * Configuration property to enable limits on all entities in the dashboard.
     */
    private static final String CONTROLLER_DASHBOARD_LIMIT_ALL_ENTITIES = "appdynamics.controller.dashboard.limit.all.entities";

    /**
     * Maximum number of REST API requests allowed per account per seconds for each Controller.
     */
    private static final String CONTROLLER_REST_API_REQUESTS_PER_SEC_PER_ACCOUNT = "appdynamics.controller.rest.max.request.per.sec.per.account";
    // REST requests per second per account: default 50, bounds 0 to 100.
    private static final int DEFAULT_CONTROLLER_REST_API_REQUESTS_PER_SEC_PER_ACCOUNT = 50;
    private static final int MIN_CONTROLLER_REST_API_REQUESTS_PER_SEC_PER_ACCOUNT = 0;
    private static final int MAX_CONTROLLER_REST_API_REQUESTS_PER_SEC_PER_ACCOUNT = 100;

    /**
     * GDPR related config properties.
     */
    private static final String GDPR_CUSTOM_EMAIL = "gdpr.custom.email";
    private static final String GDPR_CUSTOM_COMPANY = "gdpr.custom.company";
    private static final String GDPR_CUSTOM_TEXT = "gdpr.custom.text";

    /**
     * Bulk Purge Configurations BT Purge
     */
    private static final String MAX_BT_TO_PURGE_PER_EXECUTION = "max.bt.to.purge.per.execution";
    // Business transaction purge bounds: 1000 per execution by default within 0 to 100,000; the
    // fetch and per-transaction keys below use 1000 in 0 to 100,000 and 10 in 0 to 10,000.
    private static final int MAX_BT_TO_PURGE_PER_EXECUTION_DEFAULT = 1000;
    private static final int MAX_BT_TO_PURGE_PER_EXECUTION_MAX = 100000;
    private static final int MAX_BT_TO_PURGE_PER_EXECUTION_MIN = 0;

    private static final String MAX_BT_PURGE_FETCH_PER_APPLICATION = "max.bt.purge.fetch.per.application";
    private static final int MAX_BT_PURGE_FETCH_PER_APPLICATION_DEFAULT = 1000;
    private static final int MAX_BT_PURGE_FETCH_PER_APPLICATION_MAX = 100000;
    private static final int MAX_BT_PURGE_FETCH_PER_APPLICATION_MIN = 0;

    private static final String MAX_BT_TO_PURGE_PER_TRANSACTION = "max.bt.to.purge.per.transaction";
    private static final int MAX_BT_TO_PURGE_PER_TRANSACTION_DEFAULT = 10;
    private static final int MAX_BT_TO_PURGE_PER_TRANSACTION_MAX = 10000;
    private static final int MAX_BT_TO_PURGE_PER_TRANSACTION_MIN = 0;

    /* Kafka configuration */

    public static final String KAFKA_PREFIX = "kafka.";

    // Key fragments joined as prefix, source and suffix: a source s with the URL suffix gives the
    // prefix followed by s and .url, DEFAULT_URL_PREFIX names the fallback source used by
    // getKafkaUrl, and METADATA_PREFIX with PUSH_ENABLED forms the key read by
    // isMetadataPushEnabled.
    public static final String METADATA_PREFIX = "metadata.";

    public static final String PUSH_ENABLED = "push.enabled";

    public static final String KAFKA_URL = ".url";

    public static final String KAFKA_TOPIC_NAME = ".topic.name";

    public static final String KAFKA_ASYNC = ".async";

    public static final String KAFKA_ENABLED = ".enabled";

    public static final String KAFKA_REFRESH_INTERVAL = ".refresh.interval";

    public static final String KAFKA_NUM_THREADS = ".num.threads";

    public static final String KAFKA_CONSUMER_GROUP = ".consumer.group";

    public static final String KAFKA_SEEK_LATEST = ".seek.latest";

    public static final String METRICS_CONSUMER_SPEC_NAME = "metrics.consumer";

    public static final String DEFAULT_URL_PREFIX = "default";

    /**
     * Controls duplicate partition alteration.
     */
    private static final String  CONTROLLER_DUPLICATE_PARTITION_ALTERATION = "appdynamics.controller.duplicate.partition.alteration";

    /**
     * Machine id used for DIS diagnostics.
     */
    public static final String DIS_DIAGNOSTIC_MACHINEID = "dis.diagnostics.machineId";
    // Machine id default -1 with minimum 0; -1 is accepted only because it is the default, and any
    // other negative value reads back as 0.
    public static final int    DIS_DIAGNOSTIC_MACHINEID_DEFAULT = -1;
    public static final int    DIS_DIAGNOSTIC_MACHINEID_MIN = 0;

    /**
     * Toggle LDAP and SAML authentication for MDS
     */
    public static final String MDS_LDAP_AUTH_ENABLED = "mds.ldap.auth.enabled";
    public static final String MDS_SAML_AUTH_ENABLED = "mds.saml.auth.enabled";

    /**
     * Toggle DIS Relay Producer
     */
    public static final String DIS_RELAY_PRODUCER_ENABLED = "dis.metrics.producer.enabled";

    /**
     * Set to indicate that Net Viz 4-5 Migration is done
     */
    public static final String NETVIZ_4_5_MIGRATION_FLAG = "netviz.4_5.migration.done";

    /**
     * Set to indicate that Net Viz Healthrule migration is complete
     */
    public static final String NETVIZ_HEALTHRULE_MIGRATION_FLAG = "netviz.healthrule.migration.done";

    /**
     * Property indicates if metadata and metric data of older Net Viz relay agents should be purged
     */
    public static final String NETVIZ_PURGE_DATA_FROM_OLDER_AGENTS = "netviz.metadata.purger.purgeDataFromOlderAgents";

    /**
     * Property is characterized by frequency of Network Viz meta data purging thread.
     */
    public static final String NETVIZ_PURGER_TASK_PERIODICITY = "netviz.metadata.purger.periodicity";

    /**
     * Property indicates when Network Viz relay-based data graphs expire
     */
    public static final String NETVIZ_PURGER_EXPIRY_PERIOD = "netviz.metadata.purger.expiryPeriod";

    /**
     * Property indicates if ACI integration is enabled
     */
    public static final String NETVIZ_ACI_INTEGRATION_ENABLED = "netviz.aci.integration.enabled";

    /**
     * Property indicates the threshold for flowmap load time
     */
    public static final String NETVIZ_APP_FLOWMAP_LOAD_TIME_THRESHOLD = "netviz.app.flowmap.load.time.threshold";

    /**
     * Property indicates whether batch query for link metrics will be used
     */
    public static final String NETVIZ_LINK_METRIC_BATCH_QUERY_ENABLED = "netviz.link.metric.batch.query.enabled";

    /**
     * Property indicates the batch size for batch query for link metrics
     */
    public static final String NETVIZ_LINK_METRIC_BATCH_QUERY_SIZE = "netviz.link.metric.batch.query.size";
    // Non-final static fallback; getNetVizMetadataPurgerExpiryPeriod returns whatever it holds at
    // call time when the item is missing.
    public static int NETVIZ_PURGER_EXPIRY_PERIOD_DEFAULT = 15;

    // Fallback for the flowmap load time threshold when its item is missing.
    public static final int NETVIZ_APP_FLOWMAP_LOAD_TIME_THRESHOLD_DEFAULT = 15;

    /**
     * Default batch size for batch query for link metrics
     */
    public static final int NETVIZ_LINK_METRIC_BATCH_QUERY_SIZE_DEFAULT = 5000;

    /**
     * Property to limit the maximum number of flow groups to load per tier in metric browser flow map tree
     */
    public static final String NETVIZ_METRIC_BROWSER_MAX_FLOWGROUPS_PER_TIER = "netviz.metricbrowser.max.flowgroupspertier";
    public static final int NETVIZ_METRIC_BROWSER_MAX_FLOWGROUPS_PER_TIER_DEFAULT = 50000;

    /**
     * Property to limit the maximum number of machines/tiers/applications who have up time to load from DB in metric browser flow map tree
     */
    public static final String NETVIZ_MAX_ENTITIES_LOADED_FROM_DB = "netviz.max.entities.loaded.from.db";
    public static final int NETVIZ_MAX_ENTITIES_LOADED_FROM_DB_DEFAULT = 10000;

    /**
     * Property to limit the maximum number of network links
     */
    public static final String NETVIZ_MAX_NETWORK_LINKS_IN_CACHE = "netviz.metadata.max.networkLinks.in.cache";
    public static final int NETVIZ_MAX_NETWORK_LINKS_IN_CACHE_DEFAULT = 10000;

    /**
     * Disable zerofill when this property is set
     */
    public static final String DISABLE_ZEROFILL_CACHE = "disable.zero.fill";

    /**
     * License allow analytics overage property
     */
    private static final String LICENSE_ALLOW_ANALYTICS_OVERAGE = "license.allow.analytics.overage";
    private static final boolean LICENSE_ALLOW_ANALYTICS_OVERAGE_DEFAULT = false;

    /**
     * Short lived metric purging enabled
     */
    public static final String SHORT_LIVED_METRIC_PURGING_ENABLED = "shortlived.metric.purging.enabled";
    private static final boolean SHORT_LIVED_METRIC_PURGING_ENABLED_DEFAULT = true;

    /**
     * Short lived metric purging max items (max number allowed to be assigned to shortlived)
     */
    public static final String SHORT_LIVED_METRIC_PURGING_MAX_ITEMS = "shortlived.metric.purging.maxitems";
    // Fallback returned by getShortLivedMetricPurgerMaxItems when its item is missing.
    private static final int SHORT_LIVED_METRIC_PURGING_MAX_ITEMS_DEFAULT = 1000;

    /*
     * Configuration for metrics purging
     */
    private static final String JMX_METRIC_PURGING_ENABLED = "metric.purging.jmx.enabled";
    // Package-visible for tests; isJmxMetricPurgingEnabled itself returns the literal false for a
    // missing item.
    @VisibleForTesting
    static final boolean JMX_METRIC_PURGING_ENABLED_DEFAULT = false;
    private static final String EUM_METRIC_PURGING_ENABLED = "metric.purging.eum.enabled";
    private static final boolean EUM_METRIC_PURGING_ENABLED_DEFAULT = true;
    private static final String SIM_CUSTOM_METRIC_PURGING_ENABLED = "sim.metrics.purge.custom.enabled";
    private static final boolean SIM_CUSTOM_METRIC_PURGING_ENABLED_DEFAULT = false;
    private static final String SIM_DISK_METRIC_PURGING_ENABLED = "sim.metrics.purge.disk.enabled";
    private static final boolean SIM_DISK_METRIC_PURGING_ENABLED_DEFAULT = false;
    private static final String SIM_NETWORK_METRIC_PURGING_ENABLED = "sim.metrics.purge.network.enabled";
    private static final boolean SIM_NETWORK_METRIC_PURGING_ENABLED_DEFAULT = false;
    private static final String SIM_PROCESS_METRIC_PURGING_ENABLED = "sim.metrics.purge.process.enabled";
    private static final boolean SIM_PROCESS_METRIC_PURGING_ENABLED_DEFAULT = true;
    private static final String SIM_VOLUME_METRIC_PURGING_ENABLED = "sim.metrics.purge.volume.enabled";
    private static final boolean SIM_VOLUME_METRIC_PURGING_ENABLED_DEFAULT = true;

    /*
     * Configuration for Metric purger expected baseline
     */
    private static final String METRIC_PURGER_EXPECTED_BASELINE = "purger.metrics.expected.baseline";
    private static final String SHORT_LIVED_METRIC_PURGER_EXPECTED_BASELINE = "purger.metrics.shortlived.expected.baseline";
    private static final String EUM_METRIC_PURGER_EXPECTED_BASELINE = "purger.metrics.eum.expected.baseline";
    public static final String NODE_PURGER_EXPECTED_BASELINE = "purger.nodes.expected.baseline";
    private static final String HISTORICAL_NODE_PURGER_EXPECTED_BASELINE = "purger.nodes.historical.expected.baseline";
    private static final String SHORT_LIVED_BTS_PURGER_EXPECTED_BASELINE = "purger.bts.shortlived.expected.baseline";
    private static final String BTS_PURGER_EXPECTED_BASELINE = "purger.bts.expected.baseline";
    private static final String APP_AGENT_PURGER_EXPECTED_BASELINE = "purger.appagents.expected.baseline";
    private static final String ADD_STACKTRACES_PURGER_EXPECTED_BASELINE = "purger.add.stacktraces.expected.baseline";
    private static final String ADD_COLLECTIONS_PURGER_EXPECTED_BASELINE = "purger.add.collections.expected.baseline";
    private static final String ADD_ERRORS_PURGER_EXPECTED_BASELINE = "purger.add.errors.expected.baseline";
    private static final String JMX_INSTANCES_PURGER_EXPECTED_BASELINE = "purger.jmx.instances.expected.baseline";

    // Purge baseline defaults, each registered in the number table with a minimum of 1 and no
    // maximum.
    private static final int METRIC_PURGER_EXPECTED_BASELINE_DEFAULT = 5000;
    private static final int SHORT_LIVED_METRIC_PURGER_BASELINE_COUNT_DEFAULT = 1000;
    private static final int EUM_METRIC_PURGER_EXPECTED_BASELINE_DEFAULT = 10000;
    public static final int NODE_PURGER_EXPECTED_BASELINE_DEFAULT = 2000;
    private static final int HISTORICAL_NODE_PURGER_EXPECTED_BASELINE_DEFAULT = 4000;
    private static final int SHORT_LIVED_BTS_PURGER_EXPECTED_BASELINE_DEFAULT = 100;
    private static final int BTS_PURGER_EXPECTED_BASELINE_DEFAULT = 1000;
    private static final int APP_AGENT_PURGER_EXPECTED_BASELINE_DEFAULT = 1000;
    private static final int ADD_STACKTRACES_PURGER_EXPECTED_BASELINE_DEFAULT = 10000;
    private static final int ADD_COLLECTIONS_PURGER_EXPECTED_BASELINE_DEFAULT = 10;
    private static final int ADD_ERRORS_PURGER_EXPECTED_BASELINE_DEFAULT = 10000;
    private static final int JMX_INSTANCES_PURGER_EXPECTED_BASELINE_DEFAULT = 1000;

    /**
     *  Maximum number of app server agents allowed per controller.
     */
    private static final String APP_SERVER_AGENT_MAX_LIMIT = "app.server.agent.max.limit";
    // App server agent cap: default 100000, minimum 100, no maximum.
    private static final int APP_SERVER_AGENT_MAX_LIMIT_DEFAULT = 100000 ;
    private static final int APP_SERVER_AGENT_MAX_LIMIT_MIN= 100 ;

    // Snapshot Read optimization configuration for snapshot itself
    private static final String  SNAPSHOT_READ_OPTIMIZATION_CACHE_MAXIMUM_SIZE_SNAPSHOT =
            "snapshot.read.optimization.cache.maximum.size.snapshot";

    // Snapshot Read optimization configuration for request segment data
    private static final String  SNAPSHOT_READ_OPTIMIZATION_CACHE_MAXIMUM_SIZE_RSD =
            "snapshot.read.optimization.cache.maximum.size.rsd";

    // Snapshot Read optimization configuration for cache expiration
    private static final String  SNAPSHOT_READ_OPTIMIZATION_CACHE_EXPIRATION_MINUTE =
            "snapshot.read.optimization.cache.expiration.minute";

    // Snapshot read cache defaults, registered with a minimum of 1 and no maximum.
    private static final int SNAPSHOT_READ_OPTIMIZATION_CACHE_MAXIMUM_SIZE_SNAPSHOT_DEFAULT = 1000;

  private static final int SNAPSHOT_READ_OPTIMIZATION_CACHE_MAXIMUM_SIZE_RSD_DEFAULT = 20000;
  private static final int SNAPSHOT_READ_OPTIMIZATION_CACHE_EXPIRATION_MINUTE_DEFAULT = 10;

  // Builds the number table once at class load. Three-argument entries carry a maximum, while
  // two-argument entries store -1, which validate and safeGetValue both treat as no upper bound.
  // The keys are written as literals, so each must match the constant its getter passes, and the
  // three metrics retention ceilings are taken from ControllerFlags here, fixing them for the life
  // of the class.
  static
  {

    // Filled as a plain HashMap and wrapped as unmodifiable at the end of the block, so no other
    // code can add keys or change bounds.
    Map<String, NumberConfigurationItem> numConfigItemsCache = new HashMap<String, NumberConfigurationItem>();
    numConfigItemsCache.put("snapshot.read.optimization.cache.maximum.size.snapshot", new NumberConfigurationItem(SNAPSHOT_READ_OPTIMIZATION_CACHE_MAXIMUM_SIZE_SNAPSHOT_DEFAULT, 1));
    numConfigItemsCache.put("snapshot.read.optimization.cache.maximum.size.rsd", new NumberConfigurationItem(SNAPSHOT_READ_OPTIMIZATION_CACHE_MAXIMUM_SIZE_RSD_DEFAULT, 1));
    numConfigItemsCache.put("snapshot.read.optimization.cache.expiration.minute", new NumberConfigurationItem(SNAPSHOT_READ_OPTIMIZATION_CACHE_EXPIRATION_MINUTE_DEFAULT, 1));

    numConfigItemsCache.put("purger.metrics.expected.baseline", new NumberConfigurationItem(METRIC_PURGER_EXPECTED_BASELINE_DEFAULT, 1));
    numConfigItemsCache.put("purger.metrics.shortlived.expected.baseline", new NumberConfigurationItem(SHORT_LIVED_METRIC_PURGER_BASELINE_COUNT_DEFAULT, 1));
    numConfigItemsCache.put("purger.metrics.eum.expected.baseline", new NumberConfigurationItem(EUM_METRIC_PURGER_EXPECTED_BASELINE_DEFAULT, 1));
    numConfigItemsCache.put("purger.nodes.expected.baseline", new NumberConfigurationItem(NODE_PURGER_EXPECTED_BASELINE_DEFAULT, 1));
    numConfigItemsCache.put("purger.nodes.historical.expected.baseline", new NumberConfigurationItem(HISTORICAL_NODE_PURGER_EXPECTED_BASELINE_DEFAULT, 1));
    numConfigItemsCache.put("purger.bts.shortlived.expected.baseline", new NumberConfigurationItem(SHORT_LIVED_BTS_PURGER_EXPECTED_BASELINE_DEFAULT, 1));
    numConfigItemsCache.put("purger.bts.expected.baseline", new NumberConfigurationItem(BTS_PURGER_EXPECTED_BASELINE_DEFAULT, 1));
    numConfigItemsCache.put("purger.appagents.expected.baseline", new NumberConfigurationItem(APP_AGENT_PURGER_EXPECTED_BASELINE_DEFAULT, 1));
    numConfigItemsCache.put("purger.add.stacktraces.expected.baseline", new NumberConfigurationItem(ADD_STACKTRACES_PURGER_EXPECTED_BASELINE_DEFAULT, 1));
    numConfigItemsCache.put("purger.add.collections.expected.baseline", new NumberConfigurationItem(ADD_COLLECTIONS_PURGER_EXPECTED_BASELINE_DEFAULT, 1));
    numConfigItemsCache.put("purger.add.errors.expected.baseline", new NumberConfigurationItem(ADD_ERRORS_PURGER_EXPECTED_BASELINE_DEFAULT, 1));
    numConfigItemsCache.put("purger.jmx.instances.expected.baseline", new NumberConfigurationItem(JMX_INSTANCES_PURGER_EXPECTED_BASELINE_DEFAULT, 1));

    // Ceilings are read from ControllerFlags at this point; later flag changes do not alter these
    // entries.
    numConfigItemsCache.put("metrics.min.retention.period", new NumberConfigurationItem(DEFAULT_METRICS_MIN_RETENTION_PERIOD, MIN_METRICS_MIN_RETENTION_PERIOD, ControllerFlags.getInstance().getMaxMetricsMinRetentionPeriodHours()));
    numConfigItemsCache.put("metrics.ten.min.retention.period", new NumberConfigurationItem(DEFAULT_METRICS_TEN_MIN_RETENTION_PERIOD, MIN_METRICS_TEN_MIN_RETENTION_PERIOD, ControllerFlags.getInstance().getMaxMetricsTenMinRetentionPeriodHours()));
    numConfigItemsCache.put("metrics.retention.period", new NumberConfigurationItem(DEFAULT_METRICS_RETENTION_PERIOD_DAYS, MIN_METRICS_RETENTION_PERIOD_DAYS, ControllerFlags.getInstance().getMaxMetricsRetentionPeriodDays()));
    numConfigItemsCache.put("max.jmx.instance.mapping.timestamp.update.cache.size", new NumberConfigurationItem(DEFAULT_MAX_JMX_TIMESTAMP_UPDATE_QUEUE_SIZE, MIN_MAX_JMX_TIMESTAMP_UPDATE_QUEUE_SIZE));
    numConfigItemsCache.put("jmx.instance.mapping.timestamp.update.batch.size", new NumberConfigurationItem(DEFAULT_JMX_TIMESTAMP_UPDATE_BATCH_SIZE, MIN_JMX_TIMESTAMP_UPDATE_BATCH_SIZE));
    numConfigItemsCache.put("max.application.diagnostic.data.cache.size", new NumberConfigurationItem(DEFAULT_MAX_ADD_CACHE_SIZE, MIN_MAX_ADD_CACHE_SIZE));
    numConfigItemsCache.put("node.purge.hard.delete.limit", new NumberConfigurationItem(DEFAULT_MAX_NODES_TO_DELETE_HARD, MIN_MAX_NODES_TO_DELETE_HARD));
    numConfigItemsCache.put("node.purge.soft.delete.limit", new NumberConfigurationItem(DEFAULT_MAX_NODES_TO_DELETE_SOFT, MIN_MAX_NODES_TO_DELETE_SOFT));
    numConfigItemsCache.put("stacktrace.application.diagnostic.data.delete.limit", new NumberConfigurationItem(DEFAULT_MAX_STACK_TRACE_ADDS_TO_DELETE, MIN_MAX_STACK_TRACE_ADDS_TO_DELETE));
    numConfigItemsCache.put("error.application.diagnostic.data.delete.limit", new NumberConfigurationItem(DEFAULT_MAX_ERROR_ADDS_TO_DELETE, MIN_MAX_ERROR_ADDS_TO_DELETE));

    numConfigItemsCache.put("node.retention.period", new NumberConfigurationItem(DEFAULT_NODE_RETENTION_PERIOD_HOURS, MIN_NODE_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("application.retention.period", new NumberConfigurationItem(DEFAULT_APPLICATION_RETENTION_PERIOD_HOURS, MIN_APPLICATION_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("tier.retention.period", new NumberConfigurationItem(DEFAULT_TIER_RETENTION_PERIOD_HOURS, MIN_TIER_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("info.point.retention.period", new NumberConfigurationItem(DEFAULT_INFO_POINT_RETENTION_PERIOD, MIN_INFO_POINT_RETENTION_PERIOD));
    numConfigItemsCache.put("backend.retention.period", new NumberConfigurationItem(DEFAULT_BACKEND_RETENTION_PERIOD, MIN_BACKEND_RETENTION_PERIOD));
    numConfigItemsCache.put("error.add.retention.period", new NumberConfigurationItem(DEFAULT_ERROR_ADD_RETENTION_PERIOD_HOURS, MIN_ERROR_ADD_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("sep.add.retention.period", new NumberConfigurationItem(DEFAULT_SEP_ADD_RETENTION_PERIOD_HOURS, MIN_SEP_ADD_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("snapshots.retention.period", new NumberConfigurationItem(DEFAULT_SNAPSHOTS_RETENTION_PERIOD_HOURS, MIN_SNAPSHOTS_RETENTION_PERIOD_HOURS, MAX_SNAPSHOTS_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("process.snapshots.retention.period", new NumberConfigurationItem(DEFAULT_PROCESS_SNAPSHOTS_RETENTION_PERIOD_HOURS, MIN_PROCESS_SNAPSHOTS_RETENTION_PERIOD_HOURS, MAX_PROCESS_SNAPSHOTS_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("machine.snapshots.retention.period", new NumberConfigurationItem(DEFAULT_MACHINE_SNAPSHOTS_RETENTION_PERIOD_HOURS, MIN_MACHINE_SNAPSHOTS_RETENTION_PERIOD_HOURS, MAX_MACHINE_SNAPSHOTS_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("entity.health.retention.period", new NumberConfigurationItem(DEFAULT_ENTITY_HEALTH_PERIOD_HOURS, MIN_ENTITY_HEALTH_PERIOD_HOURS, MAX_ENTITY_HEALTH_PERIOD_HOURS));
    // Default -1 below minimum 0: -1 reads as -1, while -7 reads as 0.
    numConfigItemsCache.put("dis.diagnostics.machineId", new NumberConfigurationItem(DIS_DIAGNOSTIC_MACHINEID_DEFAULT, DIS_DIAGNOSTIC_MACHINEID_MIN));
    numConfigItemsCache.put("events.retention.period", new NumberConfigurationItem(DEFAULT_EVENTS_RETENTION_PERIOD_HOURS, MIN_EVENTS_RETENTION_PERIOD_HOURS, MAX_EVENTS_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("incidents.retention.period", new NumberConfigurationItem(DEFAULT_INCIDENTS_RETENTION_PERIOD_HOURS, MIN_INCIDENTS_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("caches.retention.period", new NumberConfigurationItem(DEFAULT_CACHE_RETENTION_PERIOD_HOURS, MIN_CACHE_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("baseline.cache.retention.period", new NumberConfigurationItem(DEFAULT_CACHE_RETENTION_PERIOD_HOURS, MIN_CACHE_RETENTION_PERIOD_HOURS));

    numConfigItemsCache.put("http.session.inactive.timeout", new NumberConfigurationItem(DEFAULT_SESSION_INACTIVE_TIMEOUT_SECS, MIN_SESSION_INACTIVE_TIMEOUT_SECS));
    // Default -1 below minimum 60: a stored -1 reads as -1, while a stored 30 reads as 60.
    numConfigItemsCache.put("ui.inactivity.timeout", new NumberConfigurationItem(DEFAULT_UI_INACTIVITY_TIMEOUT_SECS, MIN_UI_INACTIVITY_TIMEOUT_SECS));

    numConfigItemsCache.put("agent.session.timeout", new NumberConfigurationItem(DEFAULT_AGENT_SESSION_TIMEOUT_SECS, MIN_AGENT_SESSION_TIMEOUT_SECS));
    numConfigItemsCache.put("events.cache.retention.period", new NumberConfigurationItem(DEFAULT_CACHE_RETENTION_PERIOD_HOURS, MIN_CACHE_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("eventcounts.cache.retention.period", new NumberConfigurationItem(DEFAULT_COUNTCACHE_RETENTION_PERIOD_HOURS, MIN_CACHE_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("rsd.cache.retention.period", new NumberConfigurationItem(DEFAULT_CACHE_RETENTION_PERIOD_HOURS, MIN_CACHE_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("psd.cache.retention.period", new NumberConfigurationItem(DEFAULT_CACHE_RETENTION_PERIOD_HOURS, MIN_CACHE_RETENTION_PERIOD_HOURS));
    numConfigItemsCache.put("msd.cache.retention.period", new NumberConfigurationItem(DEFAULT_CACHE_RETENTION_PERIOD_HOURS, MIN_CACHE_RETENTION_PERIOD_HOURS));

    numConfigItemsCache.put("metrics.buffer.size", new NumberConfigurationItem(DEFAULT_METRICS_BUFFERS_SIZE_MB, MIN_METRICS_BUFFERS_SIZE_MB));
    numConfigItemsCache.put("snapshots.buffer.size", new NumberConfigurationItem(DEFAULT_SNAPSHOTS_BUFFERS_SIZE_MB, MIN_SNAPSHOTS_BUFFERS_SIZE_MB));
    numConfigItemsCache.put("process.snapshots.buffer.size", new NumberConfigurationItem(DEFAULT_PROCESS_SNAPSHOTS_BUFFERS_SIZE_MB, MIN_PROCESS_SNAPSHOTS_BUFFERS_SIZE_MB));
    numConfigItemsCache.put("machine.snapshots.buffer.size", new NumberConfigurationItem(DEFAULT_MACHINE_SNAPSHOTS_BUFFERS_SIZE_MB, MIN_MACHINE_SNAPSHOTS_BUFFERS_SIZE_MB));
    numConfigItemsCache.put("entity.health.buffer.size", new NumberConfigurationItem(DEFAULT_ENTITY_HEALTH_BUFFERS_SIZE_MB, MIN_ENTITY_HEALTH_BUFFERS_SIZE_MB));
    numConfigItemsCache.put("events.buffer.size", new NumberConfigurationItem(DEFAULT_EVENTS_BUFFERS_SIZE_MB, MIN_EVENTS_BUFFERS_SIZE_MB));
    numConfigItemsCache.put("events.notification.clamp.size", new NumberConfigurationItem(DEFAULT_EVENTS_NOTIFICATION_EMAIL_CLAMP_SIZE, MIN_EVENTS_NOTIFICATION_EMAIL_CLAMP_SIZE));
    // Minimum equals the default here, so values under 15000 read back as 15000; the socket
    // timeout below does the same with 30000.
    numConfigItemsCache.put("mail.smtp.connectiontimeout", new NumberConfigurationItem(DEFAULT_MAIL_SMTP_CONNECTION_TIMEOUT, 15000));

    numConfigItemsCache.put("mail.smtp.socketiotimeout", new NumberConfigurationItem(DEFAULT_MAIL_SMTP_SOCKET_IO_TIMEOUT, 30000));
    numConfigItemsCache.put("node.permanent.deletion.period", new NumberConfigurationItem(DEFAULT_NODE_PERMANENT_DELETION_PERIOD_IN_HOURS, MIN_NODE_PERMANENT_DELETION_PERIOD_IN_HOURS));
    // Default 0 with minimum 24; only 0 or values of 24 and above survive unchanged.
    numConfigItemsCache.put("backend.permanent.deletion.period", new NumberConfigurationItem(DEFAULT_BACKEND_PERMANENT_DELETION_PERIOD_IN_HOURS, MIN_BACKEND_PERMANENT_DELETION_PERIOD_IN_HOURS));
    numConfigItemsCache.put("application.diagnostic.data.retention.period.after.jvm.restart", new NumberConfigurationItem(DEFAULT_ADDS_RETENTION_PERIOD_AFTER_JVM_RESTART_IN_HOURS, MIN_ADDS_RETENTION_PERIOD_AFTER_JVM_RESTART_IN_HOURS, MAX_ADDS_RETENTION_PERIOD_AFTER_JVM_RESTART_IN_HOURS));
    numConfigItemsCache.put("stacktrace.application.diagnostic.data.retention.period.in.days", new NumberConfigurationItem(DEFAULT_STACKTRACE_ADD_RETENTION_PERIOD_IN_DAYS, MIN_STACKTRACE_ADD_RETENTION_PERIOD_IN_DAYS));
    numConfigItemsCache.put("stacktrace.application.diagnostic.data.purge.frequency.in.minutes", new NumberConfigurationItem(DEFAULT_STACKTRACE_ADD_PURGE_FREQUENCY_IN_MINUTES, MIN_STACKTRACE_ADD_PURGE_FREQUENCY_IN_MINUTES));
    numConfigItemsCache.put("application.diagnostic.data.updating.period.in.seconds", new NumberConfigurationItem(DEFAULT_ADD_UPDATING_PERIOD_IN_SECONDS, MIN_ADD_UPDATING_PERIOD_IN_SECONDS));
    numConfigItemsCache.put("application.diagnostic.data.updating.batch.count", new NumberConfigurationItem(DEFAULT_ADD_UPDATING_BATCH_COUNT, MIN_ADD_UPDATING_BATCH_COUNT));
    numConfigItemsCache.put("federated.entity.status.updating.period.in.seconds", new NumberConfigurationItem(DEFAULT_FEDERATED_ENTITY_STATUS_UPDATING_PERIOD_IN_SECONDS, MIN_FEDERATED_ENTITY_STATUS_UPDATING_PERIOD_IN_SECONDS));
    numConfigItemsCache.put("federated.backend.resolution.cache.size", new NumberConfigurationItem(DEFAULT_FEDERATED_BACKEND_RESOLUTION_CACHE_SIZE, MIN_FEDERATED_BACKEND_RESOLUTION_CACHE_SIZE));
    numConfigItemsCache.put("federated.backend.resolution.cache.duration.in.minutes", new NumberConfigurationItem(DEFAULT_FEDERATION_BACKEND_RESOLUTION_CACHE_DURATION_IN_MINUTES, MIN_FEDERATION_BACKEND_RESOLUTION_CACHE_DURATION_IN_MINUTES));
    numConfigItemsCache.put("federated.unresolved.entities.queue.size", new NumberConfigurationItem(DEFAULT_FEDERATED_UNRESOLVED_ENTITIES_QUEUE_SIZE, MIN_FEDERATED_UNRESOLVED_ENTITIES_QUEUE_SIZE));
    numConfigItemsCache.put("federated.resolved.external.metadata.entity.cache.size", new NumberConfigurationItem(DEFAULT_FEDERATED_RESOLVED_EXTERNAL_METADATA_ENTITY_CACHE_SIZE, MIN_FEDERATED_RESOLVED_EXTERNAL_METADATA_ENTITY_CACHE_SIZE));

    // Federation connection and timeout settings
    numConfigItemsCache.put("federation.max.connection.per.route", new NumberConfigurationItem(DEFAULT_FEDERATION_MAX_CONNECTION_PER_ROUTE, MIN_FEDERATION_MAX_CONNECTION_PER_ROUTE));
    numConfigItemsCache.put("federation.resource.read.timout.ms", new NumberConfigurationItem(DEFAULT_FEDERATION_RESOURCE_READ_TIMEOUT_MS, MIN_FEDERATION_RESOURCE_READ_TIMEOUT_MS));
    numConfigItemsCache.put("federation.resource.connect.timout.ms", new NumberConfigurationItem(DEFAULT_FEDERATION_RESOURCE_CONNECT_TIMEOUT_MS, MIN_FEDERATION_RESOURCE_CONNECT_TIMEOUT_MS));
    numConfigItemsCache.put("federation.max.connection.total", new NumberConfigurationItem(DEFAULT_FEDERATION_MAX_CONNECTION_TOTAL, MIN_FEDERATION_MAX_CONNECTION_TOTAL));
    numConfigItemsCache.put("federated.entity.status.updating.batch", new NumberConfigurationItem(DEFAULT_FEDERATED_ENTITY_STATUS_UPDATING_BATCH_SIZE, MIN_FEDERATED_ENTITY_STATUS_UPDATING_BATCH_SIZE));
    numConfigItemsCache.put("federated.entity.resolution.maxRequestTries", new NumberConfigurationItem(DEFAULT_FEDERATED_ENTITY_RESOLUTION_MAX_REQUEST_TRIES, MIN_FEDERATED_ENTITY_RESOLUTION_MAX_REQUEST_TRIES));
    numConfigItemsCache.put("federation.max.outstanding.self.backend.resolutions", new NumberConfigurationItem(DEFAULT_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS, MIN_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS));
    numConfigItemsCache.put("federation.thread.pool.size", new NumberConfigurationItem(DEFAULT_FEDERATION_THREAD_POOL_SIZE, MIN_FEDERATION_THREAD_POOL_SIZE, MAX_FEDERATION_THREAD_POOL_SIZE));
    numConfigItemsCache.put("federation.max.friend.configs.permitted", new NumberConfigurationItem(DEFAULT_FEDERATION_MAX_FRIEND_CONFIGS_PERMITTED, MIN_FEDERATION_MAX_FRIEND_CONFIGS_PERMITTED, MAX_FEDERATION_MAX_FRIEND_CONFIGS_PERMITTED));
    numConfigItemsCache.put("federation.max.outstanding.self.backend.resolutions.per.friend", new NumberConfigurationItem(DEFAULT_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS_PER_FRIEND, MIN_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS_PER_FRIEND, MAX_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS_PER_FRIEND));
    numConfigItemsCache.put("federated.entity.health.fetch.thread.size", new NumberConfigurationItem(DEFAULT_FEDERATED_ENTITY_HEALTH_FETCH_THREAD_SIZE, MIN_FEDERATED_ENTITY_HEALTH_FETCH_THREAD_SIZE));

    numConfigItemsCache.put("write.thread.count", new NumberConfigurationItem(DEFAULT_WRITE_THREAD_COUNT, MIN_WRITE_THREAD_COUNT));

    numConfigItemsCache.put("read.thread.count", new NumberConfigurationItem(DEFAULT_READ_THREAD_COUNT, MIN_READ_THREAD_COUNT));
    numConfigItemsCache.put("tss.retention.period", new NumberConfigurationItem(DEFAULT_TSS_RETENTION_PERIOD_DAYS, MIN_TSS_RETENTION_PERIOD_DAYS, MAX_TSS_RETENTION_PERIOD_DAYS));
    numConfigItemsCache.put("tss.buffer.size", new NumberConfigurationItem(DEFAULT_TOP_SUM_STATS_BUFFERS_SIZE_MB, MIN_TOP_SUM_STATS_BUFFERS_SIZE_MB));
    numConfigItemsCache.put("tss.detailstring.retention.size", new NumberConfigurationItem(DEFAULT_TSS_DETAIL_STRING_RETENTION_PERIOD_SIZE, MIN_TSS_DETAIL_STRING_RETENTION_PERIOD_SIZE, MAX_TSS_DETAIL_STRING_RETENTION_PERIOD_SIZE));

    numConfigItemsCache.put("audit.log.retention.period", new NumberConfigurationItem(DEFAULT_AUDIT_LOG_RETENTION_PERIOD_HOURS, MIN_AUDIT_LOG_RETENTION_PERIOD_HOURS));

    numConfigItemsCache.put("concurrent.agent.restarts", new NumberConfigurationItem(DEFAULT_AGENT_BATCH_RESTART_SIZE, MIN_AGENT_BATCH_RESTART_SIZE));
    numConfigItemsCache.put("agent.restart.interval", new NumberConfigurationItem(DEFAULT_AGENT_BATCH_RESTART_INTERVAL_MINS, MIN_AGENT_BATCH_RESTART_INTERVAL_MINS));

    // Literal minimums 2 and 10 equal the defaults, so any lower value reads back as the default.
    numConfigItemsCache.put("account.purge.limit", new NumberConfigurationItem(DEFAULT_ACCOUNT_PURGE_LIMIT, 2, MAX_ACCOUNT_PURGE_LIMIT));
    numConfigItemsCache.put("account.purge.application.limit", new NumberConfigurationItem(DEFAULT_ACCOUNT_PURGE_APPLICATION_LIMIT, 10, MAX_ACCOUNT_PURGE_APPLICATION_LIMIT));

    // Registered as default 0 and minimum 0 with no maximum.
    numConfigItemsCache.put("max.number.of.dotnet.appagent.license.units.per.machine", new NumberConfigurationItem(0, 0));
    numConfigItemsCache.put("events.upload.limit.per.min", new NumberConfigurationItem(DEFAULT_EVENTS_UPLOAD_LIMIT_PER_MIN, MIN_EVENTS_UPLOAD_LIMIT_PER_MIN));
    numConfigItemsCache.put("rsds.upload.limit.per.min", new NumberConfigurationItem(DEFAULT_RSDS_UPLOAD_LIMIT_PER_MIN, MIN_RSDS_UPLOAD_LIMIT_PER_MIN));
    numConfigItemsCache.put("psds.upload.limit.per.min", new NumberConfigurationItem(DEFAULT_PSDS_UPLOAD_LIMIT_PER_MIN, MIN_PSDS_UPLOAD_LIMIT_PER_MIN));
    numConfigItemsCache.put("msds.upload.limit.per.min", new NumberConfigurationItem(DEFAULT_MSDS_UPLOAD_LIMIT_PER_MIN, MIN_MSDS_UPLOAD_LIMIT_PER_MIN));

    numConfigItemsCache.put("controller.metric.registration.limit", new NumberConfigurationItem(DEFAULT_CONTROLLER_METRIC_REGISTRATION_LIMIT, MIN_CONTROLLER_METRIC_REGISTRATION_LIMIT));
    numConfigItemsCache.put("metric.registration.limit", new NumberConfigurationItem(DEFAULT_ACCOUNT_METRIC_REGISTRATION_LIMIT, MIN_ACCOUNT_METRIC_REGISTRATION_LIMIT));
    numConfigItemsCache.put("application.metric.registration.limit", new NumberConfigurationItem(DEFAULT_APPLICATION_METRIC_REGISTRATION_LIMIT, MIN_APPLICATION_METRIC_REGISTRATION_LIMIT));
    numConfigItemsCache.put("application.custom.metric.registration.limit", new NumberConfigurationItem(DEFAULT_APPLICATION_CUSTOM_METRIC_REGISTRATION_LIMIT, MIN_APPLICATION_CUSTOM_METRIC_REGISTRATION_LIMIT));
    numConfigItemsCache.put("backend.registration.limit", new NumberConfigurationItem(DEFAULT_BACKEND_REGISTRATION_LIMIT, MIN_BACKEND_REGISTRATION_LIMIT));

    numConfigItemsCache.put("backend.config.resolution.interval",
        new NumberConfigurationItem(DEFAULT_BACKEND_CONFIG_RESOLUTION_INTERVAL, MIN_BACKEND_CONFIG_RESOLUTION_INTERVAL, MAX_BACKEND_CONFIG_RESOLUTION_INTERVAL));

    numConfigItemsCache.put("backend.config.resolution.batch.size",
        new NumberConfigurationItem(DEFAULT_BACKEND_CONFIG_RESOLUTION_BATCH_SIZE, MIN_BACKEND_CONFIG_RESOLUTION_BATCH_SIZE, MAX_BACKEND_CONFIG_RESOLUTION_BATCH_SIZE));

    //thread pool sizes
    numConfigItemsCache.put("health.rule.thread.pool.size", new NumberConfigurationItem(DEFAULT_HEALTH_RULE_THREAD_POOL_SIZE, MIN_POLICY_ENGINE_THREAD_POOL_SIZE, MAX_POLICY_ENGINE_THREAD_POOL_SIZE));
    numConfigItemsCache.put("policy.thread.pool.size", new NumberConfigurationItem(DEFAULT_POLICY_THREAD_POOL_SIZE, MIN_POLICY_ENGINE_THREAD_POOL_SIZE, MAX_POLICY_ENGINE_THREAD_POOL_SIZE));
    numConfigItemsCache.put("digest.thread.pool.size", new NumberConfigurationItem(DEFAULT_DIGEST_THREAD_POOL_SIZE, MIN_POLICY_ENGINE_THREAD_POOL_SIZE, MAX_POLICY_ENGINE_THREAD_POOL_SIZE));

    //event processing queue
    numConfigItemsCache.put("event.processing.queue.max.allowed.backlog",
        new NumberConfigurationItem(Integer.MAX_VALUE, 0, Integer.MAX_VALUE));

    //custom action
    numConfigItemsCache.put("custom.action.max.new.actions.per.min", new NumberConfigurationItem(DEFAULT_CUSTOM_ACTION_MAX_NEW_ACTIONS_PER_MIN, MIN_CUSTOM_ACTION_MAX_NEW_ACTIONS_PER_MIN));

    //Alert action limits
    numConfigItemsCache.put("max.email.actions.per.min", new NumberConfigurationItem(DEFAULT_MAX_EMAIL_ACTIONS_PER_MIN, MIN_EMAIL_ACTIONS_PER_MIN));
    numConfigItemsCache.put("max.sms.actions.per.min", new NumberConfigurationItem(DEFAULT_MAX_SMS_ACTIONS_PER_MIN, MIN_SMS_ACTIONS_PER_MIN));
    numConfigItemsCache.put("max.http.actions.per.min", new NumberConfigurationItem(DEFAULT_MAX_HTTP_ACTIONS_PER_MIN, MIN_HTTP_ACTIONS_PER_MIN));
    numConfigItemsCache.put("appdynamics.max.jira.actions.per.min.per.account", new NumberConfigurationItem(DEFAULT_ALLOWED_JIRA_ACTIONS_PER_MIN_PER_ACCOUNT, 0, MAX_ALLOWED_JIRA_ACTIONS_PER_MIN_PER_ACCOUNT));
    numConfigItemsCache.put("appdynamics.max.jira.requests.per.sec.per.account", new NumberConfigurationItem(DEFAULT_ALLOWED_JIRA_REQUESTS_PER_SEC_PER_ACCOUNT, 0, MAX_ALLOWED_JIRA_REQUESTS_PER_SEC_PER_ACCOUNT));
    numConfigItemsCache.put("appdynamics.max.jira.actions.per.min.per.healthrule", new NumberConfigurationItem(DEFAULT_ALLOWED_JIRA_ACTIONS_PER_MIN_PER_HEALTHRULE, 0, MAX_ALLOWED_JIRA_ACTIONS_PER_MIN_PER_HEALTHRULE));

    //App/machine agent new action limits
    numConfigItemsCache.put("app.agent.max.new.actions.per.min", new NumberConfigurationItem(DEFAULT_APP_AGENT_MAX_NEW_ACTIONS_PER_MIN, MIN_APP_AGENT_MAX_NEW_ACTIONS_PER_MIN));
    numConfigItemsCache.put("machine.agent.max.new.actions.per.min", new NumberConfigurationItem(DEFAULT_MACHINE_AGENT_MAX_NEW_ACTIONS_PER_MIN, MIN_MACHINE_AGENT_MAX_NEW_ACTIONS_PER_MIN));

    //app/machine agent action lifetime
    numConfigItemsCache.put("app.agent.pending.actions.timeout", new NumberConfigurationItem(DEFAULT_APP_AGENT_PENDING_ACTIONS_TIMEOUT, MIN_APP_AGENT_PENDING_ACTIONS_TIMEOUT));
    numConfigItemsCache.put("machine.agent.pending.actions.timeout", new NumberConfigurationItem(DEFAULT_MACHINE_AGENT_PENDING_ACTIONS_TIMEOUT, MIN_MACHINE_AGENT_PENDING_ACTIONS_TIMEOUT));

    //app/machine agent in-progress action timeouts
    numConfigItemsCache.put("app.agent.in-progress.actions.timeout", new NumberConfigurationItem(DEFAULT_APP_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT, MIN_APP_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT));
    numConfigItemsCache.put("machine.agent.in-progress.actions.timeout", new NumberConfigurationItem(DEFAULT_MACHINE_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT, MIN_MACHINE_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT));

    //License usage
    numConfigItemsCache.put("license.usage.data.retention.period", new NumberConfigurationItem(2, 2));
    numConfigItemsCache.put("license.validator.accounts.batch.number", new NumberConfigurationItem(100, 50));
    // Minimum load for rule processing: default 100, minimum 50.
    numConfigItemsCache.put("minimum.load.for.rule.processing", new NumberConfigurationItem(DEFAULT_MINIMUM_LOAD_FOR_RULE_PROCESSING, MIN_MINIMUM_LOAD_FOR_RULE_PROCESSING));

    //Events Service
    numConfigItemsCache.put("eventsvc.events.retrieval.size", new NumberConfigurationItem(DEFAULT_EVENTSVC_EVENTS_RETRIEVAL_SIZE, MIN_EVENTSVC_EVENTS_RETRIEVAL_SIZE , MAX_EVENTSVC_EVENTS_RETRIEVAL_SIZE));
    numConfigItemsCache.put("eventsvc.snapshots.retrieval.size", new NumberConfigurationItem(DEFAULT_EVENTSVC_SNAPSHOTS_RETRIEVAL_SIZE, MIN_EVENTSVC_SNAPSHOTS_RETRIEVAL_SIZE , MAX_EVENTSVC_SNAPSHOTS_RETRIEVAL_SIZE));

    // Rules
    numConfigItemsCache.put("metric.registration.failure.retry.count", new NumberConfigurationItem(DEFAULT_METRIC_REGISTRATION_FAILURE_RETRY_COUNT, MIN_METRIC_REGISTRATION_FAILURE_RETRY_COUNT));
    numConfigItemsCache.put("metric.registration.failure.retry.interval", new NumberConfigurationItem(DEFAULT_METRIC_REGISTRATION_FAILURE_RETRY_INTERVAL, MIN_METRIC_REGISTRATION_FAILURE_RETRY_INTERVAL));

    // War room inactivity timeout
    numConfigItemsCache.put("war.room.inactivity.timeout", new NumberConfigurationItem(DEFAULT_WAR_ROOM_INACTIVITY_TIMEOUT, MIN_WAR_ROOM_INACTIVITY_TIMEOUT));

    // Audit log file settings.
    numConfigItemsCache.put("audit.log.file.size", new NumberConfigurationItem(AUDIT_LOG_FILE_SIZE_DEFAULT, AUDIT_LOG_FILE_SIZE_MIN));
    numConfigItemsCache.put("audit.log.file.count", new NumberConfigurationItem(AUDIT_LOG_FILE_COUNT_DEFAULT, AUDIT_LOG_FILE_COUNT_MIN));

    //incident purge config
    numConfigItemsCache.put("appdynamics.incident.purge.batch.size", new NumberConfigurationItem(DEFAULT_INCIDENT_PURGE_BATCH_SIZE, MIN_INCIDENT_PURGE_BATCH_SIZE));

    //DB Visibility
    numConfigItemsCache.put("dbmon.config.data.retentionperiod", new NumberConfigurationItem(10, 1, 50));
    numConfigItemsCache.put("dbmon.config.max.custommetric", new NumberConfigurationItem(20, 1, 50));
    numConfigItemsCache.put("dbmon.event.publisher.thread.pool.size", new NumberConfigurationItem(20, 5, 50));

    //event handling
    numConfigItemsCache.put("event.handling.thread.pool.size", new NumberConfigurationItem(DEFAULT_EVENT_HANDLING_THREAD_POOL_SIZE, 1, 40));

    // Entity search configuration settings.
    numConfigItemsCache.put("appdynamics.entitysearch.max.requests.per.sec.per.account", new NumberConfigurationItem(DEFAULT_ALLOWED_ENTITY_SEARCH_PER_SEC_PER_ACCOUNT, 0, MAX_ALLOWED_ENTITY_SEARCH_REQUESTS_PER_SEC_PER_ACCOUNT));
    numConfigItemsCache.put("appdynamics.entitysearch.request.timeout", new NumberConfigurationItem(DEFAULT_ENTITY_SEARCH_REQUEST_TIME_OUT, 0, MAX_ENTITY_SEARCH_REQUEST_TIME_OUT));

    // UI async endpoint request timeout.
    numConfigItemsCache.put("appdynamics.ui.async.endpoint.request.timeout", new NumberConfigurationItem(DEFAULT_ASYNC_ENDPOINT_REQUEST_TIME_OUT_MS, 0, MAX_ASYNC_ENDPOINT_REQUEST_TIME_OUT_MS));

    // Maximum open period for incidents.
    numConfigItemsCache.put("appdynamics.incidents.max.open.period", new NumberConfigurationItem(DEFAULT_INCIDENTS_MAX_OPEN_PERIOD_HOURS, MIN_INCIDENTS_MAX_OPEN_PERIOD_HOURS, MAX_INCIDENTS_MAX_OPEN_PERIOD_HOURS));

    // DbMon Data Queue configurations
    numConfigItemsCache.put("dbmon.data.snapshots.write.batch.size", new NumberConfigurationItem(DEFAULT_DBMON_SNAPSHOTS_WRITE_BATCH_SIZE, MIN_DBMON_SNAPSHOTS_WRITE_BATCH_SIZE, MAX_DBMON_SNAPSHOTS_WRITE_BATCH_SIZE));
    numConfigItemsCache.put("dbmon.data.snapshots.queue.size.limit", new NumberConfigurationItem(DEFAULT_DBMON_SNAPSHOTS_QUEUE_SIZE_LIMIT, MIN_DBMON_SNAPSHOTS_QUEUE_SIZE_LIMIT, MAX_DBMON_SNAPSHOTS_QUEUE_SIZE_LIMIT));
    numConfigItemsCache.put("dbmon.data.snapshots.queue.read.batch.size", new NumberConfigurationItem(DEFAULT_DBMON_SNAPSHOTS_READ_BATCH_SIZE, MIN_DBMON_SNAPSHOTS_READ_BATCH_SIZE, MAX_DBMON_SNAPSHOTS_READ_BATCH_SIZE));

    // Controller REST rate limit per account.
    numConfigItemsCache.put("appdynamics.controller.rest.max.request.per.sec.per.account", new NumberConfigurationItem(DEFAULT_CONTROLLER_REST_API_REQUESTS_PER_SEC_PER_ACCOUNT, MIN_CONTROLLER_REST_API_REQUESTS_PER_SEC_PER_ACCOUNT, MAX_CONTROLLER_REST_API_REQUESTS_PER_SEC_PER_ACCOUNT));

    //Config for transaction deletion
    //limit for deleting transactions per execution
    numConfigItemsCache.put("max.bt.to.purge.per.execution", new NumberConfigurationItem(MAX_BT_TO_PURGE_PER_EXECUTION_DEFAULT, MAX_BT_TO_PURGE_PER_EXECUTION_MIN, MAX_BT_TO_PURGE_PER_EXECUTION_MAX));
    //limit for fetching transactions per application
    numConfigItemsCache.put("max.bt.purge.fetch.per.application", new NumberConfigurationItem(MAX_BT_PURGE_FETCH_PER_APPLICATION_DEFAULT, MAX_BT_PURGE_FETCH_PER_APPLICATION_MIN, MAX_BT_PURGE_FETCH_PER_APPLICATION_MAX));
    //limit for deleting transactions per transaction
    numConfigItemsCache.put("max.bt.to.purge.per.transaction", new NumberConfigurationItem(MAX_BT_TO_PURGE_PER_TRANSACTION_DEFAULT, MAX_BT_TO_PURGE_PER_TRANSACTION_MIN, MAX_BT_TO_PURGE_PER_TRANSACTION_MAX));

    // App server agent limit
    numConfigItemsCache.put("app.server.agent.max.limit", new NumberConfigurationItem(APP_SERVER_AGENT_MAX_LIMIT_DEFAULT, APP_SERVER_AGENT_MAX_LIMIT_MIN));

    // From here on the static field holds only the unmodifiable view.
    numberItemsCache = Collections.unmodifiableMap(numConfigItemsCache);
  }

  // EJB used by updateEUMApplicationConfigurationTimestamp to list applications and reach each
  // one's configuration entity.
  @EJB
  protected IApplicationManagerInternal       applicationManager;
  @Inject
  private CacheAdmin entityCache;
  // Checks per-property UPDATE permission in setConfigurationValue for callers without the system
  // role.
  @Inject
  private IPermissionsManagerInternal permissionsManager;
  @Inject
  private AuditLogService auditLogService;
  // Reset by afterConfigurationItemUpdate when the backend usage tracking key is written.
  @Inject
  private TrackingService trackingService;
  // Owns the two backend resolution flags that setControllerFlagInternal refuses to set.
  @Inject
  private BackendConfigCacheService backendConfigCacheService;

    // used to publish configuration changes
    @Inject
    private PubSubService pubSubService;

    /***
     * for db queries we need to directly access dataSource<br>
     */
    @Inject
    @ControllerDataSource
    private DataSource datasource;

    // License module lookup keyed by account id and module name, used by the two lite-edition
    // checks.
    @Inject
    @Named(value="licenseModules")
    private LicenseModules licenseModules;

  // Non-final fallback of 720 (12 * 60), used by getNetVizMetadataPurgerTaskPeriodicity when its
  // item is missing.
  public static int NETVIZ_PURGER_TASK_PERIODICITY_DEFAULT = 12* 60;

  // No-argument constructor for the container; dependencies arrive through @EJB and @Inject.
  public ConfigurationManagerBean()
  {
  }

  // Test-only constructor that takes a permissions manager instead of relying on injection.
  @VisibleForTesting
  protected ConfigurationManagerBean(IPermissionsManagerInternal permissionsManager)
  {
    this.permissionManager = permissionsManager;
  }

	// The anomaly detection getters read raw strings; the switches are true only when the item
	// exists and its text parses as true, ignoring case.
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isAnomalyDetectionEnabled() {
    	final String isEnabled = (String)getSafeConfigurationPropertyValue("anomaly.detection.enabled");
		return isEnabled != null && Boolean.parseBoolean(isEnabled);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isRcaSnapshotListEnabled() {
		final String isEnabled = (String)getSafeConfigurationPropertyValue("anomaly.detection.snapshots.enabled");
		return isEnabled != null && Boolean.parseBoolean(isEnabled);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getKafkaInputTopicForAnomalyDetection() {
		return (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.consumer.topic");
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getKafkaBootstrapServersForAnomalyDetection() {
		return (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.consumer.bootstrap.servers");
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getKafkaGroupIdForAnomalyDetection() {
		return (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.consumer.group.id");
	}

    // Consumer thread count: 1 when the item is missing, otherwise Integer.parseInt of the text,
    // which throws NumberFormatException for non-numeric text.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getKafkaConsumerThreadsForAnomalyDetection(){

        String consumerThreads= (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.consumer.threads");
        return consumerThreads == null? 1 :Integer.parseInt(consumerThreads);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getAnomalyDetectionServiceUrl() {
        return (String)getSafeConfigurationPropertyValue("anomaly.detection.service.url");
    }

    //ADCons Kafka consumer poll time out config
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getKafkaPollTimeoutMillisForAnomalyDetection(){
        // Poll timeout falls back to 10000 ms when the item is missing; present text is parsed as
        // long.
        String pollTimeout= (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.consumer.poll.timeout.millis");
        return pollTimeout == null ? 10000 : Long.parseLong(pollTimeout);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getSchemaRegistryUrlForAnomalyDetectionConsumer() {
        return (String)getSafeConfigurationPropertyValue("anomaly.detection.consumer.schema.registry.url");
    }

    @Override
    public String getSchemaRegistryUrlForAnomalyDetectionConfigProducer() {
        return (String)getSafeConfigurationPropertyValue("anomaly.detection.producer.schema.registry.url");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isSchemaRegistryEnabledForAnomalyDetection() {
        // Boolean.parseBoolean returns false for null, so a missing item leaves the registry off.
        return Boolean.parseBoolean((String)getSafeConfigurationPropertyValue("anomaly.detection.schema.registry.enabled"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getBootstrapServersForAnomalyDetectionConfigProducer() {
        return (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.producer.bootstrap.servers");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getKafkaOutputTopicForAnomalyDetectionConfig() {
        return (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.producer.topic");
    }

    @Override
    public boolean isAnomalyDetectionKafkaConsumerSSLEnabled() {
        String isEnabled = (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.consumer.ssl.enabled");
        return isEnabled != null && Boolean.parseBoolean(isEnabled);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnomalyDetectionKafkaProducerSSLEnabled() {
        String isEnabled = (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.producer.ssl.enabled");
        // Without an explicit null check, parseBoolean still returns false for a missing item,
        // giving the same result as the consumer switch above.
        return Boolean.parseBoolean(isEnabled);
    }

  /**
   * Integral configuration item with a default, a minimum and an optional maximum value.
   */
  private static class NumberConfigurationItem {
    /**
     * Bounds for one integral key. validate rejects bad input on write, while safeGetValue catches
     * every exception and clamps or falls back on read; both accept the default before looking at
     * the bounds, which is what lets defaults such as -1 or 0 lie outside the range.
     */
    private final int defaultValue;
    private final int minValue;
    private final int maxValue;
    //If maximum value for a configuration item isn't set, set it as -1

    public NumberConfigurationItem(int defaultValue, int minValue, int maxValue) {
      this.defaultValue = defaultValue;
      this.minValue = minValue;
      this.maxValue = maxValue;
    }

    /**
     * Creates an item without a maximum value.
     */
    public NumberConfigurationItem(int defaultValue, int minValue) {
      this.defaultValue = defaultValue;
      this.minValue = minValue;
      this.maxValue = -1;
    }

    /**
     * Validate user input
     * @param stringValue String to be deserialized to integer
     * @throws IllegalObjectStateException if the value is empty, not an integer, less than the minimum
     *         or more than the maximum; the default value is always accepted
     */
    private void validate(String propertyName, String stringValue) throws IllegalObjectStateException {
      // Empty text is rejected before parsing, so the caller gets a message naming the property
      // rather than a NumberFormatException.
      if (StringUtils.isEmpty(stringValue)) {
        throw new IllegalObjectStateException("Empty value is not allowed for integer property " + propertyName);
      }

      int value;
      try {
        value = Integer.parseInt(stringValue);
      }
      catch (NumberFormatException e) {
        throw new IllegalObjectStateException("Invalid integer value " + stringValue + " for " + propertyName);
      }
      if (value == defaultValue) {
        return; //default value is always valid
      }
      // Example with default 336, minimum 1 and maximum 840: 0 fails here, 900 fails at the
      // maximum check, and 500 passes.
      if (value < minValue) {
        throw new IllegalObjectStateException(propertyName + " cannot be less than " + minValue);
      }
      if (maxValue >= 0 && value > maxValue) {
        throw new IllegalObjectStateException(propertyName + " cannot be more than " + maxValue);
      }
    }

    /**
     * @param value String to be deserialized to integer
     * @return the given value clamped to min and max, or the default if the value is null or invalid.
     */
    private int safeGetValue(String propertyName, String value) {
      // Example with default 0, minimum 24 and no maximum: null gives 0, 10 gives 24, 100 gives
      // 100, and non-numeric text logs SEVERE and gives 0.
      try {
        if(value != null) {
          // Integer.valueOf throws NumberFormatException for text such as 1.5 or an empty string,
          // which the catch below turns into the default.
          int propertyValue = Integer.valueOf(value);
          if (propertyValue == defaultValue) {
            return propertyValue; //default value is always valid
          }
          if (propertyValue < minValue) {
            return minValue;
          }
          // A negative maximum means unbounded, so any value at or above the minimum is returned
          // as it is.
          if (maxValue < 0){
            return propertyValue;
          }
          if(propertyValue <= maxValue){
            return propertyValue;
          }
          // Above the maximum the value is clamped, e.g. 2000 with maximum 840 returns 840.
          return maxValue;
        }
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Invalid value [" + value + "] for configuration item [" + propertyName + "]. Using default value: " + this.defaultValue, e);
      }
      return defaultValue;
    }
  }

  // Runs with no transaction (NEVER), so it must be called outside any container transaction; it
  // only delegates to refreshCache.
  @Override
  @TransactionAttribute(TransactionAttributeType.NEVER)
  public void initCache()
  {
    refreshCache();
  }

  // Reloads every item in three steps: upsert each database row into the map, remove cached names
  // that no row returned, then validate each remaining item, logging failures without rejecting
  // them. A database failure is logged and leaves the previous map as it was, and postRefreshCache
  // is skipped in that case.
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public void refreshCache()
  {
    Set<String> latestItemsFromDatabase = new HashSet<String>();

    try
      {
        for (ConfigurationItem item : getItemsFromDatabase())
          {
            // Upserting before pruning means readers during a refresh see the old or the new value
            // for names that still exist, never a gap.
            itemsCache.put(item.getName(), item);
            latestItemsFromDatabase.add(item.getName());
          }
        // Remove deleted items from configuration cache
        itemsCache.keySet().retainAll(latestItemsFromDatabase);

          for (ConfigurationItem item : itemsCache.values()) {
              //we validate some config items, e.g. default, min and max for integral config items.
              try {
                // Validation here only warns, so a stored out-of-range value stays in the map and
                // is clamped later by getSafeConfigurationPropertyValue.
                validateConfigPropertyValue(item.getName(), item.getValue());
              } catch (Exception e) {
                  logger.warning("Validation failed for property " + item.getName() + ": " + e.getMessage());
              }
          }
        // Runs once the map is consistent, so the audit flags it copies reflect the reloaded
        // values.
        postRefreshCache();
      }
    catch (WrapperException e)
      {
        logger.log(Level.SEVERE, "", e);
      }
  }

    // Copies the audit-enabled and changes-persisted flags from the fresh map into the static
    // holders in AuditManager and AuditLogHelper; this is how edits to those two items take effect
    // after setConfigurationValueInternal triggers a refresh.
    private void postRefreshCache() {
        final boolean newAuditEnabled = isAuditEnabled();
        final boolean newChangesColumnPersisted = isChangesColumnPersisted();
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Setting audit enabled flag to " + newAuditEnabled);
            logger.log(Level.FINE, "Setting changes column persisted flag to " + newChangesColumnPersisted);
        }
        AuditManager.setAuditEnabled(newAuditEnabled);
        AuditLogHelper.setChangesColumnPersisted(newChangesColumnPersisted);
    }

    // System-role gate for setControllerFlagInternal; any other caller gets PermissionException.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void setControllerFlag(String name, String value) throws Exception {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        setControllerFlagInternal(name, value);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected void setControllerFlagInternal(String name, String value) throws Exception {
        // These two backend resolution flags are refused here because they are set through
        // backendConfigCacheService by the two dedicated setters below.
        if ("appdynamics.controller.new.agent.backend.resolution.enabled".equals(name)) {
            throw new IllegalArgumentException("'appdynamics.controller.new.agent.backend.resolution.enabled' property must be set explicitly via setNewAgentBackendResolutionEnabled()");
        }
        if ("appdynamics.controller.send.tier.specific.backend.resolution.to.agents".equals(name)) {
            throw new IllegalArgumentException("'appdynamics.controller.send.tier.specific.backend.resolution.to.agents' property must be set explicitly via setTierSpecificBackendResolutionConfigSentToAgents()");
        }

        // The single pair is handed to ControllerFlags as a one-entry map; nothing is written to
        // the configuration tables or the item map.
        ControllerFlags.getInstance().fromProperties(Collections.singletonMap(name, value));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void setNewAgentBackendResolutionEnabled(boolean enabled) {
        // Delegates wholly to backendConfigCacheService; no permission check or validation happens
        // in this method.
        backendConfigCacheService.setNewAgentBackendResolutionEnabled(enabled);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Boolean setTierSpecificBackendResolutionConfigSentToAgents(Boolean enabled) throws IllegalOperationException {
        // Returns what the service returns and lets its IllegalOperationException propagate.
        return backendConfigCacheService.setTierSpecificBackendResolutionConfigSentToAgents(enabled);
    }

    // Builds one DTO per Hibernate second-level cache region, copying element count, memory size,
    // hits, puts and misses; the TreeMap makes the returned array sorted by region name.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SecondLevelCacheStatistics[] getCacheStatistics() throws ServerException {
        EntityManager entityManager = getEntityManager();
        // The JPA entity manager's delegate is cast to a Hibernate Session to reach the session
        // factory's statistics.
        Session session = (Session) entityManager.getDelegate();
        Statistics statistics = session.getSessionFactory().getStatistics();

        // get SecondLevelCacheStatistics region name summaries
        TreeMap<String, SecondLevelCacheStatistics> regionName2Stats = new TreeMap<String, SecondLevelCacheStatistics>();
        String[] regionNames = statistics.getSecondLevelCacheRegionNames();
        for (String regionName : regionNames) {
            SecondLevelCacheStatistics stats = new SecondLevelCacheStatistics();
            stats.setCacheRegionName(regionName);

            org.hibernate.stat.SecondLevelCacheStatistics hibernateStats = statistics.getSecondLevelCacheStatistics(regionName);
            stats.setElementCountInMemory(hibernateStats.getElementCountInMemory());
            stats.setSizeInMemory(hibernateStats.getSizeInMemory());
            stats.setHitCount(hibernateStats.getHitCount());
            stats.setPutCount(hibernateStats.getPutCount());
            stats.setMissCount(hibernateStats.getMissCount());

            regionName2Stats.put(regionName, stats);
        }
        return regionName2Stats.values().toArray(new SecondLevelCacheStatistics[regionName2Stats.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void dumpCacheStatistics() {
    }

    // Copies the aggregate query cache counters and the slowest query's time and text into one
    // summary; the query count is the number of distinct query strings the statistics object
    // tracks.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HibernateQueryStatisticSummary getHibernateQueryStatisticsSummary() throws ServerException {
        EntityManager entityManager = getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Statistics statistics = session.getSessionFactory().getStatistics();

        HibernateQueryStatisticSummary summary = new HibernateQueryStatisticSummary();
        summary.setNumberOfQueryStats(statistics.getQueries().length);
        summary.setQueryCacheHitCount(statistics.getQueryCacheHitCount());
        summary.setQueryCacheMissCount(statistics.getQueryCacheMissCount());
        summary.setQueryCachePutCount(statistics.getQueryCachePutCount());
        summary.setQueryExecutionCount(statistics.getQueryExecutionCount());
        summary.setQueryExecutionMaxTime(statistics.getQueryExecutionMaxTime());
        summary.setQueryExecutionMaxTimeQueryString(statistics.getQueryExecutionMaxTimeQueryString());

        return summary;
    }

    // Builds one DTO per tracked query with its cache and execution counters; the reverse-ordered
    // TreeMap keyed by execution count lists the most executed queries first.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HibernateQueryStatistics[] getHibernateQueryStatistics() throws ServerException {
        EntityManager entityManager = getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Statistics statistics = session.getSessionFactory().getStatistics();

        // get detail statistics
        TreeMap<Long, HibernateQueryStatistics> executionCount2Stats = new TreeMap<Long, HibernateQueryStatistics>(Collections.reverseOrder());
        String[] queries = statistics.getQueries();
        for (String query : queries) {
            HibernateQueryStatistics stats = new HibernateQueryStatistics();
            stats.setQuery(query);

            QueryStatistics queryStats = statistics.getQueryStatistics(query);
            stats.setHitCount(queryStats.getCacheHitCount());
            stats.setMissCount(queryStats.getCacheMissCount());
            stats.setPutCount(queryStats.getCachePutCount());
            stats.setExecutionCount(queryStats.getExecutionCount());
            stats.setExecutionRowCount(queryStats.getExecutionRowCount());
            stats.setExecutionAvgTime(queryStats.getExecutionAvgTime());
            stats.setExecutionMaxTime(queryStats.getExecutionMaxTime());
            stats.setExecutionMinTime(queryStats.getExecutionMinTime());

            executionCount2Stats.put(queryStats.getExecutionCount(), stats);

        }
        return executionCount2Stats.values().toArray(new HibernateQueryStatistics[executionCount2Stats.size()]);
    }

    // System-role gate for resetCacheStatisticsInternal.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void resetCacheStatistics() throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        resetCacheStatisticsInternal();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void resetCacheStatisticsInternal() throws ServerException {
        EntityManager entityManager = getEntityManager();
        Session session = (Session) entityManager.getDelegate();
        Statistics statistics = session.getSessionFactory().getStatistics();
        // clear resets every statistic counter the session factory keeps, including those read by
        // the three statistics methods above.
        if (statistics != null) {
            // reset stats
            statistics.clear();
        }
    }

    // System-role gate; the internal variant empties the caches of the Ehcache singleton manager.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void clearEntitiesCache() throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        clearEntitiesCacheInternal();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected void clearEntitiesCacheInternal() throws ServerException {
        CacheManager cacheManager = CacheManager.getInstance();
        // clearAll empties every cache the singleton manager owns, not only the entity caches.
        cacheManager.clearAll();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void evictStaleCacheElements() throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        evictStaleCacheElementsInternal();
    }

    // Walks each cache the Ehcache singleton manages and evicts its expired elements, then logs
    // the elapsed time measured with ClockUtils in milliseconds.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void evictStaleCacheElementsInternal() {
        long startTime = ClockUtils.getCurrentTime();
        CacheManager cacheManager = CacheManager.getInstance();
        for (String cacheName : cacheManager.getCacheNames()) {
            Cache cache = cacheManager.getCache(cacheName);
            logger.fine("cleaning expired cache elements from cache: " + cacheName);
            cache.evictExpiredElements();
        }
        logger.log(Level.INFO, "Evicting expired elements from ehcache took " + (ClockUtils.getCurrentTime() - startTime) + " msec");
    }

    // System-role gate; the NEVER attribute means callers must not hold a transaction.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void refreshEntitiesCache() throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }

        refreshEntitiesCacheInternal();
    }

    // Warms the second-level cache by querying each row of the listed entity types with cache mode
    // REFRESH and clearing the persistence context after each type; nodes and machines load only
    // non-historical rows. Returns at once when ControllerFlags reports that metadata caching
    // bypasses the second-level cache.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void refreshEntitiesCacheInternal() throws ServerException {
        EntityManager entityManager = getEntityManager();

        if (ControllerFlags.getInstance().isMetadataCacheBypass2ndLevelCache()) {
            logger.info("ID000002 Skipping 2nd level cache initialization");
            return;
        }

        logger.info("ID000002 Initializing the Second Level Cache");

        // Each listed type is loaded by its own query; account, user and role come first, then
        // applications and tiers, then nodes, machines, agents and the type tables.
        cacheEntity(entityManager, AccountEntity.class);
        cacheEntity(entityManager, UserEntity.class);
        cacheEntity(entityManager, RoleEntity.class);
        cacheEntity(entityManager, ApplicationEntity.class);
        cacheEntity(entityManager, ApplicationComponentEntity.class);
        cacheEntityNonHistorical(entityManager, ApplicationComponentNodeEntity.class);
        cacheEntityNonHistorical(entityManager, MachineInstanceEntity.class);
        cacheEntity(entityManager, AgentEntity.class);
        cacheEntity(entityManager, NodeTypeEntity.class);
        cacheEntity(entityManager, OSTypeEntity.class);
        cacheEntity(entityManager, ComponentTypeEntity.class);

        logger.info("ID000002 Completed initializing the Second Level Cache");

    }

    // System-role gate for clearing the Hibernate query cache.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void clearHibernateQueryCache(String regionName) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }

        clearHibernateQueryCacheInternal(regionName);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected void clearHibernateQueryCacheInternal(String regionName) throws ServerException {
        EntityManager entityManager = getEntityManager();
        Session hibernateSession = AEntity.getHibernateSession(entityManager);
        SessionFactoryImpl sessionFactory = (SessionFactoryImpl) hibernateSession.getSessionFactory();
        // A blank region evicts all query cache regions; a named region must be one of
        // ControllerHibernateQueryCacheConstants, otherwise IllegalArgumentException is thrown and
        // nothing is evicted.
        if (StringUtils.isBlank(regionName)) {
            sessionFactory.evictQueries();
        } else {
            if (ControllerHibernateQueryCacheConstants.contains(regionName)) {
                sessionFactory.evictQueries(regionName);
            } else {
                throw new IllegalArgumentException("Unexpected query region name: " + regionName);
            }
        }
    }

    // System-role gate for evicting one entity class.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void evictEntityClassFromHibernateCache(String entityFullPackageClassName) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }

        evictEntityClassFromHibernateCacheInternal(entityFullPackageClassName);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void evictEntityClassFromHibernateCacheInternal(String entityFullPackageClassName) throws ServerException {
        EntityManager entityManager = getEntityManager();
        Session hibernateSession = AEntity.getHibernateSession(entityManager);
        SessionFactoryImpl sessionFactory = (SessionFactoryImpl) hibernateSession.getSessionFactory();
        // Resolves the fully qualified name with Class.forName, requires an AEntity subtype, then
        // evicts every cached instance of that class; an unknown name becomes
        // IllegalArgumentException with the original cause attached.
        try {
            Class<? extends AEntity> entityClass = (Class<? extends AEntity>) Class.forName(entityFullPackageClassName);
            // The subtype check rejects names that resolve to classes such as java.lang.String.
            if (entityClass == null || !AEntity.class.isAssignableFrom(entityClass)) {
                throw new IllegalArgumentException("Specified class must extend AEntity: " + entityFullPackageClassName);
            }
            sessionFactory.evict(entityClass);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot find specified class: " + entityFullPackageClassName, e);
        }
    }

    // System-role gate for evicting a collection role.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void evictCollectionsFromHibernateCache(String collectionRoleName) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }

        evictCollectionsFromHibernateCacheInternal(collectionRoleName);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected void evictCollectionsFromHibernateCacheInternal(String collectionRoleName) throws ServerException {
        EntityManager entityManager = getEntityManager();
        Session hibernateSession = AEntity.getHibernateSession(entityManager);
        SessionFactoryImpl sessionFactory = (SessionFactoryImpl) hibernateSession.getSessionFactory();
        // The role name is passed to Hibernate as given, which evicts every cached collection of
        // that role.
        sessionFactory.evictCollection(collectionRoleName);

    }

    // Loads only rows with historical = false under cache mode REFRESH, so the second-level cache
    // entries for those rows are rewritten from the database. The JPQL entity name is the class's
    // simple name.
    private <T extends AEntity> void cacheEntityNonHistorical(EntityManager entityManager, Class<T> clazz) {
        String simpleName = clazz.getSimpleName();
        logger.info("Refreshing cached entity with non historical entries: " + simpleName);

        Query query = entityManager.createQuery("select e from " + simpleName + " e where e.historical = false");
        query.setHint("org.hibernate.cacheMode", CacheMode.REFRESH);
        List<AEntity> entities = query.getResultList();

        // touch each entity, clearing the persistence context every 10000 entities
        int count = 0;
        // Touching each id walks the whole list; the context is cleared at every 10,000th entity,
        // e.g. 25,000 rows trigger clears at 10,000 and 20,000 plus the final one below.
        for (AEntity entity : entities) {
            entity.getId();
            count++;
            if (count % 10000 == 0) {
                entityManager.clear();
                count = 0;
            }
        }

        // The final clear detaches the remaining entities so the next entity type starts with an
        // empty persistence context.
        entityManager.clear();
    }

    // Same refresh for every row of the type; the result list is discarded because only the cache
    // side effect is wanted.
    private <T extends AEntity> void cacheEntity(EntityManager entityManager, Class<T> clazz) {
        String simpleName = clazz.getSimpleName();
        logger.info("ID000002 Refreshing cached entity: " + simpleName);
        Query query = entityManager.createQuery("select e from " + simpleName + " e");
        query.setHint("org.hibernate.cacheMode", CacheMode.REFRESH);
        query.getResultList();

        entityManager.clear();
        logger.info("ID000002 Completed refreshing cached entity: " + simpleName);
    }

    // Returns a new ConfigurationItem per cached entry in the map's iteration order, so callers
    // can change array entries without touching the map; nothing is read from the database here.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ConfigurationItem[] getAllConfigurationItems() throws ServerException {
        Collection<ConfigurationItem> values = itemsCache.values();
        ConfigurationItem[] array = new ConfigurationItem[values.size()];
        int i = 0;
        for (ConfigurationItem item : values) {
            array[i++] = new ConfigurationItem(item);
        }
        return array;
    }

    /**
     * fetches all configuration items from database.
     * Package-private visible to for testing purpose
     *
     * @return array of configuration items
     * @throws WrapperException in case of database exceptions
     */
    @VisibleForTesting
    ConfigurationItem[] getItemsFromDatabase() throws WrapperException {
        ArrayList<ConfigurationItem> configList = new ArrayList<ConfigurationItem>();
        // Reads each row in the order name, value, description, updateable, scope;
        // try-with-resources closes the result set, statement and connection in reverse order. A
        // SQLException is logged and rethrown as WrapperException, which refreshCache catches.
        try (Connection conn = datasource.getConnection()){
            try(PreparedStatement stmt = conn.prepareStatement("SELECT name,value,description, updateable, scope FROM global_configuration")) {
                try (ResultSet rs = stmt.executeQuery()){
                    while (rs.next()) {
                        ConfigurationItem item = new ConfigurationItem();
                        item.setName(rs.getString(1));
                        item.setValue(rs.getString(2));
                        item.setDescription(rs.getString(3));
                        // The updateable column drives validateConfigurationItemUpdate, which
                        // refuses edits to items where it is false unless the caller switches that
                        // check off.
                        item.setUpdateable(rs.getBoolean(4));
                        item.setScope(rs.getString(5));
                        configList.add(item);
                    }
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Failed retrieving global configuration from database", ex);
            throw new WrapperException("Failed retrieving global configuration from database", ex);
        }
        return configList.toArray(new ConfigurationItem[configList.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ConfigurationItem getConfigurationItem(String name) {
        // Blank names return null without a lookup; otherwise the cached item is returned as a new
        // ConfigurationItem built from it, or null when no item has that name.
        if (StringUtils.isBlank(name)) {
            return null;
        }

        ConfigurationItem item = itemsCache.get(name);

        return item == null ? null : new ConfigurationItem(item);
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#setConfigurationValue(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public void setConfigurationValue(String propertyName, String propertyValue) throws ServerException{
        // System-role callers skip the per-property lookup; other callers need UPDATE on this
        // property as a GLOBAL_CONFIGURATION entity, otherwise PermissionException is thrown
        // before any validation.
        if (!UserLoginContext.isSystemRole() && !permissionsManager.checkPermission(propertyName, AccessibleEntityType.GLOBAL_CONFIGURATION,
                                                                                    AccessManagement.Permission.Action.UPDATE)) {
            throw new PermissionException("ConfigurationManagerBean.setConfigurationValue failed with permission check.");
        }
        // The public path enforces the updateable flag, unlike the internal callers of
        // setConfigurationValueInternal that pass false.
        setConfigurationValueAfterPermissionCheck(propertyName, propertyValue);
    }

    /**
     * Sets the configuration value once the permission check has passed.
     * 
     * @param propertyName
     * @param propertyValue
     * @throws ServerException
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    void setConfigurationValueAfterPermissionCheck(String propertyName, String propertyValue) throws ServerException {
        setConfigurationValueInternal(propertyName, propertyValue, true);
    }

    /**
     *
     * Enqueues a ConfigurationChangeEvent for the updated item.
     * @param configItem
     */
    private void afterConfigurationItemUpdate(ConfigurationItem configItem) {
        // Queues a change event carrying the name and the value just re-read, through the
        // inherited eventProcessor; the optional second argument is left empty.
        eventProcessor.enqueueEvent(new ConfigurationChangeEvent(new NameValuePair(configItem.getName(), configItem.getValue()), java.util.Optional.empty()));
        // The key comparison ignores case.
        if ("backend.usage.tracking.key".equalsIgnoreCase(configItem.getName())) {
            trackingService.resetAnalytics();
        }
    }

    /**
     * Inspects the new configuration value for this item and performs any necessary actions based on specific
     * properties
     * 
     * @param name
     * @param value
     * @throws ServerException
     */
    private void beforeConfigurationItemUpdate(ConfigurationItem configurationItem, final String name, final String value) throws ServerException {

        // Only the minute-level retention key has pre-update work; every other name passes through
        // with no action.
        if ("metrics.min.retention.period".equals(name)) {
            int oldMetricMinRetention =  getMetricsMinRetentionPeriod();
            int newMetricMinRetention;
            try {
                // Unparsable text prints the stack trace and skips the purge; on the public path
                // validate has already rejected such text because this key is registered.
                newMetricMinRetention = Integer.parseInt(value);
            } catch(NumberFormatException ex){
                ex.printStackTrace();
                return;
            }

            // Crossing the 36-hour threshold upward, e.g. from 4 to 48 hours, changes the
            // partition length from 10 to 40 minutes; the purge runs while the old retention is
            // still cached, so getOneMinMetricDataPartitionDuration still reports the old length.
            if (oldMetricMinRetention <= MAX_HOURS_MIN_METRIC_SMALL_RETENTION && newMetricMinRetention > MAX_HOURS_MIN_METRIC_SMALL_RETENTION) {
                // metrics min retention has just been increased to a value that requires an increase of the partition
                // size, so first we have to purge all data older than 36 hours, or the purge will fail because it is
                // still using the old partition size.
                logger.info("minute metric retention set to a high value so metrics are being dropped to make room for new size");
                PerfDataPersistor qhelper = new PerfDataPersistor();
                // Purges minute-level metric data with the current partition duration; the
                // returned count only decides whether the warning below is logged.
                int numPurged =
                        qhelper.getMetricDataPurger().purgeMetricData(MetricDataFrequency.ONE_MIN, 0,
                                this.getOneMinMetricDataPartitionDuration(), false);
                if (numPurged < 24) {
                    logger.warning("minute metric retention high but failed to purge metrics before raising partition size: " + numPurged);
                }
            }
            // The downward crossing, e.g. from 48 to 4 hours, purges the same way with the old
            // 40-minute partition length before the new value is written.
            if (oldMetricMinRetention > MAX_HOURS_MIN_METRIC_SMALL_RETENTION && newMetricMinRetention <= MAX_HOURS_MIN_METRIC_SMALL_RETENTION) {
                // metrics min retention has just been lowered from a value that required 40 minute partitions to a
                // value that requires 10 minute partitions, so first we have to purge all data older than 36 hours, or
                // the purge will fail because it is
                // still using the old partition size.
                logger.info("minute metric retention set to a low value after being high, so metrics are being dropped to make room for new size");
                PerfDataPersistor qhelper = new PerfDataPersistor();
                int numPurged =
                        qhelper.getMetricDataPurger().purgeMetricData(MetricDataFrequency.ONE_MIN, 0,
                                this.getOneMinMetricDataPartitionDuration(), false);
                // deleted metrics are not refreshed from the db unless we also clear the query data cache when decreasing the retention,
                // as opposed to when we're increasing the retention
                GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryDataCache.class).clearData();
                if (numPurged < 24) {
                    logger.warning("minute metric retention high but failed to purge metrics before raising partition size: " + numPurged);
                }
            }
        }
    }

    // Checks run in order: a missing item fails first, then the updateable flag when
    // checkItemUpdateable is true, then the value rules; each failure throws, so nothing is
    // written.
    private void validateConfigurationItemUpdate(ConfigurationItem item, final String name, final String value, boolean checkItemUpdateable) throws ServerException {
        // the property must exist and be updateable
        if (item == null) {
            throw new IllegalOperationException("Global Configuration Property: " + name + " does not exist");
        } else if (checkItemUpdateable && !item.isUpdateable()) {
            throw new IllegalOperationException("Global Configuration Property: " + name + " is not updateable");
        }

        validateConfigPropertyValue(name,value);
    }

    /**
     * is this a valid value for this config property?
     * 
     * @param name
     * @param value
     */
    private void validateConfigPropertyValue(String name, String value) throws IllegalOperationException, IllegalObjectStateException {
        // Value rules in order: null is refused, registered integral keys must pass their bounds,
        // then key-specific cross checks run on the parsed value.
        if (value == null) {
            throw new IllegalOperationException("Null configuration property value is not allowed");
        }

        NumberConfigurationItem numberItem = numberItemsCache.get(name);
        if(numberItem != null){
            numberItem.validate(name, value);
            // Once validate has passed, safeGetValue returns the same number, so value becomes its
            // canonical decimal text for the checks below.
            value = Integer.valueOf(numberItem.safeGetValue(name, value)).toString();
        }

        // Both retention keys are checked against the other tiers, using the cached values for the
        // tiers not being changed.
        if ("metrics.min.retention.period".equals(name) ||
                "metrics.ten.min.retention.period".equals(name)) {
            int retentionPeriod = 0;
            try {
                retentionPeriod = Integer.parseInt(value);
            } catch (Exception e) {
                throw new IllegalObjectStateException("retention period must be an integer value");
            }

            // retention periods should not be equal and for min it should be less than 10 min and for 10 min it should
            // be less than 60 min
            if ("metrics.min.retention.period".equals(name)) {
                // Example: with ten-minute retention 48, a new minute-level retention of 48 or
                // more is refused and 24 is accepted, provided it already passed its own bounds.
                int tenMinRetention = getMetricsTenMinRetentionPeriod();
                if (tenMinRetention <= retentionPeriod) {
                    throw new IllegalObjectStateException("retention period: " + retentionPeriod + " must be less than ten min retention period: "
                            + tenMinRetention);
                }
            }

            if ("metrics.ten.min.retention.period".equals(name)) {
                // Example: minute-level retention 4 and hour-level retention 365 days, i.e. 8760
                // hours; a ten-minute value of 4 is refused, 100 is accepted and 9000 is refused.
                int minRetention = getMetricsMinRetentionPeriod();
                int hourRetention = getMetricsRetentionPeriod();
                if (minRetention >= retentionPeriod) {
                    throw new IllegalObjectStateException("retention period: " + retentionPeriod + " must be greater than min retention period: "
                            + minRetention);
                }

                int hourRetentionInHours = hourRetention * 24;
                if (hourRetentionInHours <= retentionPeriod) {
                    throw new IllegalObjectStateException("retention period: " + retentionPeriod
                            + " must be less than the hour metrics retention period: " + hourRetention);
                }
            }
        }

        // Node retention and permanent deletion are checked as a pair, using the new value for the
        // key being written and the cached value for the other.
        if ("node.retention.period".equals(name)){
            int nodeRetentionPeriod = Integer.parseInt(value);
            int nodePermanentDeletionPeriod = getNodePermanentDeletionPeriod();
            validateNodeRetentionPeriod(nodeRetentionPeriod, nodePermanentDeletionPeriod);
        }

        if ("node.permanent.deletion.period".equals(name)){
            int nodeRetentionPeriod = getNodeRetentionPeriod();
            int nodePermanentDeletionPeriod = Integer.parseInt(value);
            validateNodeRetentionPeriod(nodeRetentionPeriod, nodePermanentDeletionPeriod);
        }

        // The two integration keys must agree with the enabled flag's current cached value.
        if ("dbtuna.integration.configuration".equals(name)) {
            validateDbTunaProperty("dbtuna.integration.configuration", value);
        }

        if ("dbtuna.integration.url".equals(name)) {
            validateDbTunaProperty("dbtuna.integration.url", value);
        }
    }

    // Reads the enabled item from the map and dereferences it directly, so the item must exist for
    // either integration key to be written.
    private boolean isDbTunaIntegrationEnabled() {
        return Boolean.parseBoolean(getConfigurationItem("dbtuna.integration.enabled").getValue());
    }

    // While the integration is on the value must be non-empty, and while it is off it must be
    // empty; so enabling means setting the flag before the URL and configuration, and disabling
    // means turning the flag off before clearing them.
    private void validateDbTunaProperty(String property, String value) throws IllegalObjectStateException {
        if (isDbTunaIntegrationEnabled()) {
            if (StringUtils.isEmpty(value)) {
                throw new IllegalObjectStateException(property + " cannot be empty or null if dbtuna integration is enabled");
            }
        } else {
            if (!StringUtils.isEmpty(value)) {
                throw new IllegalObjectStateException(property + " has to be empty if dbtuna integration is disabled");
            }
        }
    }

    private void validateNodeRetentionPeriod(int nodeRetentionPeriod, int nodePermanentDeletionPeriod) throws IllegalObjectStateException {
        // -1 on either side turns the check off; otherwise retention must not exceed permanent
        // deletion, e.g. 500 against 720 passes and 800 against 720 throws.
        if (nodeRetentionPeriod != -1 && nodePermanentDeletionPeriod != -1 && nodeRetentionPeriod > nodePermanentDeletionPeriod) {
            throw new IllegalObjectStateException("Node retention period must be less or equal to node permanent deletion period");
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getMaxDurationOneMinMetricDataMillis()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxDurationOneMinMetricDataMillis() {
        // Minute-level retention in hours converted to milliseconds, e.g. 4 hours gives
        // 14,400,000.
        int hours = getMetricsMinRetentionPeriod();
        return (hours * 60) * 60 * 1000;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getMaxDurationOneMinMetricData()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxDurationOneMinMetricData() {
    	// The same retention in minutes, e.g. 4 hours gives 240.
    	int hours = getMetricsMinRetentionPeriod();
        return (hours * 60);
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getOneMinMetricDataPartitionDuration()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getOneMinMetricDataPartitionDuration() {
    	// Partition length in minutes: 40 above the 36-hour threshold and 10 at or below it.
    	if (getMetricsMinRetentionPeriod() > MAX_HOURS_MIN_METRIC_SMALL_RETENTION) {
    		return 40;
    	}
        return 10;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getOneMinMetricDataPartitionCount()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getOneMinMetricDataPartitionCount() {
        // Enough partitions to cover the retention plus two spare, e.g. 4 hours gives 240 / 10 + 2
        // = 26 and 48 hours gives 2880 / 40 + 2 = 74.
        int duration = getMaxDurationOneMinMetricData();
        return (duration / getOneMinMetricDataPartitionDuration()) + 2;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getMaxDurationTenMinMetricDataMillis()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxDurationTenMinMetricDataMillis() {
        // Ten-minute retention in milliseconds, e.g. 48 hours gives 172,800,000.
        int hours = getMetricsTenMinRetentionPeriod();
        return ((hours * 60) * 60) * 1000;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxDurationTenMinMetricData() {
        // Ten-minute retention in minutes, e.g. 48 hours gives 2880.
        int hours = getMetricsTenMinRetentionPeriod();
        return hours * 60;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getTenMinMetricDataPartitionDuration() {
        // 120 minute partitions
        return 120;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getTenMinMetricDataPartitionCount() {
        // With 120-minute partitions, 48 hours gives 2880 / 120 + 2 = 26.
        int duration = getMaxDurationTenMinMetricData();
        return (duration / getTenMinMetricDataPartitionDuration()) + 2;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getMaxDurationSixtyMinMetricDataMillis()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getMaxDurationSixtyMinMetricDataMillis() {
        int days = getMetricsRetentionPeriod();
        // In long arithmetic, as the retention runs to years, e.g. 365 days is 31,536,000,000 ms.
        return (((days * 24L) * 60) * 60) * 1000;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxDurationSixtyMinMetricData() {
        // Hour-level retention in minutes, e.g. 365 days gives 525,600.
        int days = getMetricsRetentionPeriod();
        return (days * 24) * 60;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getSixtyMinMetricDataPartitionDuration() {
        // one-day partitions
        return 1440;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getSixtyMinMetricDataPartitionCount() {
        // One partition per day with no spares, e.g. 365 days gives 525,600 / 1440 = 365.
        int duration = getMaxDurationSixtyMinMetricData();
        return (duration / getSixtyMinMetricDataPartitionDuration());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#isControllerMultiTenant()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isControllerMultiTenant() {
        // A missing item or any text other than true, ignoring case, gives false.
        return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("multitenant.controller"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#isApplicationBatchImportFeatureEnabled()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isApplicationBatchImportFeatureEnabled() {
        return Boolean
                .parseBoolean((String) getSafeConfigurationPropertyValue("application.batch.import.feature"));
    }

    // Central reader: looks up the cached item, then returns an Integer from safeGetValue for
    // registered integral keys and the raw String or null otherwise. Callers must cast to match,
    // since casting a registered key to String or an unregistered one to Integer throws
    // ClassCastException.
    private Object getSafeConfigurationPropertyValue(String propertyName){
        ConfigurationItem cfg = getConfigurationItem(propertyName);
        String value = (cfg == null)? null : cfg.getValue();

        NumberConfigurationItem numberItem = numberItemsCache.get(propertyName);
        // A missing item passes null here, which safeGetValue turns into the default, so
        // registered getters get a number even when no row exists.
        if(numberItem != null){
            return numberItem.safeGetValue(propertyName, value);
        }

        return value;
    }

    // Runs with no transaction (NOT_SUPPORTED) and takes its own connection from the data source.
    // After a successful UPDATE it audits, reloads the map, informs the events configuration
    // loader and publishes the change; the change event is queued last, using the item re-read
    // after the reload.
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void setConfigurationValueInternal(String propertyName, String propertyValue, boolean checkItemUpdateable)
            throws ServerException {
        // The cached copy supplies the old value for the audit record and the scope that picks the
        // table.
        ConfigurationItem configItem = getConfigurationItem(propertyName);

        validateConfigurationItemUpdate(configItem, propertyName, propertyValue, checkItemUpdateable);

        // The pre-update hook runs before the write, so any purge happens even if the UPDATE then
        // matches no row.
        beforeConfigurationItemUpdate(configItem, propertyName, propertyValue);

        // Items with LOCAL scope, ignoring case, go to the local table and every other item to the
        // cluster table.
        boolean isLocalScope  = "LOCAL".equalsIgnoreCase(configItem.getScope());

        String updateSQL = isLocalScope ?
                "UPDATE global_configuration_local set value=? where name = ? " :
                "UPDATE global_configuration_cluster set value=? where name = ? ";

        // Writing any of these four EUM host keys also stamps the config change time of each
        // application that targets an EUM app.
        ArrayList<String> eumRelatedProperties = new ArrayList<String>();
        eumRelatedProperties.add("eum.beacon.host");
        eumRelatedProperties.add("eum.beacon.https.host");
        eumRelatedProperties.add("eum.jsagent.cdn.host.http");
        eumRelatedProperties.add("eum.jsagent.cdn.host.https");

        try (Connection conn = datasource.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(updateSQL)) {
            pstmt.setString(1, propertyValue);
            pstmt.setString(2, propertyName);
            int count = pstmt.executeUpdate();
            // No matching row in the chosen table: only a warning is logged and audit, reload and
            // publishing are skipped, though the change event below is still queued.
            if (count < 1) {
                logger.warning("configuration manager failed to add configuration: (" + propertyName + ","
                        + propertyValue + ")");
            } else {
                // The audit record carries a property change only when the value differs; an
                // unchanged value yields null changes but is still audited.
                AuditInfo auditInfo =
                        new AuditInfo().setEntityType(EntityType.GLOBAL_CONFIGURATION).setEntityId(null)
                                .setEntityName(propertyName)
                                .setPropertyChangeEvents(getPropertyChangeEvents(configItem, propertyName, propertyValue))
                                .setAuditAction(AuditAction.OBJECT_UPDATED);
                auditInfo.audit();
                // only a change of an EUM related property updates the applications' config change timestamp
                if(eumRelatedProperties.contains(propertyName)) {
                    updateEUMApplicationConfigurationTimestamp();
                }
                
                //need to refresh the configuration cache after a config update
                refreshCache();
                // Both notifications follow the reload, so any reader they trigger in this process
                // finds the new value in the map.
                updateAPMEventsConfiguration(propertyName, propertyValue);
                PubSubConfigChangeSupport.publish(pubSubService, propertyName, propertyValue);
            }
        } catch (SQLException ex) {
            // SQL failures are logged and rethrown as WrapperException, so no change event is
            // queued for them.
            logger.log(Level.SEVERE, "Failed saving new configuration value to database: (" + propertyName + ","
                    + propertyValue + ")", ex);
            throw new WrapperException("Failed saving new configuration value to database: (" + propertyName + ","
                    + propertyValue + ")", ex);
        }

        // Changes to these two host keys are also logged at INFO.
        if (propertyName.equals("eum.cloud.host") || propertyName.equals("eum.es.host")) {
            logger.info(propertyName + " has been changed to " + propertyValue);
        }

        // Re-reads the item after the reload; when the UPDATE matched nothing, this is still the
        // old value.
        afterConfigurationItemUpdate(this.getConfigurationItem(propertyName));
    }

    // Returns a one-element collection holding the old and new values when they differ, with
    // Objects.equals handling nulls, or null when they match.
    private Collection<PropertyChangeEvent> getPropertyChangeEvents(ConfigurationItem item, String propertyName,
            String propertyValue) {
        Collection<PropertyChangeEvent> propertyChanges = null;
        if (!Objects.equals(item.getValue(), propertyValue)) {
            propertyChanges = new ArrayList<PropertyChangeEvent>();
            propertyChanges.add(new PropertyChangeEvent(item, propertyName, item.getValue(), propertyValue));
        }
        return propertyChanges;
    }

    // Hands every written name and value to the singleton events configuration loader, whatever
    // the key.
    private void updateAPMEventsConfiguration(String propertyName, String propertyValue) {
        APMEventsConfigurationLoader configLoader = APMEventsConfigurationLoader.getInstance();
        configLoader.updateConfiguration(propertyName, propertyValue);
    }

    /**
     * Sets the config change timestamp of every application that has a targeted EUM application.
     */
    private void updateEUMApplicationConfigurationTimestamp() {
        // Uses one timestamp for every matching application; any exception is logged at SEVERE and
        // swallowed, so a failure here does not fail the write that called it.
        try {
            Collection<Long> applicationIds = applicationManager.getAllApplicationIds();
            long time = ClockUtils.getCurrentTime();
            for(long applicationId:applicationIds){
                ApplicationConfigurationEntity applicationConfiguration = applicationManager.getApplicationEntity(applicationId, true).getApplicationConfiguration();
                if(applicationConfiguration.getEumConfiguration().getTargetedEUMAppId() != null){
                    applicationConfiguration.setConfigChangeTimestamp(time);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while updating eum app last config change timestamp", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getServerId()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getServerId() {
        // Returned verbatim, or null when the item is missing.
        return (String)getSafeConfigurationPropertyValue("controller.server.identifier");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getVendorId()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getVendorId() {
       return (String)getSafeConfigurationPropertyValue("controller.vendor.identifier");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getTopSummaryStatsFiveMinuteRetentionPeriod() {

        // One 5 minute metric slot equals 5 minutes, 6 slots is 30 mins
        return DEFAULT_TSS_FIVE_MIN_RETENTION_PERIOD_MINS;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getTopSummaryStatsOneHourRetentionPeriod() {
        return DEFAULT_TSS_ONE_HOUR_RETENTION_PERIOD_MINS;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.fenvetra.ee.controller.api.services.manage.IConfigurationManager#getSchemaVersion()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getSchemaVersion() {
       return (String)getSafeConfigurationPropertyValue("schema.version");
    }

    /**
     * Reads the Implementation-Version attribute from the controller application's manifest.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getImplementationVersion() {
        // Builds the manifest path under the application server directory taken from
        // KAppServerConstants.
        String path =
                new File(KAppServerConstants.getControllerAppServerDir(),
                         "domains/domain1/applications/controller/META-INF/MANIFEST.MF").getAbsolutePath();

        InputStream inputStream = null;
        // The inner finally closes the stream even on the early return; an IOException from
        // opening, parsing or closing becomes RuntimeException, and a manifest without the
        // attribute ends in IllegalStateException.
        try {
            try {
                inputStream = new FileInputStream(path);
                Manifest manifest = new Manifest(inputStream);
                Attributes attributes = manifest.getMainAttributes();
                String implementationVersion = attributes.getValue("Implementation-Version");
                if (implementationVersion != null) {
                    return implementationVersion;
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        throw new IllegalStateException("Implementation-Version attribute not found in " + path);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isBigController() {
    	// Exact, case-sensitive match on three profile names; a missing profile is not big.
    	String size = getPerformanceProfile();
        return "huge".equals(size) || "extra-large".equals(size) || "large".equals(size);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAccountPurgeApplicationLimit() {
        // Registered key, so the Integer cast holds; a stored 150 reads back as 100, the maximum.
        return (Integer)getSafeConfigurationPropertyValue("account.purge.application.limit");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getAccountPurgeLimit() {
        // A stored 1 reads back as 2, the minimum, which is also the default.
        return ((Integer) getSafeConfigurationPropertyValue("account.purge.limit"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMaxNoOfDotNetAppAgentLUsPerMachine() {
        // Bounds 0 and 0 with no maximum: a stored -3 reads as 0.
        return ((Integer) getSafeConfigurationPropertyValue("max.number.of.dotnet.appagent.license.units.per.machine"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public String getPerformanceProfile() {
        return ((String) getSafeConfigurationPropertyValue("performance.profile"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getScsKeystorePassword()
    {
        return (String) getSafeConfigurationPropertyValue("scs.keystore.password");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean isSecurityPatchFixedSamlUserPassword() {
        return Boolean
                .parseBoolean((String) getSafeConfigurationPropertyValue("security.patch.fixed.saml.user.password"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMetricsMinRetentionPeriod() {
        // Integer read with default 4, floor 1 and a ceiling from ControllerFlags; the
        // minute-level partition arithmetic above builds on it.
        return ((Integer) getSafeConfigurationPropertyValue("metrics.min.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMetricsTenMinRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("metrics.ten.min.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMetricsRetentionPeriod() {
        // Days; a stored 10 reads back as 30, the floor.
        return ((Integer) getSafeConfigurationPropertyValue("metrics.retention.period"));
    }

    // Purge limits read through the number table; values below the floor come back as the floor,
    // e.g. a stored 50 for the hard limit reads as 100.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMaxNodesToHardDelete() {
        return ((Integer) getSafeConfigurationPropertyValue("node.purge.hard.delete.limit"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMaxNodesToSoftDelete() {
        return ((Integer) getSafeConfigurationPropertyValue("node.purge.soft.delete.limit"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMaxStackTraceAddToDelete() {
        return ((Integer) getSafeConfigurationPropertyValue("stacktrace.application.diagnostic.data.delete.limit"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMaxErrorAddToDelete() {
        return ((Integer) getSafeConfigurationPropertyValue("error.application.diagnostic.data.delete.limit"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMaxADDCacheSize() {
        return ((Integer) getSafeConfigurationPropertyValue("max.application.diagnostic.data.cache.size"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMaxJmxTimeStampUpdateCacheSize() {
        return ((Integer) getSafeConfigurationPropertyValue("max.jmx.instance.mapping.timestamp.update.cache.size"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getJMXTimeStampUpdateBatchSize() {
        return (Integer) getSafeConfigurationPropertyValue("jmx.instance.mapping.timestamp.update.batch.size");
    }

    // Retention getters read through the number table; a stored 0 for node retention reads back as
    // 1.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getNodeRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("node.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getTierRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("tier.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getApplicationRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("application.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getErrorADDRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("error.add.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getSEPADDRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("sep.add.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getInfoPointRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("info.point.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getBackendRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("backend.retention.period"));
    }

    // A stored 1000 reads back as 840, the maximum.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getSnapshotsRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("snapshots.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getProcessSnapshotsRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("process.snapshots.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMachineSnapshotsRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("machine.snapshots.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getEntityHealthRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("entity.health.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getEventsRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("events.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getIncidentsRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("incidents.retention.period"));
    }

    // A stored 500 reads back as 336, the maximum.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getIncidentsMaxOpenPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("appdynamics.incidents.max.open.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMetricCacheRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("caches.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getBaselineCacheRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("baseline.cache.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getRequestCacheRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("rsd.cache.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getProcessSnapshotCacheRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("psd.cache.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMachineSnapshotCacheRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("msd.cache.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getEventsCacheRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("events.cache.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getEventCountsCacheRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("eventcounts.cache.retention.period"));
    }

    // The default 0 is returned as it is; a stored 100 reads as 720.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getAuditLogRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("audit.log.retention.period"));
    }

    // These two switches are also pushed into static holders by postRefreshCache after each
    // reload.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean isAuditEnabled() {
        return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("audit.enabled"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean isChangesColumnPersisted() {
        return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("audit.log.changes.persisted"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean isAuditLogFileEnabled() {
        return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("audit.log.file.enabled"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public String getAuditLogFileLocation() {
        return (String) getSafeConfigurationPropertyValue("audit.log.file.location");
    }

    // A stored 1,000,000 reads back as 5,000,000, the minimum.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getAuditLogFileSize() {
        return ((Integer) getSafeConfigurationPropertyValue("audit.log.file.size"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getAuditLogFileCount() {
        return ((Integer) getSafeConfigurationPropertyValue("audit.log.file.count"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMetricsBufferSize() {
        return ((Integer) getSafeConfigurationPropertyValue("metrics.buffer.size"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean getUsageDataEnabledForOnPrem() {
        return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("usage.data.enabled.onprem"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean getUsageDataEnabledForOnSaas() {
        return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("usage.data.enabled.saas"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getHttpSessionInactiveTimeout() {
        return ((Integer) getSafeConfigurationPropertyValue("http.session.inactive.timeout"));
    }

    // -1 is the registered default and is returned unchanged; a stored 30 reads back as 60.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getUiInactivityTimeout() {
        return ((Integer) getSafeConfigurationPropertyValue("ui.inactivity.timeout"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getAgentSessionTimeout() {
        return ((Integer) getSafeConfigurationPropertyValue("agent.session.timeout"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean isTrialLicenseDowngradeResetAgentEnabled() {
        // Unregistered key; a missing item reads as false.
        String value = (String) getSafeConfigurationPropertyValue("license.trial.downgrade.agent.reset.enabled");
        return value == null ? false : Boolean.parseBoolean(value);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getSnapshotsBufferSize() {
        return ((Integer) getSafeConfigurationPropertyValue("snapshots.buffer.size"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getEntityHealthBufferSize() {
        return ((Integer) getSafeConfigurationPropertyValue("entity.health.buffer.size"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getProcessSnapshotsBufferSize() {
        return ((Integer) getSafeConfigurationPropertyValue("process.snapshots.buffer.size"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMachineSnapshotsBufferSize() {
        return ((Integer) getSafeConfigurationPropertyValue("machine.snapshots.buffer.size"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getEventsBufferSize() {
        return ((Integer) getSafeConfigurationPropertyValue("events.buffer.size"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getEventsNotificationEmailClamp() {
        return ((Integer) getSafeConfigurationPropertyValue("events.notification.clamp.size"));
    }

    // The minimum equals the default, so a stored 5000 reads as 15000.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMailSMTPConnectionTimeout() {
        return ((Integer) getSafeConfigurationPropertyValue("mail.smtp.connectiontimeout"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMailSMTPSocketIOTimeout()
    {
        return ((Integer) getSafeConfigurationPropertyValue("mail.smtp.socketiotimeout"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getNodePermanentDeletionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("node.permanent.deletion.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getBackendPermanentDeletionPeriod() {
    	return ((Integer) getSafeConfigurationPropertyValue("backend.permanent.deletion.period"));
    }

    // Dereferences the cached item without a null check, so the item must exist; its text is read
    // with parseBoolean.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
	public boolean disableDashboardMetricsCaching() {
    	String name = "disable.dashboard.metrics.caching";
    	ConfigurationItem item = getConfigurationItem(name);
    	return Boolean.parseBoolean(item.getValue());
	}

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getApplicationDiagnosticDataRetentionPeriodAfterJVMRestart() {
        return ((Integer) getSafeConfigurationPropertyValue("application.diagnostic.data.retention.period.after.jvm.restart"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getStacktraceApplicationDiagnosticDataRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("stacktrace.application.diagnostic.data.retention.period.in.days"));
    }

    @Deprecated
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getStacktraceApplicationDiagnosticDataPurgeFrequencyInMinutes() {
        return ((Integer) getSafeConfigurationPropertyValue("stacktrace.application.diagnostic.data.purge.frequency.in.minutes"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getApplicationDiagnosticDataUpdatingPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("application.diagnostic.data.updating.period.in.seconds"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getApplicationDiagnosticDataUpdatingBatchCount() {
        return ((Integer) getSafeConfigurationPropertyValue("application.diagnostic.data.updating.batch.count"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean isADDPurgeEnabled() {
        return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("application.diagnostic.data.purge.enabled"));
    }

    // Federation getters read registered keys; for example a stored 200 for the connect timeout
    // reads back as 500.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getFederatedEntityStatusUpdatingPeriod() {
        return (Integer) getSafeConfigurationPropertyValue("federated.entity.status.updating.period.in.seconds");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean isFederatedBackendResolutionCacheEnabled() {
        return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("federated.backend.resolution.cache.enabled"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getFederatedBackendResolutionCacheSize() {
        return (Integer) getSafeConfigurationPropertyValue("federated.backend.resolution.cache.size");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getFederatedBackendResolutionCacheDurationInMinutes() {
        return (Integer) getSafeConfigurationPropertyValue("federated.backend.resolution.cache.duration.in.minutes");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getAccountInfoVsUnresolvedFederationEntitiesQueueSize() {
        return (Integer) getSafeConfigurationPropertyValue("federated.unresolved.entities.queue.size");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getFederatedResolvedExternalMetadataEntityResolutionCacheSize() {
        return (Integer) getSafeConfigurationPropertyValue("federated.resolved.external.metadata.entity.cache.size");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getFederationMaximumConnectionsPerRoute() {
        return (Integer) getSafeConfigurationPropertyValue("federation.max.connection.per.route");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getFederationResourceReadTimeOutMs() {
        return (Integer) getSafeConfigurationPropertyValue("federation.resource.read.timout.ms");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getFederationResourceConnectTimeOutMs() {
        return (Integer) getSafeConfigurationPropertyValue("federation.resource.connect.timout.ms");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getFederationMaximumConnectionsTotal() {
        return (Integer) getSafeConfigurationPropertyValue("federation.max.connection.total");
    }

    @Override
    public int getFederatedEntityStatusUpdatingBatchSize() {
        return (Integer) getSafeConfigurationPropertyValue("federated.entity.status.updating.batch");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getFederatedEntityResolutionMaxRequestTries() {
        return (Integer) getSafeConfigurationPropertyValue("federated.entity.resolution.maxRequestTries");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getWriteParallelThreadCount() {
    	return ((Integer) getSafeConfigurationPropertyValue("write.thread.count"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getReadParallelThreadCount() {
    	return ((Integer) getSafeConfigurationPropertyValue("read.thread.count"));
    }

    // Default 336 within 144 to 720.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getTopSummaryStatsTwelveHourRetentionPeriod() {
        return (Integer) getSafeConfigurationPropertyValue("tss.retention.period");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getTopSummaryStatsBufferSize() {
        return ((Integer) getSafeConfigurationPropertyValue("tss.buffer.size"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getTopSummaryStatsDetailStringRetentionSize ()
    {
        return (Integer) getSafeConfigurationPropertyValue("tss.detailstring.retention.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAgentBatchRestartIntervalMins ()
    {
        return (Integer) getSafeConfigurationPropertyValue("agent.restart.interval");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAgentBatchRestartSize ()
    {
        return (Integer) getSafeConfigurationPropertyValue("concurrent.agent.restarts");
    }

    // Upload limits default to 0; a stored -5 reads back as 1.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventsUploadLimitPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("events.upload.limit.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getRSDsUploadLimitPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("rsds.upload.limit.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getPSDsUploadLimitPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("psds.upload.limit.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMSDsUploadLimitPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("msds.upload.limit.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getControllerMetricRegistrationLimit()
    {
        return (Integer) getSafeConfigurationPropertyValue("controller.metric.registration.limit");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAccountMetricRegistrationLimit()
    {
        return (Integer) getSafeConfigurationPropertyValue("metric.registration.limit");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getApplicationMetricRegistrationLimit()
    {
        return (Integer) getSafeConfigurationPropertyValue("application.metric.registration.limit");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getApplicationCustomMetricRegistrationLimit()
    {
        return (Integer) getSafeConfigurationPropertyValue("application.custom.metric.registration.limit");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBackendRegistrationLimit()
    {
        return (Integer) getSafeConfigurationPropertyValue("backend.registration.limit");
    }

    // Chooses the mode key from the controller's HA type: none uses the plain key, NOTAPPLICABLE
    // or PRIMARY the primary key and SECONDARY the secondary key. A missing value means ACTIVE;
    // otherwise the text is upper-cased and passed to valueOf, so a stored active becomes ACTIVE
    // and unknown text throws IllegalArgumentException.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AppServerMode getAppServerMode()
    {
        String appServerModeStr;

        ControllerFlags.DTO.ControllerHaType controllerHaTypeEnum = ControllerFlags.getInstance().getControllerHaTypeEnum();

        if (controllerHaTypeEnum == null)
        {
            // In this case, we are dealing with a single Controller install. Use the old configuration key 'appserver.mode'.
            // Any HA-specific appserver modes have no effect if this controller is not in an HA configuration.
            appServerModeStr = (String) getSafeConfigurationPropertyValue("appserver.mode");

            if (appServerModeStr == null)
            {
                return AppServerMode.ACTIVE;
            }
            else
            {
                return AppServerMode.valueOf(appServerModeStr.toUpperCase());
            }
        }
        else if (controllerHaTypeEnum == ControllerFlags.DTO.ControllerHaType.NOTAPPLICABLE || controllerHaTypeEnum == ControllerFlags.DTO.ControllerHaType.PRIMARY)
        {
            // In the HA context, we are dealing with a primary. So use the new 'appserver.mode.primary' configuration key.
            appServerModeStr = (String) getSafeConfigurationPropertyValue("appserver.mode.primary");
        }
        else if (controllerHaTypeEnum == ControllerFlags.DTO.ControllerHaType.SECONDARY)
        {
            // We are dealing with a secondary. So use the 'appserver.mode.secondary' configuration key. 
            appServerModeStr = (String) getSafeConfigurationPropertyValue("appserver.mode.secondary");
        }
        else
        {
            // Totally unexpected! 
            throw new IllegalStateException();
        }

        if (appServerModeStr == null)
        {
            return AppServerMode.ACTIVE;
        }
        else
        {
            return AppServerMode.valueOf(appServerModeStr.toUpperCase());
        }
    }

    // Mirrors getAppServerMode's key choice and stores the lower-cased enum name, e.g. ACTIVE as
    // active, which the getter upper-cases back. It passes false for the updateable check and
    // makes no permission check of its own.
    @Override
    public void setAppServerMode(AppServerMode appServerMode) throws ServerException
    {
        ControllerFlags.DTO.ControllerHaType controllerHaTypeEnum = ControllerFlags.getInstance().getControllerHaTypeEnum();
        if (controllerHaTypeEnum == null)
        {
            setConfigurationValueInternal("appserver.mode", appServerMode.name().toLowerCase(), false);
        }
        else if (controllerHaTypeEnum == ControllerFlags.DTO.ControllerHaType.NOTAPPLICABLE || controllerHaTypeEnum == ControllerFlags.DTO.ControllerHaType.PRIMARY)
        {
            // In the HA context, we are dealing with a controller that is a primary or standalone controller.
            // Store the info using the new 'appserver.mode.primary' configuration key.
            setConfigurationValueInternal("appserver.mode.primary", appServerMode.name().toLowerCase(), false);
        }
        else if (controllerHaTypeEnum == ControllerFlags.DTO.ControllerHaType.SECONDARY)
        {
            // We are dealing with a secondary. So store the result in the 'appserver.mode.secondary' configuration key. 
            setConfigurationValueInternal("appserver.mode.secondary", appServerMode.name().toLowerCase(), false);
        }
        else
        {
            // Totally unexpected! 
            throw new IllegalStateException();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isControllerSAAS()
    {
    	// System property read through SystemUtils on each call.
    	String property = SystemUtils.getProperty("saas.controller");
        return Boolean.parseBoolean(property);
    }

    // Bounds 0 to 10 with default 0.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBackendConfigResolutionInterval()
    {
        return (Integer) getSafeConfigurationPropertyValue("backend.config.resolution.interval");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBackendConfigResolutionBatchSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("backend.config.resolution.batch.size");
    }

    // Pool sizes bounded 1 to 40, e.g. a stored 64 reads back as 40.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getHealthRuleThreadPoolSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("health.rule.thread.pool.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getPolicyThreadPoolSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("policy.thread.pool.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getDigestThreadPoolSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("digest.thread.pool.size");
    }

    // Range 0 to Integer.MAX_VALUE, which is also the default.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventProcessingQueueMaxAllowedBacklog()
    {
        return (Integer) getSafeConfigurationPropertyValue("event.processing.queue.max.allowed.backlog");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getCustomActionMaxNewActionsPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("custom.action.max.new.actions.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxEmailActionsPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("max.email.actions.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxSMSActionsPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("max.sms.actions.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxHttpActionsPerMin() 
    {
        return (Integer) getSafeConfigurationPropertyValue("max.http.actions.per.min");
    }

    // A stored 80 reads back as 50, the maximum.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAllowedJiraActionsPerMinPerAccount()
    {
        return (Integer) getSafeConfigurationPropertyValue("appdynamics.max.jira.actions.per.min.per.account");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAllowedJiraActionsPerMinPerHealthrule()
    {
        return (Integer) getSafeConfigurationPropertyValue("appdynamics.max.jira.actions.per.min.per.healthrule");
    }

    // A stored 200 reads back as 120, the maximum.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAllowedJiraRequestsPerSecPerAccount()
    {
        return (Integer) getSafeConfigurationPropertyValue("appdynamics.max.jira.requests.per.sec.per.account");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAppAgentMaxNewActionsPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("app.agent.max.new.actions.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMachineAgentMaxNewActionsPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("machine.agent.max.new.actions.per.min");
    }

    // Milliseconds going by the constants; a stored 60000 reads back as 120000.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAppAgentPendingActionsTimeout()
    {
        return (Integer) getSafeConfigurationPropertyValue("app.agent.pending.actions.timeout");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMachineAgentPendingActionsTimeout()
    {
        return (Integer) getSafeConfigurationPropertyValue("machine.agent.pending.actions.timeout");
    }

    // A stored 60000 reads back as 180000.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAppAgentInProgressActionsTimeout()
    {
        return (Integer) getSafeConfigurationPropertyValue("app.agent.in-progress.actions.timeout");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMachineAgentInProgressActionsTimeout()
    {
        return (Integer) getSafeConfigurationPropertyValue("machine.agent.in-progress.actions.timeout");
    }

    // Flag to enable/disable blitz
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isBlitzEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("blitz_enabled");
        return Boolean.parseBoolean(value);
    }

    // Flag for enabling and disabling reading from Blitz Cache
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isBlitzReadCacheBaselineEnabled()
    {
        // In case the flag is not present default to true
        String value = (String) getSafeConfigurationPropertyValue("blitz.read.cache.baseline.enabled");
        return (value == null || Boolean.parseBoolean(value));
    }    

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isBlitzReadEnabled()
    {
        // Takes the read flag from BlitzConfigurationManager and overrides it to false, with a
        // warning, when blitz_enabled is off.
        boolean isBlitzReadEnabled = BlitzConfigurationManager.getInstance().isBlitzReadEnabled();

        // To be safe, check if blitz - is it disabled and yet emit a warning if blitz.read.enabled is true
        if ( ( !isBlitzEnabled() ) && (isBlitzReadEnabled))
        {
            logger.warning("ID000306: Blitz is disabled however blitz.read.enabled is set true");
            return false;
        }

        return isBlitzReadEnabled;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isMySqlWriteEnabled()
    {
        // Returns the manager's write flag unchanged; the SEVERE log only marks the case where
        // blitz is off as well.
        boolean isMySqlWriteEnabled = BlitzConfigurationManager.getInstance().isMysqlWriteEnabled();

        // To be safe, check if both blitz and mysql write are disabled and if yes emit a severe log
        if ( (!isBlitzEnabled()) && ( !isMySqlWriteEnabled ) )
        {
            logger.severe("ID000308: Blitz is disabled and mysql.write.enabled is also set to false");
        }

        return isMySqlWriteEnabled;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isBlitzStalenessCheckEnabled()
    {
        // The staleness check is always on when MySql writes are disabled
        if ( !isMySqlWriteEnabled() )
        {
            return true;
        }

        // Otherwise the check needs both blitz_enabled and its own flag, e.g. writes on, blitz on
        // and the flag false give false.
        return (isBlitzEnabled() &&
                Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("blitz.staleness.check.enabled")));
    }       

    // These blitz values come from BlitzConfigurationManager, not from the item map.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBlitzMetricsTenMinRetentionPeriod()
    {
        return BlitzConfigurationManager.getInstance().getMetricsTenMinRetentionPeriod();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBlitzMetricsMinRetentionPeriod() 
    {
        return BlitzConfigurationManager.getInstance().getMetricsMinRetentionPeriod();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getBlitzSourceKey()
    {
        return BlitzConfigurationManager.getInstance().getSourceKey();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getBlitzClientReadUrl()
    {
        // Follows the manager's configuration to the client configuration's reader URL.
        return BlitzConfigurationManager.getInstance().getConfig().getBlitzClientConfiguration().getReaderUrl();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBlitzReadMetricBatchSize()
    {
        return BlitzConfigurationManager.getInstance().getBlitzReadMetricBatchSize();
    }

    // End of blitz properties
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isLicenseUsagePersistingEnabled()
    {
        return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("license.usage.persist"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getLicenseUsageAccountName()
    {
        return (String) getSafeConfigurationPropertyValue("license.usage.account.name");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getLicenseUsageApplicationName()
    {
        return (String) getSafeConfigurationPropertyValue("license.usage.application.name");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getLicenseUsageComponentName()
    {
        return (String) getSafeConfigurationPropertyValue("license.usage.tier.name");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getLicenseUsageNodeName()
    {
        return (String) getSafeConfigurationPropertyValue("license.usage.node.name");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumWebAnalyzeEnabled()
    {
        // Taken from ControllerFlags rather than the item map.
        return ControllerFlags.getInstance().isEumWebAnalyzeEnabled();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumWebPrimaryMetricEnabled()
    {
    	String value = (String) getSafeConfigurationPropertyValue("ui.eum.primary.metric.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean getApmEventServiceGlobalControlEventsFlag()
    {
        String isEnabled = (String) getSafeConfigurationPropertyValue("apm.eventservice.global.control.events.flag");
        return (isEnabled != null) && Boolean.parseBoolean(isEnabled);
    }

    @Override
    public boolean getApmEventServiceEventMysqlWriteFlag()
    {
        String isEnabled = (String) getSafeConfigurationPropertyValue("apm.eventservice.events.mysql.write.flag");
        // A missing item counts as enabled here, unlike the control events switch above.
        return (isEnabled == null) || Boolean.parseBoolean(isEnabled);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getEventServiceVerificationURL()
    {
        // trimToEmpty turns null into an empty string, so only text beginning with http, which
        // covers https as well, is returned, and anything else gives null.
        String tmp = StringUtils.trimToEmpty((String)getSafeConfigurationPropertyValue("eventsvc.verification.url"));
        return tmp.startsWith("http") ? tmp : null;    
    }

    @Override
    public String getCappsServiceProxyTo(String cappsName)
    {
        // Cached value for the prefixed name, or null when no item exists for that key.
        ConfigurationItem cItem = getConfigurationItem("appdynamics.capps.proxyto." + cappsName);
        return cItem != null ? cItem.getValue() : null;
    }

    @Override
    public String getCappsServicePrefix(String cappsName)
    {
        ConfigurationItem cItem = getConfigurationItem("appdynamics.capps.prefix." + cappsName);
        return cItem != null ? cItem.getValue() : null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventServiceEventsRetrievalSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("eventsvc.events.retrieval.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventServiceSnapshotsRetrievalSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("eventsvc.snapshots.retrieval.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventsMaxQuerySize()
    {
        // Unregistered key; the raw text is passed to parseInt, so the item must exist with
        // numeric text.
        String value = (String) getSafeConfigurationPropertyValue("events.query.max.result.size");
        return Integer.parseInt(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumWebLiteEnabled() throws ServerException
    {
    	// Looks up the current account's BROWSER_RUM module; true only when it is present with the
    	// LITE edition.
    	Optional<AccountLicenseModule> licenseModule = licenseModules.get(_getCurrentAccount().getId(), "BROWSER_RUM");
		if(licenseModule.isPresent()){
			return licenseModule.get().getEdition().equals(LicenseEdition.LITE);
		}
		return false;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumMobileLiteEnabled() throws ServerException
    {
		// Same check for the current account's MOBILE_RUM module.
		Optional<AccountLicenseModule> licenseModule = licenseModules.get(_getCurrentAccount().getId(), "MOBILE_RUM");
		if(licenseModule.isPresent()){
			return licenseModule.get().getEdition().equals(LicenseEdition.LITE);
		}
		return false;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getLicenseUsageDataRetentionPeriod() 
    {
        return (Integer) getSafeConfigurationPropertyValue("license.usage.data.retention.period");
    } 

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getLicenseValidatorAccountsBatchNumber() 
    {
        return (Integer) getSafeConfigurationPropertyValue("license.validator.accounts.batch.number");
    } 

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMinimumLoadForRuleProcessing()
    {
        return (Integer) getSafeConfigurationPropertyValue("minimum.load.for.rule.processing");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getPushNotificationServiceURI() {
        return (String) getSafeConfigurationPropertyValue("push.notification.service.uri");
	}

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isPushNotificationServiceEnabled() {
        String isEnabled = (String) getSafeConfigurationPropertyValue("push.notification.service.enabled");
        return (isEnabled != null) && Boolean.parseBoolean(isEnabled);

	}

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventDataMinimalResultSetSize() {
        // A missing item gives 200; present text is parsed and must be numeric.
        String value = (String) getSafeConfigurationPropertyValue("eventdata.query.min.rows");
        return (value == null) ? EVENT_DATA_QUERY_OPTIMIZER_MIN_RESULT_SIZE_DEFAULT : Integer.parseInt(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventDataMaxQueryAttempts()
    {
        String value = (String) getSafeConfigurationPropertyValue("eventdata.max.query.attempts");
        // A missing item gives 6 attempts.
        return value != null ? Integer.parseInt(value) : EVENT_DATA_QUERY_OPTIMIZER_MAX_QUERY_ATTEMPTS_DEFAULT;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getEventDataQueryTimeBucketSize()
    {
        String value = (String) getSafeConfigurationPropertyValue("eventdata.timebucket.size");
        return value != null ? Long.parseLong(value) : EVENT_DATA_QUERY_OPTIMIZER_TIME_BUCKET_SIZE_DEFAULT; // millisec in 1 hour
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getRequestDataQueryTimeBucketSizeInMillis()
    {
        String value = (String) getSafeConfigurationPropertyValue("requestdata.timebucket.size.minutes");
        // Example: 5 minutes gives 300,000 ms.
        return StringUtils.isNotBlank(value) ? Long.parseLong(value) * 60 * 1000 : 0; // millisec in 1 minute
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getJmxEntityRegistrationFailureRetryCount()
    {
        return (Integer) this.getSafeConfigurationPropertyValue("metric.registration.failure.retry.count");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getJmxEntityRegistrationFailureRetryInterval()
    {
        return (Integer) this.getSafeConfigurationPropertyValue("metric.registration.failure.retry.interval");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getWarRoomInactivityTimeout()
    {
        return (Integer) this.getSafeConfigurationPropertyValue("war.room.inactivity.timeout");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getSnapshotsWriteBatchSize()
    {
        // Bounds 1 to 10,000 with default 1500.
        return (Integer) getSafeConfigurationPropertyValue("dbmon.data.snapshots.write.batch.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isDBmonSnapshotsCaptureEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("dbmon.data.capture.snapshots");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getSnapshotsQueueSizeLimit()
    {
        return (Integer) getSafeConfigurationPropertyValue("dbmon.data.snapshots.queue.size.limit");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getSnapshotsReadBatchSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("dbmon.data.snapshots.queue.read.batch.size");
    }

    // Private accessors for the two endpoint and key pairs; the public getters below choose
    // between them.
    private String getOnPremiseEventSvcUrl()
    {
        return (String) this.getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.url");
    }

    private String getOnPremiseEventSvcKey()
    {
        return (String) this.getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.key");
    }

    private String getSaasEventSvcUrl()
    {
        return (String) this.getSafeConfigurationPropertyValue("appdynamics.saas.event.service.url");
    }

    private String getSaasEventSvcKey()
    {
        return (String) this.getSafeConfigurationPropertyValue("appdynamics.saas.event.service.key");
    }

    @Override
    public boolean nonEumEventsUseOnPremiseEventSvc()
    {
        // True only for text parsing as true; a missing item sends every event service getter to
        // the SaaS pair.
        String value = (String) this
                .getSafeConfigurationPropertyValue("appdynamics.non.eum.events.use.on.premise.event.service");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getApmEventsEventServiceUrl()
    {
        // Each service-specific URL and key getter below applies this same switch, so they all
        // point at one deployment.
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcUrl() : getSaasEventSvcUrl();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getApmEventsEventServiceKey()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcKey() : getSaasEventSvcKey();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getDbMonEventServiceUrl()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcUrl() : getSaasEventSvcUrl();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getDbMonEventServiceKey()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcKey() : getSaasEventSvcKey();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getAnalyticsEventServiceUrl()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcUrl() : getSaasEventSvcUrl();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getAnalyticsEventServiceKey()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcKey() : getSaasEventSvcKey();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getMetadataEventServiceUrl()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcUrl() : getSaasEventSvcUrl();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getMetadataEventServiceKey()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcKey() : getSaasEventSvcKey();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ProxyConfiguration getNonEumEventServiceProxySettings()
    {
        // Builds the proxy from the host, port, user and password file of whichever deployment the
        // switch selects; any of them may be null when its item is missing.
        if (nonEumEventsUseOnPremiseEventSvc())
        {
            return new ProxyConfiguration(
                    (String) getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.proxy.host"),
                    (String) getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.proxy.port"),
                    (String) getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.proxy.user"),
                    (String) getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.proxy.password.file"));
        }
        else
        {
            return new ProxyConfiguration((String) getSafeConfigurationPropertyValue("appdynamics.saas.event.service.proxy.host"),
                    (String) getSafeConfigurationPropertyValue("appdynamics.saas.event.service.proxy.port"),
                    (String) getSafeConfigurationPropertyValue("appdynamics.saas.event.service.proxy.user"),
                    (String) getSafeConfigurationPropertyValue("appdynamics.saas.event.service.proxy.password.file"));
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Boolean onPremiseEventServiceProxyUsesSsl()
    {
        String value = (String) this.getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.proxy.use.ssl");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Boolean saasEventServiceProxyUsesSsl()
    {
        String value = (String) this.getSafeConfigurationPropertyValue("appdynamics.saas.event.service.proxy.use.ssl");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAnalyticsScheduledQueriesBatchSize()
    {
        // Parses the raw text, so the item must exist with numeric text.
        return Integer.parseInt((String) getSafeConfigurationPropertyValue("analytics.scheduledqueries.batch.size"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsRelevantFieldsEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.relevant.fields.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsADQLQueryChunkingEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.adql.query.chunking.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsBusinessOutcomesFlowmapEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.business.outcomes.flowmap.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsDecisionTreeAnalysisEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.decision.tree.analysis.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsTypeConversionEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.type.conversion.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsLandingPageEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.landing.page.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsAutoDataCollectionEnabled() {
        String value = (String) getSafeConfigurationPropertyValue("analytics.auto.data.collection.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsMetricsDISPublishEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.metrics.dis.publish.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsMetricsEmbeddedDISPublishEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.metrics.dis.embedded.publish.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isCloudWatchIntegrationEnabled()
    {

        String value = (String) getSafeConfigurationPropertyValue("cloud.aws.cloudwatch.integration.enabled");

        return Boolean.parseBoolean(value);
     }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isMetricQueryServiceEnabledWithGranularity() {
        String value = (String) getSafeConfigurationPropertyValue("ui.metric.query.service.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean loadEndToEndDataEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("load.e2e.data.enabled");
        return Boolean.parseBoolean(value);
    }

	@Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getControllerId()
    {
    	// A missing id is treated as an error rather than defaulted.
    	String value = (String) getSafeConfigurationPropertyValue("controller.id");
		if (value == null) {
			throw new RuntimeException("Controller must always have an id value");
		}
		return value;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getEumCloudHostName()
	{
		// Falls back to a built-in host when the item is missing, then adds the https scheme if
		// neither scheme is present.
		ConfigurationItem cItem = this.getConfigurationItem("eum.cloud.host");
	    String hostName = cItem != null ? cItem.getValue() : "api.eum-appdynamics.com";
		return addProtocolIfNeeded(hostName);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEumSyntheticShepherdHostName() 
	{
		ConfigurationItem cItem = this.getConfigurationItem("eum.synthetic.shepherd.host");
	    // Falls back to the cloud host, which already carries a scheme, so addProtocolIfNeeded
	    // leaves it unchanged.
	    String hostName = cItem != null ? cItem.getValue() : getEumCloudHostName();
		return addProtocolIfNeeded(hostName);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEumSyntheticSchedulerHostName() 
	{
		ConfigurationItem cItem = this.getConfigurationItem("eum.synthetic.scheduler.host");
	    String hostName = cItem != null ? cItem.getValue() : getEumCloudHostName();
		return addProtocolIfNeeded(hostName);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isEumSyntheticOnpremInstallation()
	{
		ConfigurationItem cItem = this.getConfigurationItem("eum.synthetic.onprem.installation");
		// A missing item reads as false.
		String flag = cItem != null ? cItem.getValue() : "false";
		return Boolean.parseBoolean(flag);
	}

	// Case-insensitive scheme test; only a host with neither prefix gets the https scheme
	// prepended, so a value already starting with HTTP in capitals is kept as it is.
	private String addProtocolIfNeeded(String hostName) 
	{
	    if (!hostName.toLowerCase().startsWith("http://") && !hostName.toLowerCase().startsWith("https://")){
	        return  "https://" + hostName;
	    } else {
	        return hostName;
	    }
    }

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEumAnalyticsServiceHostName()
	{
		ConfigurationItem cItem = this.getConfigurationItem("eum.es.host");
		// Returned as stored with no scheme handling, or a built-in host when missing.
		return cItem != null ? cItem.getValue() : "analytics.api.appdynamics.com";
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEumBeaconHostName() 
	{	  
	    ConfigurationItem cItem = this.getConfigurationItem("eum.beacon.host");
	    // Built-in fallback when missing; any leading scheme is then stripped.
	    String eumBeaconHostName = cItem != null ? cItem.getValue() : "col.eum-appdynamics.com";
	    return removePrefixProtocol(eumBeaconHostName);
    }

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEumBeaconHostNameHttps() 
	{	  
	    ConfigurationItem cItem = this.getConfigurationItem("eum.beacon.https.host");
	    // Falls back to the plain beacon host, which is already stripped.
	    String eumBeaconHostNameHttps = cItem != null ? cItem.getValue() : getEumBeaconHostName();
	    return removePrefixProtocol(eumBeaconHostNameHttps);
    }

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEumScreenshotHost()
	{
		ConfigurationItem cItem = this.getConfigurationItem("eum.mobile.screenshot.host");
	    String hostName = cItem != null ? cItem.getValue() : getEumCloudHostName();
	    // Same scheme rule as addProtocolIfNeeded, written inline.
	    if (!hostName.toLowerCase().startsWith("http://") && !hostName.toLowerCase().startsWith("https://")){
	        hostName = "https://" + hostName;
	    }
		return hostName;
	}

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getUiUsageTrackingUrl()
    {
        String hostName = (String) getSafeConfigurationPropertyValue("ui.usage.tracking.url");
        return hostName;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getUiUsageIdentifyUrl()
    {
        String hostName = (String) getSafeConfigurationPropertyValue("ui.usage.identify.url");
        return hostName;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getUiUsageTrackingApiKey()
    {
        String apiKey = (String) getSafeConfigurationPropertyValue("ui.usage.tracking.api.key");
        return apiKey;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean getUiUsageEnabled()
    {
        String enabled = (String) getSafeConfigurationPropertyValue("ui.kit.usage.tracking.enabled");
        return Boolean.parseBoolean(enabled);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getNewUiUsageTrackingApiKey()
    {
        String apiKey = (String) getSafeConfigurationPropertyValue("ui.kit.usage.tracking.key");
        return apiKey;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getUiUsageTrackingAmplitudeApiKey()
    {
        String apiKey = (String) getSafeConfigurationPropertyValue("ui.kit.usage.tracking.amplitude.key");
        return apiKey;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getBackendUsageTrackingApiKey()
    {
        String apiKey = (String) getSafeConfigurationPropertyValue("backend.usage.tracking.key");
        return apiKey;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isBackendUsageTrackingEnabled()
    {
        String enabled = (String) getSafeConfigurationPropertyValue("backend.usage.tracking.enabled");
        return Boolean.parseBoolean(enabled);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isSendEumAppInstrumentedTrackEventEnabled()
    {
        String enabled = (String) getSafeConfigurationPropertyValue("send.eum.app.instrumented.track.event.enabled");
        return Boolean.parseBoolean(enabled);
    }

    // Null or empty gives an empty string; otherwise only a leading lowercase http or https scheme
    // is removed, and a capitalised scheme is returned unchanged.
    private String removePrefixProtocol(String url) {
        if (isEmpty(url)) {
            return "";
        } else if (url.startsWith("http://")) {
            return url.replaceFirst("http://", "");
        } else if (url.startsWith("https://")) {
            return url.replaceFirst("https://", "");
        } else {
            return url;
        }
    }

    private boolean isEmpty(String str)
    {
        return (str == null) || (str.length() == 0);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getEumJsAgentCdnHostHttp() 
    {
    	ConfigurationItem cItem = this.getConfigurationItem("eum.jsagent.cdn.host.http"); 
        // An empty stored value is treated like a missing one and falls back to a built-in CDN
        // host.
        String eumJsAgentCdnHostHttp = cItem != null && !isEmpty(cItem.getValue()) ? cItem.getValue() : "cdn.appdynamics.com";
        return removePrefixProtocol(eumJsAgentCdnHostHttp);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getEumJsAgentCdnHostHttps()
    {
    	ConfigurationItem cItem = this.getConfigurationItem("eum.jsagent.cdn.host.https");         
        // An empty or missing HTTPS host falls back to the HTTP host.
        String eumJsAgentCdnHostHttps = cItem != null && !isEmpty(cItem.getValue()) ? cItem.getValue() : getEumJsAgentCdnHostHttp();
        return removePrefixProtocol(eumJsAgentCdnHostHttps);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumJsAgentCdnHostHttpsDefined()
    {
    	ConfigurationItem cItem = this.getConfigurationItem("eum.jsagent.cdn.host.https");         
        // Uses the reflections library's emptiness check on the stored value; a missing item gives
        // false.
        return cItem != null && !Utils.isEmpty(cItem.getValue());
    }

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isAasMultitenantCustomActionLocalExecutionEnabled() {
		return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("aas.multitenant.custom.action.local.execution.enabled"));
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isAasRemoteExecutionEnabled() {
		return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("aas.remote.execution.enabled"));
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getAasServiceDiscoveryHostName() {
		// Dereferences the cached item directly, so the item must exist.
		return getConfigurationItem("aas.service.discovery.host").getValue();
	}

  /**
   * Returns the AAS service execution host name.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getAasServiceExecutionHostName() {
    return getConfigurationItem("aas.service.execution.host").getValue();
  }

  /**
   * Returns the number of times a service should be retried
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getAasMaxServiceRetry() {
    // Raw text parsed with Integer.parseInt, so the item must exist with numeric text.
    String maxServiceRetry = (String) getSafeConfigurationPropertyValue(
        "aas.max.service.retry");

    return Integer.parseInt(maxServiceRetry);
  }

  /**
   * Returns the read time out for a REST Invocation
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getAasReadTimeoutMillis() {
    String readTimeout = (String) getSafeConfigurationPropertyValue(
        "aas.read.time.out.millis");
    return Integer.parseInt(readTimeout);
  }

  /**
   * Returns the AAS service ACL token.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getAasServiceAclToken() {
    return getConfigurationItem("aas.service.acl.token").getValue();
  }

  /**
   * Returns the ACL token for the AAS discovery service.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getAasDiscoveryAclToken() {
    return getConfigurationItem("aas.discovery.acl.token").getValue();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getSystemUseNotificationMessage() {
    return (String) getSafeConfigurationPropertyValue("system.use.notification.message");
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getDBMonServiceURL() {
    return (String) getSafeConfigurationPropertyValue("dbmon.service.remote.url");
  }

  /**
  *
  * {@inheritDoc}
  */
 @Override
 @TransactionAttribute(TransactionAttributeType.SUPPORTS)
 public int getDBMonConfigDataRetentionPeriod() {
   // Bounds 1 to 50 with default 10.
   return (Integer) getSafeConfigurationPropertyValue("dbmon.config.data.retentionperiod");
 }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isCacheBTMetrics() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("bt.metric.cache.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  public boolean isRSDcountCacheEnabled() {
    // Fixed false; no item is consulted.
    return false;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getPushNotificationDeviceStaleDurationInDays() {
    String days = (String) getSafeConfigurationPropertyValue("push.notification.device.stale.duration");
    // A missing item gives 15 days.
    return days != null ? Integer.parseInt(days) : PUSH_NOTIFICATION_DEVICE_STALE_DURATION_IN_DAYS_DEFAULT;
  }

  @Override
  public int getIncidentPurgeBatchSize() {
    // Minimum 1, default 1000.
    return (Integer) getSafeConfigurationPropertyValue("appdynamics.incident.purge.batch.size");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public long getLimitForHealthRuleEvalItemCount() {
	// Unregistered limit parsed as long, with Long.MAX_VALUE when missing.
	String limit = (String) getSafeConfigurationPropertyValue("appdynamics.health.rule.eval.item.limit");
	return limit != null ? Long.parseLong(limit) : Long.MAX_VALUE;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public long getLimitForHealthRuleEvalItemCountPerController() {
	String limit = (String)getSafeConfigurationPropertyValue("appdynamics.health.rule.eval.item.limit.per.controller");
	return limit != null ? Long.parseLong(limit) : Long.MAX_VALUE;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public long getLimitForHealthRuleEvalItemCountPerAccount() {
	String limit = (String)getSafeConfigurationPropertyValue("appdynamics.health.rule.eval.item.limit.per.account");
	return limit != null ? Long.parseLong(limit) : Long.MAX_VALUE;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public long getLimitForHealthRuleCountPerController() {
    String limit = (String) getSafeConfigurationPropertyValue("appdynamics.health.rule.count.per.controller.limit");
    return limit != null ? Long.parseLong(limit) : Long.MAX_VALUE;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public long getLimitForHealthRuleCountPerAccount() {
    String limit = (String) getSafeConfigurationPropertyValue("appdynamics.health.rule.count.limit.per.account");
    return limit != null ? Long.parseLong(limit) : Long.MAX_VALUE;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isHealthRuleLimiterEnabled() {
	String isEnabled = (String)getSafeConfigurationPropertyValue("appdynamics.health.rule.limiter.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  public boolean isControllerMdsDataConsistencyCheckerEnabled() {
    String isEnabled = (String) getSafeConfigurationPropertyValue
        ("controller.mds.data.consistency.checker.enabled");
    // A missing item means enabled.
    return isEnabled == null ? true : Boolean.parseBoolean(isEnabled);
  }

  @Override
  public long getControllerMdsDataConsistencyCheckInterval() {
    String interval = (String) getSafeConfigurationPropertyValue
        ("controller.mds.data.consistency.check.interval");
    // A missing item gives 60.
    return interval == null ? CONTROLLER_MDS_DATA_CONSISTENCY_CHECK_INTERVAL_DEFAULT : Long.parseLong(interval);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isAuthResultCacheEnabled() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("appdynamics.auth.result.cache.enabled");
    return Boolean.parseBoolean(isEnabled);
  }

  @Override
  public boolean isMdsCommonDSEnabled(){
    String isEnabled = (String) getSafeConfigurationPropertyValue("mds.common.data.source");
    // A missing item means enabled; the connection counts below fall back to 100 each.
    return isEnabled == null ? true : Boolean.parseBoolean(isEnabled);
  }

  @Override
  public int getMdsCommonDSConnMax(){
    String conns = (String) getSafeConfigurationPropertyValue("mds.common.db.connection.max");
    return conns == null ? MDS_COMMON_DB_CONN_MAX_DEFAULT : Integer.parseInt(conns);
  }

  @Override
  public int getMdsCommonDSConnMin(){
    String conns = (String) getSafeConfigurationPropertyValue("mds.common.db.connection.min");
    return conns == null ? MDS_COMMON_DB_CONN_MIN_DEFAULT : Integer.parseInt(conns);
  }

  @Override
  public long getEntityJournalRetentionTimeInMs() {
    String retentionTime = (String) getSafeConfigurationPropertyValue
      ("mds.entity.journal.retention.time.in.ms");
    // A missing item gives one day in milliseconds.
    return retentionTime == null ? MDS_JOURNAL_RETENTION_TIME_IN_MS_DEFAULT : Long.parseLong(retentionTime);
  }

  @Override
  public int getEntityJournalPurgeBatchSize() {
    String size = (String) getSafeConfigurationPropertyValue
      ("mds.entity.journal.purge.batch.size");
    return size == null ? MDS_JOURNAL_PURGE_BATCH_SIZE_DEFAULT : Integer.parseInt(size);
  }

  @Override
  public int getEntityJournalPurgeIntervalInHour() {
    String hours = (String) getSafeConfigurationPropertyValue
      ("mds.entity.journal.purge.interval.in.hour");
    return hours == null ? MDS_JOURNAL_PURGE_INTERVAL_IN_HOUR_DEFAULT : Integer.parseInt(hours);
  }

  @Override
  public int getMaxEntityJournalPurgeTaskTimeInMin() {
    String minutes = (String) getSafeConfigurationPropertyValue
      ("mds.entity.journal.purge.time.max.in.min");
    return minutes == null ? MDS_MAX_JOURNAL_PURGE_TASK_TIME_IN_MIN_DEFAULT : Integer.parseInt(minutes);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isEntitySearchSyncEnabled() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("appdynamics.entity.search.sync.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMdsEntitySimMachineAsyncDualWriteEnabled() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("mds.entity.sim.machine.async.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMdsEntityNodeAsyncDualWriteEnabled() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("mds.entity.node.async.dual.write.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMdsEntityMachineAsyncDualWriteEnabled() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("mds.entity.machine.async.dual.write.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean usePolicyEvaluationSeverityOptimization() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("appdynamics.policy.evaluation.severity.optimization.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getRcaHostname() {
    // Dereferences the cached item directly, so the item must exist.
    return getConfigurationItem("rca.service.hostname").getValue();
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getEventHandlingThreadPoolSize() {
    return (Integer) getSafeConfigurationPropertyValue("event.handling.thread.pool.size");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getMaxEntitySearchRequestsPerSecPerAccount() {
    // A stored 500 reads back as 100.
    return (Integer) getSafeConfigurationPropertyValue("appdynamics.entitysearch.max.requests.per.sec.per.account");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getMaxControllerRestApiRequestPerSecPerAccount() {
    return (Integer) getSafeConfigurationPropertyValue("appdynamics.controller.rest.max.request.per.sec.per.account");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getEntitySearchRequestTimeout() {
    // A stored 60000 reads back as 30000.
    return (Integer) getSafeConfigurationPropertyValue("appdynamics.entitysearch.request.timeout");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getAsyncEndpointRequestTimeout() {
    // A stored 200000 reads back as 120000.
    return (Integer) getSafeConfigurationPropertyValue("appdynamics.ui.async.endpoint.request.timeout");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isIntegratedConfigCache() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("integrated.config.cache.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMetricTableMigrationForCacheableIndexDone() {
    // Migration markers: true only for a present item whose text parses as true.
    String alreadyDone = (String) getSafeConfigurationPropertyValue("appdynamics.metric.table.cacheable.index.migration.done");
    return alreadyDone != null && Boolean.parseBoolean(alreadyDone);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isProcessSnapshotPropertiesTableMigrationDone() {
    String alreadyDone = (String) getSafeConfigurationPropertyValue("appdynamics.process.snapshot.properties.table.migration.done");
    return alreadyDone != null && Boolean.parseBoolean(alreadyDone);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isProcessSnapshotArchivePropertiesTableMigrationDone() {
    String alreadyDone = (String) getSafeConfigurationPropertyValue("appdynamics.process.snapshot.archive.properties.table.migration.done");
    return alreadyDone != null && Boolean.parseBoolean(alreadyDone);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isHttpRequestActionPlanMigrationDone() {
    String alreadyDone = (String) getSafeConfigurationPropertyValue("appdynamics.http_request_action_plan.table.migration.done");
    return alreadyDone != null && Boolean.parseBoolean(alreadyDone);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getMaxOutstandingSelfBackendResolutionsLimit() {
    return (Integer) getSafeConfigurationPropertyValue("federation.max.outstanding.self.backend.resolutions");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getFederationThreadPoolSize() {
    // A stored 50 reads back as 20.
    return (Integer) getSafeConfigurationPropertyValue("federation.thread.pool.size");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isFetchFederatedEntityStatusInParallelEnabled() {
    return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("fetch.federation.entity.status.in.parallel"));
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNumThreadsForFetchingFederatedEntitiesHealth() {
    return (Integer) getSafeConfigurationPropertyValue("federated.entity.health.fetch.thread.size");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getMaxFederationFriendConfigurationsPermitted() {
    // A stored 0 reads back as 1 and a stored 500 as 100.
    return (Integer) getSafeConfigurationPropertyValue("federation.max.friend.configs.permitted");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getMaxOutstandingSelfBackendResolutionsPerFriend() {
    return (Integer) getSafeConfigurationPropertyValue("federation.max.outstanding.self.backend.resolutions.per.friend");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean enableDashboardLimits() {
      // A missing item gives false; Boolean.valueOf returns the shared TRUE instance for true
      // text, so the identity comparison acts as an equality test.
      ConfigurationItem item = getConfigurationItem("appdynamics.controller.dashboard.limit.enabled");
      if (item != null) {
          String isEnabled = item.getValue();
          return Boolean.valueOf(isEnabled) == Boolean.TRUE;
      }
      return false;
  }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean applyDashboardLimitsToAllEntities() {
    	ConfigurationItem item = getConfigurationItem("appdynamics.controller.dashboard.limit.all.entities");
    	 if (item != null) {
             String isEnabled = getConfigurationItem("appdynamics.controller.dashboard.limit.all.entities").getValue();
             return Boolean.valueOf(isEnabled) == Boolean.TRUE;
         }
         return false;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getGdprCustomEmail() {
        // These texts dereference the cached item directly, so each item must exist.
        return getConfigurationItem("gdpr.custom.email").getValue();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getGdprCustomCompany() {
        return getConfigurationItem("gdpr.custom.company").getValue();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getGdprCustomText() {
        return getConfigurationItem("gdpr.custom.text").getValue();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxBtToPurgePerExecution() {
      // Bounds 0 to 100,000 with default 1000.
      return (Integer) getSafeConfigurationPropertyValue("max.bt.to.purge.per.execution");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxBtToFetchPerApplicationForStaleEvaluation() {
      return (Integer) getSafeConfigurationPropertyValue("max.bt.purge.fetch.per.application");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxBtToPurgePerTransaction() {
      // Bounds 0 to 10,000 with default 10.
      return (Integer) getSafeConfigurationPropertyValue("max.bt.to.purge.per.transaction");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getDisDiagnosticLoggingMachineId() {
      // The default -1 is returned unchanged; other negative values read as 0.
      return (Integer) getSafeConfigurationPropertyValue("dis.diagnostics.machineId");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getKafkaUrl(String source){
      // Uses the source-specific URL key when present, otherwise the key built with the default
      // source name; source s first tries the prefix followed by s and .url.
      return (String) ((getSafeConfigurationPropertyValue("kafka." + source + ".url") == null) ?
          getSafeConfigurationPropertyValue("kafka.default.url") : getSafeConfigurationPropertyValue("kafka." + source + ".url"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isSeekToLatestEnabled(String topicPrefix){
      return Boolean.parseBoolean((String)getSafeConfigurationPropertyValue("kafka." + topicPrefix + ".seek.latest"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getKafkaTopicName(String topicPrefix){
      return (String) getSafeConfigurationPropertyValue("kafka." + topicPrefix + ".topic.name");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isDisProducerEnabled(){
      return Boolean.parseBoolean((String)getSafeConfigurationPropertyValue("dis.metrics.producer.enabled"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isKafkaEnabled(String source){
      Boolean isEnabled = Boolean.parseBoolean((String)getSafeConfigurationPropertyValue("kafka." + source + ".enabled"));
      // The source switch alone is not enough: the controller must also be in ACTIVE mode, and any
      // other mode reports false.
      Boolean isActive = getAppServerMode() == AppServerMode.ACTIVE ? true : false;
      return isEnabled && isActive;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getKafkaConfigPollInterval(String source){
      // A missing interval gives 0; present text is parsed as int.
      if (getSafeConfigurationPropertyValue("kafka." + source + ".refresh.interval") == null){
        return 0;
      }
      return Integer.parseInt((String)getSafeConfigurationPropertyValue("kafka." + source + ".refresh.interval"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isKafkaAsync(String source){
      return Boolean.parseBoolean((String)getSafeConfigurationPropertyValue("kafka." + source + ".async"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getKafkaNumOfThreads(String source){
      // A missing thread count gives 0; present text is parsed as int.
      if (getSafeConfigurationPropertyValue("kafka." + source + ".num.threads") == null){
        return 0;
      }
      return Integer.parseInt((String)getSafeConfigurationPropertyValue("kafka." + source + ".num.threads"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getKafkaConsumerGroup(String source){
      return (String)getSafeConfigurationPropertyValue("kafka." + source + ".consumer.group");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isZerofillDisabled() {
        return Boolean.parseBoolean((String)getSafeConfigurationPropertyValue("disable.zero.fill"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isDuplicatePartitionAlteration() {
        String duplicatePartitionAlteration = (String)getSafeConfigurationPropertyValue(
                "appdynamics.controller.duplicate.partition.alteration");
        return Boolean.parseBoolean(duplicatePartitionAlteration);
    }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMdsLdapAuthEnabled()
  {
    final String mdsLdapAuthEnabled = (String) getSafeConfigurationPropertyValue("mds.ldap.auth.enabled");
    return Boolean.parseBoolean(mdsLdapAuthEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMdsSamlAuthEnabled()
  {
    final String mdsSamlAuthEnabled = (String) getSafeConfigurationPropertyValue("mds.saml.auth.enabled");
    return Boolean.parseBoolean(mdsSamlAuthEnabled);
  }

  @Override
  public boolean isMetadataPushEnabled()
  {
    // Key formed from METADATA_PREFIX and PUSH_ENABLED; missing means false.
    return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("metadata.push.enabled"));
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isNetViz4_5MigrationDone()
  {
    final String alreadyDone =  (String)getSafeConfigurationPropertyValue("netviz.4_5.migration.done");
    return (alreadyDone!=null) && (Boolean.parseBoolean(alreadyDone));
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isNetVizHealthRuleMigrationDone() {
    final String alreadyDone =  (String)getSafeConfigurationPropertyValue("netviz.healthrule.migration.done");
    return Boolean.parseBoolean(alreadyDone);
  }

  /***
   * If the administrator wishes to purge data sent by older NetViz agents immediately,
   * it is possible to use the following property to cause it.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean shallPurgeDataFromOlderAgents()
  {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.metadata.purger.purgeDataFromOlderAgents");
    return (value!=null) && (Boolean.parseBoolean(value));
  }

  @Override
  public int getEventIdGeneratorChunkSize() {
    final String value = (String)getSafeConfigurationPropertyValue("event.id.generator.chunk.size");
    // A missing item gives 500.
    return (value==null) ? DEFAULT_EVENT_ID_GENERATOR_CHUNK_SIZE : Integer.parseInt(value);
  }

  @Override
  public int getSnapshotIdGeneratorChunkSize() {
    final String value = (String)getSafeConfigurationPropertyValue("snapshot.id.generator.chunk.size");
    return (value==null) ? DEFAULT_SNAPSHOT_ID_GENERATOR_CHUNK_SIZE : Integer.parseInt(value);
  }

  @Override
  public int getEventsMySQLFlushInterval() {
    final String value = (String)getSafeConfigurationPropertyValue("events.mysql.flush.interval");
    return (value==null) ? DEFAULT_EVENT_MYSQL_FLUSH_INTERVAL : Integer.parseInt(value);
  }

  @Override
  public int getSnapshotsMySQLFlushInterval() {
    final String value = (String)getSafeConfigurationPropertyValue("snapshots.mysql.flush.interval");
    return (value==null) ? DEFAULT_RSD_MYSQL_FLUSH_INTERVAL : Integer.parseInt(value);
  }

  @Override
  public int getProcessSnapshotsMySQLFlushInterval() {
    final String value = (String)getSafeConfigurationPropertyValue("process.snapshots.mysql.flush.interval");
    return (value==null) ? DEFAULT_PSD_MYSQL_FLUSH_INTERVAL : Integer.parseInt(value);
  }

  @Override
  public int getMachineSnapshotsMySQLFlushInterval() {
    final String value = (String)getSafeConfigurationPropertyValue("machine.snapshots.mysql.flush.interval");
    return (value==null) ? DEFAULT_MSD_MYSQL_FLUSH_INTERVAL : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetVizMetadataPurgerTaskPeriodicity(){

    String value = (String) getSafeConfigurationPropertyValue("netviz.metadata.purger.periodicity");
    // The fallback of 720 comes from the non-final static field.
    return (value == null) ? NETVIZ_PURGER_TASK_PERIODICITY_DEFAULT : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetVizMetadataPurgerExpiryPeriod(){

    String value = (String) getSafeConfigurationPropertyValue("netviz.metadata.purger.expiryPeriod");
    return (value == null) ? NETVIZ_PURGER_EXPIRY_PERIOD_DEFAULT : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isNetVizAciIntegrationEnabled() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.aci.integration.enabled");
    return Boolean.parseBoolean(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetVizAppFlowMapLoadTimeThreshold() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.app.flowmap.load.time.threshold");
    return (value==null) ? NETVIZ_APP_FLOWMAP_LOAD_TIME_THRESHOLD_DEFAULT : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isNetVizLinkMetricBatchQueryEnabled() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.link.metric.batch.query.enabled");
    return Boolean.parseBoolean(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetVizLinkMetricBatchQuerySize() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.link.metric.batch.query.size");
    return (value==null) ? NETVIZ_LINK_METRIC_BATCH_QUERY_SIZE_DEFAULT : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetvizMetricBrowserMaxFlowgroupsPerTier() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.metricbrowser.max.flowgroupspertier");
    return (value==null) ? NETVIZ_METRIC_BROWSER_MAX_FLOWGROUPS_PER_TIER_DEFAULT : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetVizMaxEntitiesLoadedFromDB() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.max.entities.loaded.from.db");
    return (value==null) ? NETVIZ_MAX_ENTITIES_LOADED_FROM_DB_DEFAULT : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetVizMaxNetworkLinksInCache() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.metadata.max.networkLinks.in.cache");
    return (value==null) ? NETVIZ_MAX_NETWORK_LINKS_IN_CACHE_DEFAULT : Integer.parseInt(value);
  }

  @Override
  public String getControllerUniqueId() {
    final String value =  (String)getSafeConfigurationPropertyValue("controller.unique.id");
    // A missing item gives the literal default id.
    return (value == null) ? "default" : value;
  }

    @Override
    public boolean getAllowOverageForAnalytics(){
        final String value =  (String)getSafeConfigurationPropertyValue("license.allow.analytics.overage");
        return (value==null)?false:Boolean.parseBoolean(value);
    }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMetricRestApiChunkingEnabled(){
    final String value =  (String)getSafeConfigurationPropertyValue("metric.rest.api.chunking.enabled");
    return (value==null)?false:Boolean.parseBoolean(value);
  }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getShortLivedMetricPurgerTimeIntervalInMin(){
        final String  minutes = (String)getSafeConfigurationPropertyValue("shortlived.metric.purger.time.interval.in.min");
        return (null == minutes) ? SHORT_LIVED_METRIC_PURGER_TIME_INTERVAL_IN_MIN_DEFAULT : Integer.parseInt(minutes);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getShortLivedMetricDurationInHour(){
        final String hour = (String)getSafeConfigurationPropertyValue("shortlived.stale.metric.duration.in.hours");
        return (null == hour) ? SHORT_LIVED_STALE_METRIC_DURATION_IN_HOURS_DEFAULT : Integer.parseInt(hour);
    }

  /**
   * This property keeps track of whether the Custom Dashboard migration to the V4 APIs is done or not.
   *
   * @return <b>true</b> if the Custom Dashboard migration to use new APIs is already done. <b>false</b> otherwise.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isCustomDashboardV4MigrationDone() {
    final String isDone = (String)getSafeConfigurationPropertyValue("com.appdynamics.platform.dashboard.v4.migration.done");
    return isDone != null && Boolean.parseBoolean(isDone);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public void setCustomDashboardV4MigrationDone() throws ServerException {
    // Written without the updateable check; isCustomDashboardV4MigrationDone reads true after the
    // reload this write triggers.
    setConfigurationValueInternal("com.appdynamics.platform.dashboard.v4.migration.done", "true", false);
  }

  @Override
  public long getIncidentVersion2TimeStamp() {
    final String value = (String) getSafeConfigurationPropertyValue("incident.version.2.start.time");
    // Long.valueOf on the raw text, so the item must exist with numeric text.
    return Long.valueOf(value);
  }

  @Override
  public void setIncidentVersion2TimeStamp(long timeStamp) throws ServerException {
    // Stored as decimal text, bypassing the updateable check.
    setConfigurationValueInternal(
            "incident.version.2.start.time",
            String.valueOf(timeStamp), false);
  }

  @Override
  public boolean isShortLivedMetricPurgerEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("shortlived.metric.purging.enabled");
    // A missing item means enabled.
    return (value == null) ? true : Boolean.parseBoolean(value);
  }

  @Override
  public int getShortLivedMetricPurgerMaxItems() {
    // This property is not a registered number item, so its value is held as text and parsed
    // here. Non-numeric text throws NumberFormatException.
    final String value = (String) getSafeConfigurationPropertyValue("shortlived.metric.purging.maxitems");
    return (value == null) ? SHORT_LIVED_METRIC_PURGING_MAX_ITEMS_DEFAULT : Integer.parseInt(value);
  }

  @Override
  public boolean isJmxMetricPurgingEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("metric.purging.jmx.enabled");
    // Purge switches for a missing item: jmx, custom, disk and network default to false, and eum,
    // process and volume to true.
    return (value == null) ? false : Boolean.parseBoolean(value);
  }

  @Override
  public boolean isEumMetricPurgingEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("metric.purging.eum.enabled");
    return (value == null) ? true : Boolean.parseBoolean(value);
  }

  @Override
  public boolean isPurgeStaleCustomMetricsEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("sim.metrics.purge.custom.enabled");
    return (value == null) ? false : Boolean.parseBoolean(value);
  }

  @Override
  public boolean isPurgeStaleDiskMetricsEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("sim.metrics.purge.disk.enabled");
    return (value == null) ? false : Boolean.parseBoolean(value);
  }

  @Override
  public boolean isPurgeStaleNetworkMetricsEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("sim.metrics.purge.network.enabled");
    return (value == null) ? false : Boolean.parseBoolean(value);
  }

  @Override
  public boolean isPurgeStaleProcessMetricsEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("sim.metrics.purge.process.enabled");
    return (value == null) ? true : Boolean.parseBoolean(value);
  }

  @Override
  public boolean isPurgeStaleVolumeMetricsEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("sim.metrics.purge.volume.enabled");
    return (value == null) ? true : Boolean.parseBoolean(value);
  }

  @Override
  public int getJmxInstanceNamePurgerExpectedCountPerPeriod() {
    // Registered key, so the value is already defaulted and at least 1; e.g. a stored 0 reads as
    // 1.
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.jmx.instances.expected.baseline");
    return (count == null) ? JMX_INSTANCES_PURGER_EXPECTED_BASELINE_DEFAULT : count;
  }

  @Override
  public int getMetricPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.metrics.expected.baseline");
    return (count == null) ? METRIC_PURGER_EXPECTED_BASELINE_DEFAULT : count;
  }

  @Override
  public int getShortLivedMetricPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.metrics.shortlived.expected.baseline");
    return (count == null) ? SHORT_LIVED_METRIC_PURGER_BASELINE_COUNT_DEFAULT : count;
  }

  @Override
  public int getEumMetricPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.metrics.eum.expected.baseline");
    return (count == null) ? EUM_METRIC_PURGER_EXPECTED_BASELINE_DEFAULT : count;
  }

  @Override
  public int getNodePurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.nodes.expected.baseline");
    return (count == null) ? NODE_PURGER_EXPECTED_BASELINE_DEFAULT : count;
  }

  @Override
  public int getHistoricalNodePurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.nodes.historical.expected.baseline");
    return (count == null) ? HISTORICAL_NODE_PURGER_EXPECTED_BASELINE_DEFAULT : count;
  }

  @Override
  public int getShortLivedBtsPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.bts.shortlived.expected.baseline");
    return (count == null) ? SHORT_LIVED_BTS_PURGER_EXPECTED_BASELINE_DEFAULT : count;
  }

  @Override
  public int getBtsPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.bts.expected.baseline");
    return (count == null) ? BTS_PURGER_EXPECTED_BASELINE_DEFAULT : count;
  }

  @Override
  public int getAppAgentDataPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.appagents.expected.baseline");
    return (count == null) ? APP_AGENT_PURGER_EXPECTED_BASELINE_DEFAULT : count;
  }

  @Override
  public int getAddStacktracesPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.add.stacktraces.expected.baseline");
    return (count == null) ? ADD_STACKTRACES_PURGER_EXPECTED_BASELINE_DEFAULT : count;
  }

  @Override
  public int getAddCollectionsPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.add.collections.expected.baseline");
    return (count == null) ? ADD_COLLECTIONS_PURGER_EXPECTED_BASELINE_DEFAULT : count;
  }

  @Override
  public int getAddErrorsPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.add.errors.expected.baseline");
    return (count == null) ? ADD_ERRORS_PURGER_EXPECTED_BASELINE_DEFAULT : count;
  }

  @Override
  public int getAppServerAgentMaxLimit() {
    // A stored 50 reads back as 100, the minimum.
    final Integer count = (Integer) getSafeConfigurationPropertyValue("app.server.agent.max.limit");
    return (count == null) ? APP_SERVER_AGENT_MAX_LIMIT_DEFAULT : count;
  }

  @Override
  public int getSnapshotReadOptimizationCacheMaximumSizeSnapshot() {
    // Snapshot read cache sizes are registered with minimum 1, so a stored 0 reads as 1.
    final Integer value = (Integer) getSafeConfigurationPropertyValue("snapshot.read.optimization.cache.maximum.size.snapshot");
    return (value == null) ? SNAPSHOT_READ_OPTIMIZATION_CACHE_MAXIMUM_SIZE_SNAPSHOT_DEFAULT : value;
  }

  @Override
  public int getSnapshotReadOptimizationCacheMaximumSizeRSD() {
    final Integer value = (Integer) getSafeConfigurationPropertyValue("snapshot.read.optimization.cache.maximum.size.rsd");
    return (value == null) ? SNAPSHOT_READ_OPTIMIZATION_CACHE_MAXIMUM_SIZE_RSD_DEFAULT : value;
  }

  @Override
  public int getSnapshotReadOptimizationCacheExpirationMinute() {
    final Integer value = (Integer) getSafeConfigurationPropertyValue("snapshot.read.optimization.cache.expiration.minute");
    return (value == null) ? SNAPSHOT_READ_OPTIMIZATION_CACHE_EXPIRATION_MINUTE_DEFAULT : value;
  }

  @Override
  public long getEntityHealthAvailabilityTimestamp() {
    final String value = (String) getSafeConfigurationPropertyValue("entity.health.availability.time");
    // Long.valueOf on the raw text, so the item must exist with numeric text.
    return Long.valueOf(value);
  }

  @Override
  public void setEntityHealthAvailabilityTimestamp(long timeStamp) throws ServerException {
    // Stored as decimal text without the updateable check.
    setConfigurationValueInternal(
        "entity.health.availability.time",
        String.valueOf(timeStamp), false);  }

  @Override
  public String getPersistentDataStore() {
    return (String) getSafeConfigurationPropertyValue("appdynamics.persistent.data.store");
  }

  @Override
  public long getTimescaleMinDataRetentionInMin() {
    String minRetStr = (String) getSafeConfigurationPropertyValue("appdynamics.timescale.min.retention");

    // A missing item gives 240 minutes.
    return (minRetStr == null) ? TIMESCALE_MIN_DATA_RETENTION_MINUTES_DEFAULT : Long.parseLong(minRetStr);
  }

  @Override
  public long getTimescaleTenMinDataRetentionInMin() {
    String tenMinRetStr = (String) getSafeConfigurationPropertyValue("appdynamics.timescale.ten.min.retention");

    // A missing item gives 2880 minutes.
    return (tenMinRetStr == null) ? TIMESCALE_TEN_MIN_DATA_RETENTION_MINUTES_DEFAULT : Long.parseLong(tenMinRetStr);
  }

  @Override
  public String getTimescaleJdbcUrl() {
    return (String) getSafeConfigurationPropertyValue("appdynamics.timescale.jdbc.url");
  }

  @Override
  public String getTimescaleDbUser() {
    return (String) getSafeConfigurationPropertyValue("appdynamics.timescale.db.user");
  }

  @Override
  public String getTimescaleDbPassword() {
    return (String) getSafeConfigurationPropertyValue("appdynamics.timescale.db.password");
  }

  @Override
  public long getTimescaleClientIdleTimeoutInMs() {
    String idleTimeoutString = (String) getSafeConfigurationPropertyValue("appdynamics.timescale.client.idle.timeout");
    // A missing item gives 600,000 ms.
    return (idleTimeoutString == null) ? TIMESCALE_DB_CLIENT_IDLE_TIMEOUT_DEFAULT : Long.parseLong(idleTimeoutString);

  }

  @Override
  public int getTimescaleClientMaxConnections() {
    String maxConnStr = (String) getSafeConfigurationPropertyValue("appdynamics.timescale.client.max.connections");

    // A missing item gives 20 connections.
    return (maxConnStr == null) ? TIMESCALE_DB_CLIENT_MAX_CONNECTIONS_DEFAULT : Integer.parseInt(maxConnStr);
  }


    }
