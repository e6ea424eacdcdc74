/*
 * Converts a performance configuration between the UI form, which carries decimals as strings, the
 * start date as epoch millis and its own compliance-period enum, and the server form, which uses
 * BigDecimal, a LocalDate and the server enum. uiToServerDto fills a server builder and returns it
 * unbuilt, and serverToUiDto builds the UI object in one constructor call. Metadata and exclusion
 * periods are handed to their own singleton mappers. Both directions default a missing time zone
 * to UTC, and only serverToUiDto rejects a null input.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.ExclusionPeriod;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * This class is for converting between the java mapped DTO and the UI mapped DTO for
 * {@link AnalyticsPerformanceConfiguration} and
 * {@link PerformanceConfiguration}.
 */
@TSCodeGen(exclude = true)
final public class AnalyticsPerformanceConfigurationMapper {

    /**
     * Implementation for AnalyticsPerformanceConfigurationMapper class is a singleton
     */
    public static final AnalyticsPerformanceConfigurationMapper PERFORMANCE_CONFIGURATION_MAPPER =
            new AnalyticsPerformanceConfigurationMapper();

    /**
     * Private Constructor
     */
    private AnalyticsPerformanceConfigurationMapper() {

    }

    /**
     * Convert from the ui mapped DTO AnalyticsPerformanceConfiguration to the server
     * mapped DTO PerformanceConfiguration
     *
     * @param uiDto the ui mapped DTO AnalyticsPerformanceConfiguration we are mapping from
     */
    public PerformanceConfiguration.PerformanceConfigurationBuilder uiToServerDto(
            AnalyticsPerformanceConfiguration uiDto) {
        // uiDto must be non-null, because its getters are called with no prior check.
        PerformanceConfiguration.PerformanceConfigurationBuilder builder =
                // Load the properties
                PerformanceConfiguration.builder()
                        .id(uiDto.getId())
                        .configurationName(uiDto.getConfigurationName())
                        .eventType(uiDto.getEventType())
                        .eventField(uiDto.getEventField())
                        .criteria(uiDto.getCriteria())
                        .thresholdOperator(uiDto.getThresholdOperator())
                        .includeErrors(uiDto.isIncludeErrors())
                        .active(uiDto.isActive());


        // Load the BigDecimal properties from their string representation
        String thresholdValue = uiDto.getThresholdValue();
        if (thresholdValue != null) {
            // The string constructor throws NumberFormatException on text that is not a number,
            // such as "abc", and keeps the written scale, so "12.50" stays at scale 2.
            builder.thresholdValue(new BigDecimal(thresholdValue));
        }

        String normalThresholdPercent = uiDto.getNormalThresholdPercent();
        if (normalThresholdPercent != null) {
            builder.normalThresholdPercent(new BigDecimal(normalThresholdPercent));
        }

        String warningThresholdPercent = uiDto.getWarningThresholdPercent();
        if (warningThresholdPercent != null) {
            builder.warningThresholdPercent(new BigDecimal(warningThresholdPercent));
        }

        String timeZone = uiDto.getTimeZone();
        // Fall back to UTC when the UI sends no time zone
        if (timeZone != null) {
            builder.timeZone(timeZone);
        } else {
            // The Joda UTC zone's toString gives its id "UTC", the same string serverToUiDto uses
            // as its default.
            timeZone = DateTimeZone.UTC.toString();
            builder.timeZone(timeZone);
        }

        Long startDate = uiDto.getStartDate();
        if (startDate != null) {
            // The millis are read in UTC and the time of day is dropped, whatever the configured
            // time zone. Both 86,400,000 and 90,000,000 (25 hours) become 1970-01-02.
            DateTime dateTime = new DateTime(startDate, DateTimeZone.UTC);
            builder.startDate(dateTime.toLocalDate());
        }

        CompliancePeriod compliancePeriod = uiDto.getCompliancePeriod();
        if (compliancePeriod != null) {
            // The enums are matched by constant name, so valueOf throws IllegalArgumentException
            // if the server enum lacks a constant with the same name.
            builder.compliancePeriod(
                    PerformanceConfiguration.CompliancePeriod.valueOf(compliancePeriod.name()));
        }

        AnalyticsPerformanceConfigurationMetadata metadata = uiDto.getMetadata();
        if (metadata != null) {
            builder.metadata(AnalyticsPerformanceConfigurationMetadataMapper.PERFORMANCE_CONFIGURATION_METADATA_MAPPER
                    .uiToServerDto(metadata));
        }

        List<AnalyticsExclusionPeriod> exclusionPeriodList = uiDto.getExclusionPeriodList();
        if (exclusionPeriodList != null) {
            // Periods are converted one by one in list order. A null list leaves the builder field
            // unset, while an empty list sets an empty list.
            List<ExclusionPeriod> convertedExclusionPeriods = exclusionPeriodList
                    .stream()
                    .map(AnalyticsExclusionPeriodMapper.EXCLUSION_PERIOD_MAPPER::uiToServerDto)
                    .collect(Collectors.toList());

            builder.exclusionPeriods(convertedExclusionPeriods);
        }

        // The builder is returned unbuilt, so the caller can set more fields before calling build.
        return builder;
    }

    /**
     * Convert from the server mapped ui PerformanceConfiguration to the ui mapped
     * DTO AnalyticsPerformanceConfiguration
     *
     * @param serverDto the ServerMapped DTO PerformanceConfiguration we are mapping from
     */
    public AnalyticsPerformanceConfiguration serverToUiDto(PerformanceConfiguration serverDto) {
        if (serverDto == null) {
            // A null from the server is reported to the client as HTTP 500 with this text body,
            // instead of failing later with a NullPointerException.
            Response response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(
                    "PerformanceConfiguration was null when returned by server.").build();
            throw new WebApplicationException(response);
        } else {
            String id = serverDto.getId();
            Long version = serverDto.getVersion();
            String configurationName = serverDto.getConfigurationName();
            String eventType = serverDto.getEventType();
            String eventField = serverDto.getEventField();
            String criteria = serverDto.getCriteria();
            String thresholdOperator = serverDto.getThresholdOperator();

            // Null Boolean flags from the server are shown to the UI as false.
            boolean includeErrors = false;
            if (serverDto.getIncludeErrors() != null) {
                includeErrors = serverDto.getIncludeErrors();
            }

            boolean active = false;
            if (serverDto.getActive() != null) {
                active = serverDto.getActive();
            }

            // BigDecimal values are passed to the UI as plain strings
            String thresholdValue = null;
            if (serverDto.getThresholdValue() != null) {
                // toPlainString avoids exponent notation, so a value parsed from "1E+3" is sent as
                // "1000" and not "1E+3".
                thresholdValue = serverDto.getThresholdValue().toPlainString();

            }

            String normalThresholdPercent = null;
            if (serverDto.getNormalThresholdPercent() != null) {
                normalThresholdPercent = serverDto.getNormalThresholdPercent().toPlainString();
            }

            String warningThresholdPercent = null;
            if (serverDto.getWarningThresholdPercent() != null) {
                warningThresholdPercent = serverDto.getWarningThresholdPercent().toPlainString();
            }

            // This is the same UTC default that uiToServerDto applies, so the UI never receives a
            // null time zone.
            String timeZone = DateTimeZone.UTC.toString();
            if (serverDto.getTimeZone() != null) {
                timeZone = serverDto.getTimeZone();
            }

            Long startDate = null;
            if (serverDto.getStartDate() != null) {
                // The date becomes UTC midnight, so 1970-01-02 gives 86,400,000. A start date of
                // 90,000,000 sent by the UI comes back as 86,400,000.
                DateTime dateTime = serverDto.getStartDate().toDateTimeAtStartOfDay(DateTimeZone.UTC);
                startDate = dateTime.getMillis();
            }

            CompliancePeriod compliancePeriod = null;
            if (serverDto.getCompliancePeriod() != null) {
                // This is the reverse name-based enum mapping, and it also throws
                // IllegalArgumentException when no constant has the same name.
                compliancePeriod = CompliancePeriod.valueOf(serverDto.getCompliancePeriod().name());
            }

            AnalyticsPerformanceConfigurationMetadata metadata = null;
            if (serverDto.getMetadata() != null) {
                metadata = AnalyticsPerformanceConfigurationMetadataMapper.PERFORMANCE_CONFIGURATION_METADATA_MAPPER
                        .serverToUiDto(serverDto.getMetadata());
            }

            List<AnalyticsExclusionPeriod> exclusionPeriods = null;

            // A null list stays null for the UI and is not replaced by an empty list.
            if (serverDto.getExclusionPeriods() != null) {
                exclusionPeriods = serverDto.getExclusionPeriods().stream()
                        .map(AnalyticsExclusionPeriodMapper.EXCLUSION_PERIOD_MAPPER::serverToUiDto)
                        .collect(Collectors.toList());
            }


            // The constructor call is positional, so the arguments must follow its parameter
            // order. For example, thresholdValue comes before thresholdOperator here, though the
            // locals are read in the other order.
            return new AnalyticsPerformanceConfiguration(id, version, configurationName, eventType, eventField,
                    criteria, thresholdValue, thresholdOperator, normalThresholdPercent, warningThresholdPercent,
                    startDate, timeZone, compliancePeriod, includeErrors, active, metadata, exclusionPeriods);
        }
    }
}
