/*
 * Stores a time-series graph widget in graph_widget under the TIMESERIES_GRAPH type, together with
 * an owned event filter that may be absent and an ordered list of static thresholds. doFromDTO
 * lets the base class read the shared fields, replaces the event filter when the DTO carries one,
 * copies the scalar display settings, and rebuilds the threshold list from scratch. doToDTO builds
 * a new GraphWidget, calls populate, and turns the filter and thresholds back into their DTO
 * forms. Both related parts are fetched eagerly, so they are loaded whenever the widget is.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.GraphWidget;
import com.fenvetra.ee.controller.api.dto.dashboard.GraphAxisType;
import com.fenvetra.ee.controller.api.dto.dashboard.StaticThreshold;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.StaticThresholdComponent;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("TIMESERIES_GRAPH")
@Table(name = "graph_widget")
public class GraphWidgetEntity extends WidgetEntity<GraphWidget> {

    /**
     * The column is hide_axis_value, not a name taken from the field, so queries on the table must
     * use that name.
     */
    @Column(name = "hide_axis_value")
    protected Boolean hideHorizontalAxis;

    @Column(name = "vertical_axis_label")
    protected String verticalAxisLabel;

    @Column(name = "horizontal_axis_label")
    protected String horizontalAxisLabel;

    @Enumerated(EnumType.STRING)
    @Column(name = "graph_axis_type")
    protected GraphAxisType axisType;

    @Column(name = "stack_mode")
    protected Boolean stackMode;

    @Column(name = "multiple_y_axis")
    protected Boolean multipleYAxis;

    @Column(name = "show_events")
    protected Boolean showEvents;

    /**
     * The widget owns its filter: every entity manager operation cascades to it, and orphanRemoval
     * deletes a filter row that this widget no longer references.
     */
    @OneToOne(cascade = {CascadeType.ALL}, fetch = FetchType.EAGER, orphanRemoval = true)
    @JoinColumn(name = "event_filter_id")
    protected EventFilterEntity eventFilter;

    @Column(name = "interpolate_data_gaps")
    protected Boolean interpolateDataGaps;

    @Column(name = "custom_vertical_axis_min")
    protected Integer customVerticalAxisMin;

    @Column(name = "custom_vertical_axis_max")
    protected Integer customVerticalAxisMax;

    @Column(name = "show_all_tooltips")
    protected Boolean showAllTooltips;

    /**
     * Kept as value rows in graph_widget_static_threshold, keyed by graph_widget_id.
     * widget_ordinal keeps the list order, so two thresholds are saved with ordinals 0 and 1 and
     * come back in that order.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "graph_widget_static_threshold", joinColumns = {@JoinColumn(name = "graph_widget_id", nullable = false)})
    @OrderColumn(name = "widget_ordinal", nullable = false)
    protected List<StaticThresholdComponent> staticThresholds = new ArrayList<>();

    @Override
    protected void doFromDTO(GraphWidget dto, EntityManager entityManager, Optional IDBasedAppOrCompBackedEntity)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, IDBasedAppOrCompBackedEntity);

        EventStreamItemFilter eventStreamItemFilter = dto.getEventFilter();
        // A null filter in the DTO leaves the current filter in place. Only a non-null one
        // triggers a replacement.
        if (eventStreamItemFilter != null) {
            // The old filter is removed before the new entity takes its place, so its row is not
            // left behind next to the new one.
            if (this.eventFilter != null) {
                entityManager.remove(this.eventFilter);
            }
            EventFilterEntity eventFilterEntity = new EventFilterEntity();
            // Optional.absent() passes no backing entity to the filter's own conversion.
            eventFilterEntity.doFromDTO(eventStreamItemFilter, entityManager, Optional.absent());

            this.eventFilter = eventFilterEntity;
        }

        // Boxed values are copied as given, so a null in the DTO becomes null here and in the
        // column.
        this.hideHorizontalAxis = dto.getHideHorizontalAxis();
        this.horizontalAxisLabel = dto.getHorizontalAxisLabel();
        this.verticalAxisLabel = dto.getVerticalAxisLabel();
        this.axisType = dto.getAxisType();
        this.stackMode = dto.getStackMode();
        this.multipleYAxis = dto.getMultipleYAxis();
        this.showEvents = dto.getShowEvents();
        this.interpolateDataGaps = dto.getInterpolateDataGaps();
        this.customVerticalAxisMin = dto.getCustomVerticalAxisMin();
        this.customVerticalAxisMax = dto.getCustomVerticalAxisMax();
        this.showAllTooltips = dto.getShowAllTooltips();

        List<StaticThreshold> thresholds = dto.getStaticThresholds();
        // The existing list is emptied in place instead of being swapped for a new one. A null or
        // empty DTO list leaves the widget with no thresholds, and a list of three gives exactly
        // three, whatever was there before.
        this.staticThresholds.clear();
        if ((thresholds != null) && (thresholds.size() > 0)) {
            for (StaticThreshold threshold : thresholds) {
                StaticThresholdComponent stc = new StaticThresholdComponent();
                // Each threshold is turned into a component by the component itself, which also
                // receives the entity manager.
                stc.fromDTO(threshold, entityManager);
                this.staticThresholds.add(stc);
            }
        }
    }

    @Override
    protected GraphWidget doToDTO() {
        GraphWidget widget = new GraphWidget();
        populate(widget);

        // With no filter entity the DTO's filter is never set.
        if (this.eventFilter != null) {
            EventStreamItemFilter eventStreamItemFilter = this.eventFilter.doToDTO();
            widget.setEventFilter(eventStreamItemFilter);
        }

        widget.setHideHorizontalAxis(this.hideHorizontalAxis);
        widget.setHorizontalAxisLabel(this.horizontalAxisLabel);
        widget.setVerticalAxisLabel(this.verticalAxisLabel);
        widget.setAxisType(this.axisType);
        widget.setStackMode(this.stackMode);
        widget.setMultipleYAxis(this.multipleYAxis);
        widget.setShowEvents(this.showEvents);
        widget.setInterpolateDataGaps(this.interpolateDataGaps);
        widget.setCustomVerticalAxisMin(this.customVerticalAxisMin);
        widget.setCustomVerticalAxisMax(this.customVerticalAxisMax);
        widget.setShowAllTooltips(this.showAllTooltips);

        // An empty list is not passed to the DTO, which then keeps its own value for the
        // thresholds.
        if (!this.staticThresholds.isEmpty()) {
            List<StaticThreshold> thresholds = new ArrayList<>();
            for (StaticThresholdComponent threshold : this.staticThresholds) {
                thresholds.add(threshold.toDTO());
            }
            widget.setStaticThresholds(thresholds);
        }

        return widget;
    }

    public Boolean getHideHorizontalAxis() {
        return this.hideHorizontalAxis;
    }

    public void setHideHorizontalAxis(Boolean hideHorizontalAxis) {
        this.hideHorizontalAxis = hideHorizontalAxis;
    }

    public String getVerticalAxisLabel() {
        return this.verticalAxisLabel;
    }

    public void setVerticalAxisLabel(String verticalAxisLabel) {
        this.verticalAxisLabel = verticalAxisLabel;
    }

    public String getHorizontalAxisLabel() {
        return this.horizontalAxisLabel;
    }

    public void setHorizontalAxisLabel(String horizontalAxisLabel) {
        this.horizontalAxisLabel = horizontalAxisLabel;
    }

    public GraphAxisType getAxisType() {
        return this.axisType;
    }

    public void setAxisType(GraphAxisType axisType) {
        this.axisType = axisType;
    }

    public Boolean getStackMode() {
        return this.stackMode;
    }

    public void setStackMode(Boolean stackMode) {
        this.stackMode = stackMode;
    }

    public Boolean getMultipleYAxis() {
        return this.multipleYAxis;
    }

    public void setMultipleYAxis(Boolean multipleYAxis) {
        this.multipleYAxis = multipleYAxis;
    }

    public Boolean getShowEvents() {
        return this.showEvents;
    }

    public void setShowEvents(Boolean showEvents) {
        this.showEvents = showEvents;
    }

    public Integer getCustomVerticalAxisMin() {
        return this.customVerticalAxisMin;
    }

    public void setCustomVerticalAxisMin(Integer customVerticalAxisMin) {
        this.customVerticalAxisMin = customVerticalAxisMin;
    }

    public Integer getCustomVerticalAxisMax() {
        return this.customVerticalAxisMax;
    }

    public void setCustomVerticalAxisMax(Integer customVerticalAxisMax) {
        this.customVerticalAxisMax = customVerticalAxisMax;
    }

    public EventFilterEntity getEventFilter() {
        return this.eventFilter;
    }

    public void setEventFilter(EventFilterEntity eventFilter) {
        this.eventFilter = eventFilter;
    }

    public Boolean getInterpolateDataGaps() {
        return this.interpolateDataGaps;
    }

    public void setInterpolateDataGaps(Boolean interpolateDataGaps) {
        this.interpolateDataGaps = interpolateDataGaps;
    }

    /**
     * Returns the live list, so changes the caller makes to it are changes to what gets persisted.
     */
    public List<StaticThresholdComponent> getStaticThresholds() {
        return this.staticThresholds;
    }

    /**
     * The list must not be null, since doFromDTO and doToDTO call methods on it directly.
     */
    public void setStaticThresholds(List<StaticThresholdComponent> staticThresholds) {
        this.staticThresholds = staticThresholds;
    }

    public Boolean getShowAllTooltips() {
        return this.showAllTooltips;
    }

    public void setShowAllTooltips(Boolean showAllTooltips) {
        this.showAllTooltips = showAllTooltips;
    }
}
