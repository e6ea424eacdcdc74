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
 * Stateless session bean that reads controller settings by key and exposes them through both local
 * interfaces. Every getter reads the setting on each call and keeps no state, so any pooled
 * instance can serve any caller. The Guice interceptor runs around each business call.
 */
@Stateless
@Local(
        {IConfigurationManager.class, IConfigurationManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class ConfigurationManagerBean extends AControllerSessionBean
        implements IConfigurationManagerInternal
{

    // SUPPORTS joins the caller's transaction if there is one and otherwise runs without one. A
    // plain read therefore never starts a transaction of its own.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getAccountPurgeLimit() {
        // The cast requires the stored value to be an Integer. Any other type throws
        // ClassCastException. A null value throws NullPointerException when it is unboxed into the
        // int return type. This holds for every int getter here.
        return ((Integer) getSafeConfigurationPropertyValue("account.purge.limit"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMaxNoOfDotNetAppAgentLUsPerMachine() {
        return ((Integer) getSafeConfigurationPropertyValue("max.number.of.dotnet.appagent.license.units.per.machine"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public String getPerformanceProfile() {
        // A String cast passes null through unchanged, so callers of String getters must handle a
        // missing value. A stored value that is not a String throws ClassCastException.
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
        // Boolean settings are stored as text and cast to String. A stored Boolean object would
        // throw ClassCastException. parseBoolean is true only for "true" in any letter case.
        // "TRUE" gives true, while "yes", "1", "" and null all give false.
        return Boolean
                .parseBoolean((String) getSafeConfigurationPropertyValue("security.patch.fixed.saml.user.password"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMetricsMinRetentionPeriod() {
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
        return ((Integer) getSafeConfigurationPropertyValue("metrics.retention.period"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getMaxNodesToHardDelete() {
        // The hard- and soft-delete limits are separate keys. Neither is checked against the other
        // here.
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

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getAuditLogRetentionPeriod() {
        return ((Integer) getSafeConfigurationPropertyValue("audit.log.retention.period"));
    }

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
        // Read independently of the audit switch above. Callers decide how the two settings
        // combine.
        return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("audit.log.file.enabled"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public String getAuditLogFileLocation() {
        // May be null when the setting has no value. The String cast does not reject it.
        return (String) getSafeConfigurationPropertyValue("audit.log.file.location");
    }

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
        // The on-premises and SaaS settings are separate keys. Each is false unless its own value
        // is "true".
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
        String value = (String) getSafeConfigurationPropertyValue("license.trial.downgrade.agent.reset.enabled");
        // The explicit null check gives the same result parseBoolean would: a missing value reads
        // as false.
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
    
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
	public boolean disableDashboardMetricsCaching() {
    	String name = "disable.dashboard.metrics.caching";
    	// This reads the configuration item itself rather than using the safe accessor the other
    	// getters use. Only its text value is used.
    	ConfigurationItem item = getConfigurationItem(name);
    	// A null or non-"true" text reads as false, so caching stays enabled unless the value is
    	// exactly "true" in some letter case.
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
        // The key states the unit as days. The raw number is returned with no conversion, so
        // callers must treat it as days.
        return ((Integer) getSafeConfigurationPropertyValue("stacktrace.application.diagnostic.data.retention.period.in.days"));
    }

    // Still served from its key so existing callers keep working. The key is read the same way as
    // the non-deprecated settings.
    @Deprecated
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getStacktraceApplicationDiagnosticDataPurgeFrequencyInMinutes() {
        // The key states the unit as minutes. The value is returned unconverted.
        return ((Integer) getSafeConfigurationPropertyValue("stacktrace.application.diagnostic.data.purge.frequency.in.minutes"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getApplicationDiagnosticDataUpdatingPeriod() {
        // The key states the unit as seconds. The value is returned unconverted.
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

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getFederatedEntityStatusUpdatingPeriod() {
        // The key states the unit as seconds. The value is returned unconverted.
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
        // Minutes per the key name, returned unconverted.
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
        // Milliseconds per the method and key names. A caller that needs another unit must convert
        // it.
        return (Integer) getSafeConfigurationPropertyValue("federation.resource.read.timout.ms");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getFederationResourceConnectTimeOutMs() {
        // Milliseconds per the method and key names, like the read timeout above.
        return (Integer) getSafeConfigurationPropertyValue("federation.resource.connect.timout.ms");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getFederationMaximumConnectionsTotal() {
        return (Integer) getSafeConfigurationPropertyValue("federation.max.connection.total");
    }

    // With no TransactionAttribute, the container default REQUIRED applies. A call from outside a
    // transaction therefore starts one, unlike the SUPPORTS getters around it.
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
    	// Returned as stored, with no lower bound applied. Zero or negative counts reach the
    	// caller unchanged.
    	return ((Integer) getSafeConfigurationPropertyValue("write.thread.count"));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int getReadParallelThreadCount() {
    	// Same as the write count above: the value is not range-checked here.
    	return ((Integer) getSafeConfigurationPropertyValue("read.thread.count"));
    }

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


}
