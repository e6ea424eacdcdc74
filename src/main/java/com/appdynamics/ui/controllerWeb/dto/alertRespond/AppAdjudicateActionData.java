/*
 * Groups an action, an event stream item and an event reactor into one mutable object. Lombok's
 * @Data also generates equals, hashCode and toString over the three fields, and the getters and
 * setters written here take the place of the ones it would otherwise generate.
 */
package com.appdynamics.ui.controllerWeb.dto.alertRespond;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.events.EventStreamUiItem;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import lombok.Data;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class AppAdjudicateActionData {
    Action action;
    EventStreamUiItem eventStreamUiItem;
    EventReactor eventReactor;

    /**
     * Leaves all three fields null.
     */
    public AppAdjudicateActionData() {

    }
    public Action getAction() {
        return action;
    }

    public EventStreamUiItem getEventStreamUiItem() {
        return eventStreamUiItem;
    }

    public EventReactor getEventReactor() {
        return eventReactor;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setEventStreamUiItem(EventStreamUiItem eventStreamUiItem) {
        this.eventStreamUiItem = eventStreamUiItem;
    }

    public void setEventReactor(EventReactor eventReactor) {
        this.eventReactor = eventReactor;
    }
}
