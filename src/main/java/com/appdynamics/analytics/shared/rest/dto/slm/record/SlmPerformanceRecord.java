/*
 * Immutable result for one period of a configuration at a given version: its time bounds, the
 * total and compliant transaction counts, and the compliant percentage. It also records the
 * compliance level reached and the reporting period.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.record;

import com.appdynamics.analytics.shared.rest.dto.slm.ReportingPeriod;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class SlmPerformanceRecord {

    String id;
    String slmConfigId;
    long slmConfigVersion;
    long startTime;
    long endTime;
    long totalTransactions;
    long compliantTransactions;
    /**
     * Stored as its own field; nothing here computes it from the two counts.
     */
    double compliantTransactionsPercent;
    ComplianceLevel complianceLevel;
    ReportingPeriod reportingPeriod;

    public enum ComplianceLevel {
        NORMAL, WARNING, CRITICAL
    }
}
