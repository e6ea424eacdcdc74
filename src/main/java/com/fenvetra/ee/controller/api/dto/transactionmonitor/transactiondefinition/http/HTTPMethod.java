/*
 * Enumerates the four HTTP methods a servlet rule can require; HEAD, PATCH and the rest have no
 * constant.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum HTTPMethod {
    GET,
    PUT,
    POST,
    DELETE
}
