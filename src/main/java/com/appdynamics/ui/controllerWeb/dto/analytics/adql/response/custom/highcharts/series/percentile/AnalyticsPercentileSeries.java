/*
 * Holds the points of one percentile series whose x value is turned from text into a number before
 * it is stored. A range such as "10-20" keeps only its lower bound, and text that is not a number
 * yields no point, so add and set then do nothing rather than fail. The parent id is ignored.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.percentile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.AnalyticsHighChartSeries;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsPercentileSeries extends AnalyticsHighChartSeries {
    private List<AnalyticsPercentileSeriesData> data = new ArrayList<>();

    public AnalyticsPercentileSeries(String id, String name, String stack) {
        super(id, name, stack);
    }

    @Override
    public void addDataPoint(String id, String xAxisValue, Double yAxisValue, String parentId) {
        Double minXAxisValue = this.extractMinXAxisValueAsDouble(xAxisValue);
        // Unparseable x values are skipped without error, so the list may hold fewer points than
        // there were calls to addDataPoint.
        if(minXAxisValue != null) {
            this.data.add(new AnalyticsPercentileSeriesData(id, minXAxisValue, yAxisValue));
        }
    }

    @Override
    public List<AnalyticsPercentileSeriesData> getData() {
        return this.data;
    }

    @Override
    public void setDataPoint(int index, String id, String xAxisValue, Double yAxisValue, String parentId) {
        Double minXAxisValue = this.extractMinXAxisValueAsDouble(xAxisValue);
        if(minXAxisValue != null) {
            // When the x value cannot be parsed, the existing point at index is left unchanged.
            this.data.set(index, new AnalyticsPercentileSeriesData(id, minXAxisValue, yAxisValue));
        }
    }

    private Double extractMinXAxisValueAsDouble(String xAxisValue) {
        // Example: "10-20" splits into "10" and "20", and only the lower bound "10" goes on to be
        // parsed as 10.0; text without a dash is parsed as it stands.
        if(xAxisValue.contains("-")) {
            String[] numericRange = xAxisValue.split("-");
            xAxisValue=numericRange[0];
        }
        try {
            Double minXAxisValue = Double.valueOf(xAxisValue);
            return minXAxisValue;
        } catch (java.lang.NumberFormatException e) {
            return null;
        }
    }

    public void setData(List<AnalyticsPercentileSeriesData> data) {
        this.data = data;
    }
}
