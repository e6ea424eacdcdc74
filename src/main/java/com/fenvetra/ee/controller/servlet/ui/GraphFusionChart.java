/*
 * Builds chart XML for a graph widget from a DashboardGraphWidgetUIState. The constructor copies
 * the title, axis labels, legend, background colours, time-range and compact-mode settings into
 * fields. The overridden populateAttributes first lets the base class write its attributes and
 * then writes these fields as chart attributes. The overridden appendData adjusts each series
 * element that the base class creates, drawing baseline series as thin dashed lines. The x-axis
 * label can carry the widget's formatted time range, which is read from the state when attributes
 * are populated, not when the chart is constructed.
 */
package com.fenvetra.ee.controller.servlet.ui;

import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGraphWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.LegendPosition;
import com.fenvetra.ee.controller.api.dto.dashboard.GraphSeries;
import com.fenvetra.ee.controller.beans.ui.UIUtil;

import org.w3c.dom.Element;

public class GraphFusionChart extends AFusionChart {

    /**
     * Prints the XML for a sample state that has both axis labels and a visible legend, using a
     * time offset of 0.
     */
    public static void main(String[] args) {
        DashboardGraphWidgetUIState widgetUIState = new DashboardGraphWidgetUIState();
        widgetUIState.setHorizontalAxisLabel("x axis");
        widgetUIState.setVerticalAxisLabel("y axis");
        widgetUIState.setShowLegend(true);
        GraphFusionChart cc = new GraphFusionChart(widgetUIState, 0);
        System.out.println(cc.toXMLString());
    }

    private String xAxisName = "";

    private String yAxisName = "";

    private boolean showValues = false;

    private boolean showYAxisValues = true;
    
    private boolean showXAxisValues = true;

    private boolean showLegend = false;

    /**
     * This count is written as legendNumColumns only when the legend is shown.
     */
    private int legendColumnCount;

    /**
     * Stays null when the state gives no legend position; otherwise the constructor sets it to
     * "bottom" or "right".
     */
    private String legendPosition = null;

    private boolean drawAnchors = true;

    /**
     * Packed RGB values for the canvas background. When non-null, they are turned into
     * canvasBgColor with an angle of 90.
     */
    private int[] backgroundColors = null;

    /**
     * When true, populateAttributes appends the formatted time range to the x-axis label.
     */
    private boolean showTimeRange = true;
    
    public GraphFusionChart(DashboardGraphWidgetUIState widgetUIState, long graphTimeOffset) {
        super(widgetUIState, graphTimeOffset);

        setCaption(widgetUIState.getTitle());
        setxAxisName(widgetUIState.getHorizontalAxisLabel());
        setyAxisName(widgetUIState.getVerticalAxisLabel());
        // For graphs, values over points are always turned off and anchors are always enabled,
        // whatever the state holds.
        setShowValues(false);
        setBackgroundColors(widgetUIState.getBackgroundColors());
        setShowLegend(widgetUIState.getShowLegend());
        setShowTimeRange(widgetUIState.getShowTimeRange());
        setDrawAnchors(true);

        if(widgetUIState != null) {
            if(widgetUIState.getLegendPosition() != null) {
            	// Only POSITION_RIGHT maps to "right"; POSITION_BOTTOM and any other enum value
            	// both give "bottom".
            	if(widgetUIState.getLegendPosition() == LegendPosition.POSITION_BOTTOM) {
                setLegendPosition("bottom");
            }
            	else if(widgetUIState.getLegendPosition() == LegendPosition.POSITION_RIGHT) {
                setLegendPosition("right");
            }
            	else {
                setLegendPosition("bottom");
            }
            }
            setLegendColumnCount(widgetUIState.getLegendColumnCount());
        } else {
            setLegendColumnCount(AFusionChart.DEFAULT_LEGEND_COLUMN_COUNT);
            setLegendPosition(AFusionChart.DEFAULT_LEGEND_POSITION);
        }
        
        // Compact mode hides the value labels on both axes. populateAttributes writes these flags
        // as showLabels and showYAxisValues.
        setShowYAxisValues(!widgetUIState.getCompactMode());
        setShowXAxisValues(!widgetUIState.getCompactMode());
    }

    public String getxAxisName() {
        return xAxisName;
    }

    public void setxAxisName(String xAxisName) {
        this.xAxisName = xAxisName;
    }

    public String getyAxisName() {
        return yAxisName;
    }

    public void setyAxisName(String yAxisName) {
        this.yAxisName = yAxisName;
    }

    public boolean isShowValues() {
        return showValues;
    }

    public void setShowValues(boolean showValues) {
        this.showValues = showValues;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isDrawAnchors() {
        return drawAnchors;
    }

    public void setDrawAnchors(boolean drawAnchors) {
        this.drawAnchors = drawAnchors;
    }

    public int[] getBackgroundColors() {
        return backgroundColors;
    }

    public void setBackgroundColors(int[] backgroundColors) {
        this.backgroundColors = backgroundColors;
    }

    public boolean isShowTimeRange() {
        return showTimeRange;
    }

    public void setShowTimeRange(boolean showTimeRange) {
        this.showTimeRange = showTimeRange;
    }

    public boolean isShowYAxisValues() {
        return showYAxisValues;
    }

    public void setShowYAxisValues(boolean showYAxisValues) {
        this.showYAxisValues = showYAxisValues;
    }

    public boolean isShowXAxisValues() {
        return showXAxisValues;
    }

    public void setShowXAxisValues(boolean showXAxisValues) {
        this.showXAxisValues = showXAxisValues;
    }

    public int getLegendColumnCount() {
        return legendColumnCount;
    }

    public void setLegendColumnCount(int legendColumnCount) {
        this.legendColumnCount = legendColumnCount;
    }

    public String getLegendPosition() {
        return legendPosition;
    }

    public void setLegendPosition(String legendPosition) {
        this.legendPosition = legendPosition;
    }

    @Override
    protected Element appendData(Element parentElement, GraphSeries seriesData, String category) {
        // baseline series are drawn as thin dashed lines
        Element seriesElement = super.appendData(parentElement, seriesData, category);
        // super may return null and the series may be null, so both are checked first. Only
        // baseline series change: they get thickness 1 with dashes and gaps of 3, while other
        // series are returned untouched.
        if (seriesElement != null && seriesData != null && seriesData.getIsBaselineData()) {
            seriesElement.setAttribute(FusionChartsUtil.ATTR_DATASET_DASHED_LINE, FusionChartsUtil.VALUE_TRUE);
            seriesElement.setAttribute(FusionChartsUtil.ATTR_DATASET_LINE_THICKNESS, "1");
            seriesElement.setAttribute(FusionChartsUtil.ATTR_DATASET_DASHED_LINE_GAP, "3");
            seriesElement.setAttribute(FusionChartsUtil.ATTR_DATASET_DASHED_LINE_LENGTH, "3");
        }
        return seriesElement;
    }

    @Override
    protected void populateAttributes() {
        super.populateAttributes();

        // With xAxisName "x axis", the label becomes "x axis" followed by a space and the
        // formatted time range. With a null or empty name, the label is the time range alone.
        if (showTimeRange) {
            if (getxAxisName() != null && getxAxisName().length() > 0) {
                StringBuilder sb = new StringBuilder(getxAxisName());
                sb.append(" ").append(getTimeRangeLabel((DashboardGraphWidgetUIState) getWidgetUIState()));
                setChartAttribute(FusionChartsUtil.ATTR_CHART_XAXIS_LABEL, sb.toString());    
            } else {
                setChartAttribute(FusionChartsUtil.ATTR_CHART_XAXIS_LABEL, getTimeRangeLabel((DashboardGraphWidgetUIState) getWidgetUIState()));
            }
        } else {
            // When the time range is off, a null or empty axis name leaves xAxisName unset.
            if (getxAxisName() != null && getxAxisName().length() > 0) {
                setChartAttribute(FusionChartsUtil.ATTR_CHART_XAXIS_LABEL, getxAxisName());
            }
        }


        // A null or empty y-axis name leaves yAxisName unset.
        if (getyAxisName() != null && getyAxisName().length() > 0) {

            setChartAttribute(FusionChartsUtil.ATTR_CHART_YAXIS_LABEL, getyAxisName());
        }

        setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_VALUES, isShowValues());
        setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_LEGEND, isShowLegend());
        // Legend shadow, position and column count are written only for a visible legend, and a
        // null position is passed through as it is.
        if(isShowLegend()) {
            setChartAttribute(FusionChartsUtil.ATTR_CHART_LEGEND_SHADOW, false);            
            setChartAttribute(FusionChartsUtil.ATTR_CHART_LEGEND_POSITION, getLegendPosition());
            setChartAttribute(FusionChartsUtil.ATTR_CHART_LEGEND_COLUMN_COUNT, "" + getLegendColumnCount());
        }
        setChartAttribute(FusionChartsUtil.ATTR_CHART_DRAW_ANCHORS, drawAnchors);
        setChartAttribute(FusionChartsUtil.ATTR_CHART_ANCHOR_ALPHA, "0"); // always hide the anchors
        setChartAttribute(FusionChartsUtil.ATTR_CHART_ANCHOR_SIDES, "4");  // square anchors
        setChartAttribute(FusionChartsUtil.ATTR_CHART_ANCHOR_RADIUS, "3");
        // The colour list is turned into a single canvasBgColor string by
        // convertColorArrayToString, and its angle is fixed at 90.
        if (getBackgroundColors() != null) {
            setChartAttribute(FusionChartsUtil.ATTR_CHART_CANVAS_BACKGROUND_COLOR, convertColorArrayToString(getBackgroundColors()));
            setChartAttribute(FusionChartsUtil.ATTR_CHART_CANVAS_BACKGROUND_ANGLE, "90");
        }

        setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_ALTERNATE_HGRID_COLOR, false);
        setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_ALTERNATE_VGRID_COLOR, false);

        // plotGradientColor is written with an empty value rather than left out.
        setEmptyChartAttribute(FusionChartsUtil.ATTR_CHART_PLOT_GRADIENT_COLOR);

        // Don't draw plot borders on x and y axis
        setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_PLOT_BORDER, false);
        // In this chart, showLabels controls the x-axis labels, and its value comes from compact
        // mode through showXAxisValues.
        setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_LABELS, isShowXAxisValues());
        setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_YAXIS_VALUES, isShowYAxisValues());
    }

    /**
     * Formats the state's widget time range with UIUtil. A null state yields an empty string.
     */
    private String getTimeRangeLabel(DashboardGraphWidgetUIState state) {
        if(state != null) {
            return UIUtil.getFormattedTimeRange(state.getTimeRangeForWidget());
        }
        return "";
    }
}
