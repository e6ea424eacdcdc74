package com.appdynamics.restuiserviceclient.bt;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.ui.common.api.events.EventStreamUiItem;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQuery;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQueryResult;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;

/**
 * UI Service client for Events related API calls
 */
public class EventsUiServiceClient extends AControllerRestServiceClient {

    /**
     * Resolves application names to IDs for the overloads that take a name. The overloads that
     * take a long appId never use it.
     */
    private final ApplicationUiServiceClient applicationUiServiceClient;

    public EventsUiServiceClient(ControllerInfo controllerInfo)
    {
        super(controllerInfo);
        // Built from the same ControllerInfo, so name lookups go to the same controller as the
        // event queries.
        this.applicationUiServiceClient =
                new ApplicationUiServiceClient(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        // Service name for this client. The calls below pass only relative paths such as "query",
        // "correlatedEvents/event/<id>" and "eventDetails/<id>".
        return "events";
    }
    /**
     * Get a list of Events for an Application
     *
     * @param applicationName Name of the Application whose Events are to be fetched
     * @param durationInMins Time frame
     * @return EventStreamUiItem Array - List of the Events for an Application
     */
    public EventStreamUiItem[] getEvents(String applicationName, int durationInMins) {
        //Application ID to use for the Events filter
        long appId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        //EventStreamUIItemQuery to be executed to get a list of all the events
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        // Unlike every other query method here, no event-type flag is set on this filter. Only the
        // application ID and the time range narrow it.
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        //Set the AppID
        eventStreamItemFilter.setApplicationIds(new long[]{appId});
        //Set the Time Range
        eventStreamItemFilter.setTimeRange(getTimeRangeSpecifier(durationInMins));
        query.setEventStreamItemFilter(eventStreamItemFilter);
        //Obtain the Query Response
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = readPostUrl("query", query,
                new EventStreamUiItemQueryResult());
        // This overload repeats the null check itself instead of calling getEvents(long, query). A
        // null result and an empty item list therefore raise different RuntimeExceptions.
        if (eventStreamUiItemQueryResult == null) {
            throw new RuntimeException("Events for application " + applicationName + "not found.");
        }

        EventStreamUiItem[] eventStreamUiItems = eventStreamUiItemQueryResult.getEventStreamUiItems();
        // An empty result is never returned. Both a null and a zero-length item array throw, so
        // callers must treat "no events in the window" as an exception.
        if (eventStreamUiItems == null || eventStreamUiItems.length == 0) {
            throw new RuntimeException("No Event Items for application " + applicationName);
        }
        return eventStreamUiItems;
    }

    /**
     * Get list of Application Errors for the Application
     *
     * @param appId Application ID
     * @param durationInMins Time frame
     * @return EventStreamUiItem Array - List of Application Errors
     */
    public EventStreamUiItem[] getApplicationErrorEvents(long appId, int durationInMins) {

        //EventStreamUIItemQuery to be executed to get a list of Application Errors
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        //AppID
        eventStreamItemFilter.setApplicationIds(new long[]{appId});
        //Time Range
        eventStreamItemFilter.setTimeRange(getTimeRangeSpecifier(durationInMins));
        //Multiple things happen here , setAllError , EventTypeWrapper - all errors which are of type APPLICATION_ERROR
        eventStreamItemFilter.setAllError(true);
        // Narrows setAllError to one event type. The wrapper takes the enum constant's name
        // string, "APPLICATION_ERROR", not the enum itself.
        EventNotificationTypeWrapper[] eventTypeWrappers = new EventNotificationTypeWrapper[1];
        eventTypeWrappers[0] = new EventNotificationTypeWrapper(EventType.APPLICATION_ERROR.name());
        eventStreamItemFilter.setEventTypeWrappers(eventTypeWrappers);
        query.setEventStreamItemFilter(eventStreamItemFilter);
        //Obtain the Event Items for Query
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = getEvents(appId, query);
        // getEvents(long, query) has already thrown on a null result, so only the item array needs
        // checking here.
        EventStreamUiItem[] eventStreamUiItems = eventStreamUiItemQueryResult.getEventStreamUiItems();
        // Same rule as everywhere in this class: an empty window throws rather than returning an
        // empty array.
        if (eventStreamUiItems == null || eventStreamUiItems.length == 0) {
            throw new RuntimeException("No APPLICATION_ERROR Event Items for applicationId " + appId);
        }
        return eventStreamUiItems;
    }

    /**
     * Get Slow Requests Events for an Application
     *
     * @param appId Application ID
     * @param durationInMins Time frame
     * @return EventStreamUiItem Array - Slow Requests Events for an Application
     */
    public EventStreamUiItem[] getSLowRequestEvents(long appId, int durationInMins) {
        //EventStreamUIItemQuery to be executed to get a list of Slow Request Errors
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        // Three flags are combined here: slow, stalled and very slow. getSlowEvents sets only
        // setSlowRequest, so the two methods can return different sets for the same window.
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        //AppID
        eventStreamItemFilter.setApplicationIds(new long[]{appId});
        //Time Range
        eventStreamItemFilter.setTimeRange(getTimeRangeSpecifier(durationInMins));
        //Slow Requests Events
        eventStreamItemFilter.setSlowRequest(true);
        //Stalled Requests Events
        eventStreamItemFilter.setStalledRequest(true);
        //Very Slow Requests Events
        eventStreamItemFilter.setVerySlowRequest(true);
        query.setEventStreamItemFilter(eventStreamItemFilter);
        //Obtain the Event Items for Query
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = getEvents(appId, query);
        EventStreamUiItem[] eventStreamUiItems = eventStreamUiItemQueryResult.getEventStreamUiItems();
        if (eventStreamUiItems == null || eventStreamUiItems.length == 0) {
            throw new RuntimeException("No slow requests Event Items for applicationId " + appId);
        }
        return eventStreamUiItems;
    }

    /**
     * Get list of APP_SERVER_RESTART Errors for the Application
     *
     * @param applicationName Application Name
     * @param durationInMins Time Frame
     * @return EventStreamUiItem Array - list of APP_SERVER_RESTART Errors for the Application
     */
    public EventStreamUiItem[] getAppServerRestartEvents(String applicationName, int durationInMins) {
        //ApplicationID to set in the Filter
        long appId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        //EventStreamUIItemQuery to be executed to get a list of APP_SERVER_RESTART Errors
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        // The name is resolved to an ID first. That ID goes into the filter and into the error
        // message.
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        //ApplicationID
        eventStreamItemFilter.setApplicationIds(new long[]{appId});
        //Time Range
        eventStreamItemFilter.setTimeRange(getTimeRangeSpecifier(durationInMins));
        //APP_SERVER_RESTART Events
        eventStreamItemFilter.setAppServerRestart(true);
        query.setEventStreamItemFilter(eventStreamItemFilter);
        //Obtain the Event Items for Query
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = getEvents(appId, query);
        EventStreamUiItem[] eventStreamUiItems = eventStreamUiItemQueryResult.getEventStreamUiItems();
        // Throws when no events fall in the window, as in the other methods.
        if (eventStreamUiItems == null || eventStreamUiItems.length == 0) {
            throw new RuntimeException("No APP_SERVER_RESTART Event Items for applicationId " + appId);
        }
        return eventStreamUiItems;
    }

    /**
     * Get Application Discovered Events
     * Code is the same as APP_SERVER_RESTART, only difference is setApplicationDiscovered(true)
     *
     * @param applicationName Application Name
     * @param durationInMins Time frame
     * @return EventStreamUiItem Array- list of Application Discovered Events
     */
    public EventStreamUiItem[] getApplicationDiscoveredEvents(String applicationName, int durationInMins) {
        // The name is resolved first. The rest matches getAppServerRestartEvents except for the
        // single flag below.
        long appId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        eventStreamItemFilter.setApplicationIds(new long[]{appId});
        eventStreamItemFilter.setTimeRange(getTimeRangeSpecifier(durationInMins));
        //APPLICATION_DISCOVERED Events
        eventStreamItemFilter.setApplicationDiscovered(true);
        query.setEventStreamItemFilter(eventStreamItemFilter);
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = getEvents(appId, query);
        EventStreamUiItem[] eventStreamUiItems = eventStreamUiItemQueryResult.getEventStreamUiItems();
        if (eventStreamUiItems == null || eventStreamUiItems.length == 0) {
            throw new RuntimeException("No APPLICATION_DISCOVERED Event Items for applicationId " + appId);
        }
        return eventStreamUiItems;
    }

    /**
     * Get Slow Events for Application
     * Code is the same as APP_SERVER_RESTART, only difference is setSlowRequest(true)
     *
     * @param applicationName Application Name
     * @param durationInMins Time frame
     * @return EventStreamUiItem Array - list of Slow Events for Application
     */
    public EventStreamUiItem[] getSlowEvents(String applicationName, int durationInMins) {
        // Only setSlowRequest is set. Stalled and very slow requests are left out here but
        // included by getSLowRequestEvents.
        long appId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        eventStreamItemFilter.setApplicationIds(new long[]{appId});
        eventStreamItemFilter.setTimeRange(getTimeRangeSpecifier(durationInMins));
        //SLOW Event Items
        eventStreamItemFilter.setSlowRequest(true);
        query.setEventStreamItemFilter(eventStreamItemFilter);
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = getEvents(appId, query);
        EventStreamUiItem[] eventStreamUiItems = eventStreamUiItemQueryResult.getEventStreamUiItems();
        if (eventStreamUiItems == null || eventStreamUiItems.length == 0) {
            throw new RuntimeException("No SLOW Event Items for applicationId " + appId);
        }
        return eventStreamUiItems;
    }

    /**
     * Get Error Events for Application
     * Code is the same as APP_SERVER_RESTART, only difference is setAllError(true)
     *
     * @param applicationName Application Name
     * @param durationInMins Time Frame
     * @return EventStreamUiItem Array - list of Application Errors
     */
    public EventStreamUiItem[] getErrorEvents(String applicationName, int durationInMins) {
        // Unlike getApplicationErrorEvents, no event-type wrapper narrows setAllError here.
        long appId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        eventStreamItemFilter.setApplicationIds(new long[]{appId});
        eventStreamItemFilter.setTimeRange(getTimeRangeSpecifier(durationInMins));
        //ERROR Event Items
        eventStreamItemFilter.setAllError(true);
        query.setEventStreamItemFilter(eventStreamItemFilter);
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = getEvents(appId, query);
        EventStreamUiItem[] eventStreamUiItems = eventStreamUiItemQueryResult.getEventStreamUiItems();
        if (eventStreamUiItems == null || eventStreamUiItems.length == 0) {
            throw new RuntimeException("No Error Event Items for applicationId " + appId);
        }
        return eventStreamUiItems;
    }

    /**
     * Get Agent Configuration Error Events for Application
     * Code is the same as APP_SERVER_RESTART, only difference is setAgentConfigurationError(true)
     *
     * @param applicationName Application Name
     * @param durationInMins Time frame
     * @return EventStreamUiItem Array - list of Agent Configuration Error Events
     */
    public EventStreamUiItem[] getAgentConfigurationErrorEvents(String applicationName, int durationInMins) {
        // The name is resolved first. Only the agent configuration error flag is set below.
        long appId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        eventStreamItemFilter.setApplicationIds(new long[]{appId});
        eventStreamItemFilter.setTimeRange(getTimeRangeSpecifier(durationInMins));
        //Agent Configuration Error Event Items
        eventStreamItemFilter.setAgentConfigurationError(true);
        query.setEventStreamItemFilter(eventStreamItemFilter);
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = getEvents(appId, query);
        EventStreamUiItem[] eventStreamUiItems = eventStreamUiItemQueryResult.getEventStreamUiItems();
        if (eventStreamUiItems == null || eventStreamUiItems.length == 0) {
            throw new RuntimeException("No Agent Configuration Error Event Items for applicationId " + appId);
        }
        return eventStreamUiItems;
    }

    /**
     * Get Health Rule Violation Error Events for Application
     * Code is the same as APP_SERVER_RESTART, only difference is setPolicyViolationStartedWarning(true)
     *
     * @param applicationName Application Name
     * @param durationInMins Time frame
     * @return EventStreamUiItem Array - list of Health Rule Violation Error Event Items
     */
    public EventStreamUiItem[] getHealthRuleViolationErrorEvents(String applicationName, int durationInMins) {
        // Only the "started, warning" violation flag is set. Critical starts and later violation
        // stages are not requested here, though getNoFilterEvents sets them.
        long appId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        eventStreamItemFilter.setApplicationIds(new long[]{appId});
        eventStreamItemFilter.setTimeRange(getTimeRangeSpecifier(durationInMins));
        //Health Rule Violation Error Events
        eventStreamItemFilter.setPolicyViolationStartedWarning(true);
        query.setEventStreamItemFilter(eventStreamItemFilter);
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = getEvents(appId, query);
        EventStreamUiItem[] eventStreamUiItems = eventStreamUiItemQueryResult.getEventStreamUiItems();
        if (eventStreamUiItems == null || eventStreamUiItems.length == 0) {
            throw new RuntimeException("No Health Rule Violation started Event Items for applicationId " + appId);
        }
        return eventStreamUiItems;
    }

    /**
     * Get Custom Events for Application
     * Code is the same as APP_SERVER_RESTART, only difference is setCustom(true)
     *
     * @param applicationName Application Name
     * @param durationInMins Time frame
     * @return EventStreamUiItem Array - list of Custom Events
     */
    public EventStreamUiItem[] getCustomEvents(String applicationName, int durationInMins) {
        // The name is resolved first. Only the custom-event flag is set below.
        long appId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        eventStreamItemFilter.setApplicationIds(new long[]{appId});
        eventStreamItemFilter.setTimeRange(getTimeRangeSpecifier(durationInMins));
        //Custom Events
        eventStreamItemFilter.setCustom(true);
        query.setEventStreamItemFilter(eventStreamItemFilter);
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = getEvents(appId, query);
        EventStreamUiItem[] eventStreamUiItems = eventStreamUiItemQueryResult.getEventStreamUiItems();
        if (eventStreamUiItems == null || eventStreamUiItems.length == 0) {
            throw new RuntimeException("No Custom Event Items for applicationId " + appId);
        }
        return eventStreamUiItems;
    }

    /**
     * Get Code Dead Lock Events for Application
     * Code is the same as APP_SERVER_RESTART, only difference is setCodeDeadlock(true)
     *
     * @param applicationName Application Name
     * @param durationInMins Time frame
     * @return EventStreamUiItem Array - list of Code Dead Lock Events
     */
    public EventStreamUiItem[] getCodeDeadlockEvents(String applicationName, int durationInMins) {
        // The name is resolved first. Only the code deadlock flag is set below.
        long appId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        eventStreamItemFilter.setApplicationIds(new long[]{appId});
        eventStreamItemFilter.setTimeRange(getTimeRangeSpecifier(durationInMins));
        //Code DeadLock Events
        eventStreamItemFilter.setCodeDeadlock(true);
        query.setEventStreamItemFilter(eventStreamItemFilter);
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = getEvents(appId, query);
        EventStreamUiItem[] eventStreamUiItems = eventStreamUiItemQueryResult.getEventStreamUiItems();
        if (eventStreamUiItems == null || eventStreamUiItems.length == 0) {
            throw new RuntimeException("No Code Deadlock Event Items for applicationId " + appId);
        }
        return eventStreamUiItems;
    }

    /**
     * Setting almost all possible filter values in the EventStreamUiItemQuery object to fetch as maximum Events as possible
     *
     * @param appId Application ID
     * @param durationInMins Time Frame
     * @return EventStreamUiItem Array - list of EventStreamUIItems
     */
    public EventStreamUiItem[] getNoFilterEvents(long appId, int durationInMins) {

        // Sets nearly every event-type flag so that one query spans as many types as possible. Any
        // type whose setter is not called below is not requested.
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        eventStreamItemFilter.setApplicationIds(new long[]{appId});
        eventStreamItemFilter.setTimeRange(getTimeRangeSpecifier(durationInMins));
        // Both warning and critical starts are requested, along with every later violation stage
        // further down.
        eventStreamItemFilter.setPolicyViolationStartedWarning(true);
        eventStreamItemFilter.setPolicyViolationStartedCritical(true);
        eventStreamItemFilter.setCodeDeadlock(true);

        eventStreamItemFilter.setResourcePoolLimit(true);

        eventStreamItemFilter.setApplicationDeployment(true);
        eventStreamItemFilter.setAppServerRestart(true);
        eventStreamItemFilter.setAppConfigChange(true);
        eventStreamItemFilter.setApplicationCrash(true);
        eventStreamItemFilter.setClrCrash(true);
        eventStreamItemFilter.setLicense(true);
        eventStreamItemFilter.setControllerDiskSpaceLow(true);
        eventStreamItemFilter.setAgentVersionNewerThanController(true);
        eventStreamItemFilter.setAgentConfigurationError(true);
        eventStreamItemFilter.setDevModeConfigUpdate(true);
        eventStreamItemFilter.setControllerMetricRegistrationLimitReached(true);
        eventStreamItemFilter.setMobileNewCrash(true);
        eventStreamItemFilter.setPolicyViolationWarningToCritical(true);
        eventStreamItemFilter.setPolicyViolationCriticalToWarning(true);
        eventStreamItemFilter.setPolicyViolationContinuesWarning(true);
        eventStreamItemFilter.setPolicyViolationContinuesCritical(true);
        eventStreamItemFilter.setPolicyViolationEndedWarning(true);
        eventStreamItemFilter.setPolicyViolationEndedCritical(true);
        eventStreamItemFilter.setPolicyViolationCanceledWarning(true);
        eventStreamItemFilter.setPolicyViolationCanceledCritical(true);
        // The same three request flags as getSLowRequestEvents.
        eventStreamItemFilter.setSlowRequest(true);
        eventStreamItemFilter.setStalledRequest(true);
        eventStreamItemFilter.setVerySlowRequest(true);
        // No event-type wrapper is set, so all-error is not narrowed to APPLICATION_ERROR as it is
        // in getApplicationErrorEvents.
        eventStreamItemFilter.setAllError(true);
        eventStreamItemFilter.setCustom(true);
        eventStreamItemFilter.setApplicationDiscovered(true);

        eventStreamItemFilter.setTierDiscovered(true);
        eventStreamItemFilter.setNodeDiscovered(true);
        eventStreamItemFilter.setMachineDiscovered(true);

        eventStreamItemFilter.setBtDiscovered(true);
        eventStreamItemFilter.setServiceEndpointDiscovered(true);
        eventStreamItemFilter.setBackendDiscovered(true);

        eventStreamItemFilter.setAgentEnabledDisabled(true);


        eventStreamItemFilter.setBytecodeTransformerLog(true);

        eventStreamItemFilter.setDiagnosticSession(true);


        eventStreamItemFilter.setInternalUIEvent(true);


        eventStreamItemFilter.setAgentEvent(true);


        eventStreamItemFilter.setAppDynamicsInternalDiagnostics(true);
        eventStreamItemFilter.setEumInternalError(true);

        eventStreamItemFilter.setMemoryLeakDiagnostics(true);
        eventStreamItemFilter.setSystemLog(true);
        eventStreamItemFilter.setActivityTrace(true);
        eventStreamItemFilter.setObjectContentSummary(true);
        eventStreamItemFilter.setAppDynamicsData(true);

        eventStreamItemFilter.setAzureAutoScaling(true);
        eventStreamItemFilter.setAgentDiagnostics(true);
        eventStreamItemFilter.setMemory(true);




        query.setEventStreamItemFilter(eventStreamItemFilter);
        // The appId passed here is used only for error text. The filter above already carries the
        // same ID.
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = getEvents(appId, query);
        EventStreamUiItem[] eventStreamUiItems = eventStreamUiItemQueryResult.getEventStreamUiItems();
        // Even with all these flags set, an empty window still throws.
        if (eventStreamUiItems == null || eventStreamUiItems.length == 0) {
            throw new RuntimeException("No slow requests Event Items for applicationId " + appId);
        }
        return eventStreamUiItems;
    }

    /**
     * Returns an Event, the processed result of the  Query from the Filtered param
     *
     * @param appId Application ID
     * @param query EventStreamUIItemQuery to be executed to fetch the EventStreamUIItem from UI
     * @return EventStreamItemQueryResult object
     */
    public EventStreamUiItemQueryResult getEvents(long appId, EventStreamUiItemQuery query) {
        // appId is used only in the error message. Scope comes entirely from the filter already
        // inside query, so the two must agree or the message will name the wrong application.
        EventStreamUiItemQueryResult eventStreamUiItemQueryResult = readPostUrl("query", query,
                new EventStreamUiItemQueryResult());
        // Checks only for a null result. A null or empty item array is returned as is, and every
        // caller in this class checks for that itself.
        if (eventStreamUiItemQueryResult == null) {
            throw new RuntimeException("Events for applicationId " + appId + " not found.");
        }
        return eventStreamUiItemQueryResult;
    }

    public EventStreamUiItem[] getCorrelatedEventsForEvent(long eventId, String timeRangeString) {
        // Unlike the query methods, no null or empty check is made. timeRangeString is appended to
        // the query string exactly as given.
        EventStreamUiItem[] eventStreamUiItems = readGetUrl("correlatedEvents/event/"+eventId+"?timeRangeString="+timeRangeString, new EventStreamUiItem[0]);
        return eventStreamUiItems;
    }


    public EventDetails getDetailsForEvent(long eventId, String timeRangeString) {
        // No null check either. The caller gets whatever readGetUrl returns for this event ID.
        EventDetails eventStreamUiItems = readGetUrl("eventDetails/"+eventId+"?timeRangeString="+timeRangeString, new EventDetails());
        return eventStreamUiItems;
    }


}
