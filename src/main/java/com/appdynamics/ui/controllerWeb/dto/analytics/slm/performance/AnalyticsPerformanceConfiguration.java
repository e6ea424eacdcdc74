/*
 * Holds one performance configuration in the form sent to the UI, with every field set once by the
 * constructor and never changed. Lombok generates the getters and value-based equals, hashCode and
 * toString over all seventeen fields, including metadata and the exclusion list.
 * @ConstructorProperties gives the name of each constructor argument, so a bean-aware library such
 * as Jackson can build the object from named properties without setters.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@UiCodeGen
@TSCodeGen(exclude = true)
@Getter
@EqualsAndHashCode
@ToString
public class AnalyticsPerformanceConfiguration {
    private final String id;
    /**
     * Primitive, so unlike startDate it always holds a value.
     */
    private final long version;
    private final String configurationName;
    private final String eventType;
    private final String eventField;
    private final String criteria;
    /**
     * The threshold value, operator and percents are kept as strings; nothing here parses or
     * checks them.
     */
    private final String thresholdValue;
    private final String thresholdOperator;
    private final String normalThresholdPercent;
    private final String warningThresholdPercent;
    /**
     * Boxed, so it may be null, unlike version and the two flags.
     */
    private final Long startDate;
    private final String timeZone;
    private final CompliancePeriod compliancePeriod;
    private final boolean includeErrors;
    private final boolean active;

    private final AnalyticsPerformanceConfigurationMetadata metadata;
    /**
     * Stored as passed in, so it is null only when the caller passed null.
     */
    private final List<AnalyticsExclusionPeriod> exclusionPeriodList;

    /**
     * The names must stay in the same order as the parameters; reordering one without the other
     * binds properties to the wrong arguments.
     */
    @ConstructorProperties({"id", "version", "configurationName", "eventType", "eventField", "criteria",
            "thresholdValue", "thresholdOperator", "normalThresholdPercent", "warningThresholdPercent", "startDate",
            "timeZone", "compliancePeriod", "includeErrors", "active", "metadata", "exclusionPeriodList"})
    public AnalyticsPerformanceConfiguration(String id, long version, String configurationName, String eventType,
            String eventField, String criteria, String thresholdValue, String thresholdOperator,
            String normalThresholdPercent, String warningThresholdPercent, Long startDate, String timeZone,
            CompliancePeriod compliancePeriod, boolean includeErrors, boolean active,
            AnalyticsPerformanceConfigurationMetadata metadata, List<AnalyticsExclusionPeriod> exclusionPeriodList) {
        this.id = id;
        this.version = version;
        this.configurationName = configurationName;
        this.eventType = eventType;
        this.eventField = eventField;
        this.criteria = criteria;
        this.thresholdValue = thresholdValue;
        this.thresholdOperator = thresholdOperator;
        this.normalThresholdPercent = normalThresholdPercent;
        this.warningThresholdPercent = warningThresholdPercent;
        this.startDate = startDate;
        this.timeZone = timeZone;
        this.compliancePeriod = compliancePeriod;
        this.includeErrors = includeErrors;
        this.active = active;
        this.metadata = metadata;
        this.exclusionPeriodList = exclusionPeriodList;
    }
}
