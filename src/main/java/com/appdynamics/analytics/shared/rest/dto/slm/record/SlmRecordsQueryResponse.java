/*
 * Immutable wrapper around the list of performance records returned by a query.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.record;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class SlmRecordsQueryResponse {

    List<SlmPerformanceRecord> records;
}
