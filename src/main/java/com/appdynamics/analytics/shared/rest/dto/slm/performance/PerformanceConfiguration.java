/*
 * Holds the event type and field being measured, a criteria string, a threshold value with its
 * operator, the normal and warning percentages, a start date, a time zone and a compliance period.
 * It also carries flags, metadata and exclusion periods.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.performance;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Value;

import org.joda.time.LocalDate;

/**
 * Server side performance (SLM) configuration. Immutable; changes go through {@link #toBuilder()}.
 */
@Value
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class PerformanceConfiguration {

    String id;
    long version;
    String accountName;
    String configurationName;
    String eventType;
    String eventField;
    String criteria;
    BigDecimal thresholdValue;
    String thresholdOperator;
    BigDecimal normalThresholdPercent;
    BigDecimal warningThresholdPercent;
    LocalDate startDate;
    String timeZone;
    CompliancePeriod compliancePeriod;
    /**
     * These are boxed Booleans, so a value may be null when absent, unlike the primitive version,
     * which defaults to 0.
     */
    Boolean includeErrors;
    Boolean active;
    PerformanceConfigurationMetadata metadata;
    List<ExclusionPeriod> exclusionPeriods;

    public enum CompliancePeriod {
        WEEKLY,
        MONTHLY
    }
}
