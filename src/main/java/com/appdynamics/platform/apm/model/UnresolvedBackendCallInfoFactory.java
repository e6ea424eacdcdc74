/*
 * Builds the description of an HTTP backend call from a host and a port.
 */
package com.appdynamics.platform.apm.model;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

public class UnresolvedBackendCallInfoFactory {

    public static UnresolvedBackendCallInfo createHttpBackend(String host, String port, long applicationId) {
        // The Host and Port pairs appear twice. They are passed once inside the NodeResolutionInfo
        // with the HTTP exit type, and again as the trailing arguments after the application id.
        // Each occurrence is a separate new NameValuePair.
        return new UnresolvedBackendCallInfo(new NodeResolutionInfo(TransactionExitPointType.HTTP, new
                NameValuePair("Host", host), new NameValuePair("Port", port)), applicationId,
                new NameValuePair("Host", host), new NameValuePair("Port", port));
    }
}
