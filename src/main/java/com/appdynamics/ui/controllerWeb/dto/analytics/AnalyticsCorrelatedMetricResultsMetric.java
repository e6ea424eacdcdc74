/*
 * Converts one metric of a correlation result into a UI form. It copies the metric's path, id,
 * name and Pearson correlation score and takes the rank from the caller. It also turns the
 * metric's map of time strings to values into a list of time slices sorted by time.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.analytics.shared.rest.client.metric.MetricCorrelationClient;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsCorrelatedMetricResultsMetric {
    private String path;
    private int id;
    private long appId;
    private List<AnalyticsCorrelatedMetricResultsMetricTimeSlice> timeSlices;
    private String name;
    private float pearsonCorrelationScore;
    private int rank;

    /**
     * The rank is unboxed into an int, so passing null throws NullPointerException.
     */
    public AnalyticsCorrelatedMetricResultsMetric(MetricCorrelationClient.CorrelatedMetricResultsMetric metric, Integer rank) {
        this.path = metric.getPath();
        this.id = metric.getId();
        this.name = metric.getName();
        this.pearsonCorrelationScore = metric.getPearson_corr();
        this.rank = rank;

        // Map entries come in the map's own iteration order, which need not be chronological, so
        // the sort below puts them in time order.
        List<AnalyticsCorrelatedMetricResultsMetricTimeSlice> tsArr = new ArrayList<>(metric.getTs().size());
        for (Map.Entry<String, Integer> entry : metric.getTs().entrySet()) {
            AnalyticsCorrelatedMetricResultsMetricTimeSlice obj = new AnalyticsCorrelatedMetricResultsMetricTimeSlice(entry.getKey(), entry.getValue());
            tsArr.add(obj);
        }
        this.timeSlices = tsArr;
        Collections.sort(this.timeSlices, new Comparator<AnalyticsCorrelatedMetricResultsMetricTimeSlice>() {
            public int compare(AnalyticsCorrelatedMetricResultsMetricTimeSlice o1,
                               AnalyticsCorrelatedMetricResultsMetricTimeSlice o2) {
                // Long.compare orders timestamps ascending; for example, slices at 3000 ms and
                // 1000 ms end up in the order 1000, 3000.
                return Long.compare(o1.getTimestamp(), o2.getTimestamp());
            }
        });
    }

    public String getPath() {
        return path;
    }

    public int getId() {
        return id;
    }

    public long getAppId() {
        return appId;
    }

    public List<AnalyticsCorrelatedMetricResultsMetricTimeSlice> getTimeSlices() {
        return timeSlices;
    }

    public String getName() {
        return name;
    }

    public float getPearsonCorrelationScore() {
        return pearsonCorrelationScore;
    }

    public int getRank() { return rank; }

}
