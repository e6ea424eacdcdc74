/*
 * Flow map entry for an application on an external controller, adding its hostname, port and
 * protocol to the shared identifier, name and visibility flag.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface IFederatedAppFlowMapEntry extends ICrossAppFlowMapEntry {
    String getExternalControllerHostname();

    void setExternalControllerHostname(String value);

    /**
     * The port is passed as a string, not as a number.
     */
    String getExternalControllerPort();

    void setExternalControllerPort(String value);

    String getExternalControllerProtocol();

    void setExternalControllerProtocol(String value);

}
