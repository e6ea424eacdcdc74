/*
 * Supplies the element and attribute names used to build FusionCharts chart XML, the "1"/"0"
 * strings that XML uses for on/off flags, and a helper that turns a packed RGB integer into a
 * six-digit hex colour string. The graph and pie chart builders in this package pass these
 * constants to setChartAttribute and to DOM setAttribute calls. Changing a value here therefore
 * changes the XML of every chart that uses it.
 */
package com.fenvetra.ee.controller.servlet.ui;

/**
 * A utility class that has all the configuration fields that are needed by FusionChart XML file
 */
public class FusionChartsUtil {

    /**
     * Flags in the chart XML are written as "1" for on and "0" for off. For example,
     * GraphFusionChart sets the dashed attribute of baseline series to VALUE_TRUE.
     */
    public static final String VALUE_TRUE = "1";

    public static final String VALUE_FALSE = "0";

    /**
     * Root element of the chart XML. The ATTR_CHART_ constants that follow are chart-level
     * settings, which the chart builders pass to setChartAttribute.
     */
    public static final String ELEMENT_CHART_ROOT = "chart";

    public static final String ATTR_CHART_CAPTION = "caption";
    public static final String ATTR_CHART_XAXIS_LABEL = "xAxisName";
    public static final String ATTR_CHART_YAXIS_LABEL = "yAxisName";
    public static final String ATTR_CHART_SHOW_VALUES = "showValues";
    public static final String ATTR_CHART_SHOW_LEGEND = "showLegend";
    public static final String ATTR_CHART_LEGEND_SHADOW = "legendShadow";
    public static final String ATTR_CHART_LEGEND_POSITION = "legendPosition";
    public static final String ATTR_CHART_LEGEND_COLUMN_COUNT = "legendNumColumns";
    public static final String ATTR_CHART_NUMBER_PREFIX = "numberPrefix";

    public static final String ATTR_CHART_DRAW_ANCHORS = "drawAnchors";
    public static final String ATTR_CHART_ANCHOR_ALPHA = "anchorAlpha";
    public static final String ATTR_CHART_ANCHOR_SIDES = "anchorSides";
    public static final String ATTR_CHART_ANCHOR_RADIUS = "anchorRadius";
    public static final String ATTR_CHART_ANCHOR_BORDER_COLOR = "anchorBorderColor";
    public static final String ATTR_CHART_CLICKURL = "clickURL";

    public static final String ATTR_CHART_SHOW_BORDER = "showBorder";
    public static final String ATTR_CHART_BORDER_COLOR = "borderColor";
    public static final String ATTR_CHART_BORDER_ALPHA = "borderAlpha";
    public static final String ATTR_CHART_BORDER_THICKNESS = "borderThickness";
    public static final String ATTR_CHART_BACKGROUND_ALPHA = "bgAlpha";
    public static final String ATTR_CHART_BACKGROUND_COLOR = "bgColor";
    public static final String ATTR_CHART_CANVAS_BACKGROUND_ALPHA = "canvasBgAlpha";

    public static final String ATTR_CHART_CANVAS_BACKGROUND_COLOR = "canvasBgColor";
    public static final String ATTR_CHART_CANVAS_BACKGROUND_ANGLE = "canvasBgAngle";

    public static final String ATTR_CHART_SHOW_ALTERNATE_HGRID_COLOR = "showAlternateHGridColor";
    public static final String ATTR_CHART_SHOW_ALTERNATE_VGRID_COLOR = "showAlternateVGridColor";

    public static final String ATTR_CHART_ANIMATION = "animation";

    /**
     * When these two keys pass through PieFusionChart.setChartAttribute, they are renamed to
     * baseFontSize and baseFontColor. A pie chart therefore gets the base font settings in their
     * place.
     */
    public static final String ATTR_CHART_CANVAS_FONT_SIZE = "outCnvbaseFontSize";
    public static final String ATTR_CHART_CANVAS_FONT_COLOR = "outCnvbaseFontColor";

    public static final String ATTR_CHART_BASE_FONT_SIZE = "baseFontSize";
    public static final String ATTR_CHART_BASE_FONT_COLOR = "baseFontColor";

    /**
     * A categories element holds category children, and each child's text is given through
     * ATTR_CATEGORY_LABEL.
     */
    public static final String ELEMENT_CATEGORIES = "categories";
    public static final String ELEMENT_CATEGORY = "category";
    public static final String ATTR_CATEGORY_LABEL = "label";

    public static final String ELEMENT_DATASET = "dataset";
    public static final String ATTR_DATASET_COLOR = "color";
    public static final String ATTR_DATASET_SERIES_NAME = "seriesName";
    public static final String ATTR_DATASET_RENDERAS = "renderAs";
    /**
     * These are the accepted values for a dataset's renderAs attribute.
     */
    public static final String ATTR_DATASET_RENDERAS_VALUE_AREA = "Area";
    public static final String ATTR_DATASET_RENDERAS_VALUE_LINE = "Line";
    public static final String ATTR_DATASET_RENDERAS_VALUE_COLUMN = "Column";

    /**
     * GraphFusionChart applies these to baseline series: dash length 3, gap 3 and line thickness
     * 1.
     */
    public static final String ATTR_DATASET_DASHED_LINE = "dashed";
    public static final String ATTR_DATASET_DASHED_LINE_LENGTH = "lineDashLen";
    public static final String ATTR_DATASET_DASHED_LINE_GAP = "lineDashGap";
    public static final String ATTR_DATASET_LINE_THICKNESS = "lineThickness";

    /**
     * A set is one data point. PieFusionChart emits one set per series, with label, value and a
     * colour attribute named by ATTR_DATASET_COLOR.
     */
    public static final String ELEMENT_SET = "set";
    /**
     * This holds the same string as ATTR_CATEGORY_LABEL and ATTR_LABEL, so all three address one
     * attribute name.
     */
    public static final String ATTR_SET_LABEL = "label";
    public static final String ATTR_SET_VALUE = "value";

    // Pie chart related attributes that are not shared with GraphSeries data
    public static final String ATTR_CHART_SHOW_LABELS = "showLabels";
    public static final String ATTR_CHART_SHOW_PERCENT_VALUES = "showPercentValues";
    public static final String ATTR_CHART_PLOT_GRADIENT_COLOR = "plotGradientColor";
    public static final String ATTR_CHART_MANAGE_LABEL_OVERFLOW = "manageLabelOverflow";
    public static final String ATTR_CHART_USE_ELLIPSES_WHEN_OVERFLOW = "useEllipsesWhenOverflow";
    public static final String ATTR_CHART_RADIUS_3D = "radius3D";
    public static final String ATTR_CHART_USE_3D_LIGHTING = "use3DLighting";
    public static final String ATTR_CHART_SHOW_SHADOW = "showShadow";

    /**
     * GraphFusionChart turns this off so that no plot border is drawn along the axes.
     */
    public static final String ATTR_CHART_SHOW_PLOT_BORDER = "showPlotBorder";

    public static final String ATTR_CHART_SHOW_YAXIS_VALUES = "showYAxisValues";

    // Streamer attributes
    public static final String ATTR_UPPER_LIMIT = "upperLimit";
    public static final String ATTR_LOWER_LIMIT = "lowerLimit";

    // Color Range Element and Attributes of the element
    public static final String ELEMENT_COLOR_RANGE = "colorRange";
    public static final String ELEMENT_COLOR = "color";
    public static final String ELEMENT_VALUE = "value";

    /**
     * These are the attributes of each color entry inside a colorRange element: a numeric band
     * given by minValue/maxValue, plus its label and colour code.
     */
    public static final String ATTR_MIN_VALUE = "minValue";
    public static final String ATTR_MAX_VALUE = "maxValue";
    public static final String ATTR_LABEL = "label";
    public static final String ATTR_CODE = "code";

    // Legend attribute
    public static final String ATTR_LEGEND_SHADOW = "legendShadow";
    public static final String ATTR_LEGEND_BG_ALPHA = "legendBgAlpha";
    public static final String ATTR_LEGEND_BORDER_THICKNESS = "legendBorderThickness";
    public static final String ATTR_LEGEND_BORDER_ALPHA = "legendBorderAlpha";



    /**
     * Delegates to the two-argument form with a leading '#'. For example, 0x00ff00 becomes
     * "#00ff00".
     */
    public static String intToHexColor(int value) {
        return intToHexColor(value, true);
    }

    /**
     * Converts rgb colour value as an integer as a hex colour string. Leading zeros are added to
     * maintain the string at 6 characters.
     *
     * @param value   An integer value representing a colour in the following format:
     *                <p/>
     *                [00] [00] [00]
     *										R    G    B
     * @param addHash Whether to add a leading '#' to the string
     */
    public static String intToHexColor(int value, boolean addHash) {
        // Base-16 text from Integer.toString is lowercase and has no leading zeros, so 0xff gives
        // "ff" at this point.
        String color = Integer.toString(value, 16);
        // Left-pads with zeros up to six digits, so "ff" becomes "0000ff". Longer strings are left
        // as they are; 0x1000000 stays "1000000".
        while (color.length() < 6) {
            color = "0" + color;
        }
        // PieFusionChart passes false when colouring sets and uses the one-argument form, with
        // '#', for border and background colours.
        if (addHash) {
            color = "#" + color;
        }
        return color;
    }


}
