/*
 * Declares getFlowMap, which turns a path string for an account into a flow map.
 */
package com.appdynamics.platform.services.metricmetadata;

import com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata;

public interface MetricParser {
    String PIPE = "|";
    String COLON = ":";
    /**
     * The backslash escape is needed because a bare pipe in a regex means alternation.
     */
    String PIPERegex = "\\|";

    MetricMetadata.FlowMap getFlowMap(String path, String accountId);
}
