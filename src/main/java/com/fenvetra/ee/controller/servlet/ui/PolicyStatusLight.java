/*
 * Renders one performance state as a status light in chart XML. The state is mapped to a number on
 * a 0–9 scale, and that number is placed in a value element beneath a colour range whose four
 * bands give each number its colour. populateAttributes and appendData override AFusionChart
 * hooks, and both read the state and display flags, so these must be set before the XML is built.
 */
package com.fenvetra.ee.controller.servlet.ui;

import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ACustomDashboardWidgetUIState;

import org.w3c.dom.Element;

public class PolicyStatusLight extends AFusionChart {

    // State values
    public static String STATE_VALUE_CRITICAL = "8";

    public static String STATE_VALUE_WARNING = "5";

    public static String STATE_VALUE_NORMAL = "2";

    public static String STATE_VALUE_UNKNOWN = "0";

    /**
     * Colour codes are six hex RGB digits with no leading hash, written as-is into each band's
     * code attribute.
     */
    public static String COLOR_CODE_RED = "ff0000";

    public static String COLOR_CODE_GREEN = "00ff00";

    public static String COLOR_CODE_YELLOW = "ffff00";

    public static String COLOR_CODE_UNKNOWN = "efefef"; // Grey

    private PerformanceState state;

    /**
     * The display flags are unboxed in populateAttributes, so they must stay non-null; each starts
     * false.
     */
    private Boolean showValue = false;
    private Boolean showTooltip = false;
    private Boolean animate = false;

    public static void main(String[] args) {
        // Demo entry point: builds a critical light without widget UI state and prints the result
        // of toXMLString.
        PolicyStatusLight policyStatusLight = new PolicyStatusLight(null, PerformanceState.CRITICAL);
        System.out.println(policyStatusLight.toXMLString());
    }

    public PolicyStatusLight(ACustomDashboardWidgetUIState widgetUIState) {
        // Both constructors pass 0L to the superclass; this one starts the light as unknown, which
        // maps to value 0 in the grey band.
        super(widgetUIState, 0L);

        setState(PerformanceState.UNKNOWN);
        setShowValue(false);
    }

    public PolicyStatusLight(ACustomDashboardWidgetUIState widgetUIState, PerformanceState state) {
        super(widgetUIState, 0L);
        // A null state is accepted here, because getStateValue treats it as unknown.
        setState(state);
    }

    public PerformanceState getState() {
        return state;
    }

    public void setState(PerformanceState state) {
        this.state = state;
    }

    public Boolean getShowValue() {
        return showValue;
    }

    public void setShowValue(Boolean showValue) {
        this.showValue = showValue;
    }

    public Boolean getShowTooltip() {
        return showTooltip;
    }

    public void setShowTooltip(Boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    public Boolean getAnimate() {
        return animate;
    }

    public void setAnimate(Boolean enableAnimation) {
        this.animate = enableAnimation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void populateAttributes() {
        super.populateAttributes();

        // The 0–9 limits span all four colour bands, so the gauge covers every value getStateValue
        // can return.
        setChartAttribute("upperLimit", "9");
        setChartAttribute("lowerLimit", "0");
        setChartAttribute("showValue", getShowValue().booleanValue());
        setChartAttribute("showToolTip", getShowTooltip().booleanValue());
        setChartAttribute("animation", getAnimate().booleanValue());
    }
    
    /**
     * Maps the state to its scale value: null, and any state other than CRITICAL, WARNING or
     * NORMAL, yields "0", e.g. UNKNOWN gives "0" and WARNING gives "5".
     */
    protected String getStateValue() {
        if (getState() == null) {
            return STATE_VALUE_UNKNOWN;
        }

        switch (getState()) {
            case CRITICAL:
                return STATE_VALUE_CRITICAL;
            case WARNING:
                return STATE_VALUE_WARNING;
            case NORMAL:
                return STATE_VALUE_NORMAL;
            default:
                return STATE_VALUE_UNKNOWN;
        }
    }

    @Override
    protected void appendData(Element rootChartElement) {
        // Prepare colors elements
        Element colorRange = rootChartElement.getOwnerDocument().createElement("colorRange");
        rootChartElement.appendChild(colorRange);

        // The bands are closed ranges that leave 4 and 7 uncovered, but getStateValue returns only
        // 0, 2, 5 or 8, so those gaps are never hit.
        Element color = colorRange.getOwnerDocument().createElement("color");
        color.setAttribute("minValue", "0");
        color.setAttribute("maxValue", "1");
        color.setAttribute("label", "Unknown");
        color.setAttribute("code", COLOR_CODE_UNKNOWN);
        colorRange.appendChild(color);

        color = colorRange.getOwnerDocument().createElement("color");
        color.setAttribute("minValue", "2");
        color.setAttribute("maxValue", "3");
        color.setAttribute("label", "Normal");
        color.setAttribute("code", COLOR_CODE_GREEN);
        colorRange.appendChild(color);

        color = colorRange.getOwnerDocument().createElement("color");
        color.setAttribute("minValue", "5");
        color.setAttribute("maxValue", "6");
        color.setAttribute("label", "Warning");
        color.setAttribute("code", COLOR_CODE_YELLOW);
        colorRange.appendChild(color);

        color = colorRange.getOwnerDocument().createElement("color");
        color.setAttribute("minValue", "8");
        color.setAttribute("maxValue", "9");
        color.setAttribute("label", "Critical");
        color.setAttribute("code", COLOR_CODE_RED);
        colorRange.appendChild(color);
        //---------- end colors

        Element value = rootChartElement.getOwnerDocument().createElement("value");
        // The single value element holds the mapped state, which selects the band and thus the
        // light's colour.
        value.setTextContent(getStateValue());
        rootChartElement.appendChild(value);
    }
}
