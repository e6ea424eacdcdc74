package com.appdynamics.eumanalytics.esclient;

import com.appdynamics.analytics.shared.rest.client.DefaultAnalyticsClient;

public class ESClientRest {

    private DefaultAnalyticsClient analyticsClient;

    public DefaultAnalyticsClient getAnalyticsClient() {
        return analyticsClient;
    }
}
