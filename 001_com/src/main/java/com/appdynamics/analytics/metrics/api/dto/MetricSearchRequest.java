package com.appdynamics.analytics.metrics.api.dto;

import java.io.Serializable;

public class MetricSearchRequest implements Serializable {

    private static final long serialVersionUID = 1L;
}
