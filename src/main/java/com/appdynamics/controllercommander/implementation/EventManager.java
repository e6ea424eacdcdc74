package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.entities.EventQueryScopeBuilder;
import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.BTOverflowEventDetails;
import com.fenvetra.ee.controller.api.dto.DroppedTransaction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class to manage events in a controller
 *
 */
public class EventManager extends ControllerManager {

	/**
	 * Look-back window in minutes used by getDroppedTransactionByName for both the summary query
	 * and the batch detail fetch, so the details are read over the same span the summaries were
	 * found in.
	 */
	private final static int TIME_WINDOW = 30;

	private final IEventManager eventManager;
	private final ApplicationManager applicationManager;
	private final ApplicationComponentManager applicationComponentManager;

	public EventManager() {
		// Falls back to the shared default client, so instances made this way all talk to the same
		// controller.
		this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
	}

	public EventManager(ControllerClient controllerClient) {
		super(controllerClient);
		applicationManager = new ApplicationManager(controllerClient);
		eventManager = getEventManager();
		applicationComponentManager = new ApplicationComponentManager(controllerClient);
	}

	/**
	 * Gets all the event summaries for the severity specified in the arguemnt
	 * and in the timeframe
	 * 
	 * @param severity
	 * @param eventType
	 * @param duration
	 * @return
	 * @throws ServerException
	 */
	public EventSummary[] getEventSummaries(String[] severity, String[] eventType, int duration) throws ServerException {

		TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
		// BEFORE_NOW makes the window end at the current time and reach back the given number of
		// minutes, e.g. 60 covers the last hour.
		timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
		timeRangeSpecifier.setDurationInMinutes(duration);

		// Severity and event type names are passed as strings here, so they have to match the
		// controller's constant names.
		EventQueryScope eventQueryScope = new EventQueryScopeBuilder(eventType)
				.setSeveritiesString(severity).setTimeRangeSpecifier(timeRangeSpecifier).build();

		EventSummary[] eventSummaries = eventManager.getEventSummaries((eventQueryScope));

		return eventSummaries;
	}	

	/**
	 *  Gets all the event summaries for a given set of triggered entities (NODE/BT/APP/TIER)
	 *  
	 * @param severity
	 * @param eventTypes
	 * @param triggeredEntities
	 * @param duration
	 * @return
	 * @throws ServerException
	 */
    public EventSummary[] getEventSummariesWithTriggeredEntities(
            String[] severity,
            String[] eventTypes,
            EntityDefinition[] triggeredEntities,
            int duration) throws ServerException
    {
        EventSummary[] eventSummaries = null;

        // Same query as getEventSummaries above, narrowed further to events triggered by the given
        // entities.
        EventQueryScopeBuilder eventQueryScopeBuilder = new EventQueryScopeBuilder(eventTypes);
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        timeRangeSpecifier.setDurationInMinutes(duration);
        eventQueryScopeBuilder.setSeveritiesString(severity).setTimeRangeSpecifier(timeRangeSpecifier)
                .setTriggeredEntities(triggeredEntities);

        eventSummaries = eventManager.getEventSummaries((eventQueryScopeBuilder.build()));

        return eventSummaries;
    }

	/**
	 * Gets the events with details for an applicaiton within a type and last
	 * given number of minutes
	 * 
	 * @param appName
	 * @param eventType
	 * @param eventSubType
	 * @param lastNMinutes
	 * @return
	 * @throws ServerException
	 */
	public List<EventDetails> getEventDetails(String appName, EventType eventType, String eventSubType, int lastNMinutes) throws ServerException {

        TimeRangeSpecifier timeSpec = new TimeRangeSpecifier();
        timeSpec.setDurationInMinutes(lastNMinutes);
        timeSpec.setType(TimeRangeSpecifierType.BEFORE_NOW);

        // Only ERROR severity events whose affected entity is this application are matched. The
        // application name is resolved to an id before the query is sent.
        EventQueryScopeBuilder eventQueryScopeBuilder = new EventQueryScopeBuilder(new String[] { eventType.name() })
                .setSeveritiesString(new String[] {
                        NotificationSeverity.ERROR.name()
                })
                .setAffectedEntities(new EntityDefinition[] {
                        new EntityDefinition(
                                EntityType.APPLICATION, 
                                applicationManager.getApplicationId(appName))
                }).setTimeRangeSpecifier(timeSpec);

        // A null sub type leaves the sub type filter unset, so every sub type of the event type is
        // returned.
        if(eventSubType != null) {
            eventQueryScopeBuilder.setSubTypes(new String[]{eventSubType});
        }

        EventQueryScope eventQueryScope = eventQueryScopeBuilder.build();

        EventSummary[] summaries = eventManager.getEventSummaries(eventQueryScope);
        List<EventDetails> details = new ArrayList<>();
        // A null result from the controller gives an empty list rather than null.
        if(summaries != null) {
            for(EventSummary summary : summaries) {
                long id = summary.getId();
                // One controller call per summary, reusing the same window. Summaries with no
                // details are left out, so the list can be shorter than the summaries.
                EventDetails d = eventManager.getEventDetails(id, timeSpec);
                if(d != null) {
                    details.add(d);
                }
            }
        }
        return details;
	}

    /**
     * Gets events with details for a particular event summary id and the timespec
     * and returns them back .
     *
     * @param eventSummaryId
     * @param timeSpec
     * @return
     * @throws ServerException
     */
    public EventDetails getEventDetails(long eventSummaryId, TimeRangeSpecifier timeSpec) throws ServerException {
        return eventManager.getEventDetails(eventSummaryId, timeSpec);
    }
	
	/*
	 * Returns the event summaries for the given application and node in the specified 
	 * time and of the particular type and sub type whose summary contains the given substring
	 * @param appName
	 * @param nodeName
	 * @param eventType
	 * @param eventSubType
	 * @param lastNMinutes
	 * @param summarySubstring
	 * @return
	 * @throws ServerException
	 */
	public List<EventSummary> getEventSummaries(String appName, String nodeName, EventType eventType, String eventSubType,
												int lastNMinutes, String summarySubstring) throws ServerException {

        TimeRangeSpecifier timeSpec = new TimeRangeSpecifier();
        timeSpec.setDurationInMinutes(lastNMinutes);
        timeSpec.setType(TimeRangeSpecifierType.BEFORE_NOW);

        // Precondition: at least one node with this name must exist, or get(0) below throws. When
        // several match, only the first is used.
        List<ApplicationComponentNode> fetchedNodes = applicationComponentManager.getApplicationComponentsByNodeName(appName, nodeName);

        Long applicationId = applicationManager.getApplicationId(appName);
        EntityDefinition appEntityDefn = new EntityDefinition(EntityType.APPLICATION, applicationId);
        EntityDefinition nodeEntityDefn = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, fetchedNodes.get(0).getId());

        // Unlike the application-only overload, this one matches ERROR, INFO and WARN events
        // affecting either the application or the node.
        EventQueryScopeBuilder eventQueryScopeBuilder = new EventQueryScopeBuilder(new String[]{eventType.name()})
                .setSeveritiesString(new String[] {
                        NotificationSeverity.ERROR.name(),
                        NotificationSeverity.INFO.name(),
                        NotificationSeverity.WARN.name()
                }).setAffectedEntities(new EntityDefinition[]{appEntityDefn, nodeEntityDefn})
                .setTimeRangeSpecifier(timeSpec);

        if (eventSubType != null) {
            eventQueryScopeBuilder.setSubTypes(new String[]{eventSubType});
        }

        EventQueryScope eventQueryScope = eventQueryScopeBuilder.build();

        EventSummary[] summaries = eventManager.getEventSummaries(eventQueryScope);
        List<EventSummary> result = new ArrayList<>();

        for(EventSummary summary : summaries) {
            if(summary != null) {
                // The substring match is case-sensitive. A null substring keeps no summaries, so
                // the result is then always empty.
                if(summarySubstring != null) {
                    if(summary.getEventSummary().contains(summarySubstring)) {
                        result.add(summary);
                    }
                }
            }
        }
        return result;
    }

    /*
     * Returns the event details for the given application and node in the specified
     * time and of the particular type and sub type
     * @param appName
     * @param nodeName
     * @param eventType
     * @param eventSubType
     * @param lastNMinutes
     * @param summarySubstring
     * @return
     * @throws ServerException
     */
	public List<EventDetails> getEventDetails(String appName, String nodeName, EventType eventType, String eventSubType,
												int lastNMinutes, String summarySubstring) throws ServerException {

        // Built separately from the window in getEventSummaries but with the same minutes, so
        // details are read over the span the summaries came from.
        TimeRangeSpecifier timeSpec = new TimeRangeSpecifier();
        timeSpec.setDurationInMinutes(lastNMinutes);
        timeSpec.setType(TimeRangeSpecifierType.BEFORE_NOW);

        List<EventSummary> eventSummaries = getEventSummaries(appName, nodeName, eventType, eventSubType, lastNMinutes, summarySubstring);
        List<EventDetails> details = new ArrayList<>();
        // The summaries are already filtered by node and substring, so the same rules apply here:
        // a null substring gives an empty list.
        for(EventSummary summary : eventSummaries) {
            long id = summary.getId();
            EventDetails eventDetails = eventManager.getEventDetails(id, timeSpec);
            if(eventDetails != null) {
                details.add(eventDetails);
            }
        }
        return details;
    }
	
	/**
	 * Get the event summaries for the given query scope
	 * @param eventQueryScope
	 * @return
	 * @throws ServerException
	 */
	public EventSummary[] getEventSummaries(EventQueryScope eventQueryScope) throws ServerException {
		return eventManager.getEventSummaries(eventQueryScope);
	}
	
	/**
	 * Registers a new custom event with basic properties
	 * @param summary
	 * @param eventType
	 * @param applicationId
	 * @param entityDefinitions
	 * @param severity
	 * @param subType
	 * @return
	 * @throws Exception
	 */
	public long registerCustomEventWithBasicProperties(String summary, EventType eventType, long applicationId, EntityDefinition[] entityDefinitions, NotificationSeverity severity, String subType) throws Exception {
		
		EventSummary eventSummary = new EventSummary();
		eventSummary.setEventType(eventType);
		eventSummary.setEventSummary(summary);
		eventSummary.setAffectedEntities(entityDefinitions);
		eventSummary.setSeverity(severity);
		eventSummary.setSubType(subType);

		// The owner is always the application, whatever entityDefinitions holds, because those
		// only set the affected entities. An empty EventDetails is sent with the summary.
		return eventManager.createCustomEvent(new EventOwner(EntityType.APPLICATION, applicationId), eventSummary,new EventDetails());
	}
	
	/**
	 * Delete events using the summary ids within a certain time period
	 * @param eventSummaryIds
	 * @param lastNMinutes
	 * @return
	 * @throws ServerException
	 */
	public int deleteEvents(long[] eventSummaryIds, int lastNMinutes) throws ServerException {
		TimeRangeSpecifier timeSpec = new TimeRangeSpecifier();
        timeSpec.setDurationInMinutes(lastNMinutes);
        timeSpec.setType(TimeRangeSpecifierType.BEFORE_NOW);
        // The ids are sent with a window ending now and reaching back lastNMinutes.
        return eventManager.deleteEvents(eventSummaryIds, timeSpec);
	}

    /**
     * Looks at AGENT_DIAGNOSTICS events of sub type OVERFLOW_BT in the last TIME_WINDOW minutes
     * and returns the first dropped transaction whose name matches btName ignoring case, so
     * "Checkout" matches "checkout".
     */
    public DroppedTransaction getDroppedTransactionByName(String applicationName, String btName) throws ServerException {
        //  Find the event summaries for the last 30 minutes
        EventSummary[] summaries = getEventSummaries(applicationName, EventType.AGENT_DIAGNOSTICS, "OVERFLOW_BT", TIME_WINDOW);
        //  Find the corresponding event details
        EventDetails[] events = getEventDetails(summaries, TIME_WINDOW);
        //  For each event details return get the dropped transactions
        for(EventDetails event : events) {
            // Details of any other type are skipped.
            if(event instanceof BTOverflowEventDetails) {
                BTOverflowEventDetails overflowEventDetails = (BTOverflowEventDetails) event;
                //  For each dropped transaction
                for(DroppedTransaction droppedTransaction : overflowEventDetails.getDroppedTransactions()) {
                    //  return if name matches
                    if(droppedTransaction.getName().equalsIgnoreCase(btName)) {
                        return droppedTransaction;
                    }
                }
            }
        }
        // An unchecked exception, not ServerException, so callers that only handle ServerException
        // will not catch a missing name.
        throw new RuntimeException("Couldn't find dropped transaction with name " + btName);
    }

    /**
     * Finds event summaries for a given appname and type
     * @param appName
     * @param eventType
     * @param eventSubType
     * @param lastNMinutes
     * @return
     * @throws ServerException
     */
    private EventSummary[] getEventSummaries(String appName, EventType eventType, String eventSubType, int lastNMinutes) throws ServerException {
        TimeRangeSpecifier timeSpec = new TimeRangeSpecifier();
        timeSpec.setDurationInMinutes(lastNMinutes);
        timeSpec.setType(TimeRangeSpecifierType.BEFORE_NOW);

        long applicationId = applicationManager.getApplicationId(appName);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);

        // No severity filter is set here, unlike the public overloads, so every severity is
        // matched.
        EventQueryScopeBuilder eventQueryScopeBuilder =
                new EventQueryScopeBuilder(new String[]{eventType.name()})
                        .setAffectedEntities(new EntityDefinition[]{entityDefinition})
                        .setTimeRangeSpecifier(timeSpec);

        if (eventSubType != null) {
            eventQueryScopeBuilder.setSubTypes(new String[]{eventSubType});
        }
        EventQueryScope eventQueryScope = eventQueryScopeBuilder.build();
        return eventManager.getEventSummaries(eventQueryScope);
    }

    private EventDetails[] getEventDetails(EventSummary[] summaries, int lastNMinutes) throws ServerException {
        TimeRangeSpecifier timeSpec = new TimeRangeSpecifier();
        timeSpec.setDurationInMinutes(lastNMinutes);
        timeSpec.setType(TimeRangeSpecifierType.BEFORE_NOW);
        // Ids keep the summaries' order and go to the controller in one batch call instead of one
        // call per summary. An empty summaries array sends an empty id array.
        long[] summaryIds = new long[summaries.length];
        int i = 0;
        for (EventSummary summary : summaries) {
            summaryIds[i] = summary.getId();
            i++;
        }
        return eventManager.getEventDetailsInBatch(summaryIds, timeSpec);
    }

}
