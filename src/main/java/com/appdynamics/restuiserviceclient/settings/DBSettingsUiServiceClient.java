/*
 * Sends the database "remove literals" setting to the controller as a POST under the "databasesui"
 * service path. This client keeps the inherited getBaseUrl, and saveRemoveLiterals formats the
 * boolean into a query string and ignores any reply.
 */
package com.appdynamics.restuiserviceclient.settings;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;

public class DBSettingsUiServiceClient extends AControllerRestServiceClient {

    private static final String REMOVE_LITERALS_URL_PATTERN = "databases/settings/saveRemoveLiterals?removeLiterals=%b";

    public DBSettingsUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "databasesui";
    }

    public void saveRemoveLiterals(boolean isRemoveLiteralsChecked){

        // %b renders the flag as true or false, so false gives
        // "databases/settings/saveRemoveLiterals?removeLiterals=false".
        final String saveRemoveLiteralsUrl = String.format(REMOVE_LITERALS_URL_PATTERN, isRemoveLiteralsChecked);
        // The POST has no body, and the null type reference means no response object is built.
        this.readPostUrl(saveRemoveLiteralsUrl, null, null);
    }

}
