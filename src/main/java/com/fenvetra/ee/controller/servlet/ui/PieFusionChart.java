/*
 * Builds pie chart XML for a DashboardPieWidgetUIState. The constructor copies display settings
 * from the state into fields. Callers then register one entry per series through addPieData, and
 * the overridden populateAttributes and appendData turn the fields and entries into chart
 * attributes and set elements. Each entry becomes one set whose value comes from the first
 * timeslice of its metric data, and the sets are appended grouped by label in sorted label order.
 * setChartAttribute is overridden so that canvas font keys are written as the base font
 * attributes.
 */
package com.fenvetra.ee.controller.servlet.ui;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardPieWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.LegendPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

public class PieFusionChart extends AFusionChart {

    /**
     * Prints the XML for a sample pie state with the legend shown, using a time offset of 0.
     */
    public static void main(String[] args) {
        DashboardPieWidgetUIState widgetUIState = new DashboardPieWidgetUIState();
        widgetUIState.setShowLegend(true);
        PieFusionChart cc = new PieFusionChart(widgetUIState, 0);
        System.out.println(cc.toXMLString());
    }

    /**
     * Holds one series as recorded by addPieData: its metric data, the entity used to build its
     * display name, its colour as packed RGB, and its baseline flag and name.
     */
    private class PieSeriesData {

        public MetricData metricData;

        public int color;

        public APersistentObject relatedEntity;

        public Boolean isBaselineData;

        public String baselineName;

        public PieSeriesData(MetricData metricData, APersistentObject relatedEntity, int color, Boolean isBaselineData,
                             String baselineName) {
            this.metricData = metricData;
            this.relatedEntity = relatedEntity;
            this.color = color;
            this.isBaselineData = isBaselineData;
            this.baselineName = baselineName;
        }
    }

    private boolean showValues = false;
    private boolean showBorders = false;
    /**
     * The defaults are a black border at alpha 100 and thickness 1, and a white, fully transparent
     * background. The constructor replaces the border colour and thickness only when borders are
     * enabled.
     */
    private Integer borderColor = 0x000000;
    private Double borderAlpha = 100.0;
    private int borderThickness = 1;
    private Double backgroundAlpha = 0.0;
    private Integer backgroundColor = 0xffffff;

    private boolean showLegend = false;
    private int legendColumnCount;
    private String legendPosition = null;

    private int[] backgroundColors = null;
    private String clickURL = null;
    /**
     * Filled by addPieData in call order and read by appendData.
     */
    private List<PieSeriesData> pieData;
    private boolean hasNonZeroData = false;
    /**
     * showLabels defaults to on and showPercentValues to off. The state overrides either one only
     * when its value is non-null.
     */
    private boolean showLabels = true;
    private boolean showPercentValues = false;

    public PieFusionChart(DashboardPieWidgetUIState widgetUIState, long graphTimeOffset) {
        super(widgetUIState, graphTimeOffset);

        setCaption(widgetUIState.getTitle());
        setShowValues(widgetUIState.getShowValues());
        setShowBorders(widgetUIState.getBorderEnabled());        
        if (isShowBorders()) {
            setBorderColor(widgetUIState.getBorderColor());
            setBorderThickness(widgetUIState.getBorderThickness());
        }
        // The state's alpha is multiplied by 100, so a value of 0.5 is stored as 50.0 and later
        // written as "50.0".
        setBackgroundAlpha(widgetUIState.getBackgroundAlpha() * 100.0);
        setBackgroundColor(widgetUIState.getBackgroundColor());
        setBackgroundColors(widgetUIState.getBackgroundColors());
        
        setShowLegend(widgetUIState.getShowLegend());
        if (widgetUIState.getDrillDownUrl() != null && widgetUIState.getDrillDownUrl().length() > 0) {
            clickURL = widgetUIState.getDrillDownUrl();
        }

        // update show labels and percent values flags if they have been set
        if(widgetUIState.getShowLabels() != null) {
            setShowLabels(widgetUIState.getShowLabels());
        }
        if(widgetUIState.getShowPercentValues() != null) {
            setShowPercentValues(widgetUIState.getShowPercentValues());
        }

        this.pieData = new ArrayList<PieSeriesData>();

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

    @Override
    public boolean isShowBorders() {
        return showBorders;
    }

    @Override
    public void setShowBorders(boolean showBorders) {
        this.showBorders = showBorders;
    }

    @Override
    public Integer getBorderColor() {
        return borderColor;
    }

    @Override
    public void setBorderColor(Integer borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    public Double getBorderAlpha() {
        return borderAlpha;
    }

    @Override
    public void setBorderAlpha(Double borderAlpha) {
        this.borderAlpha = borderAlpha;
    }

    @Override
    public int getBorderThickness() {
        return borderThickness;
    }

    @Override
    public void setBorderThickness(int borderThickness) {
        this.borderThickness = borderThickness;
    }

    @Override
    public Double getBackgroundAlpha() {
        return backgroundAlpha;
    }

    @Override
    public void setBackgroundAlpha(Double backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    @Override
    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int[] getBackgroundColors() {
        return backgroundColors;
    }

    public void setBackgroundColors(int[] backgroundColors) {
        this.backgroundColors = backgroundColors;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public boolean isShowPercentValues() {
        return showPercentValues;
    }

    public void setShowPercentValues(boolean showPercentValues) {
        this.showPercentValues = showPercentValues;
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

    /**
     * Entries are kept in call order until appendData runs. The colour is packed RGB and is later
     * written as six hex digits without '#'.
     */
    public void addPieData(MetricData metricData, APersistentObject entity, int color,
                           Boolean isBaseline, String baselineName) {
        this.pieData.add(new PieSeriesData(metricData, entity, color, isBaseline, baselineName));
    }

    @Override
    public void setChartAttribute(String attributeName, String attributeValue) {
        // A null name is passed through unchanged. Any call that reaches this overload with
        // outCnvbaseFontSize or outCnvbaseFontColor is redirected to baseFontSize or baseFontColor
        // before the base class stores it.
        if (attributeName != null) {
            if (attributeName.equals(FusionChartsUtil.ATTR_CHART_CANVAS_FONT_SIZE)) {
                attributeName = FusionChartsUtil.ATTR_CHART_BASE_FONT_SIZE;
            } else if (attributeName.equals(FusionChartsUtil.ATTR_CHART_CANVAS_FONT_COLOR)) {
                attributeName = FusionChartsUtil.ATTR_CHART_BASE_FONT_COLOR;
            }
        }
        super.setChartAttribute(attributeName, attributeValue);
    }

    @Override
    protected void populateAttributes() {
        super.populateAttributes();


        setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_LEGEND, isShowLegend());
        setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_BORDER, isShowBorders());

        if (isShowBorders()) {
            // The border colour is written with '#', so 0 becomes "#000000". The alpha is written
            // as a Double string, such as "100.0" for the default.
            setChartAttribute(FusionChartsUtil.ATTR_CHART_BORDER_COLOR, FusionChartsUtil.intToHexColor(getBorderColor()));
            setChartAttribute(FusionChartsUtil.ATTR_CHART_BORDER_ALPHA, getBorderAlpha().toString());
            setChartAttribute(FusionChartsUtil.ATTR_CHART_BORDER_THICKNESS, Integer.toString(getBorderThickness()));
        }

        // The background alpha and colour are written whenever non-null, whether or not borders
        // are shown; the default white background becomes "#ffffff".
        if (getBackgroundAlpha() != null) {
            setChartAttribute(FusionChartsUtil.ATTR_CHART_BACKGROUND_ALPHA, getBackgroundAlpha().toString());
        }
        if (getBackgroundColor() != null) {
            setChartAttribute(FusionChartsUtil.ATTR_CHART_BACKGROUND_COLOR, FusionChartsUtil.intToHexColor(getBackgroundColor()));
        }
        if (getBackgroundColors() != null) {
            setChartAttribute(FusionChartsUtil.ATTR_CHART_CANVAS_BACKGROUND_COLOR, convertColorArrayToString(getBackgroundColors()));
            setChartAttribute(FusionChartsUtil.ATTR_CHART_CANVAS_BACKGROUND_ANGLE, "90");
        }

        setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_LEGEND, isShowLegend());
        if (isShowLegend()) {
            setChartAttribute(FusionChartsUtil.ATTR_CHART_LEGEND_POSITION, getLegendPosition());
            setChartAttribute(FusionChartsUtil.ATTR_CHART_LEGEND_COLUMN_COUNT, "" + getLegendColumnCount());
        }

        setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_LABELS, isShowLabels());
        setChartAttribute(FusionChartsUtil.ATTR_CHART_MANAGE_LABEL_OVERFLOW, true);
        setChartAttribute(FusionChartsUtil.ATTR_CHART_USE_ELLIPSES_WHEN_OVERFLOW, true); // trims labels if necessary
        setChartAttribute(FusionChartsUtil.ATTR_CHART_RADIUS_3D, false);
        setChartAttribute(FusionChartsUtil.ATTR_CHART_USE_3D_LIGHTING, false);
        setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_SHADOW, false); // underlying shadow of chart

        // Percent values are only set when values are shown
        if(isShowValues()) {
            if(isShowPercentValues()) {
                setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_PERCENT_VALUES, isShowPercentValues());
            }
            else {
                setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_VALUES, isShowValues());
            }
        }
        else {
            setChartAttribute(FusionChartsUtil.ATTR_CHART_SHOW_VALUES, isShowValues());
        }
    }

    @Override
    protected void appendData(Element chartDoc) {
        if (pieData != null) {
            hasNonZeroData = false;
            // Keyed by the final series name, including any baseline prefix, so a baseline never
            // shares a group with its base series.
            HashMap<String, Collection<Element>> groupedByNameElements = new HashMap<String, Collection<Element>>();
            for (PieSeriesData sd : pieData) {
                // create series name from the related entity and the metric
                String seriesName = getPrettyName(sd.relatedEntity, sd.metricData);
                // Falls back to the raw metric name when getPrettyName returns null.
                if (seriesName == null) {
                    seriesName = sd.metricData.getMetricName();
                }
                // Baselines are labelled "Baseline of " plus the name, and this prefix also
                // decides where they fall in the sorted output.
                if (sd.isBaselineData) {
                    seriesName = "Baseline of "+ seriesName;
                }
                Element pieElement = chartDoc.getOwnerDocument().createElement(FusionChartsUtil.ELEMENT_SET);
                // the label is the series name
                pieElement.setAttribute(FusionChartsUtil.ATTR_SET_LABEL, seriesName);

                MetricDataTimeslice[] datapoints = sd.metricData.getDataTimeslices();
                // A series with no timeslices, or whose first timeslice has a null metric value,
                // still gets a set, but with no value attribute.
                if (datapoints != null && datapoints.length > 0) {
                    MetricDataTimeslice timesliceElement = datapoints[0];
                    if (timesliceElement.getMetricValue() != null) {
                        // only the numeric value of the first timeslice is used in a pie chart
                        Long numberMetricValue = timesliceElement.getMetricValue().getValue();
                        hasNonZeroData |= numberMetricValue != 0;
                        pieElement.setAttribute(FusionChartsUtil.ATTR_SET_VALUE, numberMetricValue.toString());
                    }
                }

                // The colour is written without '#', so 0xff0000 becomes "ff0000".
                pieElement.setAttribute(FusionChartsUtil.ATTR_DATASET_COLOR, FusionChartsUtil.intToHexColor(sd.color, false));

                // group all data together of the same label, so that entries with the same name show up next to each other
                if (groupedByNameElements.containsKey(seriesName)) {
                    Collection<Element> datasetCollection = groupedByNameElements.get(seriesName);
                    datasetCollection.add(pieElement);
                }
                else {
                    List<Element> datasetCollection = new ArrayList<Element>();
                    datasetCollection.add(pieElement);
                    groupedByNameElements.put(seriesName, datasetCollection);
                }
            }

            // get labels sorted, so that they are alphabetically appended to the xml
            ArrayList<String> labels = new ArrayList<String>(groupedByNameElements.keySet());
            // Natural String order is case-sensitive, so "Zeta" sorts before "alpha". For example,
            // labels b, A, b are appended as A, b, b, with the two b sets kept in the order they
            // were added.
            Collections.sort(labels);
            for (String label : labels) {
                Collection<Element> datasetCollection = groupedByNameElements.get(label);
                for (Element element : datasetCollection) {
                    // Each set becomes a direct child of chartDoc.
                    chartDoc.appendChild(element);
                }
            }
        }
    }
}
