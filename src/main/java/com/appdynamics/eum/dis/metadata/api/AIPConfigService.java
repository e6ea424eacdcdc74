/*
 * Declares the settings that EUM code reads. Methods that take a controllerId return
 * per-controller values, and methods that take none return values for the whole installation.
 */
package com.appdynamics.eum.dis.metadata.api;

import com.google.common.base.Optional;

public interface AIPConfigService {

    String getEUMCloudHostName(String controllerId);

    String getEUMSyntheticShepherdHostName(String controllerId);

    String getEUMSyntheticSchedulerHostName(String controllerId);

    boolean isEumSyntheticOnpremInstallation(String controllerId);

    /**
     * EUMDownloadMetricClientProvider turns an absent value into null, which leaves out the schema
     * header.
     */
    Optional<String> getSchemaVersion(String controllerId);

    Optional<Boolean> isControllerMultiTenant(String controllerId);

    boolean isEumCloudDataDownloadMetricDataGapsPatchingEnabled();

    int getEumDownloadRetryExpirationMinutes();

    /**
     * In seconds. The download client multiplies the value by 1000 for its connect and socket
     * timeouts.
     */
    int getEumDownloadTimeoutSec();

    int getEumCloudDataDownloadThreadCountMax();

    int getEumCloudDataDownloadThreadCountMin();

    int getEumCloudPageLimit();

    int getEumCloudAjaxLimit();

    int getEumCloudSynthScheduleLimit();

    int getEumCloudMobileNetworkRequestPerMobileAppLimit();

    int getEumCloudMobileNetworkRequestLimit();

    int getEumCloudBrowserExcludedADDsLimit();

    int getEumCloudMobileExcludedADDsLimit();

    int getEumPageCompositionMetricsCountLimit();

    int getEumMobileEssentialMetricsCountLimit();

    int getEumOtherWebMetricsCountLimit();

    int getEumOtherMobileMetricsCountLimit();

    boolean isEumInternalMetricsCountLimitEnabled();

    /**
     * Minutes a pooled download connection may live.
     */
    int getEumCloudDataDownloadConnectionTTLMins();

    /**
     * Used as both the total and the per-host limit of the download connection pool.
     */
    int getEumCloudDataDownloadConnectionsCount();

    int getEumInternalMetricsRegistrationBatchSize();

    int getEumMaxCachedMobileAppIds();

    boolean isEumMetricPushModeEnabled();

    boolean isEumMobileEnabled();
}
