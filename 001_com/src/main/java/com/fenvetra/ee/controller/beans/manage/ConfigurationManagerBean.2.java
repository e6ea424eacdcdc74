package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * Registered as a local stateless bean under both interfaces, so callers injecting either one
 * reach this class. GuiceInterceptor wraps every business method call on it.
 */
@Stateless
@Local( {IConfigurationManager.class, IConfigurationManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class ConfigurationManagerBean extends AControllerSessionBean implements IConfigurationManagerInternal
{

	// Settings below come in groups of MIN_, DEFAULT_ and, for some, MAX_ constants. For example,
	// the add cache size has a floor of 100 and a default of 300000.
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
	// 8760 hours is 365 days, far longer than the 500-hour default used for the other retention
	// periods here.
	public static final int DEFAULT_ERROR_ADD_RETENTION_PERIOD_HOURS = 8760;
	public static final int MIN_SEP_ADD_RETENTION_PERIOD_HOURS = 1;
	public static final int DEFAULT_SEP_ADD_RETENTION_PERIOD_HOURS = 500;
	public static final int MIN_NODE_PERMANENT_DELETION_PERIOD_IN_HOURS = 6;
	// 720 hours is 30 days, with a floor of 6 hours.
	public static final int DEFAULT_NODE_PERMANENT_DELETION_PERIOD_IN_HOURS = 720;
	// Property key strings are looked up by exact text. Editing one, including its spelling, stops
	// existing stored settings under the old key from being found.
	private static final String MAX_NO_OF_DOTNET_APPAGENT_LUS_PER_MACHINE = "max.number.of.dotnet.appagent.license.units.per.machine";
	private static final int MIN_MAX_NO_OF_DOTNET_APPAGENT_LUS_PER_MACHINE = 0;
	private static final int DEFAULT_MAX_NO_OF_DOTNET_APPAGENT_LUS_PER_MACHINE = 0;
	public static final int DEFAULT_BACKEND_PERMANENT_DELETION_PERIOD_IN_HOURS = 0;
	public static final int MIN_BACKEND_PERMANENT_DELETION_PERIOD_IN_HOURS = 24;
	public static final String ADD_RETENTION_PERIOD_AFTER_JVM_RESTART = "application.diagnostic.data.retention.period.after.jvm.restart";
	public static final String STACKTRACE_ADD_RETENTION_PERIOD_IN_DAYS = "stacktrace.application.diagnostic.data.retention.period.in.days";
	public static final String ADD_UPDATING_PERIOD_IN_SECONDS = "application.diagnostic.data.updating.period.in.seconds";
	public static final String ADD_UPDATING_BATCH_COUNT = "application.diagnostic.data.updating.batch.count";
	public static final String ADD_PURGE_ENABLED = "application.diagnostic.data.purge.enabled";
	@Deprecated
	public static final String STACKTRACE_ADD_PURGE_FREQUENCY_IN_MINUTES = "stacktrace.application.diagnostic.data.purge.frequency.in.minutes";
	@Deprecated
	public static final int DEFAULT_STACKTRACE_ADD_PURGE_FREQUENCY_IN_MINUTES = 720;
	public static final int MIN_STACKTRACE_ADD_PURGE_FREQUENCY_IN_MINUTES = 15;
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
	// The key is spelled "timout" and must stay as written to keep matching stored settings.
	private static final String FEDERATION_RESOURCE_READ_TIMEOUT_MS = "federation.resource.read.timout.ms";
	private static final int DEFAULT_FEDERATION_RESOURCE_READ_TIMEOUT_MS = 500;
	private static final int MIN_FEDERATION_RESOURCE_READ_TIMEOUT_MS = 500;
	private static final String FEDERATION_RESOURCE_CONNECT_TIMEOUT_MS = "federation.resource.connect.timout.ms";
	private static final int DEFAULT_FEDERATION_RESOURCE_CONNECT_TIMEOUT_MS = 500;
	private static final int MIN_FEDERATION_RESOURCE_CONNECT_TIMEOUT_MS = 500;
	public static final String FEDERATED_UNRESOLVED_ENTITIES_QUEUE_SIZE = "federated.unresolved.entities.queue.size";
	public static final int DEFAULT_FEDERATED_UNRESOLVED_ENTITIES_QUEUE_SIZE = 50;
	public static final int MIN_FEDERATED_UNRESOLVED_ENTITIES_QUEUE_SIZE = 1;
	public static final int DEFAULT_FEDERATED_UNRESOLVED_ENTITIES_QUEUE_ELEMENTS_SIZE = 300;
	public static final String FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS = "federation.max.outstanding.self.backend.resolutions";
	public static final int MIN_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS = 1000;
	public static final int DEFAULT_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS = 5000;
	public static final String FEDERATION_THREAD_POOL_SIZE = "federation.thread.pool.size";
	public static final int MIN_FEDERATION_THREAD_POOL_SIZE = 1;
	// The thread pool size range is 1 to 20, with a default of 5 inside it.
	public static final int MAX_FEDERATION_THREAD_POOL_SIZE = 20;
	public static final int DEFAULT_FEDERATION_THREAD_POOL_SIZE = 5;
	public static final String FETCH_FEDERATION_ENTITY_STATUS_IN_PARALLEL = "fetch.federation.entity.status.in.parallel";
	public static final String FEDERATION_MAX_FRIEND_CONFIGS_PERMITTED = "federation.max.friend.configs.permitted";
	public static final int MIN_FEDERATION_MAX_FRIEND_CONFIGS_PERMITTED = 1;
	// Friend configs are limited to 1 to 100, with a default of 50.
	public static final int MAX_FEDERATION_MAX_FRIEND_CONFIGS_PERMITTED = 100;
	public static final int DEFAULT_FEDERATION_MAX_FRIEND_CONFIGS_PERMITTED = 50;
	public static final String FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS_PER_FRIEND = "federation.max.outstanding.self.backend.resolutions.per.friend";
	public static final int MIN_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS_PER_FRIEND = 1;
	// The per-friend limit ranges from 1 to 1000, with a default of 500.
	public static final int MAX_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS_PER_FRIEND = 1000;
	public static final int DEFAULT_FEDERATION_MAX_OUTSTANDING_SELF_BACKEND_RESOLUTIONS_PER_FRIEND = 500;
	private static final String FEDERATED_ENTITY_HEALTH_FETCH_THREAD_SIZE = "federated.entity.health.fetch.thread.size";
	private static final int DEFAULT_FEDERATED_ENTITY_HEALTH_FETCH_THREAD_SIZE = 3;
	private static final int MIN_FEDERATED_ENTITY_HEALTH_FETCH_THREAD_SIZE = 1;
	// The stack trace retention is given in days, not hours: a default of 14 and a floor of 7.
	public static final int DEFAULT_STACKTRACE_ADD_RETENTION_PERIOD_IN_DAYS = 14;
	public static final int MIN_STACKTRACE_ADD_RETENTION_PERIOD_IN_DAYS = 7;
	public static final int MIN_ADDS_RETENTION_PERIOD_AFTER_JVM_RESTART_IN_HOURS = 0;
	public static final int DEFAULT_ADDS_RETENTION_PERIOD_AFTER_JVM_RESTART_IN_HOURS = 0;
	// The range is 0 to 168 hours, that is up to 7 days, and the default of 0 equals the minimum.
	public static final int MAX_ADDS_RETENTION_PERIOD_AFTER_JVM_RESTART_IN_HOURS = 168;
	public static final int DEFAULT_ADD_UPDATING_PERIOD_IN_SECONDS = 900;
	public static final int MIN_ADD_UPDATING_PERIOD_IN_SECONDS = 15;
	public static final int DEFAULT_ADD_UPDATING_BATCH_COUNT = 100;
	public static final int MIN_ADD_UPDATING_BATCH_COUNT = 0;
	public static final int MIN_SNAPSHOTS_RETENTION_PERIOD_HOURS = 1;
	// 840 hours is 35 days and the default of 336 hours is 14 days. The process snapshot, machine
	// snapshot, entity health and event groups below use the same 1, 336 and 840 values.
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
	// Incidents stay open by default for 72 hours, which is 3 days, with an upper limit of 336
	// hours (14 days), the same as the incident retention default.
	public static final int MAX_INCIDENTS_MAX_OPEN_PERIOD_HOURS = 336;
	public static final int MIN_CACHE_RETENTION_PERIOD_HOURS = 1;
	public static final int DEFAULT_CACHE_RETENTION_PERIOD_HOURS = 24;
	public static final int DEFAULT_COUNTCACHE_RETENTION_PERIOD_HOURS = 336;
	// Buffer sizes are in megabytes: metrics use a floor of 4 and a default of 40, and the
	// snapshot-style buffers below use a floor of 8.
	public static final int MIN_METRICS_BUFFERS_SIZE_MB = 4;
	public static final int DEFAULT_METRICS_BUFFERS_SIZE_MB = 40;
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
	public static final int DEFAULT_EVENT_MYSQL_FLUSH_INTERVAL = 15;
	public static final int DEFAULT_RSD_MYSQL_FLUSH_INTERVAL = 15;
	public static final int DEFAULT_PSD_MYSQL_FLUSH_INTERVAL = 15;
	public static final int DEFAULT_MSD_MYSQL_FLUSH_INTERVAL = 15;
	public static final int MIN_EVENTS_NOTIFICATION_EMAIL_CLAMP_SIZE = 1;
	public static final int DEFAULT_EVENTS_NOTIFICATION_EMAIL_CLAMP_SIZE = 100;
	// Both SMTP values are in milliseconds: 15000 is 15 seconds to connect and 30000 is 30 seconds
	// for socket reads and writes.
	public static final int DEFAULT_MAIL_SMTP_CONNECTION_TIMEOUT = 15000;
	public static final int DEFAULT_MAIL_SMTP_SOCKET_IO_TIMEOUT = 30000;
	public static final int DEFAULT_WRITE_THREAD_COUNT = 1;
	public static final int MIN_WRITE_THREAD_COUNT = 1;
	public static final int DEFAULT_READ_THREAD_COUNT = 1;
	public static final int MIN_READ_THREAD_COUNT = 1;
	// 720 hours is 30 days.
	public static final int MIN_AUDIT_LOG_RETENTION_PERIOD_HOURS = 720;
	public static final int DEFAULT_AUDIT_LOG_RETENTION_PERIOD_HOURS = 0;
	public static final int MIN_AGENT_BATCH_RESTART_SIZE = 1;
	public static final int DEFAULT_AGENT_BATCH_RESTART_SIZE = 100;
	public static final int MIN_AGENT_BATCH_RESTART_INTERVAL_MINS = 1;
	public static final int DEFAULT_AGENT_BATCH_RESTART_INTERVAL_MINS = 5;
	public static final int MAX_NUMBER_MYSQL_PARTITIONS = 1000;
	public static final int MAX_HOURS_MIN_METRIC_SMALL_RETENTION = 36;
	// Both prefixes end in a dot, so a name appended directly yields a dotted key, for example
	// "appdynamics.capps.prefix." followed by "x" gives "appdynamics.capps.prefix.x".
	public static final String APPDYNAMICS_CAPPS_PROXY_TO = "appdynamics.capps.proxyto.";
	public static final String APPDYNAMICS_CAPPS_PREFIX = "appdynamics.capps.prefix.";

	// SUPPORTS joins the caller's transaction if one is active and otherwise runs without one, so
	// a plain property read never starts a transaction of its own.
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isAnomalyDetectionEnabled() {
    	// The cast assumes the stored value is a String; a value of another type throws
    	// ClassCastException here. Boolean.parseBoolean accepts only "true" in any letter case, so
    	// an absent, empty or misspelled value reads as false.
    	final String isEnabled = (String)getSafeConfigurationPropertyValue("anomaly.detection.enabled");
		return isEnabled != null && Boolean.parseBoolean(isEnabled);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isRcaSnapshotListEnabled() {
		// Same rule as the anomaly detection flag: only a value equal to "true", ignoring case,
		// enables the list. Anything else, including an absent value, reads as false.
		final String isEnabled = (String)getSafeConfigurationPropertyValue("anomaly.detection.snapshots.enabled");
		return isEnabled != null && Boolean.parseBoolean(isEnabled);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getKafkaInputTopicForAnomalyDetection() {
		// No default and no format check are applied here; the caller receives the value exactly
		// as stored and must handle its absence itself.
		return (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.consumer.topic");
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getKafkaBootstrapServersForAnomalyDetection() {
		// Returned as one raw string; any splitting into several servers is left to the caller.
		return (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.consumer.bootstrap.servers");
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getKafkaGroupIdForAnomalyDetection() {
		return (String)getSafeConfigurationPropertyValue("anomaly.detection.kafka.consumer.group.id");
	}
}
