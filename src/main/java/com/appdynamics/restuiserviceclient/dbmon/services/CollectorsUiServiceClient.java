/*
 * Posts creates and batch deletes of collector configurations to the collectors service under the
 * databasesui base. Each reply is cast to the type of the empty object passed to the inherited
 * readPostUrl.
 */
package com.appdynamics.restuiserviceclient.dbmon.services;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.dbmon.dto.DBOperationResponse;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;

/**
 * Create and delete operations for DB Monitor collector configurations.
 */
public class CollectorsUiServiceClient  extends AControllerRestServiceClient {

    /**
     * Instantiate a new controller client.
     *
     * @param controllerInfo The controller to connect to
     */
    public CollectorsUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getBaseUrl() {
        return "databasesui";
    }

    @Override
    public String getServiceUrl() {
        return "collectors";
    }


    public DBMonitorConfig createDbConfiguration(DBMonitorConfig dbMonitorConfig)  {
        // The returned configuration is the one read from the reply, not the argument passed in.
        final DBMonitorConfig createdConfig = (DBMonitorConfig) readPostUrl("createConfiguration",
                dbMonitorConfig, new DBMonitorConfig());
        return createdConfig;
    }

    public DBOperationResponse batchDeleteDbConfigurationByIds(long[] configurationIds) {
        // All ids go in one request body, so one call covers the whole batch, and the outcome
        // comes back as a single DBOperationResponse.
        final DBOperationResponse deleteResponse = (DBOperationResponse) readPostUrl("configuration/batchDelete",
                configurationIds, new DBOperationResponse());
        return deleteResponse;
    }
}
