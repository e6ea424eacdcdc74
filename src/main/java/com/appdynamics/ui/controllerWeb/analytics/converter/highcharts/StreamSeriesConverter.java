package com.appdynamics.ui.controllerWeb.analytics.converter.highcharts;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.api.analytics.adql.response.ADQLResponseField;
import com.appdynamics.ui.controllerWeb.analytics.converter.grid.UiGridConverter;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.grid.ADQLUiGridResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.ADQLHighChartResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.AnalyticsHighChartSeries;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This converter creates the Stream Series. We loop through all the records in the
 * flattened adql raw response and populate its corresponding series values.
 */
public class StreamSeriesConverter extends HighChartSeriesConverter {

    /**
     * Instances come from HighChartSeriesConverter.getResponseConverter for STREAM.
     */
    protected StreamSeriesConverter(String widgetType) {
        super(widgetType);
    }

    /**
     *
     * @param adqlRawResponse - Raw JSON response from ADQL Query call
     * @return ADQLResponse
     */
    @Override
    public ADQLResponse convertResponse(ADQLRawResponse adqlRawResponse) {
        // No aggregation tree is built here, and the base class's time series handling and
        // 200-series cap are not run.
        ADQLHighChartResponse adqlSeriesChartResponse = new ADQLHighChartResponse();
        populateMetaInformation(adqlSeriesChartResponse, adqlRawResponse);
        populateStreamChartSeries(adqlSeriesChartResponse, adqlRawResponse);
        return adqlSeriesChartResponse;
    }

    /**
     * The results are flattened using a UiGridConverter and the series are populated
     * from the flattened rows, which must have exactly 3 fields.
     *
     * @param adqlSeriesChartResponse
     * @param adqlRawResponse
     */
    private void populateStreamChartSeries(ADQLHighChartResponse adqlSeriesChartResponse, ADQLRawResponse adqlRawResponse) {
        // The flattened grid converter yields rows keyed by field name. If no converter is
        // returned, the response has no series.
        UiGridConverter uiGridConverter = (UiGridConverter) UiGridConverter.getResponseConverter("UIGRID", "FLATTENED");
        if (uiGridConverter == null) {
            return;
        }
        ADQLUiGridResponse adqlFlattenedResponse = (ADQLUiGridResponse) uiGridConverter.convertResponse(adqlRawResponse);

        JsonNode flattenedResults = adqlFlattenedResponse.getResults();
        ADQLResponseField[] fields = adqlFlattenedResponse.getFields();
        // Missing or JSON-null results, or any field count other than 3, leave the response with
        // no series.
        if (flattenedResults == null || flattenedResults.isNull() ||
                fields.length != 3) { // only results with exactly 3 fields are supported
            return;
        }
        Map<String, AnalyticsHighChartSeries> seriesMap = new HashMap<>();
        Iterator<JsonNode> nodeIterator = flattenedResults.elements();
        while(nodeIterator.hasNext()) {
            JsonNode resultRowNode = nodeIterator.next();
            /**
             * For a stream 3 fields are expected in the results:
             * fields[0] will contain the timestamp.
             * fields[1] contains the stream type
             * fields[2] contains the aggregated value for that series
             */
            String timeStamp = resultRowNode.get(fields[0].getField()).asText();
            // A JSON null stream type becomes the text "null" through asText and forms its own
            // series.
            String seriesName = resultRowNode.get(fields[1].getField()).asText();
            // A JSON null or non-numeric value becomes 0.0.
            Double total = resultRowNode.get(fields[2].getField()).asDouble();
            if(seriesName != null){
                AnalyticsHighChartSeries series;
                // There is one series per stream type, created on its first row. Points are
                // appended in row order, so each series follows the order of the flattened rows.
                if (seriesMap.containsKey(seriesName)) {
                    series = seriesMap.get(seriesName);
                } else {
                    series = adqlSeriesChartResponse.addSeries(widgetType, seriesName, seriesName, seriesName);
                    seriesMap.put(seriesName, series);
                }
                // The timestamp text becomes the point's name, and the point has no id or parent.
                series.addDataPoint(null, timeStamp, total, null);
            }
        }
    }
}
