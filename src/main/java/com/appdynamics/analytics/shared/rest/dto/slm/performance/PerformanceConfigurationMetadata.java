/*
 * Immutable creation and last-modification times, plus the numeric ids of the creator and of the
 * last modifier.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.performance;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

import org.joda.time.DateTime;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class PerformanceConfigurationMetadata {

    DateTime creationTime;
    DateTime lastModifiedTime;
    Long createdBy;
    Long lastModifiedBy;
}
