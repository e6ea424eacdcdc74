/*
 * Holds five long response time parts: connection, backend, front end, CDN and third party.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ResponseTimeComponents {
    public long coreConnection;
    public long coreBackend;
    public long coreFrontEnd;
    public long cdn;
    public long thirdParty;
}
