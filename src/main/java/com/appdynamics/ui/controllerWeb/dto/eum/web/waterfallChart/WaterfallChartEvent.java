/*
 * One mark drawn on a waterfall chart: an id, a display type string, a start time, a duration,
 * optional text and optional hasLoadText. The static factories fix the display type to one of
 * floatingBlock, floatingBlur, fadeout, marker, event, summary, ajax, ajaxFadeout or overlay.
 * Factories that take no duration pass -1. Factories that take a PerformanceValue use its metric
 * id, as a decimal string, for the id.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.waterfallChart;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

@UiCodeGen
@TSCodeGen(exclude = true)
public class WaterfallChartEvent {

    private String id;
    private String displayType;
    private String text;
    /**
     * Null unless the six-argument constructor is used, which only the ajax, ajaxFadeout and
     * overlay factories do.
     */
    private String hasLoadText;
    /**
     * Set to -1 for floatingBlock, fadeout, marker and ajaxFadeout events, which have no length.
     */
    private float duration;
    private float startTime;

    /**
     * Note the argument order: startTime comes before duration, while text comes last.
     */
    public WaterfallChartEvent(String id, String displayType, float startTime, float duration, String text) {
        this.id = id;
        this.displayType = displayType;
        this.text = text;
        this.duration = duration;
        this.startTime = startTime;
    }

    /**
     * Delegates to the five-argument constructor, then sets hasLoadText.
     */
    public WaterfallChartEvent(String id, String displayType, float startTime, float duration, String text, String hasLoadText){
        this(id, displayType, startTime, duration, text);
        this.hasLoadText = hasLoadText;
    }

    public static WaterfallChartEvent createFloatingBlock(String id, float startTime) {
        return new WaterfallChartEvent(id, "floatingBlock", startTime, -1, null);
    }

    /**
     * For example, metric id 42 gives the id "42". The value in data is not used, and the duration
     * stays -1.
     */
    public static WaterfallChartEvent createFloatingBlock(float startTime, PerformanceValue data) {
        return new WaterfallChartEvent(Long.toString(data.getMetricId()), "floatingBlock", startTime, -1, null);
    }

    public static WaterfallChartEvent createFloatingBlur(String id, float startTime, float duration) {
        return new WaterfallChartEvent(id, "floatingBlur", startTime, duration, null);
    }

    public static WaterfallChartEvent createFloatingBlur(float startTime, PerformanceValue data) {
        // The PerformanceValue's value becomes the duration. The event and summary factories that
        // take data do the same.
        return new WaterfallChartEvent(Long.toString(data.getMetricId()), "floatingBlur", startTime, data.getValue(), null);
    }

    public static WaterfallChartEvent createFadeout(String id, float startTime) {
        return new WaterfallChartEvent(id, "fadeout", startTime, -1, null);
    }

    /**
     * This is the only basic factory that sets text, and its duration is always -1.
     */
    public static WaterfallChartEvent createMarker(String id, float startTime, String text) {
        return new WaterfallChartEvent(id, "marker", startTime, -1, text);
    }

    public static WaterfallChartEvent createEvent(String id, float startTime, float duration) {
        return new WaterfallChartEvent(id, "event", startTime, duration, null);
    }

    public static WaterfallChartEvent createEvent(float startTime, PerformanceValue data) {
        return new WaterfallChartEvent(Long.toString(data.getMetricId()), "event", startTime, data.getValue(), null);
    }

    public static WaterfallChartEvent createSummaryEvent(String id, float startTime, float duration) {
        return new WaterfallChartEvent(id, "summary", startTime, duration, null);
    }

    public static WaterfallChartEvent createSummaryEvent(float startTime, PerformanceValue data) {
        return new WaterfallChartEvent(Long.toString(data.getMetricId()), "summary", startTime, data.getValue(), null);
    }

    /**
     * Ajax, ajaxFadeout and overlay events carry both text strings, but only ajax and overlay keep
     * a real duration.
     */
    public static WaterfallChartEvent createAjaxEvent(String id, float startTime, float duration, String text, String hasLoadtext) {
        return new WaterfallChartEvent(id, "ajax", startTime, duration, text, hasLoadtext);
    }

    public static WaterfallChartEvent createAjaxFadeoutEvent(String id, float startTime, String text, String hasLoadtext){
        return new WaterfallChartEvent(id, "ajaxFadeout", startTime, -1, text, hasLoadtext);
    }

    public static WaterfallChartEvent createOverlayEvent(String id, float startTime, float duration, String text, String hasLoadtext){
        return new WaterfallChartEvent(id, "overlay", startTime, duration, text, hasLoadtext);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public String getHasLoadText() {
        return hasLoadText;
    }

    public void setHasLoadText(String hasLoadText) {
        this.hasLoadText = hasLoadText;
    }
}
