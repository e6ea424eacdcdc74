/*
 * Extends WidgetTemplate with the options of a graph widget: axis labels and axis type, stacking,
 * multiple Y axes, custom vertical axis bounds, event display with its filter, gap interpolation,
 * tooltips and a list of static thresholds. Every field is a reference type that starts as null,
 * so an unset option differs from false or zero. Each accessor reads or writes one field directly.
 */
package com.appdynamics.platform.dashboard.template;

import com.fenvetra.ee.controller.api.dto.dashboard.GraphAxisType;
import com.fenvetra.ee.controller.importexport.model.shared.filters.event.EventStreamItemFilterTemplate;

import java.util.List;

public class GraphWidgetTemplate extends WidgetTemplate {

    private String verticalAxisLabel;
    private Boolean hideHorizontalAxis;
    private String horizontalAxisLabel;
    private GraphAxisType axisType;
    /**
     * The field is named eventFilter, but its accessors are getEventFilterTemplate and
     * setEventFilterTemplate. Under JavaBeans naming, code that goes through the accessors
     * therefore sees a property called eventFilterTemplate, the same name EventListWidgetTemplate
     * uses.
     */
    private EventStreamItemFilterTemplate eventFilter;
    private Boolean stackMode;
    private Boolean multipleYAxis;
    /**
     * Both custom bounds are nullable Integers set through separate setters, and the class does
     * not require min to be below max or both to be present.
     */
    private Integer customVerticalAxisMin;
    private Integer customVerticalAxisMax;
    private Boolean showEvents;
    private Boolean interpolateDataGaps;
    private Boolean showAllTooltips;
    /**
     * The threshold list is kept by reference: the setter stores the caller's list and the getter
     * returns that same object, so adding or removing thresholds through either side changes this
     * template.
     */
    private List<StaticThresholdTemplate> staticThresholdList;

    public String getVerticalAxisLabel() {
        return verticalAxisLabel;
    }

    public void setVerticalAxisLabel(String verticalAxisLabel) {
        this.verticalAxisLabel = verticalAxisLabel;
    }

    public Boolean getHideHorizontalAxis() {
        return hideHorizontalAxis;
    }

    public void setHideHorizontalAxis(Boolean hideHorizontalAxis) {
        this.hideHorizontalAxis = hideHorizontalAxis;
    }

    public String getHorizontalAxisLabel() {
        return horizontalAxisLabel;
    }

    public void setHorizontalAxisLabel(String horizontalAxisLabel) {
        this.horizontalAxisLabel = horizontalAxisLabel;
    }

    public GraphAxisType getAxisType() {
        return axisType;
    }

    public void setAxisType(GraphAxisType axisType) {
        this.axisType = axisType;
    }

    public EventStreamItemFilterTemplate getEventFilterTemplate() {
        return eventFilter;
    }

    public void setEventFilterTemplate(EventStreamItemFilterTemplate eventFilter) {
        this.eventFilter = eventFilter;
    }

    public Boolean getStackMode() {
        return stackMode;
    }

    public void setStackMode(Boolean stackMode) {
        this.stackMode = stackMode;
    }

    public Boolean getMultipleYAxis() {
        return multipleYAxis;
    }

    public void setMultipleYAxis(Boolean multipleYAxis) {
        this.multipleYAxis = multipleYAxis;
    }

    public Boolean getShowEvents() {
        return showEvents;
    }

    public void setShowEvents(Boolean showEvents) {
        this.showEvents = showEvents;
    }

    public Integer getcustomVerticalAxisMin() {
        return customVerticalAxisMin;
    }

    public void setCustomVerticalAxisMin(Integer customVerticalAxisMin) {
        this.customVerticalAxisMin = customVerticalAxisMin;
    }

    public Integer getCustomVerticalAxisMax() {
        return customVerticalAxisMax;
    }

    public void setCustomVerticalAxisMax(Integer customVerticalAxisMax) {
        this.customVerticalAxisMax = customVerticalAxisMax;
    }

    public Boolean getInterpolateDataGaps() {
        return interpolateDataGaps;
    }

    public void setInterpolateDataGaps(Boolean interpolateDataGaps) {
        this.interpolateDataGaps = interpolateDataGaps;
    }

    public List<StaticThresholdTemplate> getStaticThresholdList() {
        return staticThresholdList;
    }

    public void setStaticThresholdList(List<StaticThresholdTemplate> staticThresholdList) {
        this.staticThresholdList = staticThresholdList;
    }

    public Boolean getShowAllTooltips() {
        return showAllTooltips;
    }

    public void setShowAllTooltips(Boolean showAllTooltips) {
        this.showAllTooltips = showAllTooltips;
    }
}
