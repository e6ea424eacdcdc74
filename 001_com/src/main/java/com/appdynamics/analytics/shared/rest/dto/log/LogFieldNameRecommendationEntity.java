package com.appdynamics.analytics.shared.rest.dto.log;

import java.io.Serializable;

public class LogFieldNameRecommendationEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
