/*
 * A metric name with its value kept as a String, so readers must parse numeric values themselves.
 * Both fields are read-only.
 */
package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

public class EUMCloudEventMetricData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String metricName;
    private String value;

    public String getMetricName() {
        return metricName;
    }

    public String getValue() {
        return value;
    }
}
