/*
 * Wraps a single UnresolvedBackendCallInfo on top of the fields inherited from AAppViewData, as
 * the type getBackendViewData returns. The field stays null until setBackendInfo runs.
 */
package com.appdynamics.ui.api.apm.backend;

import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BackendViewData
        extends AAppViewData {

    private UnresolvedBackendCallInfo backendInfo;

    public BackendViewData() {
    }

    public UnresolvedBackendCallInfo getBackendInfo() {
        return backendInfo;
    }

    public void setBackendInfo(UnresolvedBackendCallInfo backendInfo) {
        this.backendInfo = backendInfo;
    }
}
