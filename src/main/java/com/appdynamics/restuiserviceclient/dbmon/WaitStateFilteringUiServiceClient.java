/*
 * Reads and updates database wait-state filtering through the waitStateFiltering service under the
 * databasesui base. The two listing calls use readGetUrl with an empty array that fixes the
 * element type of the cast. The update posts a filter change and returns the response object the
 * inherited reader produces.
 */
package com.appdynamics.restuiserviceclient.dbmon;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.dbmon.dto.DBWaitStateDTO;
import com.appdynamics.ui.api.dbmon.dto.WaitStateFilterUpdateDTO;
import com.appdynamics.ui.api.dbmon.dto.WaitStateFilterUpdateResponse;
import com.fenvetra.ee.controller.api.dto.dbmon.DBWaitState;

public class WaitStateFilteringUiServiceClient extends AControllerRestServiceClient {

    /**
     * Instantiate a new controller client.
     *
     * @param controllerInfo The controller to connect to
     */
    public WaitStateFilteringUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getBaseUrl() {
        return "databasesui";
    }

    @Override
    public String getServiceUrl() {
        return "waitStateFiltering";
    }

    public DBWaitStateDTO[] getAllWaitStates()  {
        return (DBWaitStateDTO[]) readGetUrl("getAllWaitStates", new DBWaitStateDTO[0]);
    }

    /**
     * The update DTO is the POST body; the reply is returned as cast.
     */
    public WaitStateFilterUpdateResponse updateWaitState(WaitStateFilterUpdateDTO waitStateUpdateDTO) {
        WaitStateFilterUpdateResponse waitStateFilterUpdateResponse = (WaitStateFilterUpdateResponse)
                readPostUrl("updateWaitStateFiltering", waitStateUpdateDTO, new WaitStateFilterUpdateResponse());
        return waitStateFilterUpdateResponse;
    }

    public DBWaitState[] getAllWaitStatesForDBServer(long dbServerId) {
        // The server id becomes a path segment, so 7 gives getAllWaitStatesForDBServer/7.
        final String url = String.format("getAllWaitStatesForDBServer/%d", dbServerId);
        return (DBWaitState[]) readGetUrl(url, new DBWaitState[0]);
    }
}
