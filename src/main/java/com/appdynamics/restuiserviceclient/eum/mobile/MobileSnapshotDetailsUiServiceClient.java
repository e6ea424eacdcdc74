/*
 * Posts a mobile snapshot details query to the getMobileSnapshot operation of
 * mobileSnapshotDetailsUiService and returns the snapshot data read through the base class.
 */
package com.appdynamics.restuiserviceclient.eum.mobile;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.eum.mobile.networkRequests.EUMMobileSnapshotDetailsQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileSnapshotData;

public class MobileSnapshotDetailsUiServiceClient extends AControllerRestServiceClient {
    public MobileSnapshotDetailsUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "mobileSnapshotDetailsUiService";
    }

    public EUMMobileSnapshotData getMobileSnapshot(EUMMobileSnapshotDetailsQuery query) {
        return readPostUrl("getMobileSnapshot", query, new EUMMobileSnapshotData());
    }
}
