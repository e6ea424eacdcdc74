/*
 * Immutable UI copy of one SLM performance record. Lombok's @Data generates the all-final-fields
 * constructor, getters, equals, hashCode and toString.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.record;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.Data;
import lombok.NonNull;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class AnalyticsSlmPerformanceRecord {
    @NonNull private final String slmConfigId;
    private final long slmConfigVersion;
    private final long totalTransactions;
    private final long compliantTransactions;
    private final double compliantTransactionsPercent;
    @NonNull private final AnalyticsComplianceLevel analyticsComplianceLevel;
    @NonNull private final AnalyticsReportingPeriod analyticsReportingPeriod;
}
