/*
 * Thin wrapper that sends UI and event-reactor requests to the controller. It covers four actions:
 * reading an application's flow-view preference, querying the event stream for the last N minutes,
 * updating an action suppression window, and setting an application-level agent property. The
 * three service references are fixed in the constructor and reused by each call.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryCursor;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryResult;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;

import java.util.ArrayList;
import java.util.List;

public class UIManager extends ControllerManager {

    private final IUIManager uiManager;
    private final ApplicationManager applicationManager;
    private final IEventReactorManager eventReactorManager;

    public UIManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public UIManager(ControllerClient controllerClient) {
        super(controllerClient);
        applicationManager = new ApplicationManager(controllerClient);
        uiManager = getUIManager();
        eventReactorManager = getEventReactorManager();
    }

    public UserPreference getFlowViewPreference(String applicationName) throws ServerException {
        // longValue() unboxes the id returned here; a null id would throw NullPointerException.
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationManager.getApplicationId(applicationName).longValue());

        entityDefinition.setPrettyToString("Application");
        entityDefinition.setVersion(0);

        return uiManager.getFlowViewPreferenceForEntity(entityDefinition, false);
    }

    /**
     * Each type name becomes an event type wrapper, in input order. APPLICATION_ERROR, SLOW,
     * VERY_SLOW and STALL also add the matching user-experience filter. For example, ["SLOW",
     * "OTHER"] gives two wrappers and experiences [SLOW]. 'duration' is a count of minutes back
     * from now.
     */
    public EventStreamQueryResult getEventStreamItems(String[] eventTypes, int duration) throws ServerException {

        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        EventNotificationTypeWrapper[] eventWrappers = new EventNotificationTypeWrapper[eventTypes.length];

        int i = 0;

        List<RequestUserExperience> requestUserExperiences = new ArrayList<RequestUserExperience>();

        for (String eventType : eventTypes) {

            if (EventType.APPLICATION_ERROR.name().equals(eventType)) {
                requestUserExperiences.add(RequestUserExperience.ERROR);
            }

            if (EventType.SLOW.name().equals(eventType)) {
                requestUserExperiences.add(RequestUserExperience.SLOW);
            }

            if (EventType.VERY_SLOW.name().equals(eventType)) {
                requestUserExperiences.add(RequestUserExperience.VERY_SLOW);
            }

            if (EventType.STALL.name().equals(eventType)) {
                requestUserExperiences.add(RequestUserExperience.STALL);
            }

            eventWrappers[i] = new EventNotificationTypeWrapper(eventType);
            i++;
        }

        // Experiences are set only when at least one name matched; otherwise the filter keeps its
        // default.
        if (!requestUserExperiences.isEmpty()) {
            eventStreamItemFilter.setRequestExperiences(requestUserExperiences.toArray(new RequestUserExperience[0]));
        }

        eventStreamItemFilter.setEventTypeWrappers(eventWrappers);
        // Must run after both wrappers and experiences are set, since it derives its flags from
        // them.
        eventStreamItemFilter.setupBooleanFlagsFromEventTypesAndUserExperiences();

        TimeRangeSpecifier range = new TimeRangeSpecifier();
        range.setDurationInMinutes(duration);
        range.setType(TimeRangeSpecifierType.BEFORE_NOW);

        eventStreamItemFilter.setTimeRange(range);

        EventStreamQueryCursor eventStreamQueryCursor = new EventStreamQueryCursor();
        // The cursor uses the same TimeRangeSpecifier instance as the filter.
        eventStreamQueryCursor.setTimeRange(range);

        return uiManager.getEventStreamItems(eventStreamItemFilter, eventStreamQueryCursor);
    }

    public void updateActionSuppressionWindow(ActionSuppressionWindow window) throws ServerException {
        eventReactorManager.updateActionSuppressionWindow(window);
    }

    public void setApplicationLevelAgentProperty(String applicationName, String agentType, String name, String value, String type) throws ServerException {
        uiManager.setApplicationLevelAgentProperty(applicationName, agentType, name, value, type);
    }
}
