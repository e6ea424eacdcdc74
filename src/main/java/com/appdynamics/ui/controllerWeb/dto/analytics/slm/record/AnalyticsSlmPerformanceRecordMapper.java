/*
 * Converts server SLM performance records into the UI record, and only in that direction, since
 * uiToServerDto always throws. The constructor is private, so callers use the static instance.
 * serverToUiDto returns null for null input. Otherwise it copies the config id, version,
 * transaction counts and percent unchanged. Compliance level is matched by constant name, and
 * reporting period goes through an explicit switch.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.record;

import com.appdynamics.analytics.shared.rest.dto.slm.ReportingPeriod;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmPerformanceRecord;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.DtoMapper;

@TSCodeGen(exclude = true)
public class AnalyticsSlmPerformanceRecordMapper
        implements DtoMapper<SlmPerformanceRecord, AnalyticsSlmPerformanceRecord> {
    public static final AnalyticsSlmPerformanceRecordMapper ANALYTICS_SLM_RESULTS_MAPPER = new AnalyticsSlmPerformanceRecordMapper();

    private AnalyticsSlmPerformanceRecordMapper() {
    }

    @Override
    public SlmPerformanceRecord uiToServerDto(AnalyticsSlmPerformanceRecord uiDto) {
        throw new UnsupportedOperationException("Trying to create SlmPerformanceRecord from AnalyticsSlmPerformanceRecord; we do not currently support DTO conversion in this direction.");
    }

    @Override
    public AnalyticsSlmPerformanceRecord serverToUiDto(SlmPerformanceRecord serverDto) {
        // Unlike the job-history mapper, a missing record maps to null, which AnalyticsSlmResult
        // permits for its results field.
        if (serverDto == null) {
            return null;
        }

        // Matching by name means each server compliance constant needs a same-named UI constant:
        // CRITICAL maps to CRITICAL. An unmatched name makes valueOf throw
        // IllegalArgumentException, and a null level throws NullPointerException.
        AnalyticsComplianceLevel analyticsComplianceLevel =
                AnalyticsComplianceLevel.valueOf(serverDto.getComplianceLevel().name());

        return new AnalyticsSlmPerformanceRecord(
                serverDto.getSlmConfigId(), serverDto.getSlmConfigVersion(),
                serverDto.getTotalTransactions(), serverDto.getCompliantTransactions(),
                serverDto.getCompliantTransactionsPercent(),
                analyticsComplianceLevel, getUiReportingPeriod(serverDto.getReportingPeriod()));
    }

    private AnalyticsReportingPeriod getUiReportingPeriod(ReportingPeriod reportingPeriod) {
        // A null period throws NullPointerException here. Constants not listed reach default and
        // throw IllegalArgumentException.
        switch (reportingPeriod) {
            case DAILY:
                return AnalyticsReportingPeriod.DAILY;
            case WEEKLY:
                return AnalyticsReportingPeriod.WEEKLY;
            case MONTHLY:
                return AnalyticsReportingPeriod.MONTHLY;
            default:
                throw new IllegalArgumentException("Do not currently support [" + reportingPeriod.name() + "] SLM reporting period.");
        }
    }
}
