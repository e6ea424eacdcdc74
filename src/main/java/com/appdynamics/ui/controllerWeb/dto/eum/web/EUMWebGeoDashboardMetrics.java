/*
 * Builds the set of geo dashboard metric query definitions for one map location. The constructor
 * reads country and state from the query, then fills twelve public fields at world, country or
 * region scope. The fields are six end-user metrics, each paired with a synthetic twin. World
 * scope goes through WebApplicationEntity.buildMetricQuery. Country and region scope go through
 * EUMWebGeoMetricEntity, which writes the location into a metric path. Each metric uses the same
 * true/false graph-data flag at every scope, and getAll hands the twelve definitions back as an
 * array while the two error-rate fields are not set here.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.api.eum.web.WebApplicationEntity;
import com.appdynamics.ui.api.eum.web.geoDashboard.WebGeoDashboardLocationDataQuery;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

import org.apache.commons.lang.StringUtils;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMWebGeoDashboardMetrics
{
    /**
     * Each field holds the definition for one metric, and its fieldName value is the same key
     * string passed to the builders. Every plain field is followed by its synthetic counterpart.
     */
    @TSCodeGen(fieldName = "endUserResponseTime")
    public EUMMetricViewDataDefinition END_USER_RESPONSE_TIME;
    @TSCodeGen(fieldName = "syntheticEndUserResponseTime")
    public EUMMetricViewDataDefinition SYNTHETIC_END_USER_RESPONSE_TIME;

    @TSCodeGen(fieldName = "visuallyCompleteTime")
    public EUMMetricViewDataDefinition VISUALLY_COMPLETE_TIME;
    @TSCodeGen(fieldName = "syntheticVisuallyCompleteTime")
    public EUMMetricViewDataDefinition SYNTHETIC_VISUALLY_COMPLETE_TIME;

    @TSCodeGen(fieldName = "domReadyTime")
    public EUMMetricViewDataDefinition DOM_READY_TIME;
    @TSCodeGen(fieldName = "syntheticDomReadyTime")
    public EUMMetricViewDataDefinition SYNTHETIC_DOM_READY_TIME;

    @TSCodeGen(fieldName = "firstByteTime")
    public EUMMetricViewDataDefinition FIRST_BYTE_TIME;
    @TSCodeGen(fieldName = "syntheticFirstByteTime")
    public EUMMetricViewDataDefinition SYNTHETIC_FIRST_BYTE_TIME;

    @TSCodeGen(fieldName = "pageRequestsPerMin")
    public EUMMetricViewDataDefinition PAGE_REQUESTS_PER_MIN;
    @TSCodeGen(fieldName = "syntheticPageRequestsPerMin")
    public EUMMetricViewDataDefinition SYNTHETIC_PAGE_REQUESTS_PER_MIN;

    @TSCodeGen(fieldName = "javascriptErrorsPerMin")
    public EUMMetricViewDataDefinition JAVASCRIPT_ERRORS_PER_MIN;
    @TSCodeGen(fieldName = "syntheticJavascriptErrorsPerMin")
    public EUMMetricViewDataDefinition SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN;

    /**
     * Typed MetricViewData rather than a definition. No code here assigns either error-rate field
     * and getAll leaves them out, so they stay null after construction. EUMWebGeoMetricEntity has
     * no template for errorRate, so its builders would return null for that key.
     */
    @TSCodeGen(fieldName = "errorRate")
    public MetricViewData ERROR_RATE;
    @TSCodeGen(fieldName = "syntheticErrorRate")
    public MetricViewData SYNTHETIC_ERROR_RATE;

    /**
     * Chooses the scope from how much of the location is filled in: no country means world, a
     * country without a state means country, and both mean region.
     */
    public EUMWebGeoDashboardMetrics(WebGeoDashboardLocationDataQuery mapQuery)
    {
        final String country = mapQuery.getCountry();
        // The query's state is used as the region segment of the metric path.
        final String region = mapQuery.getState();

        // StringUtils.isEmpty is true for both null and "", so a missing country falls to world
        // level. The country is tested first, so country "" with state "CA" still gives world
        // level and the state is ignored, while country "US" with state "" gives country level.
        if (StringUtils.isEmpty(country)) {
            setMetricsForWorldLevel();
        }
        else if (StringUtils.isEmpty(region)) {
            setMetricsForCountryLevel(country);
        }
        else {
            setMetricsForRegionLevel(country, region);
        }
    }

    /**
     * Fills all twelve fields from WebApplicationEntity, passing only the metric key and flag and
     * no location.
     */
    private void setMetricsForWorldLevel()
    {
        END_USER_RESPONSE_TIME = WebApplicationEntity.buildMetricQuery("endUserResponseTime", true);
        SYNTHETIC_END_USER_RESPONSE_TIME = WebApplicationEntity.buildMetricQuery("syntheticEndUserResponseTime", true);

        VISUALLY_COMPLETE_TIME = WebApplicationEntity.buildMetricQuery("visuallyCompleteTime", true);
        SYNTHETIC_VISUALLY_COMPLETE_TIME = WebApplicationEntity.buildMetricQuery("syntheticVisuallyCompleteTime", true);

        // DOM ready and first byte pass false here and at country and region scope; the other four
        // metric pairs pass true.
        DOM_READY_TIME = WebApplicationEntity.buildMetricQuery("domReadyTime", false);
        SYNTHETIC_DOM_READY_TIME = WebApplicationEntity.buildMetricQuery("syntheticDomReadyTime", false);

        FIRST_BYTE_TIME = WebApplicationEntity.buildMetricQuery("firstByteTime", false);
        SYNTHETIC_FIRST_BYTE_TIME = WebApplicationEntity.buildMetricQuery("syntheticFirstByteTime", false);

        PAGE_REQUESTS_PER_MIN = WebApplicationEntity.buildMetricQuery("pageRequestsPerMin", true);
        SYNTHETIC_PAGE_REQUESTS_PER_MIN = WebApplicationEntity.buildMetricQuery("syntheticPageRequestsPerMin", true);

        JAVASCRIPT_ERRORS_PER_MIN = WebApplicationEntity.buildMetricQuery("javascriptErrorsPerMin", true);
        SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN = WebApplicationEntity.buildMetricQuery("syntheticJavascriptErrorsPerMin", true);
    }

    /**
     * Each call gets a copy of the country template for the key with the country written in. Every
     * key used here is registered in EUMWebGeoMetricEntity, so none of these calls return null.
     */
    private void setMetricsForCountryLevel(String country)
    {
        END_USER_RESPONSE_TIME = EUMWebGeoMetricEntity.buildCountryMetricQuery(EUMWebGeoMetricEntity.END_USER_RESPONSE_TIME, country, true);
        SYNTHETIC_END_USER_RESPONSE_TIME = EUMWebGeoMetricEntity.buildCountryMetricQuery(EUMWebGeoMetricEntity.SYNTHETIC_END_USER_RESPONSE_TIME, country, true);

        VISUALLY_COMPLETE_TIME = EUMWebGeoMetricEntity.buildCountryMetricQuery(EUMWebGeoMetricEntity.VISUALLY_COMPLETE_TIME, country, true);
        SYNTHETIC_VISUALLY_COMPLETE_TIME = EUMWebGeoMetricEntity.buildCountryMetricQuery(EUMWebGeoMetricEntity.SYNTHETIC_VISUALLY_COMPLETE_TIME, country, true);

        DOM_READY_TIME = EUMWebGeoMetricEntity.buildCountryMetricQuery(EUMWebGeoMetricEntity.DOM_READY_TIME, country, false);
        SYNTHETIC_DOM_READY_TIME = EUMWebGeoMetricEntity.buildCountryMetricQuery(EUMWebGeoMetricEntity.SYNTHETIC_DOM_READY_TIME, country, false);

        FIRST_BYTE_TIME = EUMWebGeoMetricEntity.buildCountryMetricQuery(EUMWebGeoMetricEntity.FIRST_BYTE_TIME, country, false);
        SYNTHETIC_FIRST_BYTE_TIME = EUMWebGeoMetricEntity.buildCountryMetricQuery(EUMWebGeoMetricEntity.SYNTHETIC_FIRST_BYTE_TIME, country, false);

        PAGE_REQUESTS_PER_MIN = EUMWebGeoMetricEntity.buildCountryMetricQuery(EUMWebGeoMetricEntity.PAGE_REQUESTS_PER_MIN, country, true);
        SYNTHETIC_PAGE_REQUESTS_PER_MIN = EUMWebGeoMetricEntity.buildCountryMetricQuery(EUMWebGeoMetricEntity.SYNTHETIC_PAGE_REQUESTS_PER_MIN, country, true);

        JAVASCRIPT_ERRORS_PER_MIN = EUMWebGeoMetricEntity.buildCountryMetricQuery(EUMWebGeoMetricEntity.JAVASCRIPT_ERRORS_PER_MIN, country, true);
        SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN = EUMWebGeoMetricEntity.buildCountryMetricQuery(EUMWebGeoMetricEntity.SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN, country, true);
    }

    /**
     * Follows the same pattern as country level, but with the region template, which has one more
     * segment for the region. For example, country "US" and region "CA" give the segments EUM,
     * Geo, US, CA, then the metric text.
     */
    private void setMetricsForRegionLevel(String country, String region)
    {
        END_USER_RESPONSE_TIME = EUMWebGeoMetricEntity.buildRegionMetricQuery(EUMWebGeoMetricEntity.END_USER_RESPONSE_TIME, country, region, true);
        SYNTHETIC_END_USER_RESPONSE_TIME = EUMWebGeoMetricEntity.buildRegionMetricQuery(EUMWebGeoMetricEntity.SYNTHETIC_END_USER_RESPONSE_TIME, country, region, true);

        VISUALLY_COMPLETE_TIME = EUMWebGeoMetricEntity.buildRegionMetricQuery(EUMWebGeoMetricEntity.VISUALLY_COMPLETE_TIME, country, region, true);
        SYNTHETIC_VISUALLY_COMPLETE_TIME = EUMWebGeoMetricEntity.buildRegionMetricQuery(EUMWebGeoMetricEntity.SYNTHETIC_VISUALLY_COMPLETE_TIME, country, region, true);

        DOM_READY_TIME = EUMWebGeoMetricEntity.buildRegionMetricQuery(EUMWebGeoMetricEntity.DOM_READY_TIME, country, region, false);
        SYNTHETIC_DOM_READY_TIME = EUMWebGeoMetricEntity.buildRegionMetricQuery(EUMWebGeoMetricEntity.SYNTHETIC_DOM_READY_TIME, country, region, false);

        FIRST_BYTE_TIME = EUMWebGeoMetricEntity.buildRegionMetricQuery(EUMWebGeoMetricEntity.FIRST_BYTE_TIME, country, region, false);
        SYNTHETIC_FIRST_BYTE_TIME = EUMWebGeoMetricEntity.buildRegionMetricQuery(EUMWebGeoMetricEntity.SYNTHETIC_FIRST_BYTE_TIME, country, region, false);

        PAGE_REQUESTS_PER_MIN = EUMWebGeoMetricEntity.buildRegionMetricQuery(EUMWebGeoMetricEntity.PAGE_REQUESTS_PER_MIN, country, region, true);
        SYNTHETIC_PAGE_REQUESTS_PER_MIN = EUMWebGeoMetricEntity.buildRegionMetricQuery(EUMWebGeoMetricEntity.SYNTHETIC_PAGE_REQUESTS_PER_MIN, country, region, true);

        JAVASCRIPT_ERRORS_PER_MIN = EUMWebGeoMetricEntity.buildRegionMetricQuery(EUMWebGeoMetricEntity.JAVASCRIPT_ERRORS_PER_MIN, country, region, true);
        SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN = EUMWebGeoMetricEntity.buildRegionMetricQuery(EUMWebGeoMetricEntity.SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN, country, region, true);
    }

    /**
     * Returns a new array on each call with the twelve definitions in field order, plain before
     * synthetic for each pair. Each entry is whatever the builder returned for that field.
     */
    public EUMMetricViewDataDefinition[] getAll()
    {
        return new EUMMetricViewDataDefinition[]{
                END_USER_RESPONSE_TIME, SYNTHETIC_END_USER_RESPONSE_TIME,
                VISUALLY_COMPLETE_TIME, SYNTHETIC_VISUALLY_COMPLETE_TIME,
                DOM_READY_TIME, SYNTHETIC_DOM_READY_TIME,
                FIRST_BYTE_TIME, SYNTHETIC_FIRST_BYTE_TIME,
                PAGE_REQUESTS_PER_MIN, SYNTHETIC_PAGE_REQUESTS_PER_MIN,
                JAVASCRIPT_ERRORS_PER_MIN, SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN};
    }
}
