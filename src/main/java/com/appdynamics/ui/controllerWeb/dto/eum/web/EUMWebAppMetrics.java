/*
 * Defines the web application metric queries a view requests. Each query is built when an instance
 * is created, by calling WebApplicationEntity.buildMetricQuery with a metric name and false. The
 * TSCodeGen fieldName annotations give each field the camel-case name matching its query. getAll
 * returns the six built queries in declaration order.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.api.eum.web.WebApplicationEntity;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMWebAppMetrics {

    /**
     * Instance fields, not static, so every new EUMWebAppMetrics builds its own six definitions.
     */
    @TSCodeGen(fieldName="pageRequestsPerMin")
    public EUMMetricViewDataDefinition PAGE_REQUESTS = WebApplicationEntity.buildMetricQuery("pageRequestsPerMin", false);

    @TSCodeGen(fieldName="endUserResponseTime")
    public EUMMetricViewDataDefinition END_USER_RESPONSE_TIME = WebApplicationEntity.buildMetricQuery("endUserResponseTime", false);

    @TSCodeGen(fieldName="syntheticPageRequestsPerMin")
    public EUMMetricViewDataDefinition SYNTHETIC_PAGE_REQUESTS = WebApplicationEntity.buildMetricQuery("syntheticPageRequestsPerMin", false);

    @TSCodeGen(fieldName="syntheticEndUserResponseTime")
    public EUMMetricViewDataDefinition SYNTHETIC_END_USER_RESPONSE_TIME = WebApplicationEntity.buildMetricQuery("syntheticEndUserResponseTime", false);

    @TSCodeGen(fieldName="javascriptErrorsPerMin")
    public EUMMetricViewDataDefinition JAVASCRIPT_ERRORS_PER_MIN = WebApplicationEntity.buildMetricQuery("javascriptErrorsPerMin", false);

    @TSCodeGen(fieldName="syntheticAvailability")
    public EUMMetricViewDataDefinition SYNTHETIC_AVAILABILITY = WebApplicationEntity.buildMetricQuery("syntheticAvailability", false);

    /**
     * Not built here, so it stays null until assigned, and getAll leaves it out.
     */
    @TSCodeGen(fieldName="errorRate")
    public MetricViewData ERROR_RATE;

    /**
     * Returns a new array on each call, so changing the returned array does not affect these
     * fields.
     */
    public EUMMetricViewDataDefinition[] getAll(){
        return new EUMMetricViewDataDefinition[] {
                PAGE_REQUESTS,
                END_USER_RESPONSE_TIME,
                SYNTHETIC_PAGE_REQUESTS,
                SYNTHETIC_END_USER_RESPONSE_TIME,
                JAVASCRIPT_ERRORS_PER_MIN,
                SYNTHETIC_AVAILABILITY,
        };
    }

}
