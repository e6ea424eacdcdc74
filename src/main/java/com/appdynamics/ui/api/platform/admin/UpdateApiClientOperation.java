/*
 * Carries an ApiClient and an updateRoles flag as the JSON body for createApiClient and
 * updateApiClient.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApiClient;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UpdateApiClientOperation {
    public ApiClient apiClient;
    public boolean updateRoles;
}
