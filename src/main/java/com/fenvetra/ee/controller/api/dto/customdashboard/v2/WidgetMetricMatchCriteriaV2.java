/*
 * Links one dashboard widget to a metric match criteria and carries how the matched series are
 * drawn: series type, axis position, whether the raw metric name is shown, a metric type and a
 * colour palette. The widget is named both by a GUID string and by numeric widget and dashboard
 * ids. Every member only stores or returns a field, so callers may fill it in any order, and
 * nothing here checks that the ids and the GUID agree.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.CustomDashboardGraphSeriesType;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.customdashboard.ColorPalette;
import com.fenvetra.ee.controller.api.dto.dashboard.AxisPosition;

@AS3CodeGen (exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class WidgetMetricMatchCriteriaV2 extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    private String widgetGuid;

    // The numeric ids are primitives, so they read as 0 until set, while the GUID and the other
    // object fields read as null.
    private long widgetId;

    private long dashboardId;

    // The criteria object is stored by reference, so later changes the caller makes to it are seen
    // through this holder.
    private MetricMatchCriteria metricMatchCriteria;

    private CustomDashboardGraphSeriesType seriesType;

    private AxisPosition axisPosition;

    // Boxed so that null can mean no choice was made, as distinct from false.
    private Boolean showRawMetricName;

    private PolicyTemplateType metricType;

    // Stored as given, with no fallback palette applied here, so this stays null until
    // setColorPalette is called.
    private ColorPalette colorPalette;

    public String getWidgetGuid()
    {
        return widgetGuid;
    }

    public void setWidgetGuid( String widgetGuid )
    {
        this.widgetGuid = widgetGuid;
    }

    public long getWidgetId()
    {
        return widgetId;
    }

    public void setWidgetId( long widgetId )
    {
        this.widgetId = widgetId;
    }

    public long getDashboardId()
    {
        return dashboardId;
    }

    public void setDashboardId( long dashboardId )
    {
        this.dashboardId = dashboardId;
    }

    public MetricMatchCriteria getMetricMatchCriteria()
    {
        return metricMatchCriteria;
    }

    public void setMetricMatchCriteria( MetricMatchCriteria metricMatchCriteria )
    {
        this.metricMatchCriteria = metricMatchCriteria;
    }

    public CustomDashboardGraphSeriesType getSeriesType()
    {
        return seriesType;
    }

    public void setSeriesType( CustomDashboardGraphSeriesType seriesType )
    {
        this.seriesType = seriesType;
    }

    public AxisPosition getAxisPosition()
    {
        return axisPosition;
    }

    public void setAxisPosition( AxisPosition axisPosition )
    {
        this.axisPosition = axisPosition;
    }

    public Boolean getShowRawMetricName()
    {
        return showRawMetricName;
    }

    public void setShowRawMetricName( Boolean showRawMetricName )
    {
        this.showRawMetricName = showRawMetricName;
    }

    public PolicyTemplateType getMetricType()
    {
        return metricType;
    }

    public void setMetricType( PolicyTemplateType metricType )
    {
        this.metricType = metricType;
    }

    public ColorPalette getColorPalette()
    {
        return colorPalette;
    }

    public void setColorPalette(ColorPalette colorPalette)
    {
        this.colorPalette = colorPalette;
    }
}
