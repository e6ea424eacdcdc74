-- Rows the controller reads at start, for the database `controller` created by controller-schema.sql.
-- Values come from the code: constants and the defaults the code states; no keys or passwords.
SET NAMES utf8mb4;

-- PerfDataConnection: the performance-data shards, by JNDI name (the controller's own datasource).
INSERT INTO shard_connection (id, shard_jndi) VALUES (1, 'jdbc/controller_ds');

-- Sequences advanced by plain SQL (Metrics, TopSummaryStatsDataInserter): the code reads the row
-- FOR UPDATE and writes back the next value, so each row must exist. TSS rows are named after
-- the tables of TopSummaryStatsDBTables.
INSERT INTO sequence (seq_name, seq_value) VALUES
  ('eventdata', 0),
  ('requestdata', 0),
  ('process_snapshot_data', 0),
  ('machine_snapshot_data', 0),
  ('top_summary_stats', 0),
  ('top_summary_stats_tier_five_min', 0),
  ('top_summary_stats_app_five_min', 0),
  ('top_summary_stats_one_hour', 0),
  ('top_summary_stats_tier_one_hour', 0),
  ('top_summary_stats_app_one_hour', 0),
  ('top_summary_stats_half_day', 0),
  ('top_summary_stats_tier_half_day', 0),
  ('top_summary_stats_app_half_day', 0),
  ('top_summary_stats_detail_string_map', 0),
  -- MetricSequence / MetricConfigMapSequence (custom id buckets read with getSequenceValue, which
  -- needs the row): start at 1 so that no metric gets the id 0
  ('metric', 1),
  ('metric_config_map', 1),
  -- next ids of the @TableGenerator sequences whose first rows are inserted below
  ('account', 2),
  ('user', 2),
  ('identity', 2);

-- The `system` account (IAccountManagerInternal.ACCOUNT_NAME_SYSTEM) and its `system` user, which
-- UserManagerBean and the timer tasks look up by name. Keys are random UUIDs made at load time,
-- as AccountManagerBean.createAccountInternal makes them; the global name is name + "_" + key
-- (AccountEntity); the edition is the code's default (ENTERPRISE). No password is stored: the
-- code logs in as system with AuthUtil.SYSTEM_PASSWORD, a random value per run.
SET @now = UNIX_TIMESTAMP() * 1000;
SET @system_account_key = UUID();
-- expiration_date: the value the code gives an account created without one (CreateAccount: "never");
-- the system account is exempt from expiry (AccountLicenseValidator) but its validator reads the date.
INSERT INTO account (id, version, name, access_key, account_key, coradiant_integration_enabled, created_on,
                     deleted, edition, global_account_name, initialized_with_licenses, marked_for_purge,
                     purge_error_occurred, purge_task_retry_count, expiration_date,
                     require_strong_passwords, security_provider_type, timestamp)
VALUES (1, 0, 'system', UUID(), @system_account_key, 0, @now,
        0, 'ENTERPRISE', CONCAT('system_', @system_account_key), 0, 0,
        0, 0, 2145916800000,
        0, 'INTERNAL', @now);

INSERT INTO identity (id, version, deleted, mapped_entity_id, name, type)
VALUES (1, 0, 0, '1', 'system', 'USER');

-- provider_unique_name of an INTERNAL user is its name; the hash is the MD5 hex of it
-- (AScopedConfigEntity.getUniqueHash).
INSERT INTO user (id, version, name, created_on, modified_on, deleted, display_name,
                  provider_unique_name, provider_unique_name_hash, security_provider_type,
                  account_id, created_by, modified_by)
VALUES (1, 0, 'system', @now, @now, 0, 'system',
        'system', MD5('system'), 'INTERNAL',
        1, 1, 1);

-- APMEventsConfigurationLoader reads the first row of this table at start (and fails on an empty
-- table); updateEnablementState rewrites it under this name. The value is the serialized state of
-- EventServiceAccountManager with no registered accounts.
INSERT INTO apm_event_enablement_state (name, value) VALUES ('apm.event.enablement.state', '');

-- MetricMetadataTracker keeps the last virtual-metrics rollup minute of metricdata_min here.
INSERT INTO last_virtual_metrics_rollup (metricdata_table, ts_min) VALUES ('metricdata_min', 0);

-- ConfigurationManagerBean: the settings with the defaults the code states (the number items of
-- its numConfigItemsCache, and the getters that fall back to a fixed value when a row is absent).
INSERT INTO global_configuration_cluster (name, value, description, updateable) VALUES
  ('snapshot.read.optimization.cache.maximum.size.snapshot', '1000', NULL, 1),
  ('snapshot.read.optimization.cache.maximum.size.rsd', '20000', NULL, 1),
  ('snapshot.read.optimization.cache.expiration.minute', '10', NULL, 1),
  ('purger.metrics.expected.baseline', '5000', NULL, 1),
  ('purger.metrics.shortlived.expected.baseline', '1000', NULL, 1),
  ('purger.metrics.eum.expected.baseline', '10000', NULL, 1),
  ('purger.nodes.expected.baseline', '2000', NULL, 1),
  ('purger.nodes.historical.expected.baseline', '4000', NULL, 1),
  ('purger.bts.shortlived.expected.baseline', '100', NULL, 1),
  ('purger.bts.expected.baseline', '1000', NULL, 1),
  ('purger.appagents.expected.baseline', '1000', NULL, 1),
  ('purger.add.stacktraces.expected.baseline', '10000', NULL, 1),
  ('purger.add.collections.expected.baseline', '10', NULL, 1),
  ('purger.add.errors.expected.baseline', '10000', NULL, 1),
  ('purger.jmx.instances.expected.baseline', '1000', NULL, 1),
  ('metrics.min.retention.period', '4', NULL, 1),
  ('metrics.ten.min.retention.period', '48', NULL, 1),
  ('metrics.retention.period', '365', NULL, 1),
  ('max.jmx.instance.mapping.timestamp.update.cache.size', '500000', NULL, 1),
  ('jmx.instance.mapping.timestamp.update.batch.size', '500', NULL, 1),
  ('max.application.diagnostic.data.cache.size', '300000', NULL, 1),
  ('node.purge.hard.delete.limit', '4000', NULL, 1),
  ('node.purge.soft.delete.limit', '1000', NULL, 1),
  ('stacktrace.application.diagnostic.data.delete.limit', '20000', NULL, 1),
  ('error.application.diagnostic.data.delete.limit', '20000', NULL, 1),
  ('node.retention.period', '500', NULL, 1),
  ('application.retention.period', '500', NULL, 1),
  ('tier.retention.period', '500', NULL, 1),
  ('info.point.retention.period', '500', NULL, 1),
  ('backend.retention.period', '500', NULL, 1),
  ('error.add.retention.period', '8760', NULL, 1),
  ('sep.add.retention.period', '500', NULL, 1),
  ('snapshots.retention.period', '336', NULL, 1),
  ('process.snapshots.retention.period', '336', NULL, 1),
  ('machine.snapshots.retention.period', '336', NULL, 1),
  ('entity.health.retention.period', '336', NULL, 1),
  ('dis.diagnostics.machineId', '-1', NULL, 1),
  ('events.retention.period', '336', NULL, 1),
  ('incidents.retention.period', '336', NULL, 1),
  ('caches.retention.period', '24', NULL, 1),
  ('baseline.cache.retention.period', '24', NULL, 1),
  ('http.session.inactive.timeout', '3600', NULL, 1),
  ('ui.inactivity.timeout', '-1', NULL, 1),
  ('agent.session.timeout', '300', NULL, 1),
  ('events.cache.retention.period', '24', NULL, 1),
  ('eventcounts.cache.retention.period', '336', NULL, 1),
  ('rsd.cache.retention.period', '24', NULL, 1),
  ('psd.cache.retention.period', '24', NULL, 1),
  ('msd.cache.retention.period', '24', NULL, 1),
  ('metrics.buffer.size', '40', NULL, 1),
  ('snapshots.buffer.size', '200', NULL, 1),
  ('process.snapshots.buffer.size', '100', NULL, 1),
  ('machine.snapshots.buffer.size', '50', NULL, 1),
  ('entity.health.buffer.size', '200', NULL, 1),
  ('events.buffer.size', '80', NULL, 1),
  ('events.notification.clamp.size', '100', NULL, 1),
  ('mail.smtp.connectiontimeout', '15000', NULL, 1),
  ('mail.smtp.socketiotimeout', '30000', NULL, 1),
  ('node.permanent.deletion.period', '720', NULL, 1),
  ('backend.permanent.deletion.period', '0', NULL, 1),
  ('application.diagnostic.data.retention.period.after.jvm.restart', '0', NULL, 1),
  ('stacktrace.application.diagnostic.data.retention.period.in.days', '14', NULL, 1),
  ('stacktrace.application.diagnostic.data.purge.frequency.in.minutes', '720', NULL, 1),
  ('application.diagnostic.data.updating.period.in.seconds', '900', NULL, 1),
  ('application.diagnostic.data.updating.batch.count', '100', NULL, 1),
  ('federated.entity.status.updating.period.in.seconds', '900', NULL, 1),
  ('federated.backend.resolution.cache.size', '10000', NULL, 1),
  ('federated.backend.resolution.cache.duration.in.minutes', '2', NULL, 1),
  ('federated.unresolved.entities.queue.size', '50', NULL, 1),
  ('federated.resolved.external.metadata.entity.cache.size', '10000', NULL, 1),
  ('federation.max.connection.per.route', '100', NULL, 1),
  ('federation.resource.read.timout.ms', '500', NULL, 1),
  ('federation.resource.connect.timout.ms', '500', NULL, 1),
  ('federation.max.connection.total', '1000', NULL, 1),
  ('federated.entity.status.updating.batch', '5000', NULL, 1),
  ('federated.entity.resolution.maxRequestTries', '5', NULL, 1),
  ('federation.max.outstanding.self.backend.resolutions', '5000', NULL, 1),
  ('federation.thread.pool.size', '5', NULL, 1),
  ('federation.max.friend.configs.permitted', '50', NULL, 1),
  ('federation.max.outstanding.self.backend.resolutions.per.friend', '500', NULL, 1),
  ('federated.entity.health.fetch.thread.size', '3', NULL, 1),
  ('write.thread.count', '1', NULL, 1),
  ('read.thread.count', '1', NULL, 1),
  ('tss.retention.period', '336', NULL, 1),
  ('tss.buffer.size', '150', NULL, 1),
  ('tss.detailstring.retention.size', '20', NULL, 1),
  ('audit.log.retention.period', '0', NULL, 1),
  ('concurrent.agent.restarts', '100', NULL, 1),
  ('agent.restart.interval', '5', NULL, 1),
  ('account.purge.limit', '2', NULL, 1),
  ('account.purge.application.limit', '10', NULL, 1),
  ('max.number.of.dotnet.appagent.license.units.per.machine', '0', NULL, 1),
  ('events.upload.limit.per.min', '0', NULL, 1),
  ('rsds.upload.limit.per.min', '0', NULL, 1),
  ('psds.upload.limit.per.min', '0', NULL, 1),
  ('msds.upload.limit.per.min', '0', NULL, 1),
  ('controller.metric.registration.limit', '0', NULL, 1),
  ('metric.registration.limit', '0', NULL, 1),
  ('application.metric.registration.limit', '0', NULL, 1),
  ('application.custom.metric.registration.limit', '0', NULL, 1),
  ('backend.registration.limit', '0', NULL, 1),
  ('backend.config.resolution.interval', '0', NULL, 1),
  ('backend.config.resolution.batch.size', '100', NULL, 1),
  ('health.rule.thread.pool.size', '4', NULL, 1),
  ('policy.thread.pool.size', '4', NULL, 1),
  ('digest.thread.pool.size', '4', NULL, 1),
  ('event.processing.queue.max.allowed.backlog', '2147483647', NULL, 1),
  ('custom.action.max.new.actions.per.min', '200', NULL, 1),
  ('max.email.actions.per.min', '100000', NULL, 1),
  ('max.sms.actions.per.min', '100000', NULL, 1),
  ('max.http.actions.per.min', '100000', NULL, 1),
  ('appdynamics.max.jira.actions.per.min.per.account', '20', NULL, 1),
  ('appdynamics.max.jira.requests.per.sec.per.account', '60', NULL, 1),
  ('appdynamics.max.jira.actions.per.min.per.healthrule', '10', NULL, 1),
  ('app.agent.max.new.actions.per.min', '5', NULL, 1),
  ('machine.agent.max.new.actions.per.min', '15', NULL, 1),
  ('app.agent.pending.actions.timeout', '1800000', NULL, 1),
  ('machine.agent.pending.actions.timeout', '1800000', NULL, 1),
  ('license.usage.data.retention.period', '2', NULL, 1),
  ('license.validator.accounts.batch.number', '100', NULL, 1),
  ('minimum.load.for.rule.processing', '100', NULL, 1),
  ('eventsvc.events.retrieval.size', '5000', NULL, 1),
  ('eventsvc.snapshots.retrieval.size', '5000', NULL, 1),
  ('metric.registration.failure.retry.count', '3', NULL, 1),
  ('metric.registration.failure.retry.interval', '200', NULL, 1),
  ('war.room.inactivity.timeout', '60', NULL, 1),
  ('audit.log.file.size', '500000000', NULL, 1),
  ('audit.log.file.count', '1', NULL, 1),
  ('audit.enabled', 'true', NULL, 1),
  ('appdynamics.incident.purge.batch.size', '1000', NULL, 1),
  ('dbmon.config.data.retentionperiod', '10', NULL, 1),
  ('dbmon.config.max.custommetric', '20', NULL, 1),
  ('dbmon.event.publisher.thread.pool.size', '20', NULL, 1),
  ('event.handling.thread.pool.size', '4', NULL, 1),
  ('appdynamics.entitysearch.max.requests.per.sec.per.account', '20', NULL, 1),
  ('appdynamics.entitysearch.request.timeout', '5000', NULL, 1),
  ('appdynamics.ui.async.endpoint.request.timeout', '90000', NULL, 1),
  ('appdynamics.incidents.max.open.period', '72', NULL, 1),
  ('dbmon.data.snapshots.write.batch.size', '1500', NULL, 1),
  ('dbmon.data.snapshots.queue.size.limit', '50000', NULL, 1),
  ('dbmon.data.snapshots.queue.read.batch.size', '15000', NULL, 1),
  ('appdynamics.controller.rest.max.request.per.sec.per.account', '50', NULL, 1),
  ('max.bt.to.purge.per.execution', '1000', NULL, 1),
  ('max.bt.purge.fetch.per.application', '1000', NULL, 1),
  ('max.bt.to.purge.per.transaction', '10', NULL, 1),
  ('app.server.agent.max.limit', '100000', NULL, 1),
  ('anomaly.detection.kafka.consumer.threads', '1', NULL, 1),
  ('anomaly.detection.kafka.consumer.poll.timeout.millis', '10000', NULL, 1),
  ('license.trial.downgrade.agent.reset.enabled', 'false', NULL, 1),
  ('eventdata.query.min.rows', '200', NULL, 1),
  ('eventdata.max.query.attempts', '6', NULL, 1),
  ('eventdata.timebucket.size', '3600000', NULL, 1),
  ('requestdata.timebucket.size.minutes', '0', NULL, 1),
  ('push.notification.device.stale.duration', '15', NULL, 1),
  ('mds.common.data.source', 'true', NULL, 1),
  ('mds.common.db.connection.max', '100', NULL, 1),
  ('mds.common.db.connection.min', '100', NULL, 1),
  ('event.id.generator.chunk.size', '500', NULL, 1),
  ('snapshot.id.generator.chunk.size', '500', NULL, 1),
  ('events.mysql.flush.interval', '15', NULL, 1),
  ('snapshots.mysql.flush.interval', '15', NULL, 1),
  ('process.snapshots.mysql.flush.interval', '15', NULL, 1),
  ('machine.snapshots.mysql.flush.interval', '15', NULL, 1),
  ('netviz.metadata.purger.periodicity', '720', NULL, 1),
  ('netviz.metadata.purger.expiryPeriod', '15', NULL, 1),
  ('netviz.app.flowmap.load.time.threshold', '15', NULL, 1),
  ('netviz.link.metric.batch.query.size', '5000', NULL, 1),
  ('netviz.metricbrowser.max.flowgroupspertier', '50000', NULL, 1),
  ('netviz.max.entities.loaded.from.db', '10000', NULL, 1),
  ('netviz.metadata.max.networkLinks.in.cache', '10000', NULL, 1),
  ('controller.unique.id', 'default', NULL, 1),
  ('license.allow.analytics.overage', 'false', NULL, 1),
  ('metric.rest.api.chunking.enabled', 'false', NULL, 1),
  ('shortlived.metric.purging.enabled', 'true', NULL, 1),
  ('metric.purging.jmx.enabled', 'false', NULL, 1),
  ('metric.purging.eum.enabled', 'true', NULL, 1),
  ('sim.metrics.purge.custom.enabled', 'false', NULL, 1),
  ('sim.metrics.purge.disk.enabled', 'false', NULL, 1),
  ('sim.metrics.purge.network.enabled', 'false', NULL, 1),
  ('sim.metrics.purge.process.enabled', 'true', NULL, 1),
  ('sim.metrics.purge.volume.enabled', 'true', NULL, 1),
  ('appdynamics.timescale.min.retention', '240', NULL, 1),
  ('appdynamics.timescale.ten.min.retention', '2880', NULL, 1),
  ('appdynamics.timescale.client.idle.timeout', '600000', NULL, 1),
  ('appdynamics.timescale.client.max.connections', '20', NULL, 1);

-- AnalyticsScheduledQueryRequestManagerBean parses this (no fallback in the code): how many
-- scheduled analytics queries run in one batch.
INSERT INTO global_configuration_cluster (name, value, description, updateable) VALUES
  ('analytics.scheduledqueries.batch.size', '100', NULL, 1);

-- ConfigurationManagerBean.getEventsMaxQuerySize parses this (no fallback in the code): how many events an
-- events query reads at most (EventDataRetriever's own limit). The Kafka consumers of KafkaConnectorModule
-- are off; /controller/rest/kafka/consumer/{name} starts and stops one by setting its kafka.<name>.enabled,
-- which must exist to be set.
INSERT INTO global_configuration_cluster (name, value, description, updateable) VALUES
  ('events.query.max.result.size', '5000', NULL, 1),
  ('kafka.events.consumer.enabled', 'false', NULL, 1),
  ('kafka.metrics.consumer.enabled', 'false', NULL, 1),
  ('kafka.metrics.secondary.consumer.enabled', 'false', NULL, 1),
  ('kafka.snapshots.consumer.enabled', 'false', NULL, 1);

-- BlitzConfigurationManager compares these on every refresh and setSourceKey updates the row; the
-- empty source key means not registered yet (Blitz is off: no blitz_enabled setting).
INSERT INTO blitz_system_properties (name, value, description) VALUES
  ('source.key', '', NULL),
  ('registration.host', '', NULL),
  ('registration.port', '', NULL),
  ('registration.uri', '', NULL),
  ('metric.receiver.uri', '', NULL),
  -- the API versions the Blitz client writes and reads with (BlitzConfigurationManager.getBlitzApiVersion and
  -- getBlitzReadApiVersion, read on each refresh; the code's default)
  ('blitz.api.version', 'V2', NULL),
  ('blitz.read.api.version', 'V2', NULL);

-- The event service of the APM, DbMon and analytics events (ControllerManagerBean.initializeAPMEvents
-- reads its URL and key at start): the on-premise one, on this machine, where start/start.sh runs the stand-in
-- of its analytics calls.
INSERT INTO global_configuration_cluster (name, value, description, updateable) VALUES
  ('appdynamics.non.eum.events.use.on.premise.event.service', 'true', NULL, 1),
  ('appdynamics.on.premise.event.service.url', 'http://localhost:9080', NULL, 1),
  ('appdynamics.on.premise.event.service.key', '', NULL, 1),
  -- whether the APM events also go to the event service (off: EventManagerBean keeps them in MySQL
  -- only); /controller/api/admin/apm-eventservice turns the accounts' writes on once this is on
  ('apm.eventservice.global.control.events.flag', 'false', NULL, 1);

-- The reports service that ReportsClientService sends a scheduled report to (HTTPS first, then HTTP when
-- the fallback is on): on this machine over HTTP, where start/start.sh runs its stand-in.
INSERT INTO global_configuration_cluster (name, value, description, updateable) VALUES
  ('reports.host.http', 'http://localhost:8020/reports', NULL, 1),
  ('reports.host.https', '', NULL, 1),
  ('reports.httpfallback.enabled', 'true', NULL, 1);

-- Settings the start reads and then updates: the start of the entity health data (EntityHealthManagerImpl
-- records it on the first start) and the flags of the online data migrations, not run yet on a new database;
-- the process snapshot ones count as done: they copy async_activity, a column this schema's
-- process_snapshot_summary and process_snapshot_archive_summary do not have. The SAML user password
-- patch (UserManagerBean) runs once and then sets its flag.
INSERT INTO global_configuration_cluster (name, value, description, updateable) VALUES
  ('security.patch.fixed.saml.user.password', 'false', NULL, 1),
  ('entity.health.availability.time', CAST(@now AS CHAR), NULL, 1),
  ('appdynamics.http_request_action_plan.table.migration.done', 'false', NULL, 1),
  ('appdynamics.metric.table.cacheable.index.migration.done', 'false', NULL, 1),
  ('appdynamics.process.snapshot.archive.properties.table.migration.done', 'true', NULL, 1),
  ('appdynamics.process.snapshot.properties.table.migration.done', 'true', NULL, 1),
  ('com.appdynamics.platform.dashboard.v4.migration.done', 'false', NULL, 1),
  ('netviz.4_5.migration.done', 'false', NULL, 1),
  ('netviz.healthrule.migration.done', 'false', NULL, 1);

-- The meters SyncEntityCountTimerTask counts (MdsMeteringClientImpl reads them at start; a meter without
-- a configuration is not metered): the TOTAL of each entity type per controller, per account and, for
-- business transactions, per application, for every scope entity ('') and with no limits.
INSERT INTO mds_metering.meter_config (id, name, entity_type, scope_entity_type, meter_type, reset_interval_sec, scope_entity_id) VALUES
  (UUID(), 'NodeEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'BusinessTransactionEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'BackendEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'ApplicationEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'TierEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'ErrorEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ErrorEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'StackTraceEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.StackTraceEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'ThreadEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ThreadEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'ServiceEndpointEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ServiceEndpointEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'MemoryEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MemoryEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'CollectionsEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.CollectionsEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'TrackedObjectEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TrackedObjectEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'AccountEntity total', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'Controller', 'TOTAL', 0, ''),
  (UUID(), 'NodeEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'TOTAL', 0, ''),
  (UUID(), 'BusinessTransactionEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'TOTAL', 0, ''),
  (UUID(), 'BackendEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendEntity', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'TOTAL', 0, ''),
  (UUID(), 'ApplicationEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'TOTAL', 0, ''),
  (UUID(), 'TierEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'TOTAL', 0, ''),
  (UUID(), 'ErrorEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ErrorEntity', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'TOTAL', 0, ''),
  (UUID(), 'StackTraceEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.StackTraceEntity', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'TOTAL', 0, ''),
  (UUID(), 'ThreadEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ThreadEntity', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'TOTAL', 0, ''),
  (UUID(), 'ServiceEndpointEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ServiceEndpointEntity', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'TOTAL', 0, ''),
  (UUID(), 'MemoryEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MemoryEntity', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'TOTAL', 0, ''),
  (UUID(), 'CollectionsEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.CollectionsEntity', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'TOTAL', 0, ''),
  (UUID(), 'TrackedObjectEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TrackedObjectEntity', 'com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity', 'TOTAL', 0, ''),
  (UUID(), 'BusinessTransactionEntity total', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity', 'com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity', 'TOTAL', 0, '');

-- The legacy roles (KRoles.ALL_KROLE_NAMES), which UserManagerBean (getAgentRole: "agent") and
-- AccountRoleManagerBean (mapDefaultAccountRoleToLegacyRole) look up by name; a user's role names are
-- the groups the realm gives it.
INSERT INTO role (id, version, name, description, display_name) VALUES
  (1, 0, 'system', 'Special permissions of the system', 'System'),
  (2, 0, 'agent', 'Access of the agents', 'Agent'),
  (3, 0, 'user', 'Access to the management console', 'User'),
  (4, 0, 'admin', 'Administrator access to the management console', 'Administrator'),
  (5, 0, 'super-admin', 'Super administrator access to the management console', 'Super Administrator'),
  (6, 0, 'workflow-executor', 'Access of the workflow executor', 'Workflow Executor'),
  (7, 0, 'dashboard-viewer', 'Access to the dashboards', 'Dashboard Viewer');

-- The compute center type "Physical" of the system account, which every new account's read-only
-- compute center "Physical" refers to (ComputeCenterManagerBean.createDefaultPhysicalComputeCenter):
-- it has no connector and manages no machines.
INSERT INTO compute_center_type (id, version, name, created_on, modified_on, connector_impl_class_name,
                                 description, machine_create_disabled, machine_image_save_disabled,
                                 machine_restart_disabled, machine_terminate_disabled, account_id,
                                 created_by, modified_by)
VALUES (1, 0, 'Physical', @now, @now, 'none', 'Physical machines', 1, 1, 1, 1, 1, 1, 1);

-- The OS types OSTypeManagerBean looks up by name (getOSTypeFromMachineInfo).
INSERT INTO os_type (id, version, name) VALUES
  (1, 0, 'Linux'),
  (2, 0, 'Unix'),
  (3, 0, 'Windows'),
  (4, 0, 'Mac OSX'),
  (5, 0, 'Other');

-- The component (tier) types ComponentTypeManagerBean looks up by name: the type of a registering
-- agent's tier (getAppServerType by agent type) and the named ones (getDatabaseServerType, ...).
-- The database tier's nodes are DB collectors' (a node's agent must have its tier's agent type).
INSERT INTO component_type (id, version, name, agent_type) VALUES
  (1, 0, 'Application Server', 'APP_AGENT'),
  (2, 0, '.NET Application Server', 'DOT_NET_APP_AGENT'),
  (3, 0, 'PHP Application Server', 'PHP_APP_AGENT'),
  (4, 0, 'Node.JS Server', 'NODEJS_APP_AGENT'),
  (5, 0, 'Python Server', 'PYTHON_APP_AGENT'),
  (6, 0, 'Native Server', 'NATIVE_APP_AGENT'),
  (7, 0, 'C/C++ SDK', 'NATIVE_SDK'),
  (8, 0, 'C/C++ Dynamic', 'NATIVE_DYNAMIC'),
  (9, 0, 'Web Server', 'NATIVE_WEB_SERVER'),
  (10, 0, 'Golang SDK', 'GOLANG_SDK'),
  (11, 0, 'WMB Agent', 'WMB_AGENT'),
  (12, 0, 'Ruby Server', 'RUBY_APP_AGENT'),
  (13, 0, 'Database Server', 'DB_COLLECTOR'),
  (14, 0, 'Web Server Tier', NULL),
  (15, 0, 'Load Balancer', NULL),
  (16, 0, 'Messaging Server', NULL),
  (17, 0, 'Other', NULL);

-- The node types NodeTypeManagerBean looks up by name: the application server categories of
-- AppServerCategoryMappings (by the server version an agent reports), "Other" for the rest and the
-- node types of the database agents.
INSERT INTO node_type (id, version, name) VALUES
  (1, 0, 'Other'),
  (2, 0, 'Tomcat'),
  (3, 0, 'JBoss'),
  (4, 0, 'GlassFish'),
  (5, 0, 'WebLogic'),
  (6, 0, 'WebSphere'),
  (7, 0, 'Jetty'),
  (8, 0, 'Resin'),
  (9, 0, 'DB Agent'),
  (10, 0, 'DB Collector');

INSERT INTO sequence (seq_name, seq_value) VALUES
  ('role', 8),
  ('component_type', 18),
  ('compute_center_type', 2),
  ('os_type', 6),
  ('node_type', 11);

-- /controller/rest/serverstatus: the controller's version (ControllerVersion "major-minor-patch-hotfix";
-- agents up to it register: the newest agent version the code names is 4.5) and the identifiers of
-- this controller, random UUIDs made at load time (controller.id: the controller GUID agents get at
-- registration).
INSERT INTO global_configuration_cluster (name, value, description, updateable) VALUES
  ('schema.version', '004-005-000-000', NULL, 0),
  ('controller.server.identifier', UUID(), NULL, 0),
  ('controller.vendor.identifier', UUID(), NULL, 0),
  ('controller.id', UUID(), NULL, 0);
