/*
 * Describes one data series as a mutable bean: its series type, metric type, display name and
 * naming flag, colour palette, axis position, and a MetricMatchCriteriaTemplate that selects the
 * metrics. Unlike the widget templates it does not extend WidgetTemplate. Each accessor reads or
 * writes a single field directly, and every field is a reference type that starts as null.
 */
package com.appdynamics.platform.dashboard.template;

import com.fenvetra.ee.controller.api.constants.CustomDashboardGraphSeriesType;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.customdashboard.ColorPalette;
import com.fenvetra.ee.controller.api.dto.dashboard.AxisPosition;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.MetricMatchCriteriaTemplate;

public class DataSeriesTemplate {

    private CustomDashboardGraphSeriesType seriesType;
    private PolicyTemplateType metricType;
    private Boolean showRawMetricName;
    private ColorPalette colorPalette;
    private String name;
    /**
     * The criteria object is stored and returned by reference, so changes made through
     * getMetricMatchCriteriaTemplate affect this series directly.
     */
    private MetricMatchCriteriaTemplate metricMatchCriteriaTemplate;
    private AxisPosition axisPosition;

    public CustomDashboardGraphSeriesType getSeriesType() {
        return seriesType;
    }

    public void setSeriesType(CustomDashboardGraphSeriesType seriesType) {
        this.seriesType = seriesType;
    }

    public PolicyTemplateType getMetricType() {
        return metricType;
    }

    public void setMetricType(PolicyTemplateType metricType) {
        this.metricType = metricType;
    }

    /**
     * The result may be null, meaning the flag was never set, which is distinct from false.
     */
    public Boolean getShowRawMetricName() {
        return showRawMetricName;
    }

    public void setShowRawMetricName(Boolean showRawMetricName) {
        this.showRawMetricName = showRawMetricName;
    }

    public ColorPalette getColorPalette() {
        return colorPalette;
    }

    public void setColorPalette(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MetricMatchCriteriaTemplate getMetricMatchCriteriaTemplate() {
        return metricMatchCriteriaTemplate;
    }

    public void setMetricMatchCriteriaTemplate(MetricMatchCriteriaTemplate metricMatchCriteriaTemplate) {
        this.metricMatchCriteriaTemplate = metricMatchCriteriaTemplate;
    }

    public AxisPosition getAxisPosition() {
        return axisPosition;
    }

    public void setAxisPosition(AxisPosition axisPosition) {
        this.axisPosition = axisPosition;
    }
}
