package com.appdynamics.ui.controllerWeb.analytics.converter.highcharts;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.controllerWeb.analytics.util.AnalyticsUtil;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.ADQLAggregationNode;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.ADQLHighChartResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.pie.AnalyticsPieSeries;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;

/**
 * All Pie Charts of following type are supported by this class.
 * - 0, (1, 2) fields on X Axis
 * - at most 1 Y Axis field
 *
 * Pie Charts with more than 2 fields on X Axis or more than 1 Y Axis field get no series.
 */
public class PieChartSeriesConverter extends HighChartSeriesConverter {

    /**
     * Instances come from HighChartSeriesConverter.getResponseConverter for PIE.
     */
    protected PieChartSeriesConverter(String widgetType) {
       super(widgetType);
    }

     /**
     * Create the PIE Series(rings) with the following rules:
     *    a. With 0 fields on the X Axis, choose transpose of all levels as the values and names
     *    b. With 1 fields on the X Axis, choose the names of every leaf of level 1 as values and
     *                                    name of every node at level 1 as name
     *    c. With 2 fields on the X Axis, choose the PARENT node values as seriesName, i.e. ring
     *                                    name, CHILD node values as DataPoint names, and VALUES as
     *                                    Y-Axis.
     *
     * Purpose: To standardize the format for PieCharts and support only 2 (1+1), 1 (dummy+1)
     *          level of depths for a series. Support does not mean an error is thrown, rather
     *          it means not complete data is shown in the query editor.
     *
     * @param adqlRawResponse - Raw JSON response from ADQL Query call
     * @return Converted JSON specifically to suit PIE Charts.
     */

    @Override
    public ADQLResponse convertResponse(ADQLRawResponse adqlRawResponse) {
        // This override skips the base class's time series handling, so the tree is kept and the
        // 200-series cap does not apply.
        ADQLHighChartResponse adqlPieChartResponse = new ADQLHighChartResponse();
        populateMetaInformation(adqlPieChartResponse, adqlRawResponse);
        populateAggregationTree(adqlPieChartResponse, adqlRawResponse);
        populatePieChartsSeries(adqlPieChartResponse);
        return adqlPieChartResponse;
    }

    /**
     *  A Pie Series with the following rules:
     *    a. With 0 fields on the X Axis, choose transpose of all levels as the values and names
     *    b. With 1 fields on the X Axis, choose the names of every leaf of level 1 as values and
     *                                    name of every node at level 1 as name
     *    c. With 2 fields on the X Axis, choose the PARENT node values as seriesName, i.e. ring
     *                                    name, CHILD node values as DataPoint names, and VALUES as
     *                                    Y-Axis.
     * @param adqlPieChartResponse the ADQLHighChartResponse for the pie-chart. It has only the
     *                             field information and the aggregation tree populated.
     */
    private void populatePieChartsSeries(ADQLHighChartResponse adqlPieChartResponse) {

        int xAxisFieldsCount = AnalyticsUtil.getXAxisFieldsCount(adqlPieChartResponse);
        int yAxisFieldsCount = AnalyticsUtil.getYAxisFieldsCount(adqlPieChartResponse);

        // Unsupported shapes return a response with no series and no error.
        if (xAxisFieldsCount > 2 || yAxisFieldsCount > 1) {
            // TODO put a proper error message here
            return;
        }
        AnalyticsPieSeries series;
        int fieldsLength = adqlPieChartResponse.getFields().length;
        ADQLAggregationNode rootResultNode = adqlPieChartResponse.getResults();
        // The last field is taken as the Y field, so at least one field must be present.
        String seriesName = adqlPieChartResponse.getFields()[fieldsLength - 1].getLabel();
        if (xAxisFieldsCount == 0) {
            series = new AnalyticsPieSeries(seriesName, seriesName, null);
            // The 55% inner size turns the single ring into a donut, the same shape as the outer
            // ring of the two-level chart.
            series.setSize("80%");
            series.setInnerSize("55%");
            // Adds one point per root child, and all of them are named with the series label.
            for (ADQLAggregationNode aggregationNode : rootResultNode.getChildren()) {
                series.addDataPoint(aggregationNode.getId(),
                        seriesName,
                        aggregationNode.getTotal(),
                        null);
            }
            adqlPieChartResponse.addSeries(series);
        } else if (xAxisFieldsCount == 1) {
            series = new AnalyticsPieSeries(seriesName, seriesName, null);
            series.setSize("80%");
            series.setInnerSize("55%");
            // Every child of a level-one node adds a data point named after that node.
            for (ADQLAggregationNode xAxisNodeLevelOne : rootResultNode.getChildren()) {
                // Each counter child of a level-one node adds a point named after that node. With
                // one Y field, that is one point per node.
                for (ADQLAggregationNode aggregationNode : xAxisNodeLevelOne.getChildren()) {
                    series.addDataPoint(xAxisNodeLevelOne.getId(),
                            xAxisNodeLevelOne.getValue(),
                            aggregationNode.getTotal(),
                            null);
                }
            }
            adqlPieChartResponse.addSeries(series);
        }
        // PieChart with two field on the xAxis Case.
        else if (xAxisFieldsCount == 2 && yAxisFieldsCount == 1) {
            // Relies on group-by fields coming first: fields 0 and 1 are the X fields and field 2
            // is the only Y field. Its aggregation drives the level totals.
            String innerPieSeriesName = adqlPieChartResponse.getFields()[0].getLabel();
            String outerPieSeriesName = adqlPieChartResponse.getFields()[1].getLabel();
            String resultAggregation = adqlPieChartResponse.getFields()[2].getAggregation();
            AnalyticsPieSeries innerPieSeries = new AnalyticsPieSeries(innerPieSeriesName, innerPieSeriesName, innerPieSeriesName);
            AnalyticsPieSeries outerPieSeries = new AnalyticsPieSeries(outerPieSeriesName, outerPieSeriesName, outerPieSeriesName);
            // The inner pie fills 55%, exactly the hole of the outer ring, so the two rings meet
            // without overlap.
            innerPieSeries.setSize("55%");
            outerPieSeries.setSize("80%");
            outerPieSeries.setInnerSize("55%");

            populateTwoLevelSeries(innerPieSeries, outerPieSeries,
                    rootResultNode.getChildren(), resultAggregation);

            // Add the 2 series objects to the response
            adqlPieChartResponse.addSeries(innerPieSeries);
            // The inner series is added before the outer one.
            adqlPieChartResponse.addSeries(outerPieSeries);
        }
    }
}
