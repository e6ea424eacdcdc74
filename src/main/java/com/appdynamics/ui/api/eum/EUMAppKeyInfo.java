package com.appdynamics.ui.api.eum;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The end user monitoring app key of an application.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMAppKeyInfo {

    private String appKey;

    public EUMAppKeyInfo() {
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
