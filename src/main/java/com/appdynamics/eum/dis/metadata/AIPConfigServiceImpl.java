/*
 * Answers EUM configuration queries from two sources. Host names, schema version and tenancy come
 * from the injected IConfigurationManager. Limits, thread counts, timeouts and feature switches
 * come from the process-wide ControllerFlags singleton. Every value is read at call time and
 * nothing is cached here, so a change in either source shows up on the next call.
 */
package com.appdynamics.eum.dis.metadata;

import com.appdynamics.eum.dis.metadata.api.AIPConfigService;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;

public class AIPConfigServiceImpl implements AIPConfigService {

    /**
     * Supplies the host names, the on-prem switch, the schema version and multi-tenancy; every
     * other setting comes from ControllerFlags.
     */
    private final IConfigurationManager configMgr;

    @Inject
    public AIPConfigServiceImpl(IConfigurationManager configMgr) {
        this.configMgr = configMgr;
    }

    @Override
    public String getEUMCloudHostName(String controllerId) {
        // Host names are returned as the manager gives them, with no Optional wrapping, unlike the
        // schema version and tenancy getters below.
        return configMgr.getEumCloudHostName();
    }

    @Override
    public String getEUMSyntheticShepherdHostName(String controllerId) {
        return configMgr.getEumSyntheticShepherdHostName();
    }

    @Override
    public String getEUMSyntheticSchedulerHostName(String controllerId) {
        return configMgr.getEumSyntheticSchedulerHostName();
    }

    @Override
    public boolean isEumSyntheticOnpremInstallation(String controllerId) {
        // This switch is read from the configuration manager, not from ControllerFlags like the
        // other switches.
        return configMgr.isEumSyntheticOnpremInstallation();
    }

    @Override
    public Optional<String> getSchemaVersion(String controllerId) {
        // Guava's Optional.of rejects null, so a null schema version from the manager throws
        // NullPointerException instead of giving absent.
        return Optional.of(configMgr.getSchemaVersion());
    }

    @Override
    public Optional<Boolean> isControllerMultiTenant(String controllerId) {
        // Wrapped with Optional.of, so this method never returns absent; a null value would throw
        // instead.
        return Optional.of(configMgr.isControllerMultiTenant());
    }

    @Override
    public boolean isEumCloudDataDownloadMetricDataGapsPatchingEnabled() {
        // ControllerFlags.getInstance() is fetched on each call rather than kept in a field, so
        // each read goes through the current singleton.
        return ControllerFlags.getInstance().isEumCloudDataDownloadMetricDataGapsPatchingEnabled();
    }

    @Override
    public int getEumDownloadRetryExpirationMinutes() {
        return ControllerFlags.getInstance().getEumDownloadRetryExpirationMinutes();
    }

    @Override
    public int getEumDownloadTimeoutSec() {
        return ControllerFlags.getInstance().getEumDownloadTimeoutSec();
    }

    @Override
    public int getEumCloudDataDownloadThreadCountMax() {
        return ControllerFlags.getInstance().getEumCloudDataDownloadThreadCountMax();
    }

    @Override
    public int getEumCloudDataDownloadThreadCountMin() {
        return ControllerFlags.getInstance().getEumCloudDataDownloadThreadCountMin();
    }

    @Override
    public int getEumCloudPageLimit() {
        // Each limit getter returns the flag value exactly as read, with no clamping or default
        // applied in this class.
        return ControllerFlags.getInstance().getEumCloudPageLimit();
    }

    @Override
    public int getEumCloudAjaxLimit() {
        return ControllerFlags.getInstance().getEumCloudAjaxLimit();
    }

    @Override
    public int getEumCloudSynthScheduleLimit() {
        return ControllerFlags.getInstance().getEumCloudSynthScheduleLimit();
    }

    @Override
    public int getEumCloudMobileNetworkRequestPerMobileAppLimit() {
        return ControllerFlags.getInstance().getEumCloudMobileNetworkRequestPerMobileAppLimit();
    }

    @Override
    public int getEumCloudMobileNetworkRequestLimit() {
        return ControllerFlags.getInstance().getEumCloudMobileNetworkRequestLimit();
    }

    @Override
    public int getEumCloudBrowserExcludedADDsLimit() {
        return ControllerFlags.getInstance().getEumCloudBrowserExcludedADDsLimit();
    }

    @Override
    public int getEumCloudMobileExcludedADDsLimit() {
        return ControllerFlags.getInstance().getEumCloudMobileExcludedADDsLimit();
    }

    @Override
    public int getEumPageCompositionMetricsCountLimit() {
        return ControllerFlags.getInstance().getEumPageCompositionMetricsCountLimit();
    }

    @Override
    public int getEumMobileEssentialMetricsCountLimit() {
        return ControllerFlags.getInstance().getEumMobileEssentialMetricsCountLimit();
    }

    @Override
    public int getEumOtherWebMetricsCountLimit() {
        return ControllerFlags.getInstance().getEumOtherWebMetricsCountLimit();
    }

    @Override
    public int getEumOtherMobileMetricsCountLimit() {
        return ControllerFlags.getInstance().getEumOtherMobileMetricsCountLimit();
    }

    @Override
    public boolean isEumInternalMetricsCountLimitEnabled() {
        return ControllerFlags.getInstance().isEumInternalMetricsCountLimitEnabled();
    }

    @Override
    public int getEumCloudDataDownloadConnectionTTLMins() {
        return ControllerFlags.getInstance().getEumCloudDataDownloadConnectionTTLMins();
    }

    @Override
    public int getEumCloudDataDownloadConnectionsCount() {
        return ControllerFlags.getInstance().getEumCloudDataDownloadConnectionsCount();
    }

    @Override
    public int getEumInternalMetricsRegistrationBatchSize() {
        return ControllerFlags.getInstance().getEumInternalMetricsRegistrationBatchSize();
    }

    @Override
    public int getEumMaxCachedMobileAppIds() {
        return ControllerFlags.getInstance().getEumMaxCachedMobileAppIds();
    }

    @Override
    public boolean isEumMetricPushModeEnabled() {
        // A constant false: unlike the switches around it, this one is not read from
        // ControllerFlags, so flags cannot turn it on through this class.
        return false;
    }

    @Override
    public boolean isEumMobileEnabled() {
        return ControllerFlags.getInstance().isEumMobileEnabled();
    }
}
