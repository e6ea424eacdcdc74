package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * Configuration manager bean: anomaly detection Kafka and schema registry settings, plus the
 * keys, defaults and limits of the controller configuration.
 */
@Local({IConfigurationManager.class, IConfigurationManagerInternal.class})
@Stateless
@Interceptors({GuiceInterceptor.class})
public class ConfigurationManagerBean extends AControllerSessionBean implements IConfigurationManagerInternal {

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getKafkaConsumerThreadsForAnomalyDetection(){

        String consumerThreads= (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.consumer.threads");
        // A missing property falls back to one thread; a blank or non-numeric value makes
        // Integer.parseInt throw NumberFormatException to the caller rather than falling back.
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
        String pollTimeout= (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.consumer.poll.timeout.millis");
        // Null falls back to 10,000 ms (10 seconds); any value that is not a valid long, including
        // an empty string, throws NumberFormatException.
        return pollTimeout == null ? 10000 : Long.parseLong(pollTimeout);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getSchemaRegistryUrlForAnomalyDetectionConsumer() {
        return (String)getSafeConfigurationPropertyValue("anomaly.detection.consumer.schema.registry.url");
    }

    // With no TransactionAttribute here, the EJB default REQUIRED applies instead of the SUPPORTS
    // used by the neighbouring getters.
    @Override
    public String getSchemaRegistryUrlForAnomalyDetectionConfigProducer() {
        return (String)getSafeConfigurationPropertyValue("anomaly.detection.producer.schema.registry.url");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isSchemaRegistryEnabledForAnomalyDetection() {
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing or
        // misspelled property turns schema registry support off.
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

    // Also carries no TransactionAttribute, so it runs under the EJB default REQUIRED.
    @Override
    public boolean isAnomalyDetectionKafkaConsumerSSLEnabled() {
        String isEnabled = (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.consumer.ssl.enabled");
        // A missing property and any value other than "true" (ignoring case) both give false, so
        // SSL stays off unless explicitly enabled.
        return isEnabled != null && Boolean.parseBoolean(isEnabled);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnomalyDetectionKafkaProducerSSLEnabled() {
        String isEnabled = (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.producer.ssl.enabled");
        // Boolean.parseBoolean(null) is false, so this behaves the same as the consumer check
        // above when the property is absent.
        return Boolean.parseBoolean(isEnabled);
    }

    // Static, so one cache is shared by every pooled instance of this stateless bean;
    // ConcurrentHashMap allows concurrent callers to read and write it without outside locking.
    private static final ConcurrentHashMap<String, ConfigurationItem> itemsCache = new ConcurrentHashMap<String, ConfigurationItem>();

    // Declared static final without an initializer, so it is assigned exactly once while the class
    // is initialized and cannot be replaced afterwards.
    private static final Map<String,NumberConfigurationItem> numberItemsCache;

    public static final String IS_CONTROLLER_SAAS = "saas.controller";

    public static final String DISABLE_DASHBOARD_METRICS_CACHING = "disable.dashboard.metrics.caching";

    public static final String EVENTS_UPLOAD_LIMIT_PER_MIN = "events.upload.limit.per.min";
    // The default of 0 lies below the minimum of 1; every upload and registration limit below uses
    // the same 0 and 1 pairing.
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

    // Bounds for the health rule, policy and digest pool sizes below; each default of 4 lies
    // within the range 1 to 40.
    private static final int MIN_POLICY_ENGINE_THREAD_POOL_SIZE = 1;
    private static final int MAX_POLICY_ENGINE_THREAD_POOL_SIZE = 40;
    public static final String HEALTH_RULE_THREAD_POOL_SIZE = "health.rule.thread.pool.size";
    private static final int DEFAULT_HEALTH_RULE_THREAD_POOL_SIZE = 4;

    public static final String POLICY_THREAD_POOL_SIZE = "policy.thread.pool.size";
    private static final int DEFAULT_POLICY_THREAD_POOL_SIZE = 4;

    public static final String DIGEST_THREAD_POOL_SIZE = "digest.thread.pool.size";
    private static final int DEFAULT_DIGEST_THREAD_POOL_SIZE = 4;

    public static final String EVENT_PROCESSING_QUEUE_MAX_ALLOWED_BACKLOG = "event.processing.queue.max.allowed.backlog";
    // Default and maximum are both Integer.MAX_VALUE, so out of the box the backlog can grow as
    // far as an int can count; the minimum allows 0.
    private static final int DEFAULT_EVENT_PROC_QUEUE_MAX_ALLOWED_BACKLOG = Integer.MAX_VALUE;
    private static final int MIN_EVENT_PROC_QUEUE_MAX_ALLOWED_BACKLOG = 0;
    private static final int MAX_EVENT_PROC_QUEUE_MAX_ALLOWED_BACKLOG = Integer.MAX_VALUE;

    public static final String CUSTOM_ACTION_MAX_NEW_ACTIONS_PER_MIN = "custom.action.max.new.actions.per.min";
    // Action rate limits here and below allow a minimum of 0, unlike the agent action limits,
    // whose minimum is 1.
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

    // The Jira limits define a default and a maximum but no minimum; each default (20, 60, 10)
    // stays at or below its maximum (50, 120, 25).
    public static final String ALLOWED_JIRA_ACTIONS_PER_MIN_PER_ACCOUNT = "appdynamics.max.jira.actions.per.min.per.account";
    private static final int DEFAULT_ALLOWED_JIRA_ACTIONS_PER_MIN_PER_ACCOUNT = 20;
    private static final int MAX_ALLOWED_JIRA_ACTIONS_PER_MIN_PER_ACCOUNT = 50;

    // This Jira limit is counted per second, while the two around it are counted per minute.
    public static final String ALLOWED_JIRA_REQUESTS_PER_SEC_PER_ACCOUNT = "appdynamics.max.jira.requests.per.sec.per.account";
    private static final int DEFAULT_ALLOWED_JIRA_REQUESTS_PER_SEC_PER_ACCOUNT = 60;
    private static final int MAX_ALLOWED_JIRA_REQUESTS_PER_SEC_PER_ACCOUNT = 120;

    public static final String ALLOWED_JIRA_ACTIONS_PER_MIN_PER_HEALTHRULE = "appdynamics.max.jira.actions.per.min.per.healthrule";
    private static final int DEFAULT_ALLOWED_JIRA_ACTIONS_PER_MIN_PER_HEALTHRULE = 10;
    private static final int MAX_ALLOWED_JIRA_ACTIONS_PER_MIN_PER_HEALTHRULE = 25;

    public static final String APP_AGENT_MAX_NEW_ACTIONS_PER_MIN = "app.agent.max.new.actions.per.min";
    // App agents default to 5 new actions per minute, machine agents to 15; both must be at least
    // 1.
    private static final int DEFAULT_APP_AGENT_MAX_NEW_ACTIONS_PER_MIN = 5;
    private static final int MIN_APP_AGENT_MAX_NEW_ACTIONS_PER_MIN = 1;

    public static final String MACHINE_AGENT_MAX_NEW_ACTIONS_PER_MIN = "machine.agent.max.new.actions.per.min";
    private static final int DEFAULT_MACHINE_AGENT_MAX_NEW_ACTIONS_PER_MIN = 15;
    private static final int MIN_MACHINE_AGENT_MAX_NEW_ACTIONS_PER_MIN = 1;

    public static final String APP_AGENT_PENDING_ACTIONS_TIMEOUT = "app.agent.pending.actions.timeout";
    // default of 30 minutes
    private static final int DEFAULT_APP_AGENT_PENDING_ACTIONS_TIMEOUT = 30 * 60 * 1000;
    private static final int MIN_APP_AGENT_PENDING_ACTIONS_TIMEOUT = 2 * 60 * 1000;

    public static final String MACHINE_AGENT_PENDING_ACTIONS_TIMEOUT = "machine.agent.pending.actions.timeout";
    private static final int DEFAULT_MACHINE_AGENT_PENDING_ACTIONS_TIMEOUT = 30 * 60 * 1000;
    private static final int MIN_MACHINE_AGENT_PENDING_ACTIONS_TIMEOUT = 2 * 60 * 1000;

    public static final String APP_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT = "app.agent.in-progress.actions.timeout";

    // default of 1 day
    private static final int DEFAULT_APP_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT = 86400 * 1000;
    // 1800 * 100 = 180,000 ms, which is 3 minutes, while the default above is 86,400,000 ms (one
    // day); keep the factors in mind when changing either value.
    private static final int MIN_APP_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT = 1800 * 100;

    public static final String MACHINE_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT = "machine.agent.in-progress.actions.timeout";

    private static final int DEFAULT_MACHINE_AGENT_IN_PROGRESS_ACTIONS_TIMEOUT = 86400 * 1000;
    // Same arithmetic as the app agent minimum: 1800 * 100 = 180,000 ms, or 3 minutes.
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
    // Default and minimum are equal, so the default retention of 2 hours is also the shortest
    // allowed.
    public static final int DEFAULT_LICENSE_USAGE_DATA_RETENTION_IN_HOURS = 2;
    public static final int MIN_LICENSE_USAGE_DATA_RETENTION_IN_HOURS = 2;

    /*
     * Number of accounts for which validation is carried out at a time.
     */
    public static final String LICENSE_VALIDATOR_ACCOUNTS_BATCH_NUMBER = "license.validator.accounts.batch.number";
    // Default batch of 100 accounts, and no configured value may go below 50.
    public static final int DEFAULT_LICENSE_VALIDATOR_ACCOUNTS_BATCH_NUMBER = 100;
    public static final int MIN_LICENSE_VALIDATOR_ACCOUNTS_BATCH_NUMBER = 50;

    /*
     * Minimum load on an application required to consider taking rule action.
     */
    public static final int DEFAULT_MINIMUM_LOAD_FOR_RULE_PROCESSING = 100;
    public static final int MIN_MINIMUM_LOAD_FOR_RULE_PROCESSING = 50;

    // Kept private, so these keys are used only inside this bean.
    private static final String PUSH_NOTIFICATION_SERVICE_URI = "push.notification.service.uri";
    private static final String PUSH_NOTIFICATION_SERVICE_ENABLED = "push.notification.service.enabled";

    public static final String METRIC_REGISTRATION_FAILURE_RETRY_COUNT = "metric.registration.failure.retry.count";
    // A retry count of 0 is allowed; the default is 3 retries.
    public static final int DEFAULT_METRIC_REGISTRATION_FAILURE_RETRY_COUNT = 3;
    public static final int MIN_METRIC_REGISTRATION_FAILURE_RETRY_COUNT = 0;

    public static final String METRIC_REGISTRATION_FAILURE_RETRY_INTERVAL = "metric.registration.failure.retry.interval";
    // Default interval of 200 with a minimum of 0.
    public static final int DEFAULT_METRIC_REGISTRATION_FAILURE_RETRY_INTERVAL = 200;
    public static final int MIN_METRIC_REGISTRATION_FAILURE_RETRY_INTERVAL = 0;

    public static final String WAR_ROOM_INACTIVITY_TIMEOUT = "war.room.inactivity.timeout";
    // Default of 60 with a minimum of 15.
    public static final int DEFAULT_WAR_ROOM_INACTIVITY_TIMEOUT = 60;
    public static final int MIN_WAR_ROOM_INACTIVITY_TIMEOUT = 15;

    public static final String ANALYTICS_SCHEDULED_QUERIES_BATCH_SIZE = "analytics.scheduledqueries.batch.size";

    // Names of the flags that record whether each table migration has finished.
    public static final String METRIC_TABLE_MIGRATION_FOR_CACHEABLE_INDEX = "appdynamics.metric.table.cacheable.index.migration.done";
    public static final String PROCESS_SNAPSHOT_PROPERTIES_MIGRATION_DONE = "appdynamics.process.snapshot.properties.table.migration.done";
    public static final String PROCESS_SNAPSHOT_ARCHIVE_PROPERTIES_MIGRATION_DONE = "appdynamics.process.snapshot.archive.properties.table.migration.done";
    public static final String HTTP_REQUEST_ACTION_PLAN_MIGRATION_DONE = "appdynamics.http_request_action_plan.table.migration.done";

    // The on-premise and SaaS events service keys below come in matching sets of URL, key and
    // proxy settings; add a key to both sets when adding one to either.
    public static final String ON_PREMISE_EVENT_SVC_URL = "appdynamics.on.premise.event.service.url";
    public static final String ON_PREMISE_EVENT_SVC_KEY = "appdynamics.on.premise.event.service.key";
    public static final String SAAS_EVENT_SVC_URL = "appdynamics.saas.event.service.url";
    public static final String SAAS_EVENT_SVC_KEY = "appdynamics.saas.event.service.key";
    public static final String NON_EUM_EVENTS_USE_ON_PREMISE_EVENT_SVC = "appdynamics.non.eum.events.use.on.premise.event.service";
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

    public static final String IS_ANALYTICS_RELEVANT_FIELDS_ENABLED="analytics.relevant.fields.enabled";

    public static final String IS_ANALYTICS_ADQL_QUERY_CHUNKING_ENABLED="analytics.adql.query.chunking.enabled";

    public static final String IS_ANALYTICS_BUSINESS_OUTCOMES_FLOWMAP_ENABLED="analytics.business.outcomes.flowmap.enabled";

    public static final String IS_ANALYTICS_DECISION_TREE_ANALYSIS_ENABLED="analytics.decision.tree.analysis.enabled";

    public static final String IS_ANALYTICS_TYPE_CONVERSION_ENABLED="analytics.type.conversion.enabled";

    public static final String IS_ANALYTICS_LANDING_PAGE_ENABLED="analytics.landing.page.enabled";

    public static final String IS_ANALYTICS_AUTO_DATA_COLLECTION_ENABLED="analytics.auto.data.collection.enabled";

    public static final String IS_ANALYTICS_METRICS_DIS_PUBLISH_ENABLED="analytics.metrics.dis.publish.enabled";

    public static final String IS_ANALYTICS_METRICS_EMBEDDED_DIS_PUBLISH_ENABLED="analytics.metrics.dis.embedded.publish.enabled";

    public static final String AAS_REMOTE_EXECUTION_ENABLED = "aas.remote.execution.enabled";
    public static final String AAS_SERVICE_DISCOVERY_HOST = "aas.service.discovery.host";
    public static final String AAS_SERVICE_EXECUTION_HOST = "aas.service.execution.host";
    public static final String AAS_MAX_SERVICE_RETRY = "aas.max.service.retry";
    public static final String AAS_READ_TIME_OUT_MILLIS = "aas.read.time.out.millis";
    public static final String AAS_SERVICE_ACL_TOKEN = "aas.service.acl.token";
    public static final String AAS_DISCOVERY_ACL_TOKEN = "aas.discovery.acl.token";
    public static final String AAS_MULTITENANT_CUSTOM_ACTION_LOCAL_EXECUTION_ENABLED = "aas.multitenant.custom.action.local.execution.enabled";


    public static final String DBMON_SERVICE_URL = "dbmon.service.remote.url";

    public static final String DBMON_CONFIG_DATA_RETENTION_PERIOD = "dbmon.config.data.retentionperiod";

    public static final String BT_METRIC_CACHE_ENABLED = "bt.metric.cache.enabled";

    public static final String CONTROLLER_ID = "controller.id";

    // Controller id and unique id are separate properties; CONTROLLER_UNIQUE_ID_DEFAULT below
    // holds the default for the unique id.
    public static final String CONTROLLER_UNIQUE_ID = "controller.unique.id";

    /**
     * Default value of the controller unique id.
     */
    public static final String CONTROLLER_UNIQUE_ID_DEFAULT = "default";
}
