/*
 * Downloads synthetic measurements from the EUM cloud by posting the requested measurement ids,
 * along with the registered application's EUM account name, application key and license key, to
 * the synthetic download endpoint through an IRESTClient. It serves as the downloader that
 * SyntheticOnDemandManager calls.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.dis.core.rpc.eumcloud.IRESTClient;
import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurementId;
import com.appdynamics.eumcloud.synthetic.api.EUMCloudDownloadSynthMeasurementsRequest;
import com.appdynamics.eumcloud.synthetic.api.EUMCloudDownloadSynthMeasurementsResponse;

import java.util.Collection;

public class SyntheticClient implements SyntheticOnDemandManager.ISyntheticDownloader {
    private RegisteredApplicationInfo regAppInfo;
    private IRESTClient restClient;

    @Deprecated
    public SyntheticClient(RegisteredApplicationInfo regAppInfo, IRESTClient restClient) {
        this.regAppInfo = regAppInfo;
        this.restClient = restClient;
    }

    @Override
    public EUMCloudDownloadSynthMeasurementsResponse downloadMeasurements(Collection<EUMCloudSynthMeasurementId> measurementIds) throws Exception {
        // The REST client parses the reply as the given response class, and its result is cast
        // back to it; any exception from the request reaches the caller.
        return (EUMCloudDownloadSynthMeasurementsResponse) restClient.jsonRestRequest(
                "synthetic/download-measurement",
                buildDownloadMeasurementsRequest(measurementIds),
                EUMCloudDownloadSynthMeasurementsResponse.class);
    }

    private EUMCloudDownloadSynthMeasurementsRequest buildDownloadMeasurementsRequest(Collection<EUMCloudSynthMeasurementId> ids) {
        EUMCloudDownloadSynthMeasurementsRequest request = new EUMCloudDownloadSynthMeasurementsRequest();

        request.eumAccountName = regAppInfo.getEumAccountName();
        request.eumApplicationKey = regAppInfo.getApplicationKey();
        request.eumLicenseKey = regAppInfo.getEumLicenseKey();
        // The array is sized exactly to the collection, and the ids keep the order of the
        // collection's iterator.
        request.ids = ids.toArray(new EUMCloudSynthMeasurementId[ids.size()]);

        return request;
    }
}
