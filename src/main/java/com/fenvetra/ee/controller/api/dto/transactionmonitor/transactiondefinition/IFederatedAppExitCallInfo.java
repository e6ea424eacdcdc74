/*
 * Extends the cross-application exit call contract with accessors for the host, port and protocol
 * of the federated controller being called; implementers supply the storage.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Exit call info of a call into an application of a federated controller.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public interface IFederatedAppExitCallInfo extends ICrossAppExitCallInfo {
    String getExternalControllerHostname();

    void setExternalControllerHostname(String externalControllerHostname);

    /**
     * The port is typed as a string, so this contract implies no numeric form or range.
     */
    String getExternalControllerPort();

    void setExternalControllerPort(String externalControllerPort);

    String getExternalControllerProtocol();

    void setExternalControllerProtocol(String externalControllerProtocol);
}
