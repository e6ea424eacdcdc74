/*
 * Keeps the name of one HTTP request parameter, the label to show it under and an analytics type
 * setting as plain values. It does no lookup of the parameter itself.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionPersistenceConfig;

import java.io.Serializable;

/**
 * An HTTP request parameter a data collector reads, with the name it is shown under.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class HTTPRequestParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * This is separate from name and has no fallback to it, so a null displayName is returned as
     * null rather than as the parameter name.
     */
    private String displayName;
    /**
     * This is null until set and is held by reference.
     */
    private AnalyticsBTTypeConversionPersistenceConfig analyticsTypeConfig;

    public HTTPRequestParameter() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public AnalyticsBTTypeConversionPersistenceConfig getAnalyticsTypeConfig() {
        return analyticsTypeConfig;
    }

    public void setAnalyticsTypeConfig(AnalyticsBTTypeConversionPersistenceConfig analyticsTypeConfig) {
        this.analyticsTypeConfig = analyticsTypeConfig;
    }

}
