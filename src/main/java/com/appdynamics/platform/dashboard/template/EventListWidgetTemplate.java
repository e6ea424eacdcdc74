/*
 * Extends WidgetTemplate with the settings of an event list widget: a timeline flag, a search box
 * flag and an EventStreamItemFilterTemplate filter. All three accessor pairs read or write their
 * field directly, and each field is null until set.
 */
package com.appdynamics.platform.dashboard.template;

import com.fenvetra.ee.controller.importexport.model.shared.filters.event.EventStreamItemFilterTemplate;

public class EventListWidgetTemplate extends WidgetTemplate {
    private Boolean useTimeline;
    /**
     * The filter is stored and returned by reference rather than copied.
     */
    private EventStreamItemFilterTemplate eventFilterTemplate;
    private Boolean showSearchBox;

    public Boolean getUseTimeline() {
        return useTimeline;
    }

    public void setUseTimeline(Boolean useTimeline) {
        this.useTimeline = useTimeline;
    }

    public EventStreamItemFilterTemplate getEventFilterTemplate() {
        return eventFilterTemplate;
    }

    public void setEventFilterTemplate(EventStreamItemFilterTemplate eventFilterTemplate) {
        this.eventFilterTemplate = eventFilterTemplate;
    }

    public Boolean getShowSearchBox() {
        return showSearchBox;
    }

    public void setShowSearchBox(Boolean showSearchBox) {
        this.showSearchBox = showSearchBox;
    }
}
