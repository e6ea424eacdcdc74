/*
 * A plain bean that carries component information and backend information together in one
 * response. Both fields start null and are read and replaced through their own getter and setter.
 */
package com.appdynamics.ui.api.apm.app;

import com.appdynamics.ui.api.apm.backend.BackendInfo;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ServerSummary {
    /**
     * This field is package-private, so classes in this package can also assign it directly,
     * bypassing the setter.
     */
    ApplicationComponentInfo componentInfo;

    BackendInfo backendInfo;

    public ApplicationComponentInfo getComponentInfo() {
        return componentInfo;
    }

    public void setComponentInfo(ApplicationComponentInfo componentInfo) {
        this.componentInfo = componentInfo;
    }

    public BackendInfo getBackendInfo() {
        return backendInfo;
    }

    public void setBackendInfo(BackendInfo backendInfo) {
        this.backendInfo = backendInfo;
    }
}
