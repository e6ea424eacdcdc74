/*
 * Read-only view of one event reactor together with the events its actions are to run for.
 */
package com.appdynamics.alerting.policies.api;

import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.List;

public interface EventReactorActionTask {

    EventReactor getEventReactor();

    List<EventInternal> getEvents();
}
