package com.appdynamics.ui.controllerWeb.analytics.converter.highcharts;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.controllerWeb.analytics.converter.ADQLResponseConverter;
import com.appdynamics.ui.controllerWeb.analytics.util.AnalyticsUtil;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.ADQLErrorResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.ADQLAggregationNode;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.ADQLHighChartResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.AnalyticsHighChartSeries;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HighChartSeriesConverter converts the ADQL aggregated response to a generic
 * HighCharts JSON format that can be consumed by the highcharts UI library.
 * Time series widgets are limited to 200 series.
 *
 * The converted highcharts JSON response depends on the type of HighCharts
 * widget such as bar, line, pie etc. Hence this class serves as the base
 * implementation of a highcharts response converter.
 *
 * For different types of widgets, convertResponse() is
 * overridden as per the series structure required to draw the HighChart
 */

public class HighChartSeriesConverter extends AggregationConverter {

    // widgetType used for widgets of type histogram, line, bar, area etc.
    protected String widgetType;
    /**
     * Fixed at construction from the widget type. It decides whether convertResponse clears the
     * tree and applies the 200-series cap.
     */
    private boolean isTimeSeriesWidget = false;

    /**
     * Stores the type exactly as given; getResponseConverter passes it in already upper-cased.
     */
    protected HighChartSeriesConverter(String widgetType) {
        this.widgetType = widgetType;
        isTimeSeriesWidget = AnalyticsUtil.isTimeSeriesWidget(widgetType);
    }

    /**
     * Matches the type case-insensitively and rejects null, empty and unlisted types. The
     * upper-casing reassigns only the local parameter.
     */
    public static boolean isValidHighchartResponseRequest(String widgetType) {
        if (widgetType == null || widgetType.isEmpty()) {
            return false;
        }

        widgetType = widgetType.toUpperCase();

        switch (widgetType) {
            case "COLUMN":
            case "PIE":
            case "TREEMAP":
            case "AREA":
                //fall-through
            case "LINE":
            case "POINTS":
            case "HISTOGRAM":
            case "TIMELINE":
            case "PERCENTILE":
            case "STREAM":
                return true;
            default:
                return false;
        }
    }

    public static ADQLResponseConverter getResponseConverter(String widgetType) {

        // The type must not be null, or toUpperCase throws. Callers are expected to check it first
        // with isValidHighchartResponseRequest. Every type without its own case, including LINE,
        // AREA and the other accepted ones, gets this base converter.
        widgetType = widgetType.toUpperCase();

        switch (widgetType) {
            case "PIE":
                return new PieChartSeriesConverter(widgetType);
            case "TREEMAP":
                return new TreeMapSeriesConverter(widgetType);
            case "STREAM":
                return new StreamSeriesConverter(widgetType);
            default:
                return new HighChartSeriesConverter(widgetType);
        }
    }

    /**
     *
     * @param adqlRawResponse - Raw JSON response from ADQL Query call
     * @return ADQLResponse
     */
    @Override
    public ADQLResponse convertResponse(ADQLRawResponse adqlRawResponse) {

        ADQLHighChartResponse adqlHighChartResponse = new ADQLHighChartResponse();

        // Meta information must come first, because the tree and series steps read the fields from
        // this response object.
        populateMetaInformation(adqlHighChartResponse, adqlRawResponse);

        // The tree must be built before the series, which are read from it.
        populateAggregationTree(adqlHighChartResponse, adqlRawResponse);

        populateHighChartsSeries(adqlHighChartResponse);

        /**
         * This should be the last istruction in the converter before
         * the response is returned to the client.
         */
        if (isTimeSeriesWidget) {
            // This must run after the series are built, because they are read from the tree.
            // Clearing it leaves time series responses carrying the series without the tree. The
            // results are never null here, since populateAggregationTree always sets a root.
            adqlHighChartResponse.getResults().setChildMap(new LinkedHashMap<>());
            // Exactly 200 series still renders. With 201 or more, the whole response is replaced
            // by an error.
            if (adqlHighChartResponse.getSeriesList().size() > AnalyticsUtil.SERIES_LIMIT) {
                String errorMessage = String.format("The chart cannot be displayed because the query returned more than %d series. Please narrow down your search by changing resolution, fields, time range or filters.",
                        AnalyticsUtil.SERIES_LIMIT);
                return new ADQLErrorResponse(errorMessage);
            }
        }
        return adqlHighChartResponse;
    }

    /**
     * Supports Series as per the number of fields in the X-Axis of
     * the response tree structure.
     *
     * Currently supports up to 2 Fields on X-Axis for a widget Response.
     *
     * The ChartSeriesConverter converts only the last few fields considered as YAxis fields. The
     * other X Axis fields are regarded as dimension fields and only the report table uses the same.
     * Moreover, the #fields >= 1 and the last field always be an aggregated field.
     */

    private void populateHighChartsSeries(ADQLHighChartResponse adqlHighChartResponse) {

        // Counts other than 0, 1 and 2 leave the series list empty, and no error is returned.
        int xAxisFieldsCount = AnalyticsUtil.getXAxisFieldsCount(adqlHighChartResponse);

        switch (xAxisFieldsCount) {
            case 0:
                populateHighChartsSeriesForNoFieldOnXCase(adqlHighChartResponse);
                break;

            case 1:
                populateHighChartsSeriesForOneFieldOnXCase(adqlHighChartResponse);
                break;

            case 2:
                populateHighChartsSeriesForTwoFieldsOnXCase(adqlHighChartResponse);
                break;
        }
    }

    /**
     * Builds the series for 1 or more fields on X case.
     *
     * Currently supports up to 2 Fields on X-Axis for a widget Response
     * In case the FieldsOnX == 0, the result tree is as follows:
     *
     *     result
     *         X1
     *         X2
     *         ....
     *         Xn
     *
     * If there's one field on the X-axis, then the result tree is as follows:
     *
     *     result
     *         X1
     *             name1: value1
     *             name2: value2
     *             ....
     *             nameN: valueN
     *
     *         X2
     *             name1: value1
     *             name2: value2
     *             ....
     *             nameN: valueN
     *
     *         ....
     *
     *         Xnm
     *
     * In case there are 2 fields on the X-Axis, then the result tree is as follows:
     *
     *     result
     *         X11
     *             X21: value1
     *             X22: value2
     *             ...
     *             X2m: valueN
     *         X2
     *             X21: value1
     *             X22: value2
     *             ...
     *             X2m: valueN
     *         ....
     *         Xn
     *             X21: value1
     *             X22: value2
     *             ...
     *             X2m: valueN
     *
     * For a HighCharts Chart series JSON, there can be one serie[i] with
     * {dataPoint[j] . name, dataPoint[j] . y}. Refer to below sample
     * JSON for illustration (just one serie[0] shown),
     *
     * {
     *     series: [
     *         {
     *             id: objectId1,
     *             name: name1,
     *             data: [
     *                 {
     *                     id: id1,
     *                     name: name1,
     *                     parentId: parentId1,
     *                     y: value1
     *                 },
     *                 {
     *                     id: id2,
     *                     name: name2,
     *                     parentId: parentId1,
     *                     y: value2
     *                 },
     *                 ...
     *                 {
     *                     id: idm,
     *                     name: nameN,
     *                     parentId: parentId2,
     *                     y: valueN
     *                 },
     *             ]
     *         }
     *     ],
     *     xAxis = {
     *         categories: [name1, name2, ..., nameN]
     *     }
     * }
     *
     * @param adqlHighChartResponse - The ADQLHighChartResponse with only the XAxis populated.
     *
     * Note:
     *   1. The series field should have only one entry. If there are more, then only series[0] is used for rendering
     *   2. name[i] field is same as seriesEntry[0].data[j]['name'], where i == j
     *   3. Data point - (xValue, yValue) could either be of the high level group fields or a pair of high level
     *      and low level fields
     *
     *   An example response should be as follows in case 2 fields on the X axis:
     *
     *   {
     *      'series': [{
     *          name: 'Tokyo',
     *          data: [
     *           {name: 48.9, y: 7}, {name: 71.5, y: 106.4}, {name: 106.4, y: 129.2}, {name: 129.2, y: 144.0},
     *           {name: 144.0, y: 290.0}, {name: 176.0, y: 135.6}, {name: 135.6, y: 148.5}, {name: 148.5, y: 216.4},
     *           {name: 194.1, y: 95.6}, {name: 95.6, y: 54.4}
     *          ]
     *      }],
     *      'xAxis': {'categories': ['Jan', 'Feb', 'Mar', 'Apr', 'May', 'Jun', 'Jul', 'Aug', 'Sep', 'Oct', 'Nov', 'Dec']},
     *      ...
     *   }
     *
     *      Then the x axis values Jan, Feb, .. etc needs to be added for each series
     *
     * @param adqlHighChartResponse
     */

    protected void populateHighChartsSeriesForNoFieldOnXCase(ADQLHighChartResponse adqlHighChartResponse) {
        // Series are keyed by field label, so all of them must exist before any data point is
        // looked up by label. If two Y fields share a label, the map points at the later series.
        Map<String, AnalyticsHighChartSeries> seriesMap = new HashMap<>();
        // Create each series for the widget response
        createAllSeriesForNoFieldOnXCase(adqlHighChartResponse, seriesMap);

        addDataPointsForNoFieldOnXCase(adqlHighChartResponse, seriesMap);
    }

    /**
     * A data point is a tuple of (id, name, total) for a given series and the parentID
     *
     * populateHighChartsSeriesForOneFieldOnXCase() does the following:
     *
     * a. For each x-axis node in the tree, create a data point for every child node.
     *    The name for the data point is the value of the x-axis node and the y value is the total
     *    of the child node.
     *
     * b. The series to which this data point is added depends on the column number where
     *    the child node resides:
     *
     *      series[ childNodeColumnNumber - 1 ] { data: childNodeValue, name: childNodeName }
     *
     *    Note:
     *         seriesMap has one entry per Y-axis field, keyed by the Y-axis field's label.
     *
     *         So, for each series in seriesMap, there is one data point per x-axis node of the tree.
     *
     * @param adqlHighChartResponse
     */


    protected void populateHighChartsSeriesForOneFieldOnXCase(ADQLHighChartResponse adqlHighChartResponse) {
        // Same order rule as the zero-field case: every label needs its series before data points
        // are added.
        Map <String, AnalyticsHighChartSeries> seriesMap = new HashMap<>();
        // Create each series for the widget response
        createAllSeriesForOneFieldOnXCase(adqlHighChartResponse, seriesMap);

        addDataPointsForOneFieldOnXCase(adqlHighChartResponse, seriesMap);
    }


    /**
     * In case the X-Axis IF 2 Fields:
     *    - Pick each node for the Level 2 of the chart to  extract the name for each series.
     *    - There can be one Series for each level 2 value discovered. Every series is created
     *      with the same stackName, the label of the first Y-axis field.
     *    - Parse the first sub-tree at level 1 to determine the categories (i.e. xAxis). Fill in
     *      the data for each series with a dummy y-value of 0.
     *    - For each series in the seriesMap, set the dataPoint at the correct location in the series.
     *
     * The resultTree would look like
     *          result
     *                X1    X2
     *                    name2: val1, name3: val2
     *                    .
     *                    .
     *                    .
     *                    namen: valm-2
     *                X2    name1: val1, name3: val2
     *                    .
     *                    .
     *                    .
     *                    namen: valm-1
     *                      .
     *                      .
     *                      .
     *                X2    name1: val1, name2: val2
     *                    .
     *                    .
     *                    .
     *                    namen: valm
     *
     *                .
     *         Xn X2    name1: val1, name2: val2
     *                    .
     *                    .
     *                    .
     *                    namen: valm
     *
     *
     * In case the widget has a single series populateHighChartsSeriesForTwoFieldsOnXCase() produces
     * the following series in the adqlHighChartResponse:
     *
     *    series: [{
     *         id: 1,
     *         name: abc,
     *         data: [
     *              {
     *                  id: 1.,
     *                  name: 'X11'
     *                  y: 20
     *                  stackName: X1
     *              }
     *         ]
     *    }],
     *    xaxis: {
     *        categories: ['category_name_1', 'category_name_2', ..]
     *    }
     *
     * If there are multiple series, then each series, the tree branches would look like:
     *
     *  series: [
     *      {
     *          id: id0
     *          name: name0, // Name of the STACK label.
     *          stack: name0,
     *          data: [
     *              {
     *                  id: a,
     *                  name: 1,
     *                  y: 10
     *              },
     *              {
     *                  id: b,
     *                  name: 2,
     *                  y: 10
     *              },
     *              {
     *                  id: c,
     *                  name: 3,
     *                  y: 10
     *              }
     *          ]
     *      },
     *      {
     *          id: id1,
     *          name: name1, // Name of the STACK label,
     *          stack: name1,
     *          data: [
     *              {
     *                  id: d,
     *                  name: 1.,
     *                  y: 15
     *              },
     *              {
     *                  id: e,
     *                  name: 2,
     *                  y: 15
     *              },
     *              {
     *                  id: f,
     *                  name: 3,
     *                  y: 15
     *              }
     *          ]
     *      }
     *  ]
     *  xAxis: {
     *      categories: [ 1, 2, 3]
     *  }
     *
     * @param adqlHighChartResponse
     */


    protected void populateHighChartsSeriesForTwoFieldsOnXCase(ADQLHighChartResponse adqlHighChartResponse) {
        // With two X fields and more than one Y field, no series are produced at all and no error
        // is returned.
        if (AnalyticsUtil.getYAxisFieldsCount(adqlHighChartResponse) > 1) {
            // More than one Y-axis field is not supported with two fields on X
            return;
        }


        // Order matters here. Series must exist before they are padded, and padding must place one
        // point per level-one node before addDataPointsForTwoFieldOnXCase overwrites points by
        // index.
        Map<String, AnalyticsHighChartSeries> seriesMap = new HashMap<>();

        // create empty series with stacks for all the fields in X1
        createAllSeriesForTwoFieldOnXCase(adqlHighChartResponse, seriesMap);

        // now initialize data points for each of the series.
        initializeSeriesForTwoFieldOnXCase(adqlHighChartResponse, seriesMap);

        // now populate the data points for each stack(series) at the right location
        addDataPointsForTwoFieldOnXCase(adqlHighChartResponse, seriesMap);

    }

    /**
     * This method populates the second level series. The outer pie chart represents
     * these aggregate values as {range1, range2, range3} followed by the individual
     * values of the counter attribute specified.
     *
     * Logically there are 2 series. To distinguish then this method assumes they have different
     * id. The first series represents the aggregation of second series and hence the id of first series
     * can be same as the value of the second series data point.
     *
     *   For example, a SERIES pie (2 fields) with RANGE 0 500ms, RANGE 0 1000ms, RANGE 0 1500ms, RANGE 0 2000ms comprises of:
     *      Series 1: Every data point represents {range1 g, range1p) aggregate value.
     *                (range1, metric label), (range2, metric label), (range3, metric label)
     *      Series 2: Every data point represents {range1-i, range1p-i) value. Here 'i' is the id of the series
     *                (range-11, metric-11), (range-12, metric-12), (range-21, metric-21), (range-22, metric-22)
     *
     *      Series 1 UI Data Object:
     * <pre>
     *             {
     *                 id: outer,
     *                 name: 'metricLabel',
     *                 data: [
     *                          {name: range1,
     *                           value: aggregate
     *                           id: outer,
     *                          },
     *                          {name: range2,
     *                           value: aggregate
     *                           id": outer
     *                          },
     *                         {name: range3,
     *                          value: aggregate
     *                          id: outer
     *                         }
     *                     ]
     *              }
     * </pre>
     * Series 2 UI Data Object:
     * <pre>
     *          {
     *              id: inner,
     *              name: 'metricLabel1',
     *              data: [
     *                          {
     *                              name: range11,
     *                              value: metric11,
     *                              id: id11,
     *                              parentId: outer
     *                          },
     *                          {
     *                              name: range12,
     *                              value: metric12,
     *                              id": id1m
     *                              parentId: outer
     *                          },
     *                      ]
     *          }
     *          {
     *              id: inner2,
     *              name: 'metricLabel',
     *              data: [
     *                          {
     *                              name: range21,
     *                              value: metric21,
     *                              id: id21,
     *                              parentId: outer
     *                          },
     *                          {
     *                              name: range2n,
     *                              value: metric2n,
     *                              id": id2m
     *                              parentId: outer
     *                          },
     *                      ]
     *          }
     * </pre>
     *
     * Note: One could have named the series ids of above to be the same as they form
     * the same series but in two levels.
     *
     * @param firstLevelSeries
     * @param secondLevelSeries
     * @param resultAggregation
     * @param levelOneNodes
     */
    protected void populateTwoLevelSeries(AnalyticsHighChartSeries firstLevelSeries,
                                             AnalyticsHighChartSeries secondLevelSeries,
                                             Collection<ADQLAggregationNode> levelOneNodes,
                                             String resultAggregation) {
        // calculateTotal must run before getTotal, because the total depends on resultAggregation.
        // Level-one points have no parent. Level-two points carry the level-one id as parentId,
        // which links each outer slice to its inner one.
        for (ADQLAggregationNode xAxisNodeLevelOne : levelOneNodes) {
            // calculate aggregate value according to the aggregation enum
            xAxisNodeLevelOne.calculateTotal(resultAggregation);
            //Add aggregate value to series 1
            firstLevelSeries.addDataPoint(xAxisNodeLevelOne.getId(),
                    xAxisNodeLevelOne.getValue(), // name of aggregator e.g. 'range 10.0'
                    xAxisNodeLevelOne.getTotal(),  // aggregate value,
                    null);

            // Leaf children are counters, not group values, so only non-leaf children become
            // level-two points. For root → A → {x, y}, the first series gets A and the second gets
            // x and y, both with parent A.
            for (ADQLAggregationNode xAxisNodeLevelTwo : xAxisNodeLevelOne.getChildren()) {
                if (!xAxisNodeLevelTwo.isLeafNode()) {
                    xAxisNodeLevelTwo.calculateTotal(resultAggregation);
                    // add all values for outer series
                    secondLevelSeries.addDataPoint(xAxisNodeLevelTwo.getId(),
                            xAxisNodeLevelTwo.getValue(), // value of counter
                            xAxisNodeLevelTwo.getTotal(), // counter value
                            xAxisNodeLevelOne.getId()); // parent id
                }
            }
        }
    }


    /**
     * For a response with no fields on X-axis, the high chart response has
     * one level data points. This method creates one series for every YAxisfield available in the
     * ADQLRawResponse.
     *
     * @param adqlHighChartResponse
     * @param seriesMap
     */
    protected void createAllSeriesForNoFieldOnXCase(ADQLHighChartResponse adqlHighChartResponse,
                                                       Map<String, AnalyticsHighChartSeries> seriesMap) {
        // create a series for each field on Y-axis (aggregated field)
        int fieldsLength = adqlHighChartResponse.getFields().length;
        // Starts at the first aggregated field, so group-by fields never get a series. With fields
        // [app, calls, errors] and a start index of 1, this creates "calls" and "errors".
        for (int yAxisAggregationFieldIndex = AnalyticsUtil.getYAxisAggregationFieldsStartIndex(adqlHighChartResponse);
             yAxisAggregationFieldIndex < fieldsLength; yAxisAggregationFieldIndex++) {
            // The label serves as the series id, name and stack, and also as the map key.
            String seriesName = adqlHighChartResponse.getFields()[yAxisAggregationFieldIndex].getLabel();
            AnalyticsHighChartSeries series = adqlHighChartResponse.addSeries(widgetType,
                    seriesName, seriesName, seriesName);
            seriesMap.put(seriesName, series);
        }
    }

    /**
     * For a response with one field on the X-axis, the high chart response
     * has one series per field on the Y-axis. Every series has data points equal to
     * the number of nodes under every BA node of the tree. This method creates one
     * series for every YAxisfield available in the ADQLRawResponse.
     *
     * Note: For a response with 3 Y-axis field and one X-axis field, the High Chart
     * response has 3 Series, one per Y-axis column. seriesId, serieName is same as
     * Y-axis field Label while data[i].name field = X-axis BA node value.
     *
     * @param adqlHighChartResponse
     * @param seriesMap a map of label to Series
     */

    protected void createAllSeriesForOneFieldOnXCase(ADQLHighChartResponse adqlHighChartResponse,
                                                        Map<String, AnalyticsHighChartSeries> seriesMap) {
        // The set of series does not depend on the X field: there is one per Y field, exactly as
        // with zero X fields.
        createAllSeriesForNoFieldOnXCase(adqlHighChartResponse, seriesMap);
    }

    /**
     * For a response with two fields on the X-axis, the number of series in the response is equal to
     * the number of distinct 2nd level values. This method creates empty series for every 2nd level
     * value in the ADQLRawResponse tree.
     *
     * @param adqlHighChartResponse
     * @param seriesMap a map of 2nd level label to Series
     */

    private void createAllSeriesForTwoFieldOnXCase(ADQLHighChartResponse adqlHighChartResponse,
                                                      Map<String, AnalyticsHighChartSeries> seriesMap) {
        // fetch the FIRST aggregation field
        int yAxisAggregationFieldIndex = AnalyticsUtil.getYAxisAggregationFieldsStartIndex(adqlHighChartResponse);
        // Every series shares the first Y field's label as its stack name.
        String stackName = adqlHighChartResponse.getFields()[yAxisAggregationFieldIndex].getLabel();

        ADQLAggregationNode rootResultNode = adqlHighChartResponse.getResults();
        for (ADQLAggregationNode xAxisNodeLevelOne : rootResultNode.getChildren()) {
            for (ADQLAggregationNode xAxisNodeLevelTwo : xAxisNodeLevelOne.getChildren()) {
                String seriesName = xAxisNodeLevelTwo.getValue();
                // Nodes without a value are skipped, so counter leaves never become series.
                if (seriesName != null) {
                    // A level-two value seen under several level-one nodes yields only one series.
                    // The response keeps first-seen order even though the map is a HashMap.
                    if (!seriesMap.containsKey(xAxisNodeLevelTwo.getValue())) {
                        AnalyticsHighChartSeries series = adqlHighChartResponse.addSeries(widgetType,
                                seriesName,
                                seriesName,
                                stackName);
                        seriesMap.put(xAxisNodeLevelTwo.getValue(), series);
                    }
                }
            }
        }
    }

    /**
     * When 2 x-axis fields are present for a single yAxis Field, we see groups of bar charts.
     * After we discovered the categories for each bar, we need to make sure that data points are added to each series
     * in the same order as the categories. For each dataPoint added initialize the y value to 0.
     *
     * @param adqlHighChartResponse ADQLHighChartResponse raw response with empty series
     * @param seriesMap             Map of series name to ADQLHighChartSeries Object.
     */

    private void initializeSeriesForTwoFieldOnXCase(ADQLHighChartResponse adqlHighChartResponse, Map<String,
            AnalyticsHighChartSeries> seriesMap) {

        ADQLAggregationNode rootResultNode = adqlHighChartResponse.getResults();
        // Iterate over the seriesMap. Each series is present in the seriesMap
        for (AnalyticsHighChartSeries series : seriesMap.values()) {
            // Each series gets one zero point per level-one node, in tree order, so index i means
            // the i-th level-one node in every series. A series with no value under some level-one
            // node keeps 0 at that position.
            for (ADQLAggregationNode xAxisNodeLevelOne : rootResultNode.getChildren()) {
                series.addDataPoint(series.getId(),
                        xAxisNodeLevelOne.getValue(),
                        (double) 0,
                        null); // Just initialized. Filled in subsequent loop.
            }
        }
    }

    /**
     * This method adds one data point per aggregation node at level 1 in the tree, each to the series
     * of its Y-axis field. Data point contains id, name, parentId and y Aggregated field
     *
     * @param adqlHighChartResponse the raw ADQL response
     * @param seriesMap created earlier
     */

    private void addDataPointsForNoFieldOnXCase(ADQLHighChartResponse adqlHighChartResponse,
                                                   Map<String, AnalyticsHighChartSeries> seriesMap) {
        ADQLAggregationNode rootResultNode = adqlHighChartResponse.getResults();
        // Next step is to add the data points to every series identified in the seriesMap.
        // Note that for the given seriesId, one can identify the aggregation field whose data
        // points will now be added.
        int yAxisAggregationFieldIndex = AnalyticsUtil.getYAxisAggregationFieldsStartIndex(adqlHighChartResponse);
        // Assumes the root's children are the counters of a single row, in field order: child i
        // goes to the series of field start + i. The root must therefore have no more children
        // than there are Y fields.
        for (ADQLAggregationNode aggregationNode : rootResultNode.getChildren()) {
            String seriesName = adqlHighChartResponse.getFields()[yAxisAggregationFieldIndex].getLabel();
            AnalyticsHighChartSeries series = seriesMap.get(seriesName);
            // The data point is named with the series label, because there is no X value to use.
            series.addDataPoint(aggregationNode.getId(),
                    seriesName,
                    aggregationNode.getTotal(),
                    null);
            // increment the field index for the next series
            yAxisAggregationFieldIndex++;
        }
    }

    /**
     * This method adds the data point to each and every series of the seriesMap created. Each series
     * has data points equal to the number of nodes corresponding to every BA node at level 1 in the tree.
     * Data point contains id, name, parentId and y Aggregated field
     *
     * @param adqlHighChartResponse the raw ADQL response
     * @param seriesMap created earlier
     */
    private void addDataPointsForOneFieldOnXCase(ADQLHighChartResponse adqlHighChartResponse,
                                                    Map<String, AnalyticsHighChartSeries> seriesMap) {
        ADQLAggregationNode rootResultNode = adqlHighChartResponse.getResults();
        int yAxisAggregationFieldStartingIndex = AnalyticsUtil.getYAxisAggregationFieldsStartIndex(adqlHighChartResponse);
        // The field index restarts for every level-one node, so its i-th counter child goes to the
        // i-th Y field. With fields [app, calls, errors] and node A holding [c0, c1], c0 goes to
        // "calls" and c1 goes to "errors".
        for (ADQLAggregationNode xAxisNodeLevelOne : rootResultNode.getChildren()) {
            // set the current field to be the starting field index
            int yAxisAggregationFieldIndex = yAxisAggregationFieldStartingIndex;

            // Create a data point for every child node.
            for (ADQLAggregationNode aggregationNode : xAxisNodeLevelOne.getChildren()) {
                String seriesName = adqlHighChartResponse.getFields()[yAxisAggregationFieldIndex].getLabel();
                AnalyticsHighChartSeries series = seriesMap.get(seriesName);
                // Named after the level-one value, which becomes the category on the X axis.
                series.addDataPoint(xAxisNodeLevelOne.getId(),
                        xAxisNodeLevelOne.getValue(),
                        aggregationNode.getTotal(),
                        null);
                // increment the field index for the next series
                yAxisAggregationFieldIndex++;
            }
        }
    }

    /**
     * For each data point in the series, find out which subTree of level 1 does this series belong to.
     *
     * @param adqlHighChartResponse raw DADQL response
     * @param seriesMap series map of series name to series object
     */
    private void addDataPointsForTwoFieldOnXCase(ADQLHighChartResponse adqlHighChartResponse,
                                                    Map<String, AnalyticsHighChartSeries> seriesMap) {

        ADQLAggregationNode rootResultNode = adqlHighChartResponse.getResults();
        // Tracks the position of the level-one node. It must match the padding order, which
        // iterated the same children in the same sequence.
        int xAxisNodeLevelOneIndex = 0;
        for (ADQLAggregationNode xAxisNodeLevelOne : rootResultNode.getChildren()) {
            for (ADQLAggregationNode xAxisNodeLevelTwo : xAxisNodeLevelOne.getChildren()) {
                String seriesName = xAxisNodeLevelTwo.getValue();
                if (seriesName != null) {
                    AnalyticsHighChartSeries series = seriesMap.get(seriesName);
                    // With the single Y field there is one counter child. If there were more, each
                    // would overwrite the same slot and the last one would win.
                    for (ADQLAggregationNode aggregationNode : xAxisNodeLevelTwo.getChildren()) {
                        // add the current aggregation data point
                        series.setDataPoint(xAxisNodeLevelOneIndex,
                                xAxisNodeLevelTwo.getId(),
                                xAxisNodeLevelOne.getValue(),
                                aggregationNode.getTotal(),
                                xAxisNodeLevelTwo.getParentId());
                    }
                }
            }
            // Advances for every level-one node, even one without matching children, so positions
            // stay aligned with the padded points.
            xAxisNodeLevelOneIndex++;
        }
    }
}
