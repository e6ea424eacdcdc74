/*
 * Builds a tree map chart response: meta information and the aggregation tree are filled first,
 * then one tree map series is derived from the response fields and result nodes and added. Shapes
 * with more than two grouping fields or more than one aggregated field get no series.
 */
package com.appdynamics.ui.controllerWeb.analytics.converter.highcharts;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.controllerWeb.analytics.util.AnalyticsUtil;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.ADQLAggregationNode;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.ADQLHighChartResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.treemap.AnalyticsTreeMapSeries;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;

/**
 * Converts the response into the tree map high chart series structure.
 * {@link ADQLHighChartResponse}
 */
public class TreeMapSeriesConverter extends HighChartSeriesConverter {

    protected TreeMapSeriesConverter(String widgetSubType) {
        super(widgetSubType);
    }

    @Override
    public ADQLResponse convertResponse(ADQLRawResponse rawResponse) {

        ADQLHighChartResponse treeMapChartResponse = new ADQLHighChartResponse();

        // Series building reads the fields and results these two calls set, so they must run
        // first.
        populateMetaInformation(treeMapChartResponse, rawResponse);
        populateAggregationTree(treeMapChartResponse, rawResponse);
        populateTreeMapChartsSeries(treeMapChartResponse);

        return treeMapChartResponse;
    }

    private void populateTreeMapChartsSeries(ADQLHighChartResponse treeMapChartResponse) {

        int xAxisFieldsCount = AnalyticsUtil.getXAxisFieldsCount(treeMapChartResponse);
        int yAxisFieldsCount = AnalyticsUtil.getYAxisFieldsCount(treeMapChartResponse);
        // X fields have an empty, SERIES or RANGE aggregation and Y fields are the rest; fields
        // [host, app, count] give x=2, y=1 and pass.
        if (xAxisFieldsCount > 2 || yAxisFieldsCount > 1) {
            return;
        }
        int yAxisFieldIndex = treeMapChartResponse.getFields().length;
        ADQLAggregationNode rootResultNode = treeMapChartResponse.getResults();
        // The last field labels the series and supplies the aggregation.
        String rootLabel = treeMapChartResponse.getFields()[yAxisFieldIndex - 1].getLabel();
        String aggregation = treeMapChartResponse.getFields()[yAxisFieldIndex - 1].getAggregation();
        AnalyticsTreeMapSeries treeMapSeries = new AnalyticsTreeMapSeries(rootLabel, rootLabel, rootLabel);
        // With no grouping field each root child becomes one flat point with its total; otherwise
        // children are expanded over two levels.
        if (xAxisFieldsCount == 0) {

            for (ADQLAggregationNode currentNode : rootResultNode.getChildren()) {
                treeMapSeries.addDataPoint(currentNode.getId(), rootLabel, currentNode.getTotal(), null);
            }
        } else {
            populateTwoLevelSeries(treeMapSeries, treeMapSeries, rootResultNode.getChildren(), aggregation);
        }

        treeMapChartResponse.addSeries(treeMapSeries);
    }
}
