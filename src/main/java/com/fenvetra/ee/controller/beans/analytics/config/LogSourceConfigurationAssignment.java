/*
 * Value message that pairs the configuration hash assigned by the Controller with the list of log
 * source configurations, which may be null; Lombok's @Data generates getters, equals, hashCode and
 * toString over both final fields, and @ConstructorProperties lets bean-aware deserializers map
 * named properties onto the constructor.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.annotation.Nullable;

import lombok.Data;

/**
 * Message that conveys the new configuration assigned by the Controller.
 */
@Data
public class LogSourceConfigurationAssignment {
    private final long configHash;
    @Nullable
    private final List<AnalyticsLogSourceConfigDTO> analyticsLogSourceConfigDTOs;
    @ConstructorProperties({"configHash", "analyticsLogSourceConfigDTOs"})
    public LogSourceConfigurationAssignment(long configHash, @Nullable List<AnalyticsLogSourceConfigDTO> analyticsLogSourceConfigDTOs) {
        this.configHash = configHash;
        this.analyticsLogSourceConfigDTOs = analyticsLogSourceConfigDTOs;
    }
}
