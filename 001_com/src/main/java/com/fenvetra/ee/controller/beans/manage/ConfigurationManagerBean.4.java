package com.fenvetra.ee.controller.beans.manage;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * Stateless session bean reachable through both the public and the internal local interface, with
 * calls routed through GuiceInterceptor by the container. Every field here is a static constant,
 * so no state is held between calls, which suits the stateless contract.
 */
@Stateless
@Local({IConfigurationManager.class, IConfigurationManagerInternal.class})
@Interceptors(value = {GuiceInterceptor.class} )
public class ConfigurationManagerBean extends AControllerSessionBean implements IConfigurationManagerInternal {

    /**
     * Push Notification Properties Key
     */
    public static final String PUSH_NOTIFICATION_DEVICE_STALE_DURATION_IN_DAYS = "push.notification.device.stale.duration";
    // The unit is days, as the constant's name states. The key string itself carries no unit.
    public static final int    PUSH_NOTIFICATION_DEVICE_STALE_DURATION_IN_DAYS_DEFAULT = 15;

    /**
     * Incident purge batch size.
     */
    public static final String INCIDENT_PURGE_BATCH_SIZE = "appdynamics.incident.purge.batch.size";
    // The batch size must be at least 1.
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

    // Private, so only this class can see the pool size default.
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
    // Long.MAX_VALUE is the largest long, so unless the key is set, no count held in a long can
    // exceed this limit. The four health rule limits below use the same default.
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
    // The checker is on unless the key sets it otherwise.
    private static final boolean CONTROLLER_MDS_DATA_CONSISTENCY_CHECKER_ENABLED_DEFAULT = true;

    /**
     * Controller MDS data consistency checking interval.
     */
    private static final String CONTROLLER_MDS_DATA_CONSISTENCY_CHECK_INTERVAL = "controller.mds.data.consistency.check.interval";
    // Neither the key nor the name states a unit for this interval.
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
    // This is a separate key from the tracking URL above.
    private static final String UI_USAGE_IDENTIFY_URL = "ui.usage.identify.url";

    /**
     * API key used for UI usage tracking.
     */
    private static final String UI_USAGE_TRACKING_API_KEY = "ui.usage.tracking.api.key";

    /**
     * Configuration property for UI usage tracking is stored against this key.
     */
    private static final String UI_KIT_USAGE_TRACKING_KEY = "ui.kit.usage.tracking.key";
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
    // There is no minimum constant for this setting, only the maximum below. The default of 20 is
    // a fifth of the maximum of 100.
    private static final int DEFAULT_ALLOWED_ENTITY_SEARCH_PER_SEC_PER_ACCOUNT = 20;
    private static final int MAX_ALLOWED_ENTITY_SEARCH_REQUESTS_PER_SEC_PER_ACCOUNT = 100;

    /**
     * Entity search request time out
     */
    private static final String ENTITY_SEARCH_REQUEST_TIME_OUT = "appdynamics.entitysearch.request.timeout";
    // The key and name carry no unit. The default is one sixth of the maximum: 5000 of 30000.
    private static final int DEFAULT_ENTITY_SEARCH_REQUEST_TIME_OUT = 5000;
    private static final int MAX_ENTITY_SEARCH_REQUEST_TIME_OUT = 30000;

    /**
     * Async UI endpoint time out (in milliseconds)
     */
    private static final String ASYNC_ENDPOINT_REQUEST_TIME_OUT_MS = "appdynamics.ui.async.endpoint.request.timeout";
    // The value is in milliseconds, as stated above. The default is 90 s, and values are bounded
    // at 2 min.
    private static final int DEFAULT_ASYNC_ENDPOINT_REQUEST_TIME_OUT_MS = 90000;
    private static final int MAX_ASYNC_ENDPOINT_REQUEST_TIME_OUT_MS = 120000;

    /**
     * Max db config snapshot batch size for write calls.
     */
    private static final String DBMON_SNAPSHOTS_WRITE_BATCH_SIZE = "dbmon.data.snapshots.write.batch.size";
    private static final int MIN_DBMON_SNAPSHOTS_WRITE_BATCH_SIZE = 1;
    private static final int DEFAULT_DBMON_SNAPSHOTS_WRITE_BATCH_SIZE = 1500;
    // The write batch ranges from 1 to 10000, with a default of 1500. It is bounded separately
    // from the read batch and queue size above.
    private static final int MAX_DBMON_SNAPSHOTS_WRITE_BATCH_SIZE = 10000;

    /**
     * Max size limit for incoming db config snapshot queue.
     */
    private static final String DBMON_SNAPSHOTS_QUEUE_SIZE_LIMIT = "dbmon.data.snapshots.queue.size.limit";
    private static final int MIN_DBMON_SNAPSHOTS_QUEUE_SIZE_LIMIT = 1;
    // The bounds are 1 to 100000, with a default of 50000. With the default read batch of 15000,
    // draining a full default queue takes four reads: three of 15000 and one of 5000.
    private static final int DEFAULT_DBMON_SNAPSHOTS_QUEUE_SIZE_LIMIT = 50000;
    private static final int MAX_DBMON_SNAPSHOTS_QUEUE_SIZE_LIMIT = 100000;

    /**
     * Max db config snapshot batch size for read calls.
     */
    private static final String DBMON_SNAPSHOTS_READ_BATCH_SIZE = "dbmon.data.snapshots.queue.read.batch.size";
    private static final int MIN_DBMON_SNAPSHOTS_READ_BATCH_SIZE = 1;
    private static final int DEFAULT_DBMON_SNAPSHOTS_READ_BATCH_SIZE = 15000;
    // The read batch may reach 100000, equal to the queue's upper bound, so at the maximum one
    // read can cover a full queue.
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
    private static final int DEFAULT_CONTROLLER_REST_API_REQUESTS_PER_SEC_PER_ACCOUNT = 50;
    private static final int MIN_CONTROLLER_REST_API_REQUESTS_PER_SEC_PER_ACCOUNT = 0;
    // Zero is an allowed value here. Requests per second per account fall in 0 to 100, with a
    // default of 50.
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
    private static final int MAX_BT_TO_PURGE_PER_EXECUTION_DEFAULT = 1000;
    private static final int MAX_BT_TO_PURGE_PER_EXECUTION_MAX = 100000;
    // Zero is the lower bound for this and both BT purge settings below. Each of these settings
    // has its own default and maximum.
    private static final int MAX_BT_TO_PURGE_PER_EXECUTION_MIN = 0;

    private static final String MAX_BT_PURGE_FETCH_PER_APPLICATION = "max.bt.purge.fetch.per.application";
    private static final int MAX_BT_PURGE_FETCH_PER_APPLICATION_DEFAULT = 1000;
    private static final int MAX_BT_PURGE_FETCH_PER_APPLICATION_MAX = 100000;
    private static final int MAX_BT_PURGE_FETCH_PER_APPLICATION_MIN = 0;

    private static final String MAX_BT_TO_PURGE_PER_TRANSACTION = "max.bt.to.purge.per.transaction";
    // The per-transaction default of 10 is a hundredth of the per-execution default of 1000.
    private static final int MAX_BT_TO_PURGE_PER_TRANSACTION_DEFAULT = 10;
    private static final int MAX_BT_TO_PURGE_PER_TRANSACTION_MAX = 10000;
    private static final int MAX_BT_TO_PURGE_PER_TRANSACTION_MIN = 0;

    /* Kafka configuration */

    public static final String KAFKA_PREFIX = "kafka.";

    // The prefixes end with a dot and the suffixes below begin with one, so joining prefix + spec
    // name + suffix gives one dot per boundary. For example, KAFKA_PREFIX +
    // METRICS_CONSUMER_SPEC_NAME + KAFKA_URL is "kafka.metrics.consumer.url". Adding or dropping a
    // dot on either side would give keys like "kafka..url" that match nothing.
    public static final String METADATA_PREFIX = "metadata.";

    // Unlike the suffixes, this has no leading dot, so it follows a prefix directly.
    // METADATA_PREFIX + PUSH_ENABLED is "metadata.push.enabled".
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

    // Has no dots, like METRICS_CONSUMER_SPEC_NAME, so it fits the same middle slot. KAFKA_PREFIX
    // + DEFAULT_URL_PREFIX + KAFKA_URL is "kafka.default.url".
    public static final String DEFAULT_URL_PREFIX = "default";

    /**
     * Controls duplicate partition alteration.
     */
    private static final String  CONTROLLER_DUPLICATE_PARTITION_ALTERATION = "appdynamics.controller.duplicate.partition.alteration";

    /**
     * Machine id used for DIS diagnostics.
     */
    public static final String DIS_DIAGNOSTIC_MACHINEID = "dis.diagnostics.machineId";
    // The default of -1 lies below the minimum of 0, so it can never be mistaken for an in-range
    // machine id.
    public static final int    DIS_DIAGNOSTIC_MACHINEID_DEFAULT = -1;
    public static final int    DIS_DIAGNOSTIC_MACHINEID_MIN = 0;

    /**
     * Toggle LDAP and SAML authentication for MDS
     */
    public static final String MDS_LDAP_AUTH_ENABLED = "mds.ldap.auth.enabled";
    // This is a separate toggle from the LDAP toggle above, so each can be set independently.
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

    // These two defaults pair with the periodicity and expiry keys above. Neither the keys nor the
    // names state a unit.
    public static int NETVIZ_PURGER_TASK_PERIODICITY_DEFAULT = 720;
    public static int NETVIZ_PURGER_EXPIRY_PERIOD_DEFAULT = 15;

    // This default pairs with the flowmap load time threshold key. No unit is stated.
    public static final int NETVIZ_APP_FLOWMAP_LOAD_TIME_THRESHOLD_DEFAULT = 15;

    /**
     * Default batch size for batch query for link metrics
     */
    public static final int NETVIZ_LINK_METRIC_BATCH_QUERY_SIZE_DEFAULT = 5000;

    /**
     * Property to limit the maximum number of flow groups to load per tier in metric browser flow map tree
     */
    public static final String NETVIZ_METRIC_BROWSER_MAX_FLOWGROUPS_PER_TIER = "netviz.metricbrowser.max.flowgroupspertier";
    // The limit is applied per tier.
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
    // Analytics overage is refused unless the key sets it otherwise.
    private static final boolean LICENSE_ALLOW_ANALYTICS_OVERAGE_DEFAULT = false;

    /**
     * Short lived metric purging enabled
     */
    public static final String SHORT_LIVED_METRIC_PURGING_ENABLED = "shortlived.metric.purging.enabled";
    // Short-lived metric purging is on unless the key sets it otherwise.
    private static final boolean SHORT_LIVED_METRIC_PURGING_ENABLED_DEFAULT = true;

    /**
     * Short lived metric purging max items (max number allowed to be assigned to shortlived)
     */
    public static final String SHORT_LIVED_METRIC_PURGING_MAX_ITEMS = "shortlived.metric.purging.maxitems";
    // The default of 1000 matches the short-lived metric purger baseline default.
    private static final int SHORT_LIVED_METRIC_PURGING_MAX_ITEMS_DEFAULT = 1000;

    /*
     * Configuration for metrics purging
     */
    private static final String JMX_METRIC_PURGING_ENABLED = "metric.purging.jmx.enabled";
    // Package-private rather than private, so tests in the same package can read the default.
    @VisibleForTesting
    static final boolean JMX_METRIC_PURGING_ENABLED_DEFAULT = false;
    // The purging defaults differ by metric type. EUM, SIM process and SIM volume purging are on.
    // JMX, SIM custom, SIM disk and SIM network purging are off.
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
    // Public, unlike the other baseline keys, so code outside this class can refer to the node
    // purger key.
    public static final String NODE_PURGER_EXPECTED_BASELINE = "purger.nodes.expected.baseline";
    private static final String HISTORICAL_NODE_PURGER_EXPECTED_BASELINE = "purger.nodes.historical.expected.baseline";
    private static final String SHORT_LIVED_BTS_PURGER_EXPECTED_BASELINE = "purger.bts.shortlived.expected.baseline";
    private static final String BTS_PURGER_EXPECTED_BASELINE = "purger.bts.expected.baseline";
    private static final String APP_AGENT_PURGER_EXPECTED_BASELINE = "purger.appagents.expected.baseline";
    private static final String ADD_STACKTRACES_PURGER_EXPECTED_BASELINE = "purger.add.stacktraces.expected.baseline";
    private static final String ADD_COLLECTIONS_PURGER_EXPECTED_BASELINE = "purger.add.collections.expected.baseline";
    private static final String ADD_ERRORS_PURGER_EXPECTED_BASELINE = "purger.add.errors.expected.baseline";
    private static final String JMX_INSTANCES_PURGER_EXPECTED_BASELINE = "purger.jmx.instances.expected.baseline";

    // The defaults below follow the same order as the baseline keys above, one per key.
    // SHORT_LIVED_METRIC_PURGER_BASELINE_COUNT_DEFAULT pairs with
    // SHORT_LIVED_METRIC_PURGER_EXPECTED_BASELINE despite the different name.
    private static final int METRIC_PURGER_EXPECTED_BASELINE_DEFAULT = 5000;
    private static final int SHORT_LIVED_METRIC_PURGER_BASELINE_COUNT_DEFAULT = 1000;
    private static final int EUM_METRIC_PURGER_EXPECTED_BASELINE_DEFAULT = 10000;
    // Public to match the node purger key above.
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
    private static final int APP_SERVER_AGENT_MAX_LIMIT_DEFAULT = 100000 ;
    // The default of 100000 is a thousand times the minimum of 100.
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

    // This default is for the snapshot cache maximum size key only.
    private static final int SNAPSHOT_READ_OPTIMIZATION_CACHE_MAXIMUM_SIZE_SNAPSHOT_DEFAULT = 1000;

}
