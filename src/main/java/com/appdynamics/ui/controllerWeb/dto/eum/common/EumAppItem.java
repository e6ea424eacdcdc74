/*
 * Mutable bean for one end user monitoring application, extended by EumWebAppDashboardItem, which
 * adds metrics.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An end user monitoring application with its app key.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EumAppItem {

    /**
     * Primitive long defaulting to 0 when not set, so 0 cannot be told apart from an unset id.
     */
    private long id;
    private String name;
    private String appKey;

    public EumAppItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
