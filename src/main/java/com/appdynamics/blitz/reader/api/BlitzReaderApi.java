/*
 * Blitz reader operations: building a call that fetches the metric liveness report for a query.
 */
package com.appdynamics.blitz.reader.api;

import com.appdynamics.blitz.shared.avro.MetricLivenessQuery;
import com.appdynamics.blitz.shared.avro.MetricLivenessReport;
import com.appdynamics.platform.rest.client.Call;

public interface BlitzReaderApi {

    Call<MetricLivenessReport> getMetricLivenessReport(MetricLivenessQuery metricLivenessQuery);
}
