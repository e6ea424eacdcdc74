/*
 * Builds an XML chart description from a dashboard widget's style settings and per-series metric
 * data, and returns it as a string. The constructor copies colours, font, border and drill-down
 * settings from the widget state and fixes a time offset used to shift every timestamp. Callers
 * then register series data and per-series status values through the setters before calling
 * toXMLString. That method runs prepareForExport, which fills the shared attribute map and
 * category labels, and only then builds the root element from those attributes. It then appends
 * categories, one dataset per series with data, and a combined error message. Subclasses can
 * override the protected hooks to change how attributes, categories or datasets are produced.
 */
package com.fenvetra.ee.controller.servlet.ui;

import com.fenvetra.ee.controller.api.constants.CustomDashboardGraphSeriesType;
import com.fenvetra.ee.controller.api.constants.MetricDataResultStatus;
import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.customdashboard.ACustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.dashboard.GraphSeries;
import com.fenvetra.ee.util.SafeXmlUtil;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AFusionChart {

    // Constants for date formatting
    public static final String MONTH_FORMAT = "MMMMM yy";
    /**
     * These are SimpleDateFormat patterns picked by getDateFormat(MetricDataTimeslice[]) from the
     * time span of the data: over a year uses MONTH_FORMAT, over 30 days DAY_FORMAT, over eight
     * hours DATE_TIME_FORMAT_NO_YEAR, otherwise TIME_FORMAT, and DATE_TIME_FORMAT_WITH_YEAR when
     * fewer than two slices exist.
     */
    public static final String DAY_FORMAT = "MM/dd/yy";
    public static final String TIME_FORMAT = "hh:mm a";
    public static final String DATE_TIME_FORMAT_WITH_YEAR = "MM/dd/yy hh:mm a";
    public static final String DATE_TIME_FORMAT_NO_YEAR = "MM/dd hh:mm a";

    //Default properties
    public static String DEFAULT_LEGEND_POSITION = "bottom";
    /**
     * Both legend defaults are public, static and non-final, so an assignment anywhere changes
     * them for every chart instance at once.
     */
    public static int DEFAULT_LEGEND_COLUMN_COUNT = 2;


    // Constants for time diffs
    public static final long HOUR_IN_MS = 3600000; // 1000ms * 60s * 60m = 1 hour
    public static final long EIGHT_HOURS_IN_MS = 8 * HOUR_IN_MS; // 1000ms * 60s * 60m * 8hr = 8 hours
    public static final long DAY_IN_MS = 24 * HOUR_IN_MS; // 24 hours in ms
    public static final long WEEK_IN_MS = 7 * DAY_IN_MS; // 7 days in ms
    /**
     * The month and year lengths are fixed approximations used only as span thresholds; for
     * example a 31-day span is 2,678,400,000 ms, which exceeds MONTH_IN_MS of 2,592,000,000 ms, so
     * labels switch to day dates.
     */
    public static final long MONTH_IN_MS = 30 * DAY_IN_MS; // considered 30 days in a month
    public static final long YEAR_IN_MS = 365 * DAY_IN_MS; // considered 365 days in a year

    /**
     * Read by the constructor to seed the style fields and again by setAdditionalAttributes during
     * export, so replacing it through setWidgetState only affects the additional styles.
     */
    protected ACustomDashboardWidgetUIState widgetUIState;

    /**
     * Map populated on rendering that maps the graph series with metric data results.  Series with no metric data
     * may be mapped to null.
     */
    protected HashMap<GraphSeries, MetricData> graphSeriesMetricData;

    /**
     * Map used to map various result status with string messages to be displayed to the user
     */
    protected HashMap<String, MetricDataResultStatus> resultStatusMap;

    /**
     * Map used to map various result status with string messages to be displayed to the user
     */
    protected HashMap<String, AFusionChartDataResults> chartDataResultsMap;

    /**
     * Attributes for the chart
     */
    protected HashMap<String, String> attributes;

    /**
     * Category names for the chart.  For grouped charts, the category names are always the times, and each series
     * corresponds to a grouped metric.  For pie charts, there's only one series, and the categories are named
     * by the grouped metrics.
     */
    protected String[] categories;

    /**
     * Chart properties
     */
    protected String caption;
    /**
     * Font colour and size reach the XML only when greater than zero, so zero or a negative value
     * leaves the font attributes unset.
     */
    protected int fontColor;
    protected int fontSize;
    /**
     * The constructor overwrites this default with the widget alpha scaled by 100, e.g. 0.5
     * becomes 50.0, and it is written through Double.toString as "50.0".
     */
    private Double backgroundAlpha = 0d;
    private Integer backgroundColor = 0xffffff;
    private Integer borderColor = 0x000000;
    private Double borderAlpha = 100d;
    private int borderThickness = 1;
    private boolean showBorders = false;
    /**
     * Stays null unless the widget has a non-empty drill-down URL; a null value suppresses the
     * clickURL attribute.
     */
    private String clickURL = null;

    /**
     * Only the no-argument getDateFormat returns this; category and data labels use the span-based
     * overload, which ignores it.
     */
    protected SimpleDateFormat dateFormatter;

    /**
     * Milliseconds subtracted from every timeslice start before it is formatted; computed once in
     * the constructor.
     */
    protected long offsetAdjustment = 0;

    /**
     * widgetUIState must be non-null, since every style value is read from it before any null
     * check. Border colour and thickness are copied only when borders are enabled, so otherwise
     * they keep the defaults black and 1.
     */
    public AFusionChart(ACustomDashboardWidgetUIState widgetUIState, long tzOffsetInMinutes) {
        this.widgetUIState = widgetUIState;
        this.attributes = new HashMap<String, String>();
        this.graphSeriesMetricData = new HashMap<GraphSeries, MetricData>();
        this.resultStatusMap = new HashMap<String, MetricDataResultStatus>();
        this.chartDataResultsMap = new HashMap<String, AFusionChartDataResults>();

        setFontColor(widgetUIState.getColor());
        setFontSize(widgetUIState.getFontSize());
        setBackgroundAlpha(widgetUIState.getBackgroundAlpha() * 100.0);
        setBackgroundColor(widgetUIState.getBackgroundColor());
        setShowBorders(widgetUIState.getBorderEnabled());
        if (isShowBorders()) {
            setBorderColor(widgetUIState.getBorderColor());
            setBorderThickness(widgetUIState.getBorderThickness());
        }

        if (widgetUIState.getDrillDownUrl() != null && widgetUIState.getDrillDownUrl().length() > 0) {
            setClickURL(widgetUIState.getDrillDownUrl());
        }

        // The server offset is taken for the instant of construction, so a daylight-saving change
        // after the chart is built is not reflected. Example: a server offset of 60 minutes plus a
        // tzOffsetInMinutes of 300 gives (60 + 300) * 60000 = 21,600,000 ms, so six hours are
        // subtracted from each timestamp.
        long serverTzOffsetInMinutes = TimeZone.getDefault().getOffset(new Date().getTime()) / (60 * 1000);
        offsetAdjustment = (serverTzOffsetInMinutes + tzOffsetInMinutes) * 60 * 1000;

    }

    /**
     * prepareForExport must run first because getRootElement copies the attribute map as it
     * stands, and appendCategories reads the category labels created there. Returns null if
     * serialization fails.
     */
    public String toXMLString() {
        prepareForExport();

        Element rootChartElement = getRootElement();
        appendCategories(rootChartElement);
        appendData(rootChartElement);
        appendResultStatus(rootChartElement);

        return getStringFromDocument(rootChartElement.getOwnerDocument());
    }

    /**
     * Sets a custom chart attribute that will be added to the XML root
     *
     * @param attributeName  name of the attribute being set
     * @param attributeValue value of the attribute being set
     */
    public void setChartAttribute(String attributeName, String attributeValue) {
        // Null or empty names and values are ignored rather than stored, so a null caption
        // produces no attribute and an earlier value for the same name is not removed.
        if (attributeName == null || attributeName.length() == 0 || attributeValue == null || attributeValue.length() == 0)
            return;

        attributes.put(attributeName, attributeValue);
    }

    /**
     * Sets a custom chart attribute that will be added to the XML root, with empty value
     *
     * @param attributeName name of the attribute being set
     */
    public void setEmptyChartAttribute(String attributeName) {
        // Bypasses the emptiness check above, so the attribute is written with an empty value;
        // getRootElement skips only null values.
        attributes.put(attributeName, "");
    }

    /**
     * Sets a custom chart attribute that will be added to the XML root.  If the boolean value is true, the attribute
     * value will be 1, otherwise 0.
     */
    public void setChartAttribute(String attributeName, boolean value) {
        // Booleans are encoded as the strings "1" and "0".
        if (value)
            setChartAttribute(attributeName, "1");
        else
            setChartAttribute(attributeName, "0");
    }

    public void setSeriesData(GraphSeries series, MetricData md) {
        // Keys by series, so registering the same series again replaces its data. A null md is
        // kept as a key, but appendData then skips that series.
        this.graphSeriesMetricData.put(series, md);
    }

    public void setResultStatus(String seriesName, MetricDataResultStatus resultStatus) {
        // Keyed by series name; a later status for the same name replaces the earlier one. The
        // stored values feed appendResultStatus.
        resultStatusMap.put(seriesName, resultStatus);
    }

    public void setChartDataResults(String seriesName, AFusionChartDataResults chartDataResults) {
        chartDataResultsMap.put(seriesName, chartDataResults);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Double getBackgroundAlpha() {
        return this.backgroundAlpha;
    }

    public void setBackgroundAlpha(Double alpha) {
        this.backgroundAlpha = alpha;
    }

    public Integer getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Integer getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Integer borderColor) {
        this.borderColor = borderColor;
    }

    public Double getBorderAlpha() {
        return borderAlpha;
    }

    public void setBorderAlpha(Double borderAlpha) {
        this.borderAlpha = borderAlpha;
    }

    public int getBorderThickness() {
        return borderThickness;
    }

    public void setBorderThickness(int borderThickness) {
        this.borderThickness = borderThickness;
    }

    public boolean isShowBorders() {
        return showBorders;
    }

    public void setShowBorders(boolean showBorders) {
        this.showBorders = showBorders;
    }

    public String getClickURL() {
        return clickURL;
    }

    public void setClickURL(String clickURL) {
        this.clickURL = clickURL;
    }

    public ACustomDashboardWidgetUIState getWidgetUIState() {
        return widgetUIState;
    }

    public void setWidgetState(ACustomDashboardWidgetUIState widgetUIState) {
        this.widgetUIState = widgetUIState;
    }

    /**
     * Returns the formatter set through setDateFormat, or a new TIME_FORMAT formatter each call
     * when none is set.
     */
    public SimpleDateFormat getDateFormat() {
        if (dateFormatter != null) {
            return dateFormatter;
        }

        return new SimpleDateFormat(TIME_FORMAT);
    }

    public SimpleDateFormat getDateFormat(MetricDataTimeslice[] data) {
        // With fewer than two slices no span can be measured, so the full date and year format is
        // used.
        if (data == null || data.length < 2) {
            return new SimpleDateFormat(DATE_TIME_FORMAT_WITH_YEAR);
        }

        // The span is measured from the first to the last slice start, so it assumes the slices
        // are ordered and have non-null start times.
        long start = data[0].getStartTime().getTime();
        long end = data[data.length - 1].getStartTime().getTime();

        long delta = end - start;

        // Example: a 9-hour span is 32,400,000 ms, which is not over a day-scale threshold but is
        // over EIGHT_HOURS_IN_MS (28,800,000 ms), so DATE_TIME_FORMAT_NO_YEAR is chosen.
        if (delta > YEAR_IN_MS)
            return new SimpleDateFormat(MONTH_FORMAT);
        if (delta > MONTH_IN_MS)
            return new SimpleDateFormat(DAY_FORMAT);
        if (delta > EIGHT_HOURS_IN_MS)
            return new SimpleDateFormat(DATE_TIME_FORMAT_NO_YEAR);
        return new SimpleDateFormat(TIME_FORMAT);
    }

    public void setDateFormat(SimpleDateFormat dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

    /**
     * Each colour is written as unpadded lowercase hex with no prefix, e.g. {0xff0000, 0x0000ff}
     * gives "ff0000,ff"; an empty array gives an empty string.
     */
    protected String convertColorArrayToString(int[] colors) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < colors.length; i++) {
            result.append(Integer.toHexString(colors[i]));
            if (i != colors.length - 1)
                result.append(",");
        }

        return result.toString();
    }

    /**
     * Additional widget styles run after the computed attributes, so a style with the same name
     * overrides a default or computed value; categories are built last.
     */
    protected void prepareForExport() {
        populateAttributes();
        setAdditionalAttributes();
        processMetricData();
    }

    protected void populateAttributes() {
        populateDefaultAttributes();

        // A null or empty caption is dropped by setChartAttribute, so no caption attribute is
        // written.
        setChartAttribute("caption", getCaption());

        if (getFontColor() > 0) {
            setChartAttribute("outCnvbaseFontColor", FusionChartsUtil.intToHexColor(getFontColor(), false));
        }

        if (getFontSize() > 0) {
            setChartAttribute("outCnvbaseFontSize", Integer.toString(getFontSize()));
        }

        if (getBackgroundAlpha() != null) {
            setChartAttribute("bgAlpha", getBackgroundAlpha().toString());
        }

        if (getBackgroundColor() != null) {
            setChartAttribute("bgColor", FusionChartsUtil.intToHexColor(getBackgroundColor().intValue()));
        }

        // The "n-" prefix is added before the URL is stored as the clickURL attribute.
        if (getClickURL() != null) {
            setChartAttribute("clickURL", "n-"+getClickURL());
        }
    }

    /**
     * Defaults are written first so the font, background and caption values set after them, and
     * any additional styles, can replace them.
     */
    protected void populateDefaultAttributes() {
        setChartAttribute("legendShadow", false);
        setChartAttribute("legendBgAlpha", "0");
        setChartAttribute("legendBorderThickness", "0");
        setChartAttribute("legendBorderAlpha", "0");

        setChartAttribute("borderThickness", "0");
        setChartAttribute("showBorder", false);
        setChartAttribute("borderAlpha", "0");

        setChartAttribute("animation", false);
    }

    protected void setAdditionalAttributes() {
        // Entries whose name or value is null or empty are dropped by setChartAttribute.
        if (getWidgetUIState() != null && getWidgetUIState().getAdditionalStyles() != null) {
            for (NameValuePair style : getWidgetUIState().getAdditionalStyles()) {
                setChartAttribute(style.getName(), style.getValue());
            }
        }
    }

    /**
     * Overridable hook; the base version only builds the category labels.
     */
    protected void processMetricData() {
        createCategories();
    }

    protected void createCategories() {
        // With no series the existing categories are left untouched, which is null on a fresh
        // chart or the labels from an earlier export.
        if (graphSeriesMetricData == null || graphSeriesMetricData.size() == 0) {
            return;
        }

        //TODO: Over here, should determine the same set of categories (time range) across all series
        MetricData metricDataForCategories = null;
        // HashMap iteration order is unspecified, so when several series have data, which one
        // supplies the labels is not defined; other series' slices are not compared with it.
        for (MetricData aMetricData : graphSeriesMetricData.values()) {
            if (aMetricData != null && aMetricData.getDataTimeslices() != null &&
                    aMetricData.getDataTimeslices().length > 0) {
                metricDataForCategories = aMetricData;
                break;
            }
        }

        if (metricDataForCategories != null) {
            categories = new String[metricDataForCategories.getDataTimeslices().length];
            SimpleDateFormat format = getDateFormat(metricDataForCategories.getDataTimeslices());
            int i = 0;
            for (MetricDataTimeslice timeslice : metricDataForCategories.getDataTimeslices()) {
                // Each label is the start time of one slice after the timezone shift, formatted
                // with the span-based pattern of that series.
                categories[i] = format.format(getTimezoneAdjustedDate(timeslice.getStartTime()));
                i++;
            }
        }
    }

    protected Date getTimezoneAdjustedDate(Date dateToAdjust) {
        // Builds a new Date, leaving the input unchanged.
        return new Date(dateToAdjust.getTime() - offsetAdjustment);
    }

    /**
     * One category element is written per label, in slice order; nothing is appended when there
     * are no labels.
     */
    protected void appendCategories(Element rootChartElement) {
        if (categories == null || categories.length == 0) {
            return;
        }

        Element categoriesElement = rootChartElement.getOwnerDocument().createElement("categories");

        for (String category : categories) {
            Element categoryElement = rootChartElement.getOwnerDocument().createElement("category");
            categoryElement.setAttribute("label", category);
            categoriesElement.appendChild(categoryElement);
        }

        rootChartElement.appendChild(categoriesElement);
    }

    protected void appendData(Element rootChartElement) {
        // With no series at all an empty dataset element is still appended. When series exist but
        // all map to null data, no dataset is appended.
        if (graphSeriesMetricData == null || graphSeriesMetricData.size() == 0) {
            Element dataset = rootChartElement.getOwnerDocument().createElement("dataset");
            rootChartElement.appendChild(dataset);
            return;
        }

        // map of the pretty name of the metric to the graph series
        HashMap<String, Collection<GraphSeries>> nameToSeriesMap = new HashMap<String, Collection<GraphSeries>>();

        // Traversing through the graphSeries and putting them into the map
        for (GraphSeries gs : graphSeriesMetricData.keySet()) {
            // Series registered with null data are left out of the output.
            if (graphSeriesMetricData.get(gs) == null) {
                continue;
            }
            String prettyName = getPrettyName(gs.getRelatedEntity(), graphSeriesMetricData.get(gs));

            // If the relevant parts of the key in the metricDataMap are null (shouldn't actually happen), then
            // use the default metricName.
            String name = prettyName == null ? graphSeriesMetricData.get(gs).getMetricName() : prettyName;

            // Series that resolve to the same name are grouped and each still gets its own
            // dataset, ordered within the group by HashMap iteration.
            if (nameToSeriesMap.containsKey(name)) {
                (nameToSeriesMap.get(name)).add(gs);
            } else {
                ArrayList<GraphSeries> list = new ArrayList<GraphSeries>();
                list.add(gs);
                nameToSeriesMap.put(name, list);
            }
        }

        // Sort the names
        ArrayList<String> keys = new ArrayList<String>(nameToSeriesMap.keySet());
        // Natural String order is case-sensitive, so "Zeta" sorts before "alpha"; datasets appear
        // in this order.
        Collections.sort(keys);

        // Process 'em
        for (String name : keys) {
            for (GraphSeries gs : nameToSeriesMap.get(name)) {
                appendData(rootChartElement, gs, name);
            }
        }

    }

    /**
     * The element is added whenever either map has entries, even if no status produces a message,
     * in which case errors is an empty string.
     */
    protected void appendResultStatus(Element rootChartElement) {
        if ((resultStatusMap == null || resultStatusMap.size() == 0)
                && (chartDataResultsMap == null || chartDataResultsMap.size() == 0)) {
            return;
        }

        Element resultStatus = rootChartElement.getOwnerDocument().createElement("resultStatus");

        StringBuilder message = new StringBuilder();

        if (resultStatusMap != null && resultStatusMap.size() != 0) {
            for (Map.Entry<String, MetricDataResultStatus> mapEntry : resultStatusMap.entrySet()) {
                // Switching on a null status value throws NullPointerException. Statuses not
                // listed add no text; messages are joined by newlines in HashMap iteration order.
                switch (mapEntry.getValue()) {
                    case NO_METRICS_EXIST:
                        if (message.length() != 0)
                            message.append("\n");
                        message.append("The specified metric match criteria did not return any matches for the series '").append(mapEntry.getKey()).append("'.");
                        break;
                    case METRIC_MATCH_CRITERIA_ENTITY_NOT_FOUND:
                        if (message.length() != 0)
                            message.append("\n");
                        message.append("The specified metric match criteria for the series '").append(mapEntry.getKey()).append("' referenced entities that do not exist.");
                        break;
                    case METRIC_MATCH_CRITERIA_NOT_FOUND:
                        if (message.length() != 0)
                            message.append("\n");
                        message.append("No metric match criteria was found with the given name for the series '").append(mapEntry.getKey()).append("'.");
                        break;
                    default:
                        break;
                }
            }
        }

        if (chartDataResultsMap != null && chartDataResultsMap.size() != 0) {
            for (Map.Entry<String, AFusionChartDataResults> mapEntry : chartDataResultsMap.entrySet()) {
                // The series-independent messages, such as the ones for no series or no pie data,
                // repeat once for each series name that carries that status.
                switch (mapEntry.getValue()) {
                    case METRIC_DATA_NOT_FOUND:
                        if (message.length() != 0)
                            message.append("\n");
                        message.append("Metric data not found for the series '").append(mapEntry.getKey()).append("'.");
                        break;
                    case NO_DATA_AVAILABLE:
                        if (message.length() != 0)
                            message.append("\n");
                        message.append("No data was available for the series '").append(mapEntry.getKey()).append("'.");
                        break;
                    case NO_SERIES_ADDED:
                        if (message.length() != 0)
                            message.append("\n");
                        message.append("No series have been added.");
                        break;
                    case NO_PIE_DATA:
                        if (message.length() != 0)
                            message.append("\n");
                        message.append("None of the series returned any data.");
                        break;
                    case NO_POLICY:
                        if (message.length() != 0)
                            message.append("\n");
                        message.append("Widget missing application and/or health rule.");
                        break;
                    case NO_NONZERO_PIE_DATA:
                        if (message.length() != 0)
                            message.append("\n");
                        message.append("All of the matched metrics returned zero values.");
                        break;
                    case POLICY_NOT_FOUND:
                        if (message.length() != 0)
                            message.append("\n");
                        message.append("Policy was deleted. Please select a new policy or delete this widget.");
                        break;
                }
            }

        }

        resultStatus.setAttribute("errors", message.toString());
        rootChartElement.appendChild(resultStatus);
    }

    /**
     * Returns null unless an entity is given and the metric name contains "|"; for entity
     * "Checkout" and metric "A|B|Calls" the result is "Checkout - Calls".
     */
    protected String getPrettyName(APersistentObject entity, MetricData metricData) {
        String prettyMetricName = null;

        if (entity != null) {
            String entityName = null;
            // For an entity of any other type entityName stays null, and string concatenation then
            // yields "null - Calls".
            if (entity instanceof AConfigObject) {
                entityName = ((AConfigObject) entity).getName();
            } else if (entity instanceof ApplicationComponentNode) {
                entityName = ((ApplicationComponentNode) entity).getName();
            }

            if (metricData.getMetricName() != null) {
                // Only the segment after the last "|" is kept; a name ending in "|" leaves an
                // empty suffix such as "Checkout - ".
                int lastPipeIndex = metricData.getMetricName().lastIndexOf("|");
                if (lastPipeIndex != -1) {
                    String formattedMetricName = entityName + " - " + metricData.getMetricName().substring(lastPipeIndex + 1);
                    prettyMetricName = formattedMetricName;
                }
            }
        }

        return prettyMetricName;
    }

    /**
     * Appends nothing and returns null when the series has no data. Otherwise it returns the
     * dataset after attaching it to the given element.
     */
    protected Element appendData(Element element, GraphSeries series, String seriesName) {
        MetricData metricData = graphSeriesMetricData.get(series);
        if (metricData == null) {
            return null;
        }

        Element dataset = element.getOwnerDocument().createElement("dataset");
        dataset.setAttribute("color", FusionChartsUtil.intToHexColor(series.getColor(), false));

        // A null name falls back to the raw metric name before any baseline prefix is added.
        seriesName = seriesName != null ? seriesName : metricData.getMetricName();

        if (series.getIsBaselineData()) {
            seriesName = "Baseline of " + seriesName;
        }

        dataset.setAttribute("seriesName", seriesName);

        // AREA and LINE map to their own render modes; any other type, including null, is drawn as
        // columns.
        if (series.getGraphSeriesType() == CustomDashboardGraphSeriesType.AREA) {
            dataset.setAttribute("renderAs", "Area");
        } else if (series.getGraphSeriesType() == CustomDashboardGraphSeriesType.LINE) {
            dataset.setAttribute("renderAs", "Line");
        } else {
            dataset.setAttribute("renderAs", "Column");
        }

        // The format comes from this series' own slices, so its labels can use a different pattern
        // from the category labels when spans differ.
        SimpleDateFormat format = getDateFormat(metricData.getDataTimeslices());

        // Requires a non-null timeslice array, since the loop dereferences it directly.
        for (MetricDataTimeslice mdts : metricData.getDataTimeslices()) {
            String label = format.format(getTimezoneAdjustedDate(mdts.getStartTime()));

            String value = "";
            if (mdts != null && mdts.getMetricValue() != null) {
                // MAX, MIN, SUM, COUNT, GROUP_COUNT and CURRENT pick the matching aggregate; any
                // other function type, or none, uses getValue.
                if (series.getFunctionType() != null) {
                    switch (series.getFunctionType()) {
                        case MAX:
                            value = Long.toString(mdts.getMetricValue().getMax());
                            break;
                        case MIN:
                            value = Long.toString(mdts.getMetricValue().getMin());
                            break;
                        case SUM:
                            value = Long.toString(mdts.getMetricValue().getSum());
                            break;
                        case COUNT:
                            value = Long.toString(mdts.getMetricValue().getCount());
                            break;
                        case GROUP_COUNT:
                            value = Long.toString(mdts.getMetricValue().getGroupCount());
                            break;
                        case CURRENT:
                            value = Long.toString(mdts.getMetricValue().getCurrent());
                            break;
                        default:
                            value = Long.toString(mdts.getMetricValue().getValue());
                            break;
                    }
                } else {
                    value = Long.toString(mdts.getMetricValue().getValue());
                }
            }

            Element set = element.getOwnerDocument().createElement("set");
            // A slice without a value still produces a set element, but with no attributes, so
            // positions stay aligned with the categories; e.g. three slices with the middle one
            // empty give three set elements, the middle one bare.
            if (value.length() > 0) {
                set.setAttribute("label", label);
                set.setAttribute("value", value);
            }

            dataset.appendChild(set);
        }

        element.appendChild(dataset);
        return dataset;
    }

    /**
     * Creates a new document each call and copies every non-null attribute, including empty
     * strings, onto a "chart" root element.
     */
    protected Element getRootElement() {
        DocumentBuilder docBuilder = null;
        try {
            docBuilder = SafeXmlUtil.newSafeDocumentBuilderFactory().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        Document doc = docBuilder.newDocument();

        Element rootElement = doc.createElement("chart");

        if (attributes != null) {
            for (String key : attributes.keySet()) {
                String value = attributes.get(key);
                if (value != null) {
                    rootElement.setAttribute(key, attributes.get(key));
                }
            }
        }

        doc.appendChild(rootElement);

        return rootElement;
    }

    /**
     * Serializes the whole document with UTF-8 declared as the output encoding; returns null,
     * after printing the stack trace, if the transformer cannot be created or the transform fails.
     */
    protected String getStringFromDocument(Document doc) {
        DOMSource domSource = new DOMSource(doc);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = null;
        try {
            transformer = tf.newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return null;
        }
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

        try {
            transformer.transform(domSource, result);
        } catch (TransformerException e) {
            e.printStackTrace();
            return null;
        }
        return writer.toString();
    }
}
