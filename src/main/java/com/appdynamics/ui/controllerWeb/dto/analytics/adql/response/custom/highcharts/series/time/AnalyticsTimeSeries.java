/*
 * Holds the points of one time series whose x value is turned into epoch milliseconds. Text is
 * first read as a whole number of milliseconds and, failing that, as an ISO 8601 date. A value
 * that is neither, or a null value, adds no point and replaces none. Points are stored without an
 * id, and the parent id is ignored.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.time;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.AnalyticsHighChartSeries;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsTimeSeries extends AnalyticsHighChartSeries {
    private List<AnalyticsTimeSeriesData> data = new ArrayList<>();

    /**
     * Left out of the JSON output and the generated types because it is only used for parsing. One
     * instance serves every call on this series.
     */
    @JsonIgnore
    @TSCodeGen(exclude = true)
    private ISO8601DateFormat dateFormat = new ISO8601DateFormat();

    public AnalyticsTimeSeries(String id, String name, String stack) {
        super(id, name, stack);
    }

    @Override
    public void addDataPoint(String id, String xAxisValue, Double yAxisValue, String parentId) {
        Long timeInMilliSeconds = getMsFromValue(xAxisValue);
        if(timeInMilliSeconds != null) {
            // The incoming id is not kept, so every time point is stored with a null id.
            this.data.add(new AnalyticsTimeSeriesData(null, timeInMilliSeconds, yAxisValue));
        }
    }

    @Override
    public List<AnalyticsTimeSeriesData> getData() {
        return this.data;
    }

    @Override
    public void setDataPoint(int index, String id, String xAxisValue, Double yAxisValue, String parentId) {
        Long timeInMilliSeconds = getMsFromValue(xAxisValue);
        if(timeInMilliSeconds != null) {
            // If the value cannot be read as a time, the point at index stays as it was.
            this.data.set(index, new AnalyticsTimeSeriesData(null, timeInMilliSeconds, yAxisValue));
        }
    }

    private Long getMsFromValue(String value) {
        Long timeInMilliSeconds = null;

        if(value != null) {
            // Example: "1500000000000" parses directly to that many milliseconds. Date text makes
            // tryParse return null rather than throw, so it falls through to the ISO 8601 parser.
            timeInMilliSeconds = Longs.tryParse(value);

            if (timeInMilliSeconds == null) {
                timeInMilliSeconds = convertISO8601DateToMiliSecondsFormat(value);
            }
        }

        return timeInMilliSeconds;
    }

    private Long convertISO8601DateToMiliSecondsFormat(String xAxisTimeValue) {
        try {
            Long timeInMilliSeconds = dateFormat.parse(xAxisTimeValue).getTime();
            return timeInMilliSeconds;
        } catch (Exception e) {
            return null;
        }
    }

    public void setData(List<AnalyticsTimeSeriesData> data) {
        this.data = data;
    }
}
