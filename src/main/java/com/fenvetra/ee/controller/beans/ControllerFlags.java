/*
 * Holds one process-wide set of named controller settings as text and converts each to an int,
 * long, float, boolean, String or enum on every read. When the nested DTO class initializes, its
 * static block records the known names with their default text. The single instance then seeds its
 * live map from a system property of each name, or from that default when the property is absent.
 * Later writes come through fromProperties or the few typed setters, and toProperties copies the
 * live text out. Numeric and boolean reads replace empty text with the default, while the String
 * getters return stored text unchanged.
 */
package com.fenvetra.ee.controller.beans;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Controller-wide tuning flags. Each flag is named appdynamics.controller.&lt;dotted name&gt;, starts from
 * the system property of that name (or its default) and can be changed at run time through
 * {@link DTO#fromProperties(Map)}.
 */
public final class ControllerFlags
{
    /**
     * Built while ControllerFlags initializes, so system properties are read at that moment only.
     * A property set later with System.setProperty never reaches this instance unless it is passed
     * through fromProperties or a setter.
     */
    private static final DTO INSTANCE = new DTO();

    /**
     * No instances; the class only hands out the shared DTO.
     */
    private ControllerFlags()
    {
    }

    /**
     * Returns the same DTO on every call, so a change made through one caller's reference is seen
     * by every other caller.
     */
    public static DTO getInstance()
    {
        return INSTANCE;
    }

    /**
     * Holds live state despite the name: the values map is read and written in place. Its
     * constructor is package-private, so code outside this package reaches only the shared
     * instance.
     */
    public static class DTO
    {
        /**
         * Produced only by getControllerHaTypeEnum; each constant name must match the trimmed,
         * upper-cased stored text exactly.
         */
        public enum ControllerHaType
        {
            /**
             * Text such as " secondary " maps to SECONDARY after trimming and upper-casing.
             * NOTAPPLICABLE is a real parsed value, distinct from the null returned for blank
             * text.
             */
            NOTAPPLICABLE, PRIMARY, SECONDARY
        }

        /**
         * Each constant is a full property name. It is the system property the constructor reads,
         * the key in DEFAULTS and values, and the key that fromProperties accepts and toProperties
         * emits.
         */
        public static final String ACCOUNT_PURGE_RETRIES = "appdynamics.controller.account.purge.retries";
        public static final String ADD_METRIC_MINUTE_TO_CACHE_MAX_QUEUE_DELAY_IN_MILLIS = "appdynamics.controller.add.metric.minute.to.cache.max.queue.delay.in.millis";
        public static final String ADD_METRIC_MINUTE_TO_CACHE_THREADS = "appdynamics.controller.add.metric.minute.to.cache.threads";
        public static final String AGENT_HANDLER_MAX_LOG_ENTRIES = "appdynamics.controller.agent.handler.max.log.entries";
        public static final String APPLICATION_COMPONENT_MANAGER_SKIP_TIMEOUT_MILLIS = "appdynamics.controller.application.component.manager.skip.timeout.millis";
        public static final String APPLICATION_COMPONENT_MANAGER_THREADS = "appdynamics.controller.application.component.manager.threads";
        public static final String ASYNC_ENTITY_SEARCH_TASK_THREAD_POOL_SIZE = "appdynamics.controller.async.entity.search.task.thread.pool.size";
        public static final String AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2_INITIAL_DELAY_IN_MINUTES = "appdynamics.controller.auto.migration.to.transaction.config.v2.initial.delay.in.minutes";
        public static final String AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2_INTERVAL_IN_MINUTES = "appdynamics.controller.auto.migration.to.transaction.config.v2.interval.in.minutes";
        public static final String BACKGROUND_DATA_MIGRATION_START_DELAY_IN_MILLIS = "appdynamics.controller.background.data.migration.start.delay.in.millis";
        public static final String BLITZ_LOAD_BATCH_SIZE = "appdynamics.controller.blitz.load.batch.size";
        public static final String BLITZ_LOAD_NUMBER_OF_DAYS = "appdynamics.controller.blitz.load.number.of.days";
        public static final String BLITZ_LOAD_RETRY_COUNT = "appdynamics.controller.blitz.load.retry.count";
        public static final String BLITZ_LOAD_RETRY_INTERVAL_IN_MILLIS = "appdynamics.controller.blitz.load.retry.interval.in.millis";
        /**
         * Its getter parses this key as a long, so text beyond the int range, such as
         * "5000000000", is accepted. fromProperties matches only this exact key text.
         */
        public static final String BLITZ_READER_SCOKET_TIMEOUT_IN_MILLIS = "appdynamics.controller.blitz.reader.scoket.timeout.in.millis";
        public static final String BT_FLOW_MAP_CACHE_SIZE = "appdynamics.controller.bt.flow.map.cache.size";
        public static final String BUFFER_CLEAN_UP_THRESHOLD_MS = "appdynamics.controller.buffer.clean.up.threshold.ms";
        /**
         * Read back as raw text; it is the only flag here with a setter that takes a String.
         */
        public static final String CACHE_IMPLEMENTATION_TYPE = "appdynamics.controller.cache.implementation.type";
        public static final String CONTROLLER_DEV_MODE_RSD_LIMIT = "appdynamics.controller.controller.dev.mode.rsd.limit";
        public static final String CONTROLLER_DEV_MODE_TIME_WINDOW_IN_MIN = "appdynamics.controller.controller.dev.mode.time.window.in.min";
        public static final String CONTROLLER_EVENTSVC_VERIFIER_THREAD_POOL = "appdynamics.controller.controller.eventsvc.verifier.thread.pool";
        public static final String CROSS_APP_SNAPSHOT_LOOKUP_EXTENDED_DURATION_IN_MILLIS = "appdynamics.controller.cross.app.snapshot.lookup.extended.duration.in.millis";
        /**
         * Free-form text. This class neither splits nor validates it, and the getter returns
         * whatever was stored, including empty text.
         */
        public static final String CSRF_FILTER_AUTH_URLS = "appdynamics.controller.csrf.filter.auth.urls";
        public static final String CUSTOM_METRIC_CONFIG_MAP_SEQUENCE_BUCKET_SIZE = "appdynamics.controller.custom.metric.config.map.sequence.bucket.size";
        public static final String CUSTOM_METRIC_SEQUENCE_BUCKET_SIZE = "appdynamics.controller.custom.metric.sequence.bucket.size";
        public static final String DASHBOARD_MIGRATION_THREAD_POOL_SIZE = "appdynamics.controller.dashboard.migration.thread.pool.size";
        public static final String DASHBOARD_UI_CACHE_ONE_HOUR_BUCKET_TASK_WINDOW = "appdynamics.controller.dashboard.ui.cache.one.hour.bucket.task.window";
        public static final String DASHBOARD_UI_CACHE_TEN_MINUTE_BUCKET_TASK_WINDOW = "appdynamics.controller.dashboard.ui.cache.ten.minute.bucket.task.window";
        public static final String DEFAULT_MAX_ROWS_FOR_EVENT_RETRIEVAL = "appdynamics.controller.default.max.rows.for.event.retrieval";
        public static final String DEFAULT_MAX_ROWS_FOR_RSD_RETRIEVAL = "appdynamics.controller.default.max.rows.for.rsd.retrieval";
        public static final String DELAY_BETWEEN_PURGER_DELETE_IN_MILLIS = "appdynamics.controller.delay.between.purger.delete.in.millis";
        public static final String DELETE_ENTITY_QUERY_TIMEOUT_SECONDS = "appdynamics.controller.delete.entity.query.timeout.seconds";
        public static final String EUM_STALE_METRIC_RETENTION_PERIOD_DAYS = "appdynamics.controller.eum.stale.metric.retention.period.days";
        public static final String ESTIMATED_EVENTS_PER_MIN = "appdynamics.controller.estimated.events.per.min";
        public static final String EUM_BT_SNAPSHOT_CORRELATION_QUEUE_TIME_LIMIT_IN_SECONDS = "appdynamics.controller.eum.bt.snapshot.correlation.queue.time.limit.in.seconds";
        public static final String EUM_CLOUD_AJAX_LIMIT = "appdynamics.controller.eum.cloud.ajax.limit";
        public static final String EUM_CLOUD_BT_SNAPSHOT_QUEUE_CAPACITY = "appdynamics.controller.eum.cloud.bt.snapshot.queue.capacity";
        public static final String EUM_CLOUD_BROWSER_EXCLUDED_AD_DS_LIMIT = "appdynamics.controller.eum.cloud.browser.excluded.ad.ds.limit";
        public static final String EUM_CLOUD_DATA_DOWNLOAD_CONNECTION_TTL_MINS = "appdynamics.controller.eum.cloud.data.download.connection.ttl.mins";
        public static final String EUM_CLOUD_DATA_DOWNLOAD_CONNECTIONS_COUNT = "appdynamics.controller.eum.cloud.data.download.connections.count";
        public static final String EUM_CLOUD_DATA_DOWNLOAD_THREAD_COUNT_MAX = "appdynamics.controller.eum.cloud.data.download.thread.count.max";
        public static final String EUM_CLOUD_DATA_DOWNLOAD_THREAD_COUNT_MIN = "appdynamics.controller.eum.cloud.data.download.thread.count.min";
        public static final String EUM_CLOUD_DATA_UPLOAD_THREAD_COUNT_MAX = "appdynamics.controller.eum.cloud.data.upload.thread.count.max";
        public static final String EUM_CLOUD_DATA_UPLOAD_THREAD_COUNT_MIN = "appdynamics.controller.eum.cloud.data.upload.thread.count.min";
        public static final String EUM_CLOUD_MAX_HIGH_FREQUENCY_CONNECTIONS = "appdynamics.controller.eum.cloud.max.high.frequency.connections";
        public static final String EUM_CLOUD_MOBILE_EXCLUDED_AD_DS_LIMIT = "appdynamics.controller.eum.cloud.mobile.excluded.ad.ds.limit";
        public static final String EUM_CLOUD_MOBILE_NETWORK_REQUEST_LIMIT = "appdynamics.controller.eum.cloud.mobile.network.request.limit";
        public static final String EUM_CLOUD_MOBILE_NETWORK_REQUEST_PER_MOBILE_APP_LIMIT = "appdynamics.controller.eum.cloud.mobile.network.request.per.mobile.app.limit";
        public static final String EUM_CLOUD_PAGE_LIMIT = "appdynamics.controller.eum.cloud.page.limit";
        public static final String EUM_CLOUD_REGISTRATION_ERRORS_THROTTLE_TIMEOUT_HIGH_PRIORITY_MS = "appdynamics.controller.eum.cloud.registration.errors.throttle.timeout.high.priority.ms";
        public static final String EUM_CLOUD_REGISTRATION_ERRORS_THROTTLE_TIMEOUT_LOW_PRIORITY_MS = "appdynamics.controller.eum.cloud.registration.errors.throttle.timeout.low.priority.ms";
        public static final String EUM_CLOUD_REGISTRATION_SOCKET_TIMEOUT_MS = "appdynamics.controller.eum.cloud.registration.socket.timeout.ms";
        public static final String EUM_CLOUD_SYNTH_EVENT_DOWNLOAD_CONNECTIONS_COUNT = "appdynamics.controller.eum.cloud.synth.event.download.connections.count";
        public static final String EUM_CLOUD_SYNTH_SCHEDULE_LIMIT = "appdynamics.controller.eum.cloud.synth.schedule.limit";
        public static final String EUM_CLOUD_UPLOAD_CONNECTIONS_COUNT = "appdynamics.controller.eum.cloud.upload.connections.count";
        /**
         * Raw-text flag with a non-empty default. Its getter does not use the empty-text fallback,
         * so an empty override reads back as "".
         */
        public static final String EUM_DIS_METRIC_PROCESSING_MODE = "appdynamics.controller.eum.dis.metric.processing.mode";
        public static final String EUM_DOWNLOAD_RETRY_EXPIRATION_MINUTES = "appdynamics.controller.eum.download.retry.expiration.minutes";
        public static final String EUM_DOWNLOAD_SYNTH_EVENTS_TIMEOUT_SEC = "appdynamics.controller.eum.download.synth.events.timeout.sec";
        public static final String EUM_DOWNLOAD_TIMEOUT_SEC = "appdynamics.controller.eum.download.timeout.sec";
        /**
         * The text is returned whole; splitting on commas is left to whoever reads it.
         */
        public static final String EUM_GEO_METRIC_DATA_CACHING_COUNTRIES_WHITELIST_COMMA_SEPARATED = "appdynamics.controller.eum.geo.metric.data.caching.countries.whitelist.comma.separated";
        public static final String EUM_INTERNAL_METRICS_REGISTRATION_BATCH_SIZE = "appdynamics.controller.eum.internal.metrics.registration.batch.size";
        public static final String EUM_MAX_CACHED_MOBILE_APP_IDS = "appdynamics.controller.eum.max.cached.mobile.app.ids";
        public static final String EUM_MOBILE_CRASH_ALERT_EVENT_CACHE_TIMEOUT_SECONDS = "appdynamics.controller.eum.mobile.crash.alert.event.cache.timeout.seconds";
        public static final String EUM_MOBILE_CRASH_DETAILS_BYTES_PER_APPLICATION_LIMIT = "appdynamics.controller.eum.mobile.crash.details.bytes.per.application.limit";
        public static final String EUM_MOBILE_ESSENTIAL_METRICS_COUNT_LIMIT = "appdynamics.controller.eum.mobile.essential.metrics.count.limit";
        public static final String EUM_OTHER_MOBILE_METRICS_COUNT_LIMIT = "appdynamics.controller.eum.other.mobile.metrics.count.limit";
        public static final String EUM_OTHER_WEB_METRICS_COUNT_LIMIT = "appdynamics.controller.eum.other.web.metrics.count.limit";
        public static final String EUM_PAGE_COMPOSITION_METRICS_COUNT_LIMIT = "appdynamics.controller.eum.page.composition.metrics.count.limit";
        public static final String EUM_RESOURCE_SNAPSHOT_BYTES_PER_APPLICATION_LIMIT = "appdynamics.controller.eum.resource.snapshot.bytes.per.application.limit";
        public static final String EUM_SEND_IMAGE_BEACON = "appdynamics.controller.eum.send.image.beacon";
        public static final String EUM_SNAPSHOTS_CORRELATION_CACHE_MAX_ENTRIES = "appdynamics.controller.eum.snapshots.correlation.cache.max.entries";
        public static final String EUM_UPLOAD_TIMEOUT_SEC = "appdynamics.controller.eum.upload.timeout.sec";
        public static final String EVENT_MANAGER_SKIP_TIMEOUT_MILLIS = "appdynamics.controller.event.manager.skip.timeout.millis";
        public static final String EVENT_SUMMARY_CACHE_RETENTION_IN_MINUTES = "appdynamics.controller.event.summary.cache.retention.in.minutes";
        public static final String GET_ALL_METRICS_BATCH_SIZE = "appdynamics.controller.get.all.metrics.batch.size";
        public static final String GET_ALL_METRICS_THREADS = "appdynamics.controller.get.all.metrics.threads";
        public static final String HIBERNATE_STATS_CLEANUP_INTERVAL_IN_MIN = "appdynamics.controller.hibernate.stats.cleanup.interval.in.min";
        /**
         * Parsed as an int with no range check, so any int, such as 200 or -1, is returned as
         * given.
         */
        public static final String INACTIVE_SERVER_HTTP_STATUS_CODE = "appdynamics.controller.inactive.server.http.status.code";
        /**
         * Read by getIsReturnStackTracesForExceptions, the only boolean getter here with a get
         * prefix rather than is or should.
         */
        public static final String IS_RETURN_STACK_TRACES_FOR_EXCEPTIONS = "appdynamics.controller.is.return.stack.traces.for.exceptions";
        public static final String MACHINE_INSTANCE_MANAGER_EXECUTOR_THREADS = "appdynamics.controller.machine.instance.manager.executor.threads";
        public static final String MACHINE_INSTANCE_MANAGER_SKIP_TIMEOUT_MILLIS = "appdynamics.controller.machine.instance.manager.skip.timeout.millis";
        public static final String MAX_ADD_RESULTSET_SIZE_LIMIT = "appdynamics.controller.max.add.resultset.size.limit";
        public static final String MAX_BACKENDS_FOR_FIX_METRICS_FOR_RESOLVED_BACKEND_CALLS_TASK = "appdynamics.controller.max.backends.for.fix.metrics.for.resolved.backend.calls.task";
        public static final String MAX_CONDITIONS_PER_LICENSE_RULE = "appdynamics.controller.max.conditions.per.license.rule";
        public static final String MAX_DOWNSTREAM_CROSS_APP_SNAPSHOTS_TO_FETCH = "appdynamics.controller.max.downstream.cross.app.snapshots.to.fetch";
        public static final String MAX_EVENTS_PER_UNIT_DATA_BUFFER = "appdynamics.controller.max.events.per.unit.data.buffer";
        public static final String MAX_HEALTH_RULE_VIOLATIONS_INCIDENT_UI = "appdynamics.controller.max.health.rule.violations.incident.ui";
        public static final String MAX_METRICS_MIN_RETENTION_PERIOD_HOURS = "appdynamics.controller.max.metrics.min.retention.period.hours";
        public static final String MAX_METRICS_RETENTION_PERIOD_DAYS = "appdynamics.controller.max.metrics.retention.period.days";
        public static final String MAX_METRICS_TEN_MIN_RETENTION_PERIOD_HOURS = "appdynamics.controller.max.metrics.ten.min.retention.period.hours";
        public static final String MAX_RS_DS_TO_FETCH_FOR_SINGLE_SNAPSHOT = "appdynamics.controller.max.rs.ds.to.fetch.for.single.snapshot";
        public static final String MAX_STALE_BACKENDS_TO_DELETE = "appdynamics.controller.max.stale.backends.to.delete";
        public static final String MAX_STALE_ENTITY_BATCH_SIZE_FOR_APPS_OR_TIERS = "appdynamics.controller.max.stale.entity.batch.size.for.apps.or.tiers";
        public static final String MAX_STALE_ENTITY_RETURN_COUNT = "appdynamics.controller.max.stale.entity.return.count";
        public static final String MAX_TRANSIENT_BT_SNAPSHOTS = "appdynamics.controller.max.transient.bt.snapshots";
        public static final String MAX_TRANSIENT_B_TS = "appdynamics.controller.max.transient.b.ts";
        public static final String MAX_TRANSIENT_SESSIONS = "appdynamics.controller.max.transient.sessions";
        public static final String MDS_DUAL_WRITE_QUEUE_SIZE = "appdynamics.controller.mds.dual.write.queue.size";
        public static final String MDS_DUAL_WRITE_RETRY_COUNT = "appdynamics.controller.mds.dual.write.retry.count";
        public static final String MDS_DUAL_WRITE_RETRY_INTERVAL = "appdynamics.controller.mds.dual.write.retry.interval";
        public static final String MDS_DUAL_WRITE_THREAD_POOL_SIZE = "appdynamics.controller.mds.dual.write.thread.pool.size";
        public static final String METADATA_CACHE_EXPIRATION_SECS = "appdynamics.controller.metadata.cache.expiration.secs";
        /**
         * The only flag read with Float.parseFloat; it also has a float setter.
         */
        public static final String METADATA_CACHE_VERIFICATION_FACTOR = "appdynamics.controller.metadata.cache.verification.factor";
        public static final String METADATA_DELETED_ENTITIES_BATCH_SIZE = "appdynamics.controller.metadata.deleted.entities.batch.size";
        public static final String METRIC_DATA_ONE_MIN_PURGER_TIMER_RUN_INTERVAL = "appdynamics.controller.metric.data.one.min.purger.timer.run.interval";
        public static final String METRIC_DATA_ONE_MIN_PURGER_TIMER_START_MINUTE = "appdynamics.controller.metric.data.one.min.purger.timer.start.minute";
        public static final String METRIC_DATA_ROLLUP_MYSQL_TMP_TABLE_SIZE_LIMIT_IN_MB = "appdynamics.controller.metric.data.rollup.mysql.tmp.table.size.limit.in.mb";
        public static final String METRIC_DATA_SIXTY_MIN_PURGER_TIMER_RUN_INTERVAL = "appdynamics.controller.metric.data.sixty.min.purger.timer.run.interval";
        public static final String METRIC_DATA_SIXTY_MIN_PURGER_TIMER_START_MINUTE = "appdynamics.controller.metric.data.sixty.min.purger.timer.start.minute";
        public static final String METRIC_DATA_TEN_MIN_PURGER_TIMER_RUN_INTERVAL = "appdynamics.controller.metric.data.ten.min.purger.timer.run.interval";
        public static final String METRIC_DATA_TEN_MIN_PURGER_TIMER_START_MINUTE = "appdynamics.controller.metric.data.ten.min.purger.timer.start.minute";
        public static final String METRIC_DELETE_BATCH_SIZE = "appdynamics.controller.metric.delete.batch.size";
        public static final String METRIC_DELETE_MAX_ATTEMPTS = "appdynamics.controller.metric.delete.max.attempts";
        public static final String METRIC_NAME_MAX_LENGTH = "appdynamics.controller.metric.name.max.length";
        public static final String NODE_DELETE_BATCH_SIZE = "appdynamics.controller.node.delete.batch.size";
        public static final String NODE_PURGER_METRIC_DATA_READ_TIMEOUT_MINS = "appdynamics.controller.node.purger.metric.data.read.timeout.mins";
        public static final String NOTIFICATION_MAX_NUM_CONDITIONS = "appdynamics.controller.notification.max.num.conditions";
        public static final String ORPHANED_BACKEND_METRICS_BUCKET_SIZE = "appdynamics.controller.orphaned.backend.metrics.bucket.size";
        public static final String PER_ACCOUNT_APP_AGENT_OPERATION_QUOTA = "appdynamics.controller.per.account.app.agent.operation.quota";
        public static final String PERF_DATA_UTIL_TASK_MAX_QUEUE_DELAY_IN_MILLIS = "appdynamics.controller.perf.data.util.task.max.queue.delay.in.millis";
        public static final String PERF_DATA_UTIL_TASK_THREADS = "appdynamics.controller.perf.data.util.task.threads";
        public static final String PURGE_APP_AGENT_OPERATIONS_BATCH_SIZE = "appdynamics.controller.purge.app.agent.operations.batch.size";
        public static final String PUSH_NOTIFICATION_DEVICE_CACHE_EXPIRATION_IN_DAYS = "appdynamics.controller.push.notification.device.cache.expiration.in.days";
        public static final String PUSH_NOTIFICATION_DEVICE_CACHE_SIZE = "appdynamics.controller.push.notification.device.cache.size";
        public static final String PUSH_NOTIFICATION_EVENT_BUS_QUEUE_SIZE = "appdynamics.controller.push.notification.event.bus.queue.size";
        public static final String PUSH_NOTIFICATION_EVENT_BUS_THREAD_POOL_SIZE = "appdynamics.controller.push.notification.event.bus.thread.pool.size";
        public static final String PUSH_NOTIFICATION_FILTERS_CACHE_EXPIRATION_IN_HOURS = "appdynamics.controller.push.notification.filters.cache.expiration.in.hours";
        public static final String PUSH_NOTIFICATION_FILTERS_CACHE_SIZE = "appdynamics.controller.push.notification.filters.cache.size";
        public static final String PUSH_NOTIFICATION_REDUCER_TASK_DELAY = "appdynamics.controller.push.notification.reducer.task.delay";
        public static final String PUSH_NOTIFICATION_REDUCER_THREAD_POOL_SIZE = "appdynamics.controller.push.notification.reducer.thread.pool.size";
        public static final String QUERY_TIMEOUT_IN_SECONDS = "appdynamics.controller.query.timeout.in.seconds";
        public static final String REPORTING_SERVICE_TOKEN_CACHE_EVICTION_PERIOD_IN_MINUTES = "appdynamics.controller.reporting.service.token.cache.eviction.period.in.minutes";
        public static final String REPORTING_SERVICE_TOKEN_CACHE_SIZE = "appdynamics.controller.reporting.service.token.cache.size";
        public static final String RESOLVE_BT_BACKENDS_INTERVAL = "appdynamics.controller.resolve.bt.backends.interval";
        public static final String ROLLUP_DELAY_INTERVAL = "appdynamics.controller.rollup.delay.interval";
        /**
         * The four SAML names hold plain text with empty defaults and are returned unparsed.
         * toProperties copies them along with every other flag.
         */
        public static final String SAML_SIGNED_REQUEST_KEY_ALIAS = "appdynamics.controller.saml.signed.request.key.alias";
        public static final String SAML_SIGNED_REQUEST_KEY_PASSWORD = "appdynamics.controller.saml.signed.request.key.password";
        public static final String SAML_SIGNED_REQUEST_KEYSTORE_FILENAME = "appdynamics.controller.saml.signed.request.keystore.filename";
        public static final String SAML_SIGNED_REQUEST_KEYSTORE_PASSWORD = "appdynamics.controller.saml.signed.request.keystore.password";
        public static final String SCHEDULE_JOB_EXECUTOR_THREADS = "appdynamics.controller.schedule.job.executor.threads";
        public static final String SCHEDULE_JOB_SKIP_TIMEOUT_MILLIS = "appdynamics.controller.schedule.job.skip.timeout.millis";
        public static final String SCHEDULED_REPORT_MAXIMUM_AUDIT_ROWS_TO_RETRIEVE = "appdynamics.controller.scheduled.report.maximum.audit.rows.to.retrieve";
        public static final String SCHEDULED_REPORT_MINIMUM_SENDING_INTERNAL_IN_SECONDS = "appdynamics.controller.scheduled.report.minimum.sending.internal.in.seconds";
        public static final String SIM_BACKGROUND_PROCESSOR_THREAD_COUNT = "appdynamics.controller.sim.background.processor.thread.count";
        public static final String TOKEN_CACHE_EVICTION_PERIOD = "appdynamics.controller.token.cache.eviction.period";
        public static final String TOKEN_CACHE_SIZE = "appdynamics.controller.token.cache.size";
        public static final String TRANSIENT_SESSION_DATA_TIMEOUT_IN_MINS = "appdynamics.controller.transient.session.data.timeout.in.mins";
        public static final String TRANSIENT_SESSION_TIMEOUT_IN_MINS = "appdynamics.controller.transient.session.timeout.in.mins";
        public static final String UI_CACHE_MAXIMUM_COUNT_OF_ONE_MINUTE_RECURRING_TASKS = "appdynamics.controller.ui.cache.maximum.count.of.one.minute.recurring.tasks";
        public static final String UI_CACHE_METRIC_DATA_CACHE_ITEM_MAXIMUM = "appdynamics.controller.ui.cache.metric.data.cache.item.maximum";
        public static final String UI_CACHE_TTL_IN_MINUTES_FOR_RECURRING_TASKS = "appdynamics.controller.ui.cache.ttl.in.minutes.for.recurring.tasks";
        public static final String UI_CACHE_TIME_JOB_INTERVAL_IN_SECONDS = "appdynamics.controller.ui.cache.time.job.interval.in.seconds";
        public static final String UI_METRIC_DATA_CACHE_MANAGER_SKIP_TIMEOUT_MILLIS = "appdynamics.controller.ui.metric.data.cache.manager.skip.timeout.millis";
        public static final String UI_METRIC_DATA_CACHE_MANAGER_THREADS = "appdynamics.controller.ui.metric.data.cache.manager.threads";
        public static final String WAR_ROOM_NOTES_BUFFER_SIZE = "appdynamics.controller.war.room.notes.buffer.size";
        public static final String WEB_ANALYTICS_METRIC_CORRELATION_EXECUTOR_THREADS_MAX = "appdynamics.controller.web.analytics.metric.correlation.executor.threads.max";
        public static final String WEB_INSPECTOR_RUN_JAVA_SCRIPT_EXECUTOR_THREADS_MAX = "appdynamics.controller.web.inspector.run.java.script.executor.threads.max";
        public static final String ZEROFILL_EXPIRATION_IN_MINUTES = "appdynamics.controller.zerofill.expiration.in.minutes";
        /**
         * From here through USE_EVENT_RETRIEVAL_OPTIMIZATION, each name is read with
         * Boolean.parseBoolean.
         */
        public static final String AIP_ACCOUNT_LICENSE_MANAGEMENT_ENABLED = "appdynamics.controller.aip.account.license.management.enabled";
        public static final String ACCOUNT_MEMBERSHIP_CHECKS_IN_METRIC_UPLOAD_ENABLED = "appdynamics.controller.account.membership.checks.in.metric.upload.enabled";
        public static final String AGENT_DIAGNOSTIC_METRICS_REPORT_PER_ACCOUNT = "appdynamics.controller.agent.diagnostic.metrics.report.per.account";
        public static final String AGENT_DIAGNOSTIC_METRICS_REPORT_PER_APPLICATION = "appdynamics.controller.agent.diagnostic.metrics.report.per.application";
        public static final String AGENTLESS_ANALYTICS_FEATURE_ENABLED = "appdynamics.controller.agentless.analytics.feature.enabled";
        public static final String AIP_INFRA_ENABLED = "appdynamics.controller.aip.infra.enabled";
        public static final String ANALYTICS_FEATURES_AUTO_DATA_COLLECTION_ENABLED = "appdynamics.controller.analytics.features.auto.data.collection.enabled";
        public static final String ANALYTICS_FEATURES_RBAC_ENABLED = "appdynamics.controller.analytics.features.rbac.enabled";
        public static final String ANALYTICS_LICENSE_VALIDATION_ENABLED = "appdynamics.controller.analytics.license.validation.enabled";
        public static final String ASYNC_BACKEND_RESOLUTION_ENABLED = "appdynamics.controller.async.backend.resolution.enabled";
        public static final String AUDIT_APPLICATION_CONTEXT_ENHANCEMENT_ENABLED = "appdynamics.controller.audit.application.context.enhancement.enabled";
        public static final String AUTHENTICATION_RESOURCE_ACCESSIBLE = "appdynamics.controller.authentication.resource.accessible";
        public static final String AUTO_ENABLE_APPLICATION_ANALYTICS = "appdynamics.controller.auto.enable.application.analytics";
        public static final String AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2_ENABLED = "appdynamics.controller.auto.migration.to.transaction.config.v2.enabled";
        public static final String BACKEND_CONFIG_V1_TO_V2_DTO_TRANSLATION_ENABLED = "appdynamics.controller.backend.config.v1.to.v2.dto.translation.enabled";
        public static final String BACKEND_CONFIG_V2_ENABLED = "appdynamics.controller.backend.config.v2.enabled";
        public static final String BACKGROUND_DATA_MIGRATION_ENABLED = "appdynamics.controller.background.data.migration.enabled";
        public static final String BT_GROUP_UPDATE_ON_ROLLUP_ENABLED = "appdynamics.controller.bt.group.update.on.rollup.enabled";
        public static final String CREATE_EXTRA_PARTITIONS_ON_STARTUP = "appdynamics.controller.create.extra.partitions.on.startup";
        public static final String CROSS_APP_CORRELATION_ENABLED = "appdynamics.controller.cross.app.correlation.enabled";
        public static final String CSRF_FILTER_ENABLED = "appdynamics.controller.csrf.filter.enabled";
        public static final String CUSTOM_DASHBOARD_LOGGING_ENABLED = "appdynamics.controller.custom.dashboard.logging.enabled";
        public static final String CUSTOM_DASHBOARD_PERMISSION_OVERRIDE_ENABLED = "appdynamics.controller.custom.dashboard.permission.override.enabled";
        public static final String CUSTOM_METRIC_CONFIG_MAP_SEQUENCE_ENABLED = "appdynamics.controller.custom.metric.config.map.sequence.enabled";
        public static final String CUSTOM_METRIC_SEQUENCE_ENABLED = "appdynamics.controller.custom.metric.sequence.enabled";
        public static final String DIS_EVENT_PROCESSING_ENABLED = "appdynamics.controller.dis.event.processing.enabled";
        public static final String DIS_SNAPSHOT_PROCESSING_ENABLED = "appdynamics.controller.dis.snapshot.processing.enabled";
        public static final String DISABLE_BULK_DELETION = "appdynamics.controller.disable.bulk.deletion";
        public static final String DISALLOW_PRIVATE_ADDRESS = "appdynamics.controller.disallow.private.address";
        public static final String DOWNLOAD_SYNTHETIC_EVENTS = "appdynamics.controller.download.synthetic.events";
        /**
         * Its default is the only "true" among the boolean flags. Clearing it to empty text
         * therefore reads as true, not false.
         */
        public static final String DRAIN_JOURNAL_SYNCHRONOUSLY = "appdynamics.controller.drain.journal.synchronously";
        public static final String ENABLE_FORCE_INDEX_FOR_STALE_NODES_PURGER = "appdynamics.controller.enable.force.index.for.stale.nodes.purger";
        public static final String ENABLE_SERIALIZATION_WHITE_LIST = "appdynamics.controller.enable.serialization.white.list";
        public static final String EUM_ANALYTICS_ENABLED = "appdynamics.controller.eum.analytics.enabled";
        public static final String EUM_CLOUD_DATA_DOWNLOAD_METRIC_DATA_GAPS_PATCHING_ENABLED = "appdynamics.controller.eum.cloud.data.download.metric.data.gaps.patching.enabled";
        public static final String EUM_DIS_REFRESH_ENABLED = "appdynamics.controller.eum.dis.refresh.enabled";
        public static final String EUM_GEO_MAP_MICROSERVICE_ENABLED = "appdynamics.controller.eum.geo.map.microservice.enabled";
        public static final String EUM_GEO_METRIC_DATA_CACHING_ENABLE_ALL = "appdynamics.controller.eum.geo.metric.data.caching.enable.all";
        public static final String EUM_INTERNAL_DECORATOR_ENABLED = "appdynamics.controller.eum.internal.decorator.enabled";
        public static final String EUM_INTERNAL_ERROR_EVENT_ENABLED = "appdynamics.controller.eum.internal.error.event.enabled";
        public static final String EUM_INTERNAL_METRICS_COUNT_LIMIT_ENABLED = "appdynamics.controller.eum.internal.metrics.count.limit.enabled";
        public static final String EUM_MOBILE_ENABLED = "appdynamics.controller.eum.mobile.enabled";
        public static final String EUM_PAGE_COMPOSITION_METRIC_DATA_CACHING_ENABLED = "appdynamics.controller.eum.page.composition.metric.data.caching.enabled";
        public static final String EUM_SNAPSHOTS_CORRELATION_ENABLED = "appdynamics.controller.eum.snapshots.correlation.enabled";
        public static final String EUM_WEB_ANALYZE_ENABLED = "appdynamics.controller.eum.web.analyze.enabled";
        public static final String FEDERATED_APP_CORRELATION_ENABLED = "appdynamics.controller.federated.app.correlation.enabled";
        public static final String FIX_METRICS_FOR_RESOLVED_BACKEND_CALLS_DELETE_METRICS_WITH_DEPENDENCIES = "appdynamics.controller.fix.metrics.for.resolved.backend.calls.delete.metrics.with.dependencies";
        public static final String FLUSH_AFTER_DELETING_MACHINE = "appdynamics.controller.flush.after.deleting.machine";
        public static final String FLUSH_WRITER_DATA_PER_THREAD = "appdynamics.controller.flush.writer.data.per.thread";
        public static final String HTTP_SECURITY_HEADERS_ENABLED = "appdynamics.controller.http.security.headers.enabled";
        public static final String IGNORE_DISK_SPACE = "appdynamics.controller.ignore.disk.space";
        public static final String INSPECTOR_SERVLET_ENABLED = "appdynamics.controller.inspector.servlet.enabled";
        public static final String JAVA_BASED_DATA_SYNC_ENABLED = "appdynamics.controller.java.based.data.sync.enabled";
        public static final String JSON_MAPPING_EXCEPTION_MAPPER_LOGGING_RATE_LIMITER_ENABLED = "appdynamics.controller.json.mapping.exception.mapper.logging.rate.limiter.enabled";
        public static final String LOAD_AGENT_CONFIGURATION_CACHES_ON_STARTUP_ENABLED = "appdynamics.controller.load.agent.configuration.caches.on.startup.enabled";
        public static final String MDS_RBAC_REST_API_ENABLED = "appdynamics.controller.mds.rbac.rest.api.enabled";
        public static final String METADATA_CACHE_ACCOUNT_VERIFICATION_ENABLED = "appdynamics.controller.metadata.cache.account.verification.enabled";
        public static final String METADATA_CACHE_BYPASS2ND_LEVEL_CACHE = "appdynamics.controller.metadata.cache.bypass2nd.level.cache";
        public static final String METERING_ENABLED = "appdynamics.controller.metering.enabled";
        public static final String METRIC_DATA_COMMIT_SYNC_ENABLED = "appdynamics.controller.metric.data.commit.sync.enabled";
        public static final String MULTI_LICENSE_SUPPORT_ENABLED = "appdynamics.controller.multi.license.support.enabled";
        public static final String MULTIPLE_APPS_PER_JAVA_MACHINE_ENABLED = "appdynamics.controller.multiple.apps.per.java.machine.enabled";
        public static final String MULTIPLE_APPS_PER_MACHINE_ENABLED = "appdynamics.controller.multiple.apps.per.machine.enabled";
        public static final String NET_VIZ_METRIC_CACHE_ENABLED = "appdynamics.controller.net.viz.metric.cache.enabled";
        public static final String NEW_AGENT_BACKEND_RESOLUTION_ENABLED = "appdynamics.controller.new.agent.backend.resolution.enabled";
        public static final String NODE_MACHINE_REASSOCIATION_ENABLED = "appdynamics.controller.node.machine.reassociation.enabled";
        public static final String NODE_PURGER_METRIC_DATA_READ_UNCOMMITTED = "appdynamics.controller.node.purger.metric.data.read.uncommitted";
        public static final String NODE_UNIQUENESS_CHECK_ENABLED = "appdynamics.controller.node.uniqueness.check.enabled";
        public static final String PARTITION_TRUNCATE_BEFORE_DROP_ENABLED = "appdynamics.controller.partition.truncate.before.drop.enabled";
        public static final String PURGE_APP_AGENT_OPERATIONS_USING_NATIVE_SQL = "appdynamics.controller.purge.app.agent.operations.using.native.sql";
        public static final String PURGE_EVENT_DATA_TABLES_IN_PARALLEL = "appdynamics.controller.purge.event.data.tables.in.parallel";
        public static final String PURGE_METRIC_DATA_TABLES_IN_PARALLEL = "appdynamics.controller.purge.metric.data.tables.in.parallel";
        public static final String PURGE_OLD_BACKENDS_WITH_NO_BACKEND_METRICS = "appdynamics.controller.purge.old.backends.with.no.backend.metrics";
        public static final String PURGE_SNAPSHOT_DATA_TABLES_IN_PARALLEL = "appdynamics.controller.purge.snapshot.data.tables.in.parallel";
        public static final String PURGE_TOP_SUMMARY_STATS_TABLES_IN_PARALLEL = "appdynamics.controller.purge.top.summary.stats.tables.in.parallel";
        public static final String REREGISTRATION_ON_ACCOUNT_KEY_MISMATCH_ENABLED = "appdynamics.controller.reregistration.on.account.key.mismatch.enabled";
        public static final String REST_API_VIOLATIONS_LISTING_OPTIMIZATION_ENABLED = "appdynamics.controller.rest.api.violations.listing.optimization.enabled";
        public static final String SCHEDULED_REPORT_AUDIT_ENHANCEMENT_ENABLED = "appdynamics.controller.scheduled.report.audit.enhancement.enabled";
        public static final String SEND_APPLICATION_BACKENDS_CACHE_ENABLED = "appdynamics.controller.send.application.backends.cache.enabled";
        public static final String SEND_JMX_TIMESTAMP_ENABLED = "appdynamics.controller.send.jmx.timestamp.enabled";
        public static final String SEND_TIER_SPECIFIC_BACKEND_RESOLUTION_TO_AGENTS = "appdynamics.controller.send.tier.specific.backend.resolution.to.agents";
        public static final String SIGNED_SAML_AUTH_REQUEST_ENABLED = "appdynamics.controller.signed.saml.auth.request.enabled";
        public static final String SKIP_ZEROFILL_RESET_FOR_ZERO_VALUED_DATA = "appdynamics.controller.skip.zerofill.reset.for.zero.valued.data";
        public static final String SNAPSHOT_READ_OPTIMIZATION_ENABLED = "appdynamics.controller.snapshot.read.optimization.enabled";
        public static final String SQL_DIAGNOSTICS_ENABLED = "appdynamics.controller.sql.diagnostics.enabled";
        public static final String TOP_SUMMARY_STATS_ENABLED = "appdynamics.controller.top.summary.stats.enabled";
        public static final String TOPOLOGY_MACHINE_REMOTE_SERVICE_ENABLED = "appdynamics.controller.topology.machine.remote.service.enabled";
        public static final String UI_CACHE_PERF_LOG_ENABLED = "appdynamics.controller.ui.cache.perf.log.enabled";
        public static final String UI_METRIC_DATA_CACHE_DELTA_QUERY_ENABLED = "appdynamics.controller.ui.metric.data.cache.delta.query.enabled";
        public static final String UI_METRIC_DATA_CACHE_MANAGER_ENABLED = "appdynamics.controller.ui.metric.data.cache.manager.enabled";
        public static final String UNREGISTERED_NODES_SUPPORT_ENABLED = "appdynamics.controller.unregistered.nodes.support.enabled";
        public static final String USE_CUSTOM_USER_ATTRIBUTES_IN_AZURE = "appdynamics.controller.use.custom.user.attributes.in.azure";
        public static final String USE_GLOBAL_DATADIR_QUERY_FOR_DISK_SPACE_CHECK = "appdynamics.controller.use.global.datadir.query.for.disk.space.check";
        public static final String VALIDATE_SNAPSHOTS = "appdynamics.controller.validate.snapshots";
        public static final String VIRTUAL_NOCNOE_METRICS_ENABLED = "appdynamics.controller.virtual.nocnoe.metrics.enabled";
        public static final String ENABLE_METRIC_MEMORY_DATA_STORE_CACHE_CLEANUP_ON_NODE_DELETE = "appdynamics.controller.enable.metric.memory.data.store.cache.cleanup.on.node.delete";
        public static final String USE_EVENT_RETRIEVAL_OPTIMIZATION = "appdynamics.controller.use.event.retrieval.optimization";
        /**
         * Read by getControllerHaTypeEnum, which takes the stored text directly and trims it
         * itself rather than calling value().
         */
        public static final String CONTROLLER_HA_TYPE = "appdynamics.controller.ha.type";

        /**
         * Insertion-ordered map from every known name to its default text. It is filled only in
         * the static block below and only read afterwards. It also acts as the list of names that
         * fromProperties accepts.
         */
        private static final Map<String, String> DEFAULTS = new LinkedHashMap<String, String>();

        /**
         * Runs when DTO is first initialized, which ControllerFlags' own static field triggers.
         * DEFAULTS is therefore full before the constructor iterates it.
         */
        static
        {
            // The put order here fixes the iteration order of DEFAULTS and of getDefaults. values
            // is a ConcurrentHashMap and keeps no such order. "3" here parses to 3 in
            // getAccountPurgeRetries.
            DEFAULTS.put(ACCOUNT_PURGE_RETRIES, "3");
            DEFAULTS.put(ADD_METRIC_MINUTE_TO_CACHE_MAX_QUEUE_DELAY_IN_MILLIS, "60000");
            DEFAULTS.put(ADD_METRIC_MINUTE_TO_CACHE_THREADS, "4");
            DEFAULTS.put(AGENT_HANDLER_MAX_LOG_ENTRIES, "1000");
            DEFAULTS.put(APPLICATION_COMPONENT_MANAGER_SKIP_TIMEOUT_MILLIS, "60000");
            DEFAULTS.put(APPLICATION_COMPONENT_MANAGER_THREADS, "4");
            DEFAULTS.put(ASYNC_ENTITY_SEARCH_TASK_THREAD_POOL_SIZE, "4");
            DEFAULTS.put(AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2_INITIAL_DELAY_IN_MINUTES, "5");
            DEFAULTS.put(AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2_INTERVAL_IN_MINUTES, "5");
            DEFAULTS.put(BACKGROUND_DATA_MIGRATION_START_DELAY_IN_MILLIS, "60000");
            DEFAULTS.put(BLITZ_LOAD_BATCH_SIZE, "1000");
            DEFAULTS.put(BLITZ_LOAD_NUMBER_OF_DAYS, "30");
            DEFAULTS.put(BLITZ_LOAD_RETRY_COUNT, "3");
            DEFAULTS.put(BLITZ_LOAD_RETRY_INTERVAL_IN_MILLIS, "5000");
            DEFAULTS.put(BLITZ_READER_SCOKET_TIMEOUT_IN_MILLIS, "60000");
            DEFAULTS.put(BT_FLOW_MAP_CACHE_SIZE, "10000");
            DEFAULTS.put(BUFFER_CLEAN_UP_THRESHOLD_MS, "60000");
            // Non-empty text default, but getCacheImplementationType reads values directly. An
            // override of "" is returned as "", not "INMEMORY".
            DEFAULTS.put(CACHE_IMPLEMENTATION_TYPE, "INMEMORY");
            DEFAULTS.put(CONTROLLER_DEV_MODE_RSD_LIMIT, "1000");
            DEFAULTS.put(CONTROLLER_DEV_MODE_TIME_WINDOW_IN_MIN, "5");
            DEFAULTS.put(CONTROLLER_EVENTSVC_VERIFIER_THREAD_POOL, "4");
            DEFAULTS.put(CROSS_APP_SNAPSHOT_LOOKUP_EXTENDED_DURATION_IN_MILLIS, "60000");
            // Empty default. For raw-text flags like this one, an empty override and the default
            // read the same, and value() would only swap "" for "".
            DEFAULTS.put(CSRF_FILTER_AUTH_URLS, "");
            DEFAULTS.put(CUSTOM_METRIC_CONFIG_MAP_SEQUENCE_BUCKET_SIZE, "1000");
            DEFAULTS.put(CUSTOM_METRIC_SEQUENCE_BUCKET_SIZE, "1000");
            DEFAULTS.put(DASHBOARD_MIGRATION_THREAD_POOL_SIZE, "4");
            DEFAULTS.put(DASHBOARD_UI_CACHE_ONE_HOUR_BUCKET_TASK_WINDOW, "1");
            DEFAULTS.put(DASHBOARD_UI_CACHE_TEN_MINUTE_BUCKET_TASK_WINDOW, "1");
            DEFAULTS.put(DEFAULT_MAX_ROWS_FOR_EVENT_RETRIEVAL, "1000");
            DEFAULTS.put(DEFAULT_MAX_ROWS_FOR_RSD_RETRIEVAL, "1000");
            DEFAULTS.put(DELAY_BETWEEN_PURGER_DELETE_IN_MILLIS, "100");
            DEFAULTS.put(DELETE_ENTITY_QUERY_TIMEOUT_SECONDS, "60");
            DEFAULTS.put(EUM_STALE_METRIC_RETENTION_PERIOD_DAYS, "30");
            DEFAULTS.put(ESTIMATED_EVENTS_PER_MIN, "1000");
            DEFAULTS.put(EUM_BT_SNAPSHOT_CORRELATION_QUEUE_TIME_LIMIT_IN_SECONDS, "60");
            DEFAULTS.put(EUM_CLOUD_AJAX_LIMIT, "1000");
            DEFAULTS.put(EUM_CLOUD_BT_SNAPSHOT_QUEUE_CAPACITY, "10000");
            DEFAULTS.put(EUM_CLOUD_BROWSER_EXCLUDED_AD_DS_LIMIT, "1000");
            DEFAULTS.put(EUM_CLOUD_DATA_DOWNLOAD_CONNECTION_TTL_MINS, "5");
            DEFAULTS.put(EUM_CLOUD_DATA_DOWNLOAD_CONNECTIONS_COUNT, "10");
            DEFAULTS.put(EUM_CLOUD_DATA_DOWNLOAD_THREAD_COUNT_MAX, "4");
            DEFAULTS.put(EUM_CLOUD_DATA_DOWNLOAD_THREAD_COUNT_MIN, "4");
            DEFAULTS.put(EUM_CLOUD_DATA_UPLOAD_THREAD_COUNT_MAX, "4");
            DEFAULTS.put(EUM_CLOUD_DATA_UPLOAD_THREAD_COUNT_MIN, "4");
            DEFAULTS.put(EUM_CLOUD_MAX_HIGH_FREQUENCY_CONNECTIONS, "10");
            DEFAULTS.put(EUM_CLOUD_MOBILE_EXCLUDED_AD_DS_LIMIT, "1000");
            DEFAULTS.put(EUM_CLOUD_MOBILE_NETWORK_REQUEST_LIMIT, "1000");
            DEFAULTS.put(EUM_CLOUD_MOBILE_NETWORK_REQUEST_PER_MOBILE_APP_LIMIT, "1000");
            DEFAULTS.put(EUM_CLOUD_PAGE_LIMIT, "1000");
            DEFAULTS.put(EUM_CLOUD_REGISTRATION_ERRORS_THROTTLE_TIMEOUT_HIGH_PRIORITY_MS, "60000");
            DEFAULTS.put(EUM_CLOUD_REGISTRATION_ERRORS_THROTTLE_TIMEOUT_LOW_PRIORITY_MS, "60000");
            DEFAULTS.put(EUM_CLOUD_REGISTRATION_SOCKET_TIMEOUT_MS, "60000");
            DEFAULTS.put(EUM_CLOUD_SYNTH_EVENT_DOWNLOAD_CONNECTIONS_COUNT, "10");
            DEFAULTS.put(EUM_CLOUD_SYNTH_SCHEDULE_LIMIT, "1000");
            DEFAULTS.put(EUM_CLOUD_UPLOAD_CONNECTIONS_COUNT, "10");
            // No case folding or validation happens: a stored "embedded" is returned in lower
            // case.
            DEFAULTS.put(EUM_DIS_METRIC_PROCESSING_MODE, "EMBEDDED");
            DEFAULTS.put(EUM_DOWNLOAD_RETRY_EXPIRATION_MINUTES, "5");
            DEFAULTS.put(EUM_DOWNLOAD_SYNTH_EVENTS_TIMEOUT_SEC, "60");
            DEFAULTS.put(EUM_DOWNLOAD_TIMEOUT_SEC, "60");
            DEFAULTS.put(EUM_GEO_METRIC_DATA_CACHING_COUNTRIES_WHITELIST_COMMA_SEPARATED, "");
            DEFAULTS.put(EUM_INTERNAL_METRICS_REGISTRATION_BATCH_SIZE, "1000");
            DEFAULTS.put(EUM_MAX_CACHED_MOBILE_APP_IDS, "1000");
            DEFAULTS.put(EUM_MOBILE_CRASH_ALERT_EVENT_CACHE_TIMEOUT_SECONDS, "60");
            // Read by an int getter. Replacement text above 2147483647 makes that getter throw
            // NumberFormatException on every call.
            DEFAULTS.put(EUM_MOBILE_CRASH_DETAILS_BYTES_PER_APPLICATION_LIMIT, "10485760");
            DEFAULTS.put(EUM_MOBILE_ESSENTIAL_METRICS_COUNT_LIMIT, "1000");
            DEFAULTS.put(EUM_OTHER_MOBILE_METRICS_COUNT_LIMIT, "1000");
            DEFAULTS.put(EUM_OTHER_WEB_METRICS_COUNT_LIMIT, "1000");
            DEFAULTS.put(EUM_PAGE_COMPOSITION_METRICS_COUNT_LIMIT, "1000");
            DEFAULTS.put(EUM_RESOURCE_SNAPSHOT_BYTES_PER_APPLICATION_LIMIT, "10485760");
            DEFAULTS.put(EUM_SEND_IMAGE_BEACON, "");
            DEFAULTS.put(EUM_SNAPSHOTS_CORRELATION_CACHE_MAX_ENTRIES, "10000");
            DEFAULTS.put(EUM_UPLOAD_TIMEOUT_SEC, "60");
            DEFAULTS.put(EVENT_MANAGER_SKIP_TIMEOUT_MILLIS, "60000");
            DEFAULTS.put(EVENT_SUMMARY_CACHE_RETENTION_IN_MINUTES, "60");
            DEFAULTS.put(GET_ALL_METRICS_BATCH_SIZE, "1000");
            DEFAULTS.put(GET_ALL_METRICS_THREADS, "4");
            DEFAULTS.put(HIBERNATE_STATS_CLEANUP_INTERVAL_IN_MIN, "5");
            // The text "503" parses to the int 503.
            DEFAULTS.put(INACTIVE_SERVER_HTTP_STATUS_CODE, "503");
            // Booleans are stored as text too; parseBoolean turns only a case-insensitive "true"
            // into true.
            DEFAULTS.put(IS_RETURN_STACK_TRACES_FOR_EXCEPTIONS, "false");
            DEFAULTS.put(MACHINE_INSTANCE_MANAGER_EXECUTOR_THREADS, "4");
            DEFAULTS.put(MACHINE_INSTANCE_MANAGER_SKIP_TIMEOUT_MILLIS, "60000");
            DEFAULTS.put(MAX_ADD_RESULTSET_SIZE_LIMIT, "1000");
            DEFAULTS.put(MAX_BACKENDS_FOR_FIX_METRICS_FOR_RESOLVED_BACKEND_CALLS_TASK, "1000");
            DEFAULTS.put(MAX_CONDITIONS_PER_LICENSE_RULE, "1000");
            DEFAULTS.put(MAX_DOWNSTREAM_CROSS_APP_SNAPSHOTS_TO_FETCH, "1000");
            DEFAULTS.put(MAX_EVENTS_PER_UNIT_DATA_BUFFER, "1000");
            DEFAULTS.put(MAX_HEALTH_RULE_VIOLATIONS_INCIDENT_UI, "1000");
            DEFAULTS.put(MAX_METRICS_MIN_RETENTION_PERIOD_HOURS, "24");
            // "3650" parses to 3650. The three retention limits are separate keys, and nothing
            // here checks one against another.
            DEFAULTS.put(MAX_METRICS_RETENTION_PERIOD_DAYS, "3650");
            DEFAULTS.put(MAX_METRICS_TEN_MIN_RETENTION_PERIOD_HOURS, "336");
            DEFAULTS.put(MAX_RS_DS_TO_FETCH_FOR_SINGLE_SNAPSHOT, "1000");
            DEFAULTS.put(MAX_STALE_BACKENDS_TO_DELETE, "1000");
            DEFAULTS.put(MAX_STALE_ENTITY_BATCH_SIZE_FOR_APPS_OR_TIERS, "1000");
            DEFAULTS.put(MAX_STALE_ENTITY_RETURN_COUNT, "1000");
            DEFAULTS.put(MAX_TRANSIENT_BT_SNAPSHOTS, "1000");
            DEFAULTS.put(MAX_TRANSIENT_B_TS, "1000");
            DEFAULTS.put(MAX_TRANSIENT_SESSIONS, "1000");
            DEFAULTS.put(MDS_DUAL_WRITE_QUEUE_SIZE, "10000");
            DEFAULTS.put(MDS_DUAL_WRITE_RETRY_COUNT, "3");
            DEFAULTS.put(MDS_DUAL_WRITE_RETRY_INTERVAL, "1000");
            DEFAULTS.put(MDS_DUAL_WRITE_THREAD_POOL_SIZE, "4");
            DEFAULTS.put(METADATA_CACHE_EXPIRATION_SECS, "60");
            // "0.1" parses to 0.1f. Float.parseFloat also accepts forms like "1e-1" and
            // surrounding whitespace, unlike the int and long parsers.
            DEFAULTS.put(METADATA_CACHE_VERIFICATION_FACTOR, "0.1");
            DEFAULTS.put(METADATA_DELETED_ENTITIES_BATCH_SIZE, "1000");
            DEFAULTS.put(METRIC_DATA_ONE_MIN_PURGER_TIMER_RUN_INTERVAL, "60");
            // "0" is a real value: value() replaces only null or empty text, so a stored "0" is
            // returned as 0.
            DEFAULTS.put(METRIC_DATA_ONE_MIN_PURGER_TIMER_START_MINUTE, "0");
            DEFAULTS.put(METRIC_DATA_ROLLUP_MYSQL_TMP_TABLE_SIZE_LIMIT_IN_MB, "1000");
            DEFAULTS.put(METRIC_DATA_SIXTY_MIN_PURGER_TIMER_RUN_INTERVAL, "60");
            // "40" here and "20" for the ten-minute purger are read by separate getters. Nothing
            // in this class checks them against each other or against 60.
            DEFAULTS.put(METRIC_DATA_SIXTY_MIN_PURGER_TIMER_START_MINUTE, "40");
            DEFAULTS.put(METRIC_DATA_TEN_MIN_PURGER_TIMER_RUN_INTERVAL, "60");
            DEFAULTS.put(METRIC_DATA_TEN_MIN_PURGER_TIMER_START_MINUTE, "20");
            DEFAULTS.put(METRIC_DELETE_BATCH_SIZE, "1000");
            DEFAULTS.put(METRIC_DELETE_MAX_ATTEMPTS, "3");
            DEFAULTS.put(METRIC_NAME_MAX_LENGTH, "4000");
            DEFAULTS.put(NODE_DELETE_BATCH_SIZE, "1000");
            DEFAULTS.put(NODE_PURGER_METRIC_DATA_READ_TIMEOUT_MINS, "5");
            DEFAULTS.put(NOTIFICATION_MAX_NUM_CONDITIONS, "1000");
            DEFAULTS.put(ORPHANED_BACKEND_METRICS_BUCKET_SIZE, "1000");
            DEFAULTS.put(PER_ACCOUNT_APP_AGENT_OPERATION_QUOTA, "1000");
            DEFAULTS.put(PERF_DATA_UTIL_TASK_MAX_QUEUE_DELAY_IN_MILLIS, "60000");
            DEFAULTS.put(PERF_DATA_UTIL_TASK_THREADS, "4");
            DEFAULTS.put(PURGE_APP_AGENT_OPERATIONS_BATCH_SIZE, "1000");
            DEFAULTS.put(PUSH_NOTIFICATION_DEVICE_CACHE_EXPIRATION_IN_DAYS, "30");
            DEFAULTS.put(PUSH_NOTIFICATION_DEVICE_CACHE_SIZE, "10000");
            DEFAULTS.put(PUSH_NOTIFICATION_EVENT_BUS_QUEUE_SIZE, "10000");
            DEFAULTS.put(PUSH_NOTIFICATION_EVENT_BUS_THREAD_POOL_SIZE, "4");
            DEFAULTS.put(PUSH_NOTIFICATION_FILTERS_CACHE_EXPIRATION_IN_HOURS, "24");
            DEFAULTS.put(PUSH_NOTIFICATION_FILTERS_CACHE_SIZE, "10000");
            DEFAULTS.put(PUSH_NOTIFICATION_REDUCER_TASK_DELAY, "1");
            DEFAULTS.put(PUSH_NOTIFICATION_REDUCER_THREAD_POOL_SIZE, "4");
            DEFAULTS.put(QUERY_TIMEOUT_IN_SECONDS, "60");
            DEFAULTS.put(REPORTING_SERVICE_TOKEN_CACHE_EVICTION_PERIOD_IN_MINUTES, "5");
            DEFAULTS.put(REPORTING_SERVICE_TOKEN_CACHE_SIZE, "10000");
            DEFAULTS.put(RESOLVE_BT_BACKENDS_INTERVAL, "1");
            DEFAULTS.put(ROLLUP_DELAY_INTERVAL, "1");
            // The four SAML defaults are empty text, which their raw getters return as "", not
            // null.
            DEFAULTS.put(SAML_SIGNED_REQUEST_KEY_ALIAS, "");
            DEFAULTS.put(SAML_SIGNED_REQUEST_KEY_PASSWORD, "");
            DEFAULTS.put(SAML_SIGNED_REQUEST_KEYSTORE_FILENAME, "");
            DEFAULTS.put(SAML_SIGNED_REQUEST_KEYSTORE_PASSWORD, "");
            DEFAULTS.put(SCHEDULE_JOB_EXECUTOR_THREADS, "4");
            DEFAULTS.put(SCHEDULE_JOB_SKIP_TIMEOUT_MILLIS, "60000");
            DEFAULTS.put(SCHEDULED_REPORT_MAXIMUM_AUDIT_ROWS_TO_RETRIEVE, "1000");
            DEFAULTS.put(SCHEDULED_REPORT_MINIMUM_SENDING_INTERNAL_IN_SECONDS, "60");
            DEFAULTS.put(SIM_BACKGROUND_PROCESSOR_THREAD_COUNT, "4");
            DEFAULTS.put(TOKEN_CACHE_EVICTION_PERIOD, "1");
            DEFAULTS.put(TOKEN_CACHE_SIZE, "10000");
            DEFAULTS.put(TRANSIENT_SESSION_DATA_TIMEOUT_IN_MINS, "5");
            DEFAULTS.put(TRANSIENT_SESSION_TIMEOUT_IN_MINS, "5");
            DEFAULTS.put(UI_CACHE_MAXIMUM_COUNT_OF_ONE_MINUTE_RECURRING_TASKS, "1000");
            DEFAULTS.put(UI_CACHE_METRIC_DATA_CACHE_ITEM_MAXIMUM, "1000");
            DEFAULTS.put(UI_CACHE_TTL_IN_MINUTES_FOR_RECURRING_TASKS, "5");
            DEFAULTS.put(UI_CACHE_TIME_JOB_INTERVAL_IN_SECONDS, "60");
            DEFAULTS.put(UI_METRIC_DATA_CACHE_MANAGER_SKIP_TIMEOUT_MILLIS, "60000");
            DEFAULTS.put(UI_METRIC_DATA_CACHE_MANAGER_THREADS, "4");
            DEFAULTS.put(WAR_ROOM_NOTES_BUFFER_SIZE, "1000");
            DEFAULTS.put(WEB_ANALYTICS_METRIC_CORRELATION_EXECUTOR_THREADS_MAX, "4");
            DEFAULTS.put(WEB_INSPECTOR_RUN_JAVA_SCRIPT_EXECUTOR_THREADS_MAX, "4");
            DEFAULTS.put(ZEROFILL_EXPIRATION_IN_MINUTES, "5");
            // Boolean defaults from here on are "false", with a single "true" further down. A
            // boolean getter turns any unparseable text into false rather than throwing.
            DEFAULTS.put(AIP_ACCOUNT_LICENSE_MANAGEMENT_ENABLED, "false");
            DEFAULTS.put(ACCOUNT_MEMBERSHIP_CHECKS_IN_METRIC_UPLOAD_ENABLED, "false");
            DEFAULTS.put(AGENT_DIAGNOSTIC_METRICS_REPORT_PER_ACCOUNT, "false");
            DEFAULTS.put(AGENT_DIAGNOSTIC_METRICS_REPORT_PER_APPLICATION, "false");
            DEFAULTS.put(AGENTLESS_ANALYTICS_FEATURE_ENABLED, "false");
            DEFAULTS.put(AIP_INFRA_ENABLED, "false");
            DEFAULTS.put(ANALYTICS_FEATURES_AUTO_DATA_COLLECTION_ENABLED, "false");
            DEFAULTS.put(ANALYTICS_FEATURES_RBAC_ENABLED, "false");
            DEFAULTS.put(ANALYTICS_LICENSE_VALIDATION_ENABLED, "false");
            DEFAULTS.put(ASYNC_BACKEND_RESOLUTION_ENABLED, "false");
            DEFAULTS.put(AUDIT_APPLICATION_CONTEXT_ENHANCEMENT_ENABLED, "false");
            DEFAULTS.put(AUTHENTICATION_RESOURCE_ACCESSIBLE, "false");
            DEFAULTS.put(AUTO_ENABLE_APPLICATION_ANALYTICS, "false");
            DEFAULTS.put(AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2_ENABLED, "false");
            DEFAULTS.put(BACKEND_CONFIG_V1_TO_V2_DTO_TRANSLATION_ENABLED, "false");
            DEFAULTS.put(BACKEND_CONFIG_V2_ENABLED, "false");
            DEFAULTS.put(BACKGROUND_DATA_MIGRATION_ENABLED, "false");
            DEFAULTS.put(BT_GROUP_UPDATE_ON_ROLLUP_ENABLED, "false");
            DEFAULTS.put(CREATE_EXTRA_PARTITIONS_ON_STARTUP, "false");
            DEFAULTS.put(CROSS_APP_CORRELATION_ENABLED, "false");
            DEFAULTS.put(CSRF_FILTER_ENABLED, "false");
            DEFAULTS.put(CUSTOM_DASHBOARD_LOGGING_ENABLED, "false");
            DEFAULTS.put(CUSTOM_DASHBOARD_PERMISSION_OVERRIDE_ENABLED, "false");
            DEFAULTS.put(CUSTOM_METRIC_CONFIG_MAP_SEQUENCE_ENABLED, "false");
            DEFAULTS.put(CUSTOM_METRIC_SEQUENCE_ENABLED, "false");
            DEFAULTS.put(DIS_EVENT_PROCESSING_ENABLED, "false");
            DEFAULTS.put(DIS_SNAPSHOT_PROCESSING_ENABLED, "false");
            DEFAULTS.put(DISABLE_BULK_DELETION, "false");
            DEFAULTS.put(DISALLOW_PRIVATE_ADDRESS, "false");
            DEFAULTS.put(DOWNLOAD_SYNTHETIC_EVENTS, "false");
            // the MDS dual-write journals of entity types in SYNC mode (all but metrics unless configured)
            // are processed in the caller's transaction, which the writes of an application's MDS flags need
            DEFAULTS.put(DRAIN_JOURNAL_SYNCHRONOUSLY, "true");
            DEFAULTS.put(ENABLE_FORCE_INDEX_FOR_STALE_NODES_PURGER, "false");
            DEFAULTS.put(ENABLE_SERIALIZATION_WHITE_LIST, "false");
            DEFAULTS.put(EUM_ANALYTICS_ENABLED, "false");
            DEFAULTS.put(EUM_CLOUD_DATA_DOWNLOAD_METRIC_DATA_GAPS_PATCHING_ENABLED, "false");
            DEFAULTS.put(EUM_DIS_REFRESH_ENABLED, "false");
            DEFAULTS.put(EUM_GEO_MAP_MICROSERVICE_ENABLED, "false");
            DEFAULTS.put(EUM_GEO_METRIC_DATA_CACHING_ENABLE_ALL, "false");
            DEFAULTS.put(EUM_INTERNAL_DECORATOR_ENABLED, "false");
            DEFAULTS.put(EUM_INTERNAL_ERROR_EVENT_ENABLED, "false");
            DEFAULTS.put(EUM_INTERNAL_METRICS_COUNT_LIMIT_ENABLED, "false");
            DEFAULTS.put(EUM_MOBILE_ENABLED, "false");
            DEFAULTS.put(EUM_PAGE_COMPOSITION_METRIC_DATA_CACHING_ENABLED, "false");
            DEFAULTS.put(EUM_SNAPSHOTS_CORRELATION_ENABLED, "false");
            DEFAULTS.put(EUM_WEB_ANALYZE_ENABLED, "false");
            DEFAULTS.put(FEDERATED_APP_CORRELATION_ENABLED, "false");
            DEFAULTS.put(FIX_METRICS_FOR_RESOLVED_BACKEND_CALLS_DELETE_METRICS_WITH_DEPENDENCIES, "false");
            DEFAULTS.put(FLUSH_AFTER_DELETING_MACHINE, "false");
            DEFAULTS.put(FLUSH_WRITER_DATA_PER_THREAD, "false");
            DEFAULTS.put(HTTP_SECURITY_HEADERS_ENABLED, "false");
            DEFAULTS.put(IGNORE_DISK_SPACE, "false");
            DEFAULTS.put(INSPECTOR_SERVLET_ENABLED, "false");
            DEFAULTS.put(JAVA_BASED_DATA_SYNC_ENABLED, "false");
            DEFAULTS.put(JSON_MAPPING_EXCEPTION_MAPPER_LOGGING_RATE_LIMITER_ENABLED, "false");
            DEFAULTS.put(LOAD_AGENT_CONFIGURATION_CACHES_ON_STARTUP_ENABLED, "false");
            DEFAULTS.put(MDS_RBAC_REST_API_ENABLED, "false");
            DEFAULTS.put(METADATA_CACHE_ACCOUNT_VERIFICATION_ENABLED, "false");
            DEFAULTS.put(METADATA_CACHE_BYPASS2ND_LEVEL_CACHE, "false");
            DEFAULTS.put(METERING_ENABLED, "false");
            DEFAULTS.put(METRIC_DATA_COMMIT_SYNC_ENABLED, "false");
            DEFAULTS.put(MULTI_LICENSE_SUPPORT_ENABLED, "false");
            DEFAULTS.put(MULTIPLE_APPS_PER_JAVA_MACHINE_ENABLED, "false");
            DEFAULTS.put(MULTIPLE_APPS_PER_MACHINE_ENABLED, "false");
            DEFAULTS.put(NET_VIZ_METRIC_CACHE_ENABLED, "false");
            DEFAULTS.put(NEW_AGENT_BACKEND_RESOLUTION_ENABLED, "false");
            DEFAULTS.put(NODE_MACHINE_REASSOCIATION_ENABLED, "false");
            DEFAULTS.put(NODE_PURGER_METRIC_DATA_READ_UNCOMMITTED, "false");
            DEFAULTS.put(NODE_UNIQUENESS_CHECK_ENABLED, "false");
            DEFAULTS.put(PARTITION_TRUNCATE_BEFORE_DROP_ENABLED, "false");
            DEFAULTS.put(PURGE_APP_AGENT_OPERATIONS_USING_NATIVE_SQL, "false");
            DEFAULTS.put(PURGE_EVENT_DATA_TABLES_IN_PARALLEL, "false");
            DEFAULTS.put(PURGE_METRIC_DATA_TABLES_IN_PARALLEL, "false");
            DEFAULTS.put(PURGE_OLD_BACKENDS_WITH_NO_BACKEND_METRICS, "false");
            DEFAULTS.put(PURGE_SNAPSHOT_DATA_TABLES_IN_PARALLEL, "false");
            DEFAULTS.put(PURGE_TOP_SUMMARY_STATS_TABLES_IN_PARALLEL, "false");
            DEFAULTS.put(REREGISTRATION_ON_ACCOUNT_KEY_MISMATCH_ENABLED, "false");
            DEFAULTS.put(REST_API_VIOLATIONS_LISTING_OPTIMIZATION_ENABLED, "false");
            DEFAULTS.put(SCHEDULED_REPORT_AUDIT_ENHANCEMENT_ENABLED, "false");
            DEFAULTS.put(SEND_APPLICATION_BACKENDS_CACHE_ENABLED, "false");
            DEFAULTS.put(SEND_JMX_TIMESTAMP_ENABLED, "false");
            DEFAULTS.put(SEND_TIER_SPECIFIC_BACKEND_RESOLUTION_TO_AGENTS, "false");
            DEFAULTS.put(SIGNED_SAML_AUTH_REQUEST_ENABLED, "false");
            DEFAULTS.put(SKIP_ZEROFILL_RESET_FOR_ZERO_VALUED_DATA, "false");
            DEFAULTS.put(SNAPSHOT_READ_OPTIMIZATION_ENABLED, "false");
            DEFAULTS.put(SQL_DIAGNOSTICS_ENABLED, "false");
            DEFAULTS.put(TOP_SUMMARY_STATS_ENABLED, "false");
            DEFAULTS.put(TOPOLOGY_MACHINE_REMOTE_SERVICE_ENABLED, "false");
            DEFAULTS.put(UI_CACHE_PERF_LOG_ENABLED, "false");
            DEFAULTS.put(UI_METRIC_DATA_CACHE_DELTA_QUERY_ENABLED, "false");
            DEFAULTS.put(UI_METRIC_DATA_CACHE_MANAGER_ENABLED, "false");
            DEFAULTS.put(UNREGISTERED_NODES_SUPPORT_ENABLED, "false");
            DEFAULTS.put(USE_CUSTOM_USER_ATTRIBUTES_IN_AZURE, "false");
            DEFAULTS.put(USE_GLOBAL_DATADIR_QUERY_FOR_DISK_SPACE_CHECK, "false");
            DEFAULTS.put(VALIDATE_SNAPSHOTS, "false");
            DEFAULTS.put(VIRTUAL_NOCNOE_METRICS_ENABLED, "false");
            DEFAULTS.put(ENABLE_METRIC_MEMORY_DATA_STORE_CACHE_CLEANUP_ON_NODE_DELETE, "false");
            DEFAULTS.put(USE_EVENT_RETRIEVAL_OPTIMIZATION, "false");
            // Empty by default, so getControllerHaTypeEnum returns null until non-blank text is
            // stored.
            DEFAULTS.put(CONTROLLER_HA_TYPE, "");
        }

        /**
         * Live text of every known flag, keyed by property name. ConcurrentHashMap lets threads
         * read single flags while fromProperties or a setter writes. It rejects null keys and
         * values, so every write path here replaces null before the put.
         */
        private final Map<String, String> values = new ConcurrentHashMap<String, String>();

        /**
         * Runs only after the static block has filled DEFAULTS, since a constructor cannot start
         * before its class is initialized.
         */
        DTO()
        {
            // Iterates DEFAULTS, so values ends up holding exactly the known names and no others.
            for (Map.Entry<String, String> entry : DEFAULTS.entrySet())
            {
                // A system property wins whenever it is set, even to empty or spaced text, and it
                // is stored untrimmed. A property value of " 7" stores " 7", and the int getter
                // then throws NumberFormatException. An empty property falls back to the default
                // on read.
                values.put(entry.getKey(), System.getProperty(entry.getKey(), entry.getValue()));
            }
        }

        /**
         * Copies every flag, by property name, into the given map.
         */
        public void toProperties(Map<String, String> map)
        {
            // Overwrites same-named keys in the target and leaves its other keys alone. It copies
            // the current text, including empty or untrimmed text, not parsed values. The order
            // follows ConcurrentHashMap, not DEFAULTS.
            map.putAll(values);
        }

        /**
         * Sets the known flags found in the given map; other names are ignored. A null value
         * puts the flag back to its default.
         */
        public void fromProperties(Map<String, String> map)
        {
            // Entries are applied one at a time, not atomically, so a reader on another thread can
            // see part of a batch. A null map throws NullPointerException here.
            for (Map.Entry<String, String> entry : map.entrySet())
            {
                String name = entry.getKey();
                // Unknown names are skipped without notice. A null key is skipped too, since
                // DEFAULTS holds no null key and containsKey(null) is false.
                if (!DEFAULTS.containsKey(name))
                {
                    continue;
                }
                String value = entry.getValue();
                // A null value restores the default text; anything else is trimmed. " true "
                // becomes "true" and reads as true, while "  " becomes "" and numeric getters then
                // fall back to the default.
                values.put(name, value == null ? DEFAULTS.get(name) : value.trim());
            }
        }

        public Map<String, String> getDefaults()
        {
            // A read-only view of the live DEFAULTS map, not a copy. Write attempts throw
            // UnsupportedOperationException, and the order matches the put order in the static
            // block.
            return Collections.unmodifiableMap(DEFAULTS);
        }

        /**
         * Lookup used by every numeric and boolean getter: the stored text, unless it is null or
         * empty, else the default.
         */
        private String value(String name)
        {
            String value = values.get(name);
            // Only empty text counts as missing. A single space stored through a system property
            // is returned as is and makes Integer.parseInt throw. For a name outside DEFAULTS,
            // both lookups give null.
            return value == null || value.isEmpty() ? DEFAULTS.get(name) : value;
        }

        /**
         * Backs the typed setters. The value is not checked against the flag's type or range.
         */
        private void set(String name, Object value)
        {
            // String.valueOf gives "true" or "false" for booleans and decimal text for numbers, so
            // 0.25f becomes "0.25", which the float getter parses back to 0.25f. A null String
            // argument is stored as the text "null".
            values.put(name, String.valueOf(value));
        }

        public int getAccountPurgeRetries()
        {
            // The default "3" gives 3. Stored "3.0" or "three" throws NumberFormatException
            // instead of falling back.
            return Integer.parseInt(value(ACCOUNT_PURGE_RETRIES));
        }

        public long getAddMetricMinuteToCacheMaxQueueDelayInMillis()
        {
            // Parsed as a long: the default "60000" gives 60000L, and text beyond the int range,
            // such as "3000000000", still parses.
            return Long.parseLong(value(ADD_METRIC_MINUTE_TO_CACHE_MAX_QUEUE_DELAY_IN_MILLIS));
        }

        public int getAddMetricMinuteToCacheThreads()
        {
            // The default "4" gives 4. A leading plus sign is accepted, so "+8" gives 8.
            return Integer.parseInt(value(ADD_METRIC_MINUTE_TO_CACHE_THREADS));
        }

        public int getAgentHandlerMaxLogEntries()
        {
            // The default "1000" gives 1000. Negative text such as "-1" parses without any range
            // check.
            return Integer.parseInt(value(AGENT_HANDLER_MAX_LOG_ENTRIES));
        }

        public long getApplicationComponentManagerSkipTimeoutMillis()
        {
            // The default "60000" gives 60000L, and emptied text yields 60000L through value().
            return Long.parseLong(value(APPLICATION_COMPONENT_MANAGER_SKIP_TIMEOUT_MILLIS));
        }

        public int getApplicationComponentManagerThreads()
        {
            // The default "4" gives 4. A stored "0" is returned as 0, since only empty text falls
            // back.
            return Integer.parseInt(value(APPLICATION_COMPONENT_MANAGER_THREADS));
        }

        public int getAsyncEntitySearchTaskThreadPoolSize()
        {
            // The default "4" gives 4. There is no lower bound, so a stored "-2" comes back as -2.
            return Integer.parseInt(value(ASYNC_ENTITY_SEARCH_TASK_THREAD_POOL_SIZE));
        }

        public long getAutoMigrationToTransactionConfigV2InitialDelayInMinutes()
        {
            // The default "5" gives 5L. Text with a suffix, such as "5L", throws
            // NumberFormatException.
            return Long.parseLong(value(AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2_INITIAL_DELAY_IN_MINUTES));
        }

        public long getAutoMigrationToTransactionConfigV2IntervalInMinutes()
        {
            // Independent of the initial-delay flag above. Both default to "5", and neither reads
            // the other.
            return Long.parseLong(value(AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2_INTERVAL_IN_MINUTES));
        }

        public long getBackgroundDataMigrationStartDelayInMillis()
        {
            // The default "60000" gives 60000L. Text with an underscore, such as "1_000", is not
            // valid for Long.parseLong and throws.
            return Long.parseLong(value(BACKGROUND_DATA_MIGRATION_START_DELAY_IN_MILLIS));
        }

        public int getBlitzLoadBatchSize()
        {
            // The default "1000" gives 1000. "1,000" with a comma throws NumberFormatException.
            return Integer.parseInt(value(BLITZ_LOAD_BATCH_SIZE));
        }

        public long getBlitzLoadNumberOfDays()
        {
            // Parsed as a long although the default "30" fits an int; it returns 30L.
            return Long.parseLong(value(BLITZ_LOAD_NUMBER_OF_DAYS));
        }

        public int getBlitzLoadRetryCount()
        {
            // The default "3" gives 3. Each call re-parses, so a change through fromProperties
            // shows on the next call.
            return Integer.parseInt(value(BLITZ_LOAD_RETRY_COUNT));
        }

        public long getBlitzLoadRetryIntervalInMillis()
        {
            // The default "5000" gives 5000L; emptied text gives the same.
            return Long.parseLong(value(BLITZ_LOAD_RETRY_INTERVAL_IN_MILLIS));
        }

        public long getBlitzReaderScoketTimeoutInMillis()
        {
            // The default "60000" gives 60000L.
            return Long.parseLong(value(BLITZ_READER_SCOKET_TIMEOUT_IN_MILLIS));
        }

        public int getBtFlowMapCacheSize()
        {
            // The default "10000" gives 10000.
            return Integer.parseInt(value(BT_FLOW_MAP_CACHE_SIZE));
        }

        public long getBufferCleanUpThresholdMs()
        {
            // The default "60000" gives 60000L. Hexadecimal text such as "0xEA60" is not accepted
            // and throws.
            return Long.parseLong(value(BUFFER_CLEAN_UP_THRESHOLD_MS));
        }

        public String getCacheImplementationType()
        {
            // Raw text straight from values, without value(). It returns "INMEMORY" by default,
            // keeps any case or spacing a system property gave it, and returns "" if emptied.
            return values.get(CACHE_IMPLEMENTATION_TYPE);
        }

        public int getControllerDevModeRSDLimit()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(CONTROLLER_DEV_MODE_RSD_LIMIT));
        }

        public int getControllerDevModeTimeWindowInMin()
        {
            // The default "5" gives 5.
            return Integer.parseInt(value(CONTROLLER_DEV_MODE_TIME_WINDOW_IN_MIN));
        }

        public int getControllerEventsvcVerifierThreadPool()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(CONTROLLER_EVENTSVC_VERIFIER_THREAD_POOL));
        }

        public long getCrossAppSnapshotLookupExtendedDurationInMillis()
        {
            // The default "60000" gives 60000L.
            return Long.parseLong(value(CROSS_APP_SNAPSHOT_LOOKUP_EXTENDED_DURATION_IN_MILLIS));
        }

        public String getCsrfFilterAuthUrls()
        {
            // Raw text with default ""; the empty default comes back as "", not null.
            return values.get(CSRF_FILTER_AUTH_URLS);
        }

        public long getCustomMetricConfigMapSequenceBucketSize()
        {
            // Parsed as a long despite an int-sized default: "1000" gives 1000L.
            return Long.parseLong(value(CUSTOM_METRIC_CONFIG_MAP_SEQUENCE_BUCKET_SIZE));
        }

        public long getCustomMetricSequenceBucketSize()
        {
            // Same parsing as the config-map bucket size but a separate key, so changing one
            // leaves the other at its own value.
            return Long.parseLong(value(CUSTOM_METRIC_SEQUENCE_BUCKET_SIZE));
        }

        public int getDashboardMigrationThreadPoolSize()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(DASHBOARD_MIGRATION_THREAD_POOL_SIZE));
        }

        public int getDashboardUiCacheOneHourBucketTaskWindow()
        {
            // The default "1" gives 1. A stored "0" gives 0, not the default.
            return Integer.parseInt(value(DASHBOARD_UI_CACHE_ONE_HOUR_BUCKET_TASK_WINDOW));
        }

        public int getDashboardUiCacheTenMinuteBucketTaskWindow()
        {
            // The default "1" gives 1, independent of the one-hour window above.
            return Integer.parseInt(value(DASHBOARD_UI_CACHE_TEN_MINUTE_BUCKET_TASK_WINDOW));
        }

        public int getDefaultMaxRowsForEventRetrieval()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(DEFAULT_MAX_ROWS_FOR_EVENT_RETRIEVAL));
        }

        public int getDefaultMaxRowsForRSDRetrieval()
        {
            // The default "1000" gives 1000, under a separate key from the event-retrieval row
            // limit.
            return Integer.parseInt(value(DEFAULT_MAX_ROWS_FOR_RSD_RETRIEVAL));
        }

        public long getDelayBetweenPurgerDeleteInMillis()
        {
            // The default "100" gives 100L.
            return Long.parseLong(value(DELAY_BETWEEN_PURGER_DELETE_IN_MILLIS));
        }

        public int getDeleteEntityQueryTimeoutSeconds()
        {
            // The default "60" gives 60 as an int.
            return Integer.parseInt(value(DELETE_ENTITY_QUERY_TIMEOUT_SECONDS));
        }

        public int getEUMStaleMetricRetentionPeriodDays()
        {
            // The default "30" gives 30.
            return Integer.parseInt(value(EUM_STALE_METRIC_RETENTION_PERIOD_DAYS));
        }

        public int getEstimatedEventsPerMin()
        {
            // The default "1000" gives 1000, an int, so values above 2147483647 throw.
            return Integer.parseInt(value(ESTIMATED_EVENTS_PER_MIN));
        }

        public int getEumBTSnapshotCorrelationQueueTimeLimitInSeconds()
        {
            // The default "60" gives 60.
            return Integer.parseInt(value(EUM_BT_SNAPSHOT_CORRELATION_QUEUE_TIME_LIMIT_IN_SECONDS));
        }

        public int getEumCloudAjaxLimit()
        {
            // The default "1000" gives 1000. setEumCloudAjaxLimit writes decimal text that this
            // parses back, so 250 round-trips to 250.
            return Integer.parseInt(value(EUM_CLOUD_AJAX_LIMIT));
        }

        public int getEumCloudBTSnapshotQueueCapacity()
        {
            // The default "10000" gives 10000.
            return Integer.parseInt(value(EUM_CLOUD_BT_SNAPSHOT_QUEUE_CAPACITY));
        }

        public int getEumCloudBrowserExcludedADDsLimit()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(EUM_CLOUD_BROWSER_EXCLUDED_AD_DS_LIMIT));
        }

        public int getEumCloudDataDownloadConnectionTTLMins()
        {
            // The default "5" gives 5.
            return Integer.parseInt(value(EUM_CLOUD_DATA_DOWNLOAD_CONNECTION_TTL_MINS));
        }

        public int getEumCloudDataDownloadConnectionsCount()
        {
            // The default "10" gives 10.
            return Integer.parseInt(value(EUM_CLOUD_DATA_DOWNLOAD_CONNECTIONS_COUNT));
        }

        public int getEumCloudDataDownloadThreadCountMax()
        {
            // The default "4" gives 4. Max and min are separate keys parsed on their own, so a max
            // of "2" with a min of "4" is returned as 2 and 4.
            return Integer.parseInt(value(EUM_CLOUD_DATA_DOWNLOAD_THREAD_COUNT_MAX));
        }

        public int getEumCloudDataDownloadThreadCountMin()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(EUM_CLOUD_DATA_DOWNLOAD_THREAD_COUNT_MIN));
        }

        public int getEumCloudDataUploadThreadCountMax()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(EUM_CLOUD_DATA_UPLOAD_THREAD_COUNT_MAX));
        }

        public int getEumCloudDataUploadThreadCountMin()
        {
            // The default "4" gives 4, parsed separately from the upload maximum.
            return Integer.parseInt(value(EUM_CLOUD_DATA_UPLOAD_THREAD_COUNT_MIN));
        }

        public int getEumCloudMaxHighFrequencyConnections()
        {
            // The default "10" gives 10.
            return Integer.parseInt(value(EUM_CLOUD_MAX_HIGH_FREQUENCY_CONNECTIONS));
        }

        public int getEumCloudMobileExcludedADDsLimit()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(EUM_CLOUD_MOBILE_EXCLUDED_AD_DS_LIMIT));
        }

        public int getEumCloudMobileNetworkRequestLimit()
        {
            // The default "1000" gives 1000. This key also has a setter, so it can change at run
            // time without going through fromProperties.
            return Integer.parseInt(value(EUM_CLOUD_MOBILE_NETWORK_REQUEST_LIMIT));
        }

        public int getEumCloudMobileNetworkRequestPerMobileAppLimit()
        {
            // The default "1000" gives 1000, kept apart from the overall mobile limit; each has
            // its own setter.
            return Integer.parseInt(value(EUM_CLOUD_MOBILE_NETWORK_REQUEST_PER_MOBILE_APP_LIMIT));
        }

        public int getEumCloudPageLimit()
        {
            // The default "1000" gives 1000. Negative text stored by the setter, such as "-1", is
            // returned as -1.
            return Integer.parseInt(value(EUM_CLOUD_PAGE_LIMIT));
        }

        public int getEumCloudRegistrationErrorsThrottleTimeoutHighPriorityMS()
        {
            // Parsed as an int: the default "60000" gives 60000.
            return Integer.parseInt(value(EUM_CLOUD_REGISTRATION_ERRORS_THROTTLE_TIMEOUT_HIGH_PRIORITY_MS));
        }

        public int getEumCloudRegistrationErrorsThrottleTimeoutLowPriorityMS()
        {
            // Same default and parsing as the high-priority timeout; the two keys change
            // independently.
            return Integer.parseInt(value(EUM_CLOUD_REGISTRATION_ERRORS_THROTTLE_TIMEOUT_LOW_PRIORITY_MS));
        }

        public long getEumCloudRegistrationSocketTimeoutMS()
        {
            // Unlike the two throttle timeouts, this one is a long: "60000" gives 60000L.
            return Long.parseLong(value(EUM_CLOUD_REGISTRATION_SOCKET_TIMEOUT_MS));
        }

        public int getEumCloudSynthEventDownloadConnectionsCount()
        {
            // The default "10" gives 10.
            return Integer.parseInt(value(EUM_CLOUD_SYNTH_EVENT_DOWNLOAD_CONNECTIONS_COUNT));
        }

        public int getEumCloudSynthScheduleLimit()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(EUM_CLOUD_SYNTH_SCHEDULE_LIMIT));
        }

        public int getEumCloudUploadConnectionsCount()
        {
            // The default "10" gives 10.
            return Integer.parseInt(value(EUM_CLOUD_UPLOAD_CONNECTIONS_COUNT));
        }

        public String getEumDisMetricProcessingMode()
        {
            // Raw text without value(). It is "EMBEDDED" by default but "" if emptied, with no
            // case folding.
            return values.get(EUM_DIS_METRIC_PROCESSING_MODE);
        }

        public int getEumDownloadRetryExpirationMinutes()
        {
            // The default "5" gives 5.
            return Integer.parseInt(value(EUM_DOWNLOAD_RETRY_EXPIRATION_MINUTES));
        }

        public int getEumDownloadSynthEventsTimeoutSec()
        {
            // The default "60" gives 60.
            return Integer.parseInt(value(EUM_DOWNLOAD_SYNTH_EVENTS_TIMEOUT_SEC));
        }

        public int getEumDownloadTimeoutSec()
        {
            // The default "60" gives 60, under a separate key from the synthetic-events timeout.
            return Integer.parseInt(value(EUM_DOWNLOAD_TIMEOUT_SEC));
        }

        public String getEumGeoMetricDataCachingCountriesWhitelistCommaSeparated()
        {
            // Raw text with default "", returned whole and not split on commas.
            return values.get(EUM_GEO_METRIC_DATA_CACHING_COUNTRIES_WHITELIST_COMMA_SEPARATED);
        }

        public int getEumInternalMetricsRegistrationBatchSize()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(EUM_INTERNAL_METRICS_REGISTRATION_BATCH_SIZE));
        }

        public int getEumMaxCachedMobileAppIds()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(EUM_MAX_CACHED_MOBILE_APP_IDS));
        }

        public int getEumMobileCrashAlertEventCacheTimeoutSeconds()
        {
            // The default "60" gives 60.
            return Integer.parseInt(value(EUM_MOBILE_CRASH_ALERT_EVENT_CACHE_TIMEOUT_SECONDS));
        }

        public int getEumMobileCrashDetailsBytesPerApplicationLimit()
        {
            // An int parse of "10485760" gives 10485760. Text beyond 2147483647 throws
            // NumberFormatException.
            return Integer.parseInt(value(EUM_MOBILE_CRASH_DETAILS_BYTES_PER_APPLICATION_LIMIT));
        }

        public int getEumMobileEssentialMetricsCountLimit()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(EUM_MOBILE_ESSENTIAL_METRICS_COUNT_LIMIT));
        }

        public int getEumOtherMobileMetricsCountLimit()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(EUM_OTHER_MOBILE_METRICS_COUNT_LIMIT));
        }

        public int getEumOtherWebMetricsCountLimit()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(EUM_OTHER_WEB_METRICS_COUNT_LIMIT));
        }

        public int getEumPageCompositionMetricsCountLimit()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(EUM_PAGE_COMPOSITION_METRICS_COUNT_LIMIT));
        }

        public int getEumResourceSnapshotBytesPerApplicationLimit()
        {
            // Same default text and int parsing as the crash-details limit, under its own key.
            return Integer.parseInt(value(EUM_RESOURCE_SNAPSHOT_BYTES_PER_APPLICATION_LIMIT));
        }

        public String getEumSendImageBeacon()
        {
            // Raw text with default "", returned as text and not parsed as a boolean.
            return values.get(EUM_SEND_IMAGE_BEACON);
        }

        public int getEumSnapshotsCorrelationCacheMaxEntries()
        {
            // The default "10000" gives 10000.
            return Integer.parseInt(value(EUM_SNAPSHOTS_CORRELATION_CACHE_MAX_ENTRIES));
        }

        public int getEumUploadTimeoutSec()
        {
            // The default "60" gives 60.
            return Integer.parseInt(value(EUM_UPLOAD_TIMEOUT_SEC));
        }

        public long getEventManagerSkipTimeoutMillis()
        {
            // The default "60000" gives 60000L.
            return Long.parseLong(value(EVENT_MANAGER_SKIP_TIMEOUT_MILLIS));
        }

        public int getEventSummaryCacheRetentionInMinutes()
        {
            // The default "60" gives 60.
            return Integer.parseInt(value(EVENT_SUMMARY_CACHE_RETENTION_IN_MINUTES));
        }

        public int getGetAllMetricsBatchSize()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(GET_ALL_METRICS_BATCH_SIZE));
        }

        public int getGetAllMetricsThreads()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(GET_ALL_METRICS_THREADS));
        }

        public int getHibernateStatsCleanupIntervalInMin()
        {
            // The default "5" gives 5.
            return Integer.parseInt(value(HIBERNATE_STATS_CLEANUP_INTERVAL_IN_MIN));
        }

        public int getInactiveServerHttpStatusCode()
        {
            // The default "503" gives 503. Any int, such as "200", is returned with no check.
            return Integer.parseInt(value(INACTIVE_SERVER_HTTP_STATUS_CODE));
        }

        public boolean getIsReturnStackTracesForExceptions()
        {
            // The default "false" gives false. "TRUE" gives true, while "yes" or "1" give false
            // without an error.
            return Boolean.parseBoolean(value(IS_RETURN_STACK_TRACES_FOR_EXCEPTIONS));
        }

        public int getMachineInstanceManagerExecutorThreads()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(MACHINE_INSTANCE_MANAGER_EXECUTOR_THREADS));
        }

        public long getMachineInstanceManagerSkipTimeoutMillis()
        {
            // The default "60000" gives 60000L.
            return Long.parseLong(value(MACHINE_INSTANCE_MANAGER_SKIP_TIMEOUT_MILLIS));
        }

        public int getMaxADDResultsetSizeLimit()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(MAX_ADD_RESULTSET_SIZE_LIMIT));
        }

        public int getMaxBackendsForFixMetricsForResolvedBackendCallsTask()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(MAX_BACKENDS_FOR_FIX_METRICS_FOR_RESOLVED_BACKEND_CALLS_TASK));
        }

        public int getMaxConditionsPerLicenseRule()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(MAX_CONDITIONS_PER_LICENSE_RULE));
        }

        public int getMaxDownstreamCrossAppSnapshotsToFetch()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(MAX_DOWNSTREAM_CROSS_APP_SNAPSHOTS_TO_FETCH));
        }

        public int getMaxEventsPerUnitDataBuffer()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(MAX_EVENTS_PER_UNIT_DATA_BUFFER));
        }

        public int getMaxHealthRuleViolationsIncidentUI()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(MAX_HEALTH_RULE_VIOLATIONS_INCIDENT_UI));
        }

        public int getMaxMetricsMinRetentionPeriodHours()
        {
            // The default "24" gives 24.
            return Integer.parseInt(value(MAX_METRICS_MIN_RETENTION_PERIOD_HOURS));
        }

        public int getMaxMetricsRetentionPeriodDays()
        {
            // The default "3650" gives 3650.
            return Integer.parseInt(value(MAX_METRICS_RETENTION_PERIOD_DAYS));
        }

        public int getMaxMetricsTenMinRetentionPeriodHours()
        {
            // The default "336" gives 336.
            return Integer.parseInt(value(MAX_METRICS_TEN_MIN_RETENTION_PERIOD_HOURS));
        }

        public int getMaxRSDsToFetchForSingleSnapshot()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(MAX_RS_DS_TO_FETCH_FOR_SINGLE_SNAPSHOT));
        }

        public int getMaxStaleBackendsToDelete()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(MAX_STALE_BACKENDS_TO_DELETE));
        }

        public int getMaxStaleEntityBatchSizeForAppsOrTiers()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(MAX_STALE_ENTITY_BATCH_SIZE_FOR_APPS_OR_TIERS));
        }

        public int getMaxStaleEntityReturnCount()
        {
            // The default "1000" gives 1000, under a separate key from the batch size above.
            return Integer.parseInt(value(MAX_STALE_ENTITY_RETURN_COUNT));
        }

        public int getMaxTransientBTSnapshots()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(MAX_TRANSIENT_BT_SNAPSHOTS));
        }

        public int getMaxTransientBTs()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(MAX_TRANSIENT_B_TS));
        }

        public int getMaxTransientSessions()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(MAX_TRANSIENT_SESSIONS));
        }

        public int getMdsDualWriteQueueSize()
        {
            // The default "10000" gives 10000.
            return Integer.parseInt(value(MDS_DUAL_WRITE_QUEUE_SIZE));
        }

        public int getMdsDualWriteRetryCount()
        {
            // The default "3" gives 3.
            return Integer.parseInt(value(MDS_DUAL_WRITE_RETRY_COUNT));
        }

        public long getMdsDualWriteRetryInterval()
        {
            // Parsed as a long: "1000" gives 1000L. The retry count and this interval are read
            // separately.
            return Long.parseLong(value(MDS_DUAL_WRITE_RETRY_INTERVAL));
        }

        public int getMdsDualWriteThreadPoolSize()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(MDS_DUAL_WRITE_THREAD_POOL_SIZE));
        }

        public int getMetadataCacheExpirationSecs()
        {
            // The default "60" gives 60.
            return Integer.parseInt(value(METADATA_CACHE_EXPIRATION_SECS));
        }

        public float getMetadataCacheVerificationFactor()
        {
            // The float of "0.1" is 0.1f. Float.parseFloat trims whitespace itself and accepts
            // "NaN" and "Infinity", so those return without an error.
            return Float.parseFloat(value(METADATA_CACHE_VERIFICATION_FACTOR));
        }

        public int getMetadataDeletedEntitiesBatchSize()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(METADATA_DELETED_ENTITIES_BATCH_SIZE));
        }

        public int getMetricDataOneMinPurgerTimerRunInterval()
        {
            // The default "60" gives 60.
            return Integer.parseInt(value(METRIC_DATA_ONE_MIN_PURGER_TIMER_RUN_INTERVAL));
        }

        public int getMetricDataOneMinPurgerTimerStartMinute()
        {
            // The default "0" gives 0. A stored "0" is kept, since only empty text falls back.
            return Integer.parseInt(value(METRIC_DATA_ONE_MIN_PURGER_TIMER_START_MINUTE));
        }

        public long getMetricDataRollupMysqlTmpTableSizeLimitInMb()
        {
            // Parsed as a long: "1000" gives 1000L.
            return Long.parseLong(value(METRIC_DATA_ROLLUP_MYSQL_TMP_TABLE_SIZE_LIMIT_IN_MB));
        }

        public int getMetricDataSixtyMinPurgerTimerRunInterval()
        {
            // The default "60" gives 60.
            return Integer.parseInt(value(METRIC_DATA_SIXTY_MIN_PURGER_TIMER_RUN_INTERVAL));
        }

        public int getMetricDataSixtyMinPurgerTimerStartMinute()
        {
            // The default "40" gives 40.
            return Integer.parseInt(value(METRIC_DATA_SIXTY_MIN_PURGER_TIMER_START_MINUTE));
        }

        public int getMetricDataTenMinPurgerTimerRunInterval()
        {
            // The default "60" gives 60.
            return Integer.parseInt(value(METRIC_DATA_TEN_MIN_PURGER_TIMER_RUN_INTERVAL));
        }

        public int getMetricDataTenMinPurgerTimerStartMinute()
        {
            // The default "20" gives 20. The three start minutes, 0, 20 and 40, are separate keys.
            return Integer.parseInt(value(METRIC_DATA_TEN_MIN_PURGER_TIMER_START_MINUTE));
        }

        public int getMetricDeleteBatchSize()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(METRIC_DELETE_BATCH_SIZE));
        }

        public int getMetricDeleteMaxAttempts()
        {
            // The default "3" gives 3.
            return Integer.parseInt(value(METRIC_DELETE_MAX_ATTEMPTS));
        }

        public int getMetricNameMaxLength()
        {
            // The default "4000" gives 4000.
            return Integer.parseInt(value(METRIC_NAME_MAX_LENGTH));
        }

        public int getNodeDeleteBatchSize()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(NODE_DELETE_BATCH_SIZE));
        }

        public int getNodePurgerMetricDataReadTimeoutMins()
        {
            // The default "5" gives 5.
            return Integer.parseInt(value(NODE_PURGER_METRIC_DATA_READ_TIMEOUT_MINS));
        }

        public int getNotificationMaxNumConditions()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(NOTIFICATION_MAX_NUM_CONDITIONS));
        }

        public int getOrphanedBackendMetricsBucketSize()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(ORPHANED_BACKEND_METRICS_BUCKET_SIZE));
        }

        public int getPerAccountAppAgentOperationQuota()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(PER_ACCOUNT_APP_AGENT_OPERATION_QUOTA));
        }

        public long getPerfDataUtilTaskMaxQueueDelayInMillis()
        {
            // The default "60000" gives 60000L.
            return Long.parseLong(value(PERF_DATA_UTIL_TASK_MAX_QUEUE_DELAY_IN_MILLIS));
        }

        public int getPerfDataUtilTaskThreads()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(PERF_DATA_UTIL_TASK_THREADS));
        }

        public int getPurgeAppAgentOperationsBatchSize()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(PURGE_APP_AGENT_OPERATIONS_BATCH_SIZE));
        }

        public int getPushNotificationDeviceCacheExpirationInDays()
        {
            // The default "30" gives 30.
            return Integer.parseInt(value(PUSH_NOTIFICATION_DEVICE_CACHE_EXPIRATION_IN_DAYS));
        }

        public int getPushNotificationDeviceCacheSize()
        {
            // The default "10000" gives 10000.
            return Integer.parseInt(value(PUSH_NOTIFICATION_DEVICE_CACHE_SIZE));
        }

        public int getPushNotificationEventBusQueueSize()
        {
            // The default "10000" gives 10000.
            return Integer.parseInt(value(PUSH_NOTIFICATION_EVENT_BUS_QUEUE_SIZE));
        }

        public int getPushNotificationEventBusThreadPoolSize()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(PUSH_NOTIFICATION_EVENT_BUS_THREAD_POOL_SIZE));
        }

        public int getPushNotificationFiltersCacheExpirationInHours()
        {
            // The default "24" gives 24.
            return Integer.parseInt(value(PUSH_NOTIFICATION_FILTERS_CACHE_EXPIRATION_IN_HOURS));
        }

        public int getPushNotificationFiltersCacheSize()
        {
            // The default "10000" gives 10000.
            return Integer.parseInt(value(PUSH_NOTIFICATION_FILTERS_CACHE_SIZE));
        }

        public int getPushNotificationReducerTaskDelay()
        {
            // The default "1" gives 1.
            return Integer.parseInt(value(PUSH_NOTIFICATION_REDUCER_TASK_DELAY));
        }

        public int getPushNotificationReducerThreadPoolSize()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(PUSH_NOTIFICATION_REDUCER_THREAD_POOL_SIZE));
        }

        public int getQueryTimeoutInSeconds()
        {
            // The default "60" gives 60.
            return Integer.parseInt(value(QUERY_TIMEOUT_IN_SECONDS));
        }

        public int getReportingServiceTokenCacheEvictionPeriodInMinutes()
        {
            // The default "5" gives 5.
            return Integer.parseInt(value(REPORTING_SERVICE_TOKEN_CACHE_EVICTION_PERIOD_IN_MINUTES));
        }

        public int getReportingServiceTokenCacheSize()
        {
            // The default "10000" gives 10000.
            return Integer.parseInt(value(REPORTING_SERVICE_TOKEN_CACHE_SIZE));
        }

        public long getResolveBtBackendsInterval()
        {
            // Parsed as a long: "1" gives 1L.
            return Long.parseLong(value(RESOLVE_BT_BACKENDS_INTERVAL));
        }

        public int getRollupDelayInterval()
        {
            // The default "1" gives 1 as an int, unlike the long-typed interval above.
            return Integer.parseInt(value(ROLLUP_DELAY_INTERVAL));
        }

        public String getSamlSignedRequestKeyAlias()
        {
            // Raw text with default "", returned without trimming or fallback.
            return values.get(SAML_SIGNED_REQUEST_KEY_ALIAS);
        }

        public String getSamlSignedRequestKeyPassword()
        {
            // Raw text with default "", returned exactly as stored.
            return values.get(SAML_SIGNED_REQUEST_KEY_PASSWORD);
        }

        public String getSamlSignedRequestKeystoreFilename()
        {
            // Raw text with default "", returned exactly as stored.
            return values.get(SAML_SIGNED_REQUEST_KEYSTORE_FILENAME);
        }

        public String getSamlSignedRequestKeystorePassword()
        {
            // Raw text with default "", returned exactly as stored.
            return values.get(SAML_SIGNED_REQUEST_KEYSTORE_PASSWORD);
        }

        public int getScheduleJobExecutorThreads()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(SCHEDULE_JOB_EXECUTOR_THREADS));
        }

        public long getScheduleJobSkipTimeoutMillis()
        {
            // The default "60000" gives 60000L.
            return Long.parseLong(value(SCHEDULE_JOB_SKIP_TIMEOUT_MILLIS));
        }

        public int getScheduledReportMaximumAuditRowsToRetrieve()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(SCHEDULED_REPORT_MAXIMUM_AUDIT_ROWS_TO_RETRIEVE));
        }

        public int getScheduledReportMinimumSendingInternalInSeconds()
        {
            // The default "60" gives 60.
            return Integer.parseInt(value(SCHEDULED_REPORT_MINIMUM_SENDING_INTERNAL_IN_SECONDS));
        }

        public int getSimBackgroundProcessorThreadCount()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(SIM_BACKGROUND_PROCESSOR_THREAD_COUNT));
        }

        public int getTokenCacheEvictionPeriod()
        {
            // The default "1" gives 1.
            return Integer.parseInt(value(TOKEN_CACHE_EVICTION_PERIOD));
        }

        public int getTokenCacheSize()
        {
            // The default "10000" gives 10000.
            return Integer.parseInt(value(TOKEN_CACHE_SIZE));
        }

        public long getTransientSessionDataTimeoutInMins()
        {
            // Parsed as a long: "5" gives 5L.
            return Long.parseLong(value(TRANSIENT_SESSION_DATA_TIMEOUT_IN_MINS));
        }

        public int getTransientSessionTimeoutInMins()
        {
            // Parsed as an int: "5" gives 5, unlike the long-typed data timeout above.
            return Integer.parseInt(value(TRANSIENT_SESSION_TIMEOUT_IN_MINS));
        }

        public int getUiCacheMaximumCountOfOneMinuteRecurringTasks()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(UI_CACHE_MAXIMUM_COUNT_OF_ONE_MINUTE_RECURRING_TASKS));
        }

        public int getUiCacheMetricDataCacheItemMaximum()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(UI_CACHE_METRIC_DATA_CACHE_ITEM_MAXIMUM));
        }

        public int getUiCacheTTLInMinutesForRecurringTasks()
        {
            // The default "5" gives 5.
            return Integer.parseInt(value(UI_CACHE_TTL_IN_MINUTES_FOR_RECURRING_TASKS));
        }

        public long getUiCacheTimeJobIntervalInSeconds()
        {
            // Parsed as a long: "60" gives 60L.
            return Long.parseLong(value(UI_CACHE_TIME_JOB_INTERVAL_IN_SECONDS));
        }

        public long getUiMetricDataCacheManagerSkipTimeoutMillis()
        {
            // The default "60000" gives 60000L.
            return Long.parseLong(value(UI_METRIC_DATA_CACHE_MANAGER_SKIP_TIMEOUT_MILLIS));
        }

        public int getUiMetricDataCacheManagerThreads()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(UI_METRIC_DATA_CACHE_MANAGER_THREADS));
        }

        public int getWarRoomNotesBufferSize()
        {
            // The default "1000" gives 1000.
            return Integer.parseInt(value(WAR_ROOM_NOTES_BUFFER_SIZE));
        }

        public int getWebAnalyticsMetricCorrelationExecutorThreadsMax()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(WEB_ANALYTICS_METRIC_CORRELATION_EXECUTOR_THREADS_MAX));
        }

        public int getWebInspectorRunJavaScriptExecutorThreadsMax()
        {
            // The default "4" gives 4.
            return Integer.parseInt(value(WEB_INSPECTOR_RUN_JAVA_SCRIPT_EXECUTOR_THREADS_MAX));
        }

        public int getZerofillExpirationInMinutes()
        {
            // The default "5" gives 5.
            return Integer.parseInt(value(ZEROFILL_EXPIRATION_IN_MINUTES));
        }

        public boolean isAIPAccountLicenseManagementEnabled()
        {
            // The default "false" gives false. parseBoolean never throws, so any text other than a
            // case-insensitive "true" gives false.
            return Boolean.parseBoolean(value(AIP_ACCOUNT_LICENSE_MANAGEMENT_ENABLED));
        }

        public boolean isAccountMembershipChecksInMetricUploadEnabled()
        {
            // "True" and "TRUE" both give true; "yes" gives false.
            return Boolean.parseBoolean(value(ACCOUNT_MEMBERSHIP_CHECKS_IN_METRIC_UPLOAD_ENABLED));
        }

        public boolean isAgentDiagnosticMetricsReportPerAccount()
        {
            // A separate key from the per-application report flag; both default to false.
            return Boolean.parseBoolean(value(AGENT_DIAGNOSTIC_METRICS_REPORT_PER_ACCOUNT));
        }

        public boolean isAgentDiagnosticMetricsReportPerApplication()
        {
            // Defaults to false and can be true at the same time as the per-account flag.
            return Boolean.parseBoolean(value(AGENT_DIAGNOSTIC_METRICS_REPORT_PER_APPLICATION));
        }

        public boolean isAgentlessAnalyticsFeatureEnabled()
        {
            // Emptied text falls back to "false" and gives false.
            return Boolean.parseBoolean(value(AGENTLESS_ANALYTICS_FEATURE_ENABLED));
        }

        public boolean isAipInfraEnabled()
        {
            // " true" from a system property is not trimmed and gives false. Through
            // fromProperties it is trimmed and gives true.
            return Boolean.parseBoolean(value(AIP_INFRA_ENABLED));
        }

        public boolean isAnalyticsFeaturesAutoDataCollectionEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(ANALYTICS_FEATURES_AUTO_DATA_COLLECTION_ENABLED));
        }

        public boolean isAnalyticsFeaturesRbacEnabled()
        {
            // The default "false" gives false; "on" also gives false.
            return Boolean.parseBoolean(value(ANALYTICS_FEATURES_RBAC_ENABLED));
        }

        public boolean isAnalyticsLicenseValidationEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(ANALYTICS_LICENSE_VALIDATION_ENABLED));
        }

        public boolean isAsyncBackendResolutionEnabled()
        {
            // The default "false" gives false. A change through fromProperties shows on the next
            // call.
            return Boolean.parseBoolean(value(ASYNC_BACKEND_RESOLUTION_ENABLED));
        }

        public boolean isAuditApplicationContextEnhancementEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(AUDIT_APPLICATION_CONTEXT_ENHANCEMENT_ENABLED));
        }

        public boolean isAuthenticationResourceAccessible()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(AUTHENTICATION_RESOURCE_ACCESSIBLE));
        }

        public boolean isAutoEnableApplicationAnalytics()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(AUTO_ENABLE_APPLICATION_ANALYTICS));
        }

        public boolean isAutoMigrationToTransactionConfigV2Enabled()
        {
            // The default "false" gives false. It is read independently of the two migration
            // timing flags.
            return Boolean.parseBoolean(value(AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2_ENABLED));
        }

        public boolean isBackendConfigV1ToV2DtoTranslationEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(BACKEND_CONFIG_V1_TO_V2_DTO_TRANSLATION_ENABLED));
        }

        public boolean isBackendConfigV2Enabled()
        {
            // The default "false" gives false, under a separate key from the translation flag
            // above.
            return Boolean.parseBoolean(value(BACKEND_CONFIG_V2_ENABLED));
        }

        public boolean isBackgroundDataMigrationEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(BACKGROUND_DATA_MIGRATION_ENABLED));
        }

        public boolean isBtGroupUpdateOnRollupEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(BT_GROUP_UPDATE_ON_ROLLUP_ENABLED));
        }

        public boolean isCreateExtraPartitionsOnStartup()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(CREATE_EXTRA_PARTITIONS_ON_STARTUP));
        }

        public boolean isCrossAppCorrelationEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(CROSS_APP_CORRELATION_ENABLED));
        }

        public boolean isCsrfFilterEnabled()
        {
            // The default "false" gives false. The URL list flag is read separately as raw text.
            return Boolean.parseBoolean(value(CSRF_FILTER_ENABLED));
        }

        public boolean isCustomDashboardLoggingEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(CUSTOM_DASHBOARD_LOGGING_ENABLED));
        }

        public boolean isCustomDashboardPermissionOverrideEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(CUSTOM_DASHBOARD_PERMISSION_OVERRIDE_ENABLED));
        }

        public boolean isCustomMetricConfigMapSequenceEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(CUSTOM_METRIC_CONFIG_MAP_SEQUENCE_ENABLED));
        }

        public boolean isCustomMetricSequenceEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(CUSTOM_METRIC_SEQUENCE_ENABLED));
        }

        public boolean isDisEventProcessingEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(DIS_EVENT_PROCESSING_ENABLED));
        }

        public boolean isDisSnapshotProcessingEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(DIS_SNAPSHOT_PROCESSING_ENABLED));
        }

        public boolean isDisableBulkDeletion()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(DISABLE_BULK_DELETION));
        }

        public boolean isDisallowPrivateAddress()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(DISALLOW_PRIVATE_ADDRESS));
        }

        public boolean isDownloadSyntheticEvents()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(DOWNLOAD_SYNTHETIC_EVENTS));
        }

        public boolean isDrainJournalSynchronously()
        {
            // The default "true" gives true, and emptied text falls back to "true". Only other
            // text, such as "false" or "0", turns it off.
            return Boolean.parseBoolean(value(DRAIN_JOURNAL_SYNCHRONOUSLY));
        }

        public boolean isEnableForceIndexForStaleNodesPurger()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(ENABLE_FORCE_INDEX_FOR_STALE_NODES_PURGER));
        }

        public boolean isEnableSerializationWhiteList()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(ENABLE_SERIALIZATION_WHITE_LIST));
        }

        public boolean isEumAnalyticsEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(EUM_ANALYTICS_ENABLED));
        }

        public boolean isEumCloudDataDownloadMetricDataGapsPatchingEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(EUM_CLOUD_DATA_DOWNLOAD_METRIC_DATA_GAPS_PATCHING_ENABLED));
        }

        public boolean isEumDISRefreshEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(EUM_DIS_REFRESH_ENABLED));
        }

        public boolean isEumGeoMapMicroserviceEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(EUM_GEO_MAP_MICROSERVICE_ENABLED));
        }

        public boolean isEumGeoMetricDataCachingEnableAll()
        {
            // The default "false" gives false. It is independent of the raw-text country list
            // flag.
            return Boolean.parseBoolean(value(EUM_GEO_METRIC_DATA_CACHING_ENABLE_ALL));
        }

        public boolean isEumInternalDecoratorEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(EUM_INTERNAL_DECORATOR_ENABLED));
        }

        public boolean isEumInternalErrorEventEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(EUM_INTERNAL_ERROR_EVENT_ENABLED));
        }

        public boolean isEumInternalMetricsCountLimitEnabled()
        {
            // The default "false" gives false. The count-limit numbers themselves are read by
            // their own int getters.
            return Boolean.parseBoolean(value(EUM_INTERNAL_METRICS_COUNT_LIMIT_ENABLED));
        }

        public boolean isEumMobileEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(EUM_MOBILE_ENABLED));
        }

        public boolean isEumPageCompositionMetricDataCachingEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(EUM_PAGE_COMPOSITION_METRIC_DATA_CACHING_ENABLED));
        }

        public boolean isEumSnapshotsCorrelationEnabled()
        {
            // The default "false" gives false. The cache-size and queue-time flags are read
            // separately.
            return Boolean.parseBoolean(value(EUM_SNAPSHOTS_CORRELATION_ENABLED));
        }

        public boolean isEumWebAnalyzeEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(EUM_WEB_ANALYZE_ENABLED));
        }

        public boolean isFederatedAppCorrelationEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(FEDERATED_APP_CORRELATION_ENABLED));
        }

        public boolean isFixMetricsForResolvedBackendCallsDeleteMetricsWithDependencies()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(FIX_METRICS_FOR_RESOLVED_BACKEND_CALLS_DELETE_METRICS_WITH_DEPENDENCIES));
        }

        public boolean isFlushAfterDeletingMachine()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(FLUSH_AFTER_DELETING_MACHINE));
        }

        public boolean isFlushWriterDataPerThread()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(FLUSH_WRITER_DATA_PER_THREAD));
        }

        public boolean isHttpSecurityHeadersEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(HTTP_SECURITY_HEADERS_ENABLED));
        }

        public boolean isIgnoreDiskSpace()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(IGNORE_DISK_SPACE));
        }

        public boolean isInspectorServletEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(INSPECTOR_SERVLET_ENABLED));
        }

        public boolean isJavaBasedDataSyncEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(JAVA_BASED_DATA_SYNC_ENABLED));
        }

        public boolean isJsonMappingExceptionMapperLoggingRateLimiterEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(JSON_MAPPING_EXCEPTION_MAPPER_LOGGING_RATE_LIMITER_ENABLED));
        }

        public boolean isLoadAgentConfigurationCachesOnStartupEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(LOAD_AGENT_CONFIGURATION_CACHES_ON_STARTUP_ENABLED));
        }

        public boolean isMdsRbacRestApiEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(MDS_RBAC_REST_API_ENABLED));
        }

        public boolean isMetadataCacheAccountVerificationEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(METADATA_CACHE_ACCOUNT_VERIFICATION_ENABLED));
        }

        public boolean isMetadataCacheBypass2ndLevelCache()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(METADATA_CACHE_BYPASS2ND_LEVEL_CACHE));
        }

        public boolean isMeteringEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(METERING_ENABLED));
        }

        public boolean isMetricDataCommitSyncEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(METRIC_DATA_COMMIT_SYNC_ENABLED));
        }

        public boolean isMultiLicenseSupportEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(MULTI_LICENSE_SUPPORT_ENABLED));
        }

        public boolean isMultipleAppsPerJavaMachineEnabled()
        {
            // The default "false" gives false, under a separate key from the general multiple-apps
            // flag.
            return Boolean.parseBoolean(value(MULTIPLE_APPS_PER_JAVA_MACHINE_ENABLED));
        }

        public boolean isMultipleAppsPerMachineEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(MULTIPLE_APPS_PER_MACHINE_ENABLED));
        }

        public boolean isNetVizMetricCacheEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(NET_VIZ_METRIC_CACHE_ENABLED));
        }

        public boolean isNewAgentBackendResolutionEnabled()
        {
            // The default "false" gives false. setNewAgentBackendResolutionEnabled writes "true"
            // or "false", which this reads back.
            return Boolean.parseBoolean(value(NEW_AGENT_BACKEND_RESOLUTION_ENABLED));
        }

        public boolean isNodeMachineReassociationEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(NODE_MACHINE_REASSOCIATION_ENABLED));
        }

        public boolean isNodePurgerMetricDataReadUncommitted()
        {
            // The default "false" gives false. The read-timeout minutes flag is parsed separately
            // as an int.
            return Boolean.parseBoolean(value(NODE_PURGER_METRIC_DATA_READ_UNCOMMITTED));
        }

        public boolean isNodeUniquenessCheckEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(NODE_UNIQUENESS_CHECK_ENABLED));
        }

        public boolean isPartitionTruncateBeforeDropEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(PARTITION_TRUNCATE_BEFORE_DROP_ENABLED));
        }

        public boolean isPurgeAppAgentOperationsUsingNativeSql()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(PURGE_APP_AGENT_OPERATIONS_USING_NATIVE_SQL));
        }

        public boolean isPurgeEventDataTablesInParallel()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(PURGE_EVENT_DATA_TABLES_IN_PARALLEL));
        }

        public boolean isPurgeMetricDataTablesInParallel()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(PURGE_METRIC_DATA_TABLES_IN_PARALLEL));
        }

        public boolean isPurgeOldBackendsWithNoBackendMetrics()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(PURGE_OLD_BACKENDS_WITH_NO_BACKEND_METRICS));
        }

        public boolean isPurgeSnapshotDataTablesInParallel()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(PURGE_SNAPSHOT_DATA_TABLES_IN_PARALLEL));
        }

        public boolean isPurgeTopSummaryStatsTablesInParallel()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(PURGE_TOP_SUMMARY_STATS_TABLES_IN_PARALLEL));
        }

        public boolean isReregistrationOnAccountKeyMismatchEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(REREGISTRATION_ON_ACCOUNT_KEY_MISMATCH_ENABLED));
        }

        public boolean isRestApiViolationsListingOptimizationEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(REST_API_VIOLATIONS_LISTING_OPTIMIZATION_ENABLED));
        }

        public boolean isScheduledReportAuditEnhancementEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(SCHEDULED_REPORT_AUDIT_ENHANCEMENT_ENABLED));
        }

        public boolean isSendApplicationBackendsCacheEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(SEND_APPLICATION_BACKENDS_CACHE_ENABLED));
        }

        public boolean isSendJmxTimestampEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(SEND_JMX_TIMESTAMP_ENABLED));
        }

        public boolean isSendTierSpecificBackendResolutionToAgents()
        {
            // The default "false" gives false. It also has a setter that stores "true" or "false".
            return Boolean.parseBoolean(value(SEND_TIER_SPECIFIC_BACKEND_RESOLUTION_TO_AGENTS));
        }

        public boolean isSignedSamlAuthRequestEnabled()
        {
            // The default "false" gives false. The keystore and key text flags are read separately
            // as raw strings.
            return Boolean.parseBoolean(value(SIGNED_SAML_AUTH_REQUEST_ENABLED));
        }

        public boolean isSkipZerofillResetForZeroValuedData()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(SKIP_ZEROFILL_RESET_FOR_ZERO_VALUED_DATA));
        }

        public boolean isSnapshotReadOptimizationEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(SNAPSHOT_READ_OPTIMIZATION_ENABLED));
        }

        public boolean isSqlDiagnosticsEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(SQL_DIAGNOSTICS_ENABLED));
        }

        public boolean isTopSummaryStatsEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(TOP_SUMMARY_STATS_ENABLED));
        }

        public boolean isTopologyMachineRemoteServiceEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(TOPOLOGY_MACHINE_REMOTE_SERVICE_ENABLED));
        }

        public boolean isUiCachePerfLogEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(UI_CACHE_PERF_LOG_ENABLED));
        }

        public boolean isUiMetricDataCacheDeltaQueryEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(UI_METRIC_DATA_CACHE_DELTA_QUERY_ENABLED));
        }

        public boolean isUiMetricDataCacheManagerEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(UI_METRIC_DATA_CACHE_MANAGER_ENABLED));
        }

        public boolean isUnregisteredNodesSupportEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(UNREGISTERED_NODES_SUPPORT_ENABLED));
        }

        public boolean isUseCustomUserAttributesInAzure()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(USE_CUSTOM_USER_ATTRIBUTES_IN_AZURE));
        }

        public boolean isUseGlobalDatadirQueryForDiskSpaceCheck()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(USE_GLOBAL_DATADIR_QUERY_FOR_DISK_SPACE_CHECK));
        }

        public boolean isValidateSnapshots()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(VALIDATE_SNAPSHOTS));
        }

        public boolean isVirtualNOCNOEMetricsEnabled()
        {
            // The default "false" gives false.
            return Boolean.parseBoolean(value(VIRTUAL_NOCNOE_METRICS_ENABLED));
        }

        public boolean shouldEnableMetricMemoryDataStoreCacheCleanupOnNodeDelete()
        {
            // Uses a should prefix but reads the same way: the default "false" gives false, and
            // "TRUE" gives true.
            return Boolean.parseBoolean(value(ENABLE_METRIC_MEMORY_DATA_STORE_CACHE_CLEANUP_ON_NODE_DELETE));
        }

        public boolean shouldUseEventRetrievalOptimization()
        {
            // The default "false" gives false; emptied text falls back to it.
            return Boolean.parseBoolean(value(USE_EVENT_RETRIEVAL_OPTIMIZATION));
        }

        /**
         * Returns null when the controller is not part of a high availability pair setup.
         */
        public ControllerHaType getControllerHaTypeEnum()
        {
            // Reads values directly. With the empty default, value() would only hand back the same
            // empty text.
            String value = values.get(CONTROLLER_HA_TYPE);
            // Blank covers null, "" and spaces only, so "  " returns null.
            if (value == null || value.trim().isEmpty())
            {
                return null;
            }
            // Trims and upper-cases before valueOf, so " secondary " gives SECONDARY. Any other
            // text, such as "tertiary", throws IllegalArgumentException. toUpperCase uses the
            // default locale.
            return ControllerHaType.valueOf(value.trim().toUpperCase());
        }

        /**
         * Stores the text as given, untrimmed, and the getter returns it raw, so " INMEMORY" keeps
         * its space. A null argument is stored as "null".
         */
        public void setCacheImplementationType(String value)
        {
            set(CACHE_IMPLEMENTATION_TYPE, value);
        }

        /**
         * Stores decimal text, so 500 becomes "500", which getEumCloudAjaxLimit reads on its next
         * call.
         */
        public void setEumCloudAjaxLimit(int value)
        {
            set(EUM_CLOUD_AJAX_LIMIT, value);
        }

        /**
         * No range check: a limit of 0 or below is stored and returned as given.
         */
        public void setEumCloudMobileNetworkRequestLimit(int value)
        {
            set(EUM_CLOUD_MOBILE_NETWORK_REQUEST_LIMIT, value);
        }

        /**
         * Writes only the per-app key; the overall mobile network request limit keeps its own
         * value.
         */
        public void setEumCloudMobileNetworkRequestPerMobileAppLimit(int value)
        {
            set(EUM_CLOUD_MOBILE_NETWORK_REQUEST_PER_MOBILE_APP_LIMIT, value);
        }

        /**
         * Converts the int to text, so 2000 becomes "2000", and the page-limit getter parses it
         * back.
         */
        public void setEumCloudPageLimit(int value)
        {
            set(EUM_CLOUD_PAGE_LIMIT, value);
        }

        /**
         * Stores Float.toString text through String.valueOf, so 0.5f becomes "0.5". NaN becomes
         * "NaN", which the getter parses back to NaN.
         */
        public void setMetadataCacheVerificationFactor(float value)
        {
            set(METADATA_CACHE_VERIFICATION_FACTOR, value);
        }

        /**
         * Stores "true" or "false", which the boolean getter reads back unchanged.
         */
        public void setNewAgentBackendResolutionEnabled(boolean value)
        {
            set(NEW_AGENT_BACKEND_RESOLUTION_ENABLED, value);
        }

        /**
         * Stores "true" or "false". Like every setter, it writes one key in place, visible to
         * every holder of the shared instance.
         */
        public void setSendTierSpecificBackendResolutionToAgents(boolean value)
        {
            set(SEND_TIER_SPECIFIC_BACKEND_RESOLUTION_TO_AGENTS, value);
        }

    }
}
