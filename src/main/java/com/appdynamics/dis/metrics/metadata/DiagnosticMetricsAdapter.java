/*
 * Gives one node's raw diagnostic metrics; unlike the views, it takes no backend id.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.metrics.RawMetric;
import java.util.List;

public interface DiagnosticMetricsAdapter {

    List<RawMetric> get(int nodeId);
}
