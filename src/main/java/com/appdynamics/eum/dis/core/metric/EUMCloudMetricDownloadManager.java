package com.appdynamics.eum.dis.core.metric;

import com.appdynamics.eum.dis.core.metadata.RegisteredApplicationInfo;
import com.appdynamics.eum.dis.core.rpc.eumcloud.RESTClientException;

/**
 * Downloads the metric data of EUM applications from the EUM cloud.
 */
public interface EUMCloudMetricDownloadManager {

    /**
     * Downloads the metric data of the application up to the aligned EUM cloud timestamp.
     *
     * @return the number of metric values downloaded
     */
    int downloadMetricData(RegisteredApplicationInfo regAppInfo, long eumCloudTimeStampMSAligned)
            throws RESTClientException;
}
