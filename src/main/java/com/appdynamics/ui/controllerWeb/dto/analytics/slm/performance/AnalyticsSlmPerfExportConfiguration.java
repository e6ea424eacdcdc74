/*
 * Holds a versioned, ordered list of performance configurations. Lombok supplies the accessors and
 * the empty constructor, and each new instance starts at version 1 with an empty list.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TSCodeGen(exclude = true)
public class AnalyticsSlmPerfExportConfiguration {

    @JsonIgnore
    public static final String XLM_CONFIG_VERSION = "xlmConfigurationVersion";

    @JsonIgnore
    public static final int CONFIGURATION_VERSION = 1;

    private int xlmConfigurationVersion = CONFIGURATION_VERSION;
    private List<AnalyticsPerformanceConfiguration> configurations = new LinkedList<>();

    /**
     * Appends to whichever list the field holds at the time, in call order, so after
     * setConfigurations(null) this call throws.
     */
    public void addConfiguration(AnalyticsPerformanceConfiguration config) {
        configurations.add(config);
    }

}
