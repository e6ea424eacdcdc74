/*
 * Downloads one application's metric data for a timestamp. It builds a request from the
 * application's key, account name, license key and aligned timestamp, sends it through the REST
 * client of the fixed "default" controller, and reads metricName from each item of the JSON array
 * returned. Names the metric service has no id for are taken as not yet registered, and each
 * distinct one is counted once against the application's metrics limits. A refusal is only logged.
 * The returned number is the array's item count.
 */
package com.appdynamics.eum.dis.core.metric;

import com.appdynamics.eum.dis.core.metadata.RegisteredApplicationInfo;
import com.appdynamics.eum.dis.core.meter.EumMetricCountHelper;
import com.appdynamics.eum.dis.core.rpc.eumcloud.EUMDownloadMetricClientProvider;
import com.appdynamics.eum.dis.core.rpc.eumcloud.RESTClientException;
import com.appdynamics.eum.dis.metadata.api.AIPMetricService;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Downloads the metric data items of an application and counts the metrics not yet registered
 * against the metrics limits.
 */
public class EUMCloudMetricDownloadManagerImpl implements EUMCloudMetricDownloadManager {

    private static final Logger logger = Logger.getLogger(EUMCloudMetricDownloadManagerImpl.class.getName());
    static final String DOWNLOAD_METRIC_DATA_PATH = "download-metric-data";
    private static final String CONTROLLER_ID = "default";

    private final EUMDownloadMetricClientProvider clientProvider;
    private final AIPMetricService metricService;
    private final EumMetricCountHelper metricCountHelper;

    @Inject
    public EUMCloudMetricDownloadManagerImpl(EUMDownloadMetricClientProvider clientProvider,
                                             AIPMetricService metricService,
                                             EumMetricCountHelper metricCountHelper) {
        this.clientProvider = clientProvider;
        this.metricService = metricService;
        this.metricCountHelper = metricCountHelper;
    }

    @Override
    public int downloadMetricData(RegisteredApplicationInfo regAppInfo, long eumCloudTimeStampMSAligned)
            throws RESTClientException {
        Map<String, Object> request = new LinkedHashMap<String, Object>();
        request.put("applicationKey", regAppInfo.getApplicationKey());
        request.put("eumAccountName", regAppInfo.getEumAccountName());
        request.put("licenseKey", regAppInfo.getEumLicenseKey());
        request.put("timestamp", eumCloudTimeStampMSAligned);
        JsonNode response = (JsonNode) clientProvider.getClient(CONTROLLER_ID)
                .jsonRestRequest(DOWNLOAD_METRIC_DATA_PATH, request, JsonNode.class);
        // A null response, or one that is not an array, counts as nothing downloaded and skips all
        // counting.
        if (response == null || !response.isArray()) {
            return 0;
        }
        List<String> metricNames = new ArrayList<String>();
        for (JsonNode item : response) {
            JsonNode name = item.get("metricName");
            // Items without a metricName, or with a JSON null there, are left out of counting but
            // still included in response.size().
            if (name != null && !name.isNull()) {
                metricNames.add(name.asText());
            }
        }
        countNewMetrics(regAppInfo, metricNames);
        return response.size();
    }

    private void countNewMetrics(RegisteredApplicationInfo regAppInfo, List<String> metricNames) {
        if (metricNames.isEmpty()) {
            return;
        }
        // The ids are matched to metricNames by position. A null list, a shorter list or a null
        // entry marks the name at that position as new; for example, names [a, b, c] with ids [7,
        // null] mark b and c as new.
        List<Integer> ids = metricService.findIdsByMetricNames(CONTROLLER_ID, metricNames, regAppInfo.getAppId());
        // A set, so a name repeated in one response is counted only once.
        Set<String> newMetrics = new HashSet<String>();
        for (int i = 0; i < metricNames.size(); i++) {
            if (ids == null || i >= ids.size() || ids.get(i) == null) {
                newMetrics.add(metricNames.get(i));
            }
        }
        for (String metricName : newMetrics) {
            // Bumps the MetricsCountLimits shared with the application's other downloads. A false
            // result only means the limit was reached; the item still counts in the downloaded
            // total.
            if (!metricCountHelper.checkMetricLimitAndBumpCountOrFalse(
                    regAppInfo.longTermInfo.metricsCountLimits, metricName)) {
                logger.log(Level.FINE, "EUM metrics limit reached for application " + regAppInfo.getAppId()
                        + ", metric " + metricName);
            }
        }
    }
}
