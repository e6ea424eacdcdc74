/*
 * Feeds the treemap series converter a raw response that holds one aggregation field and no x-axis
 * field, and checks that it yields exactly one series.
 */
package com.appdynamics.ui.controllerWeb.analytics.converter.highcharts;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponseField;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.ADQLHighChartResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.testng.Assert;
import org.testng.annotations.Test;

public class TreeMapSeriesConverterTest {

    @Test
    public void testOneAggregationWithoutXAxisGivesOneSeries() throws Exception {
        ADQLRawResponse rawResponse = new ADQLRawResponse();
        // There is a single count field and one result row holding 5. With no grouping column to
        // split by, one series is expected.
        rawResponse.setFields(new ADQLResponseField[]{new ADQLResponseField("integer", "count", "count(*)", "*", null)});
        rawResponse.setResults(new ObjectMapper().readTree("[[5]]"));

        ADQLHighChartResponse response = (ADQLHighChartResponse) HighChartSeriesConverter.getResponseConverter("treemap")
                .convertResponse(rawResponse);
        Assert.assertEquals(response.getSeriesList().size(), 1);
    }
}
