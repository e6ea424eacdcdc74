/*
 * One waterfall chart row: an id, a name, an optional description, a length, child-row and
 * tall-row display flags, and a list of events. Some constructors take the id and length directly,
 * while others derive them from a PerformanceValue, using its metric id as a decimal string and
 * its value as the length. Constructors without an events argument start an empty list for
 * addEvent, while the two that take a list store it as given.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.waterfallChart;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class WaterfallChartRow {

    private String id;
    private String name;
    private String description;
    /**
     * In the PerformanceValue constructors this is the metric value, for example 350 for a value
     * of 350.
     */
    private float length;
    private boolean showAsChildRow;
    private boolean showAsTallRow;
    private List<WaterfallChartEvent> events;

    /**
     * Both display flags start false.
     */
    public WaterfallChartRow(String id, float length, String name, String description) {
        this.id = id;
        this.length = length;
        this.name = name;
        this.events = new ArrayList<>();
        this.showAsChildRow = false;
        this.showAsTallRow = false;
        this.description = description;
    }

    public WaterfallChartRow(String id, float length, String name, String description, boolean isChildRow, boolean isTallRow) {
        this.id = id;
        this.length = length;
        this.name = name;
        this.events = new ArrayList<>();
        this.showAsChildRow = isChildRow;
        this.showAsTallRow = isTallRow;
        this.description = description;
    }

    /**
     * The description is left null.
     */
    public WaterfallChartRow(String name, PerformanceValue data) {
        this.id = Long.toString(data.getMetricId());
        this.length = data.getValue();
        this.name = name;
        this.events = new ArrayList<>();
        this.showAsChildRow = false;
        this.showAsTallRow = false;
    }

    public WaterfallChartRow(String name, PerformanceValue data, String description) {
        this.id = Long.toString(data.getMetricId());
        this.length = data.getValue();
        this.name = name;
        this.events = new ArrayList<>();
        this.showAsChildRow = false;
        this.showAsTallRow = false;
        this.description = description;
    }

    public WaterfallChartRow(String name, PerformanceValue data, String description, boolean isChildRow, boolean isTallRow) {
        this.id = Long.toString(data.getMetricId());
        this.length = data.getValue();
        this.name = name;
        this.events = new ArrayList<>();
        this.description = description;
        this.showAsChildRow = isChildRow;
        this.showAsTallRow = isTallRow;
    }

    /**
     * The description is left null, and the caller's events list is stored itself, so addEvent
     * appends to it.
     */
    public WaterfallChartRow(String id, float length, String name, List<WaterfallChartEvent> events) {
        this.id = id;
        this.length = length;
        this.name = name;
        this.events = events;
        this.showAsChildRow = false;
        this.showAsTallRow = false;
    }

    /**
     * Same as the constructor above, but it also sets both display flags.
     */
    public WaterfallChartRow(String id, float length, String name, List<WaterfallChartEvent> events, boolean isChildRow, boolean isTallRow) {
        this.id = id;
        this.name = name;
        this.length = length;
        this.events = events;
        this.showAsChildRow = isChildRow;
        this.showAsTallRow = isTallRow;
    }

    /**
     * Throws if the events list is null or unmodifiable, which can only come from a list passed
     * in.
     */
    public void addEvent(WaterfallChartEvent event) {
        this.events.add(event);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() { return name; }

    public void setName(String name) {this.name = name; }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public boolean isShowAsChildRow() {
        return showAsChildRow;
    }

    public void setShowAsChildRow(boolean isChildRow) {
        this.showAsChildRow = isChildRow;
    }

    public boolean isShowAsTallRow() { return showAsTallRow; }

    public void setShowAsTallRow(boolean isTallRow) { this.showAsTallRow = isTallRow; }

    public List<WaterfallChartEvent> getEvents() {
        return events;
    }

    public void setEvents(List<WaterfallChartEvent> events) {
        this.events = events;
    }
}
