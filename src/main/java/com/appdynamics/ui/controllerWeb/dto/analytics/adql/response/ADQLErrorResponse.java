/*
 * Wraps an error text as a query response by assigning the inherited error field in the
 * constructor; nothing else is set.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ADQLErrorResponse extends ADQLResponse {
    public ADQLErrorResponse(String error) {
        this.error = error;
    }
}
