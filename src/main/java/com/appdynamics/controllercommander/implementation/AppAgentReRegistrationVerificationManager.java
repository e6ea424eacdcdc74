/*
 * Asks the controller to re-register the agents of every tier in one application, then polls for
 * internal diagnostics events on that application. Polling stops when there is at least one event
 * per tier or when a fixed number of polls has passed. The public method looks up the application
 * by name, walks its components to count them and to send one re-registration request for each,
 * then builds a single event query that every poll reuses. All controller access goes through
 * getters inherited from ControllerManager, whose constructor receives the client given here.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Requests re-registration of an application's agents and fetches the resulting internal diagnostics events.
 *
 */
public class AppAgentReRegistrationVerificationManager extends ControllerManager
{
    /**
     * With these two limits the loop sleeps at most 30 × 10,000 ms = 300 seconds, plus the time of
     * 31 queries (the first one and up to 30 repeats).
     */
    private static final long THREAD_SLEEP_MILLIS = 10000;
    private static final int MAX_POLL_ITERATIONS = 30;
    private static final Logger LOGGER = LoggerFactory.getLogger(AppAgentReRegistrationVerificationManager.class);

    public AppAgentReRegistrationVerificationManager()
    {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public AppAgentReRegistrationVerificationManager(ControllerClient controllerClient)
    {
        super(controllerClient);
    }

    /**
     * Throws RuntimeException when no application has the given name. The result is the event
     * array from the last query and may still be null or shorter than the tier count if the poll
     * limit ran out.
     */
    public EventSummary[] getAgentResetEventSummaries(String applicationName) throws ServerException, InterruptedException
    {
        Application application = getAppManager().getApplicationByName(applicationName);
        if (application == null)
        {
            throw new RuntimeException("Application named '" + applicationName + "' not found.");
        }

        ApplicationComponent[] applicationComponents = getAppComponentManager().getAllApplicationComponents(application.getId());

        // Only the length of this array is read later; it is the number of events the poll loop
        // waits for.
        long[] componentIds = new long[applicationComponents.length];
        int i = 0;
        for (ApplicationComponent appComponent : applicationComponents)
        {
            componentIds[i++] = appComponent.getId();
            // Each tier's request is sent before the first query, so the events it triggers can
            // fall inside the query window.
            getAgentReRegistrationManager().requestAgentReregistrationForComponents(appComponent.getId());
        }

        // The query is repeated until at least one event per tier is recorded or the poll limit
        // is reached, and the last result is returned.
        EventQueryScope queryScope = getEventQueryScope(application);
        EventSummary[] eventSummaries = getEventManager().getEventSummaries(queryScope);
        // Example with 3 tiers: the first query returns 1 event, so the loop sleeps and queries
        // again; once a result has 3 or more entries the condition fails and the loop ends. With
        // zero tiers a non-null result ends polling at once, and a null result keeps polling until
        // the limit.
        for (int poll = 0; poll < MAX_POLL_ITERATIONS && (eventSummaries == null || eventSummaries.length < componentIds.length); poll++)
        {
            Thread.sleep(THREAD_SLEEP_MILLIS);
            eventSummaries = getEventManager().getEventSummaries(queryScope);
        }
        return eventSummaries;
    }

    /**
     * Builds the query: events from the 2 minutes before now, only the internal diagnostics type,
     * all severities so none is filtered out, at most 1000 rows, scoped to the one application
     * entity.
     */
    private EventQueryScope getEventQueryScope(Application application)
    {
        EventQueryScope queryScope = new EventQueryScope();
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        timeRangeSpecifier.setDurationInMinutes(2);
        queryScope.setTimeRange(timeRangeSpecifier);
        EventType[] eventTypes = new EventType[1];
        eventTypes[0] = EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS;
        queryScope.setEventTypes(eventTypes);
        queryScope.setMaxRows(1000);
        queryScope.setSeverities(NotificationSeverity.values());
        queryScope.setAffectedEntities(new EntityDefinition[] { new EntityDefinition(EntityType.APPLICATION, application.getId()) });
        return queryScope;
    }
}
