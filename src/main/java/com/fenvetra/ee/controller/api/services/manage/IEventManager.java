package com.fenvetra.ee.controller.api.services.manage;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSimulationDataItem;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Collection of operations used for managing Events.
 */
@Local
public interface IEventManager {

    /**
     * Unlike createEvent, this also takes the application as a plain String name alongside the
     * owner. A misspelt application name is not caught by the compiler.
     */
    public long createCustomEvent(EventOwner owner, EventSummary summary, EventDetails details, String applicationName)
            throws ServerException;

    /**
     * Creates a custom event without a comment.
     */
    public default long createCustomEvent(EventOwner owner, EventSummary summary, EventDetails details)
            throws ServerException {
        return createCustomEvent(owner, summary, details, null);
    }

    /**
     * Simulates an Event for a Policy connected to a rule that uses the
     * specified Entity as the start in its AffectedEntity dependency chain.
     * Simulated Events are not persisted, created, or passed through the Event
     * pipeline; they simply serve to give the user an indication as to what
     * they can expect the Event content of actual runtime events for the
     * Policy in the traversal path specified.
     *
     * @param startingEntityId
     * @param timeRange
     * @return A list of events to be fired for Events in the Policy.
     */
    public EventSimulationDataItem[] simulateEvent(long startingEntityId, TimeRangeSpecifier timeRange)
            throws ServerException;

        /**
     * Returns the number of Events for a given set of entities, severities and
     * time range.
     *
     * @param tRSpecifier
     * @param eventTypes
     * @param entitydefinitions
     * @param applicationNames
     * @param notificationSeverityArray
     */
    public int queryEventCount(TimeRangeSpecifier tRSpecifier, EventType[] eventTypes,
                               EntityDefinition[] entitydefinitions, String[] applicationNames,
                               NotificationSeverity[] notificationSeverityArray) throws ServerException;

    /**
     * Gets events counts for provided specific entity.
     *
     * @param entityId            -- id of the specified entity
     * @param entityType          -- type of the specified entity definition
     * @param timeRangeSpecifier-- time range of the event counts
     * @return a list event counts of specified entity
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          , UnsupportedOperationException
     */
    public EventCounts getEventCounts(long entityId, EntityDefinition entityType, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException;

    /**
     * Returns an array of EventSummary objects based on the supplied criteria.
     * The possible criteria are specified by the values of the EventQueryScope
     * object. The array may be limited when a maximum value is specified. If a limit is
     * not specified, the array is limited to the most recent
     * {@link IAgentConfigurationManager#getEventsToReturn} events.
     *
     * @param queryScope The EventQueryScope object specifying the criteria for
     *                   returning EventSummary objects from this method.
     * @return Zero, one or more EventSummary instances, oldest ids first.
     */
    public EventSummary[] getEventSummaries(EventQueryScope queryScope) throws ServerException;

    /**
     * Returns an array of EventSummary objects based on the supplied criteria.
     * The possible criteria are specified by the values of the EventQueryScope
     * object. The array may be limited when a maximum value is specified. If a limit is
     * not specified, the array is limited to the most recent
     * {@link IAgentConfigurationManager#getEventsToReturn} events.
     *
     * @param queryScope The EventQueryScope object specifying the criteria for
     *                   returning EventSummary objects from this method.
     * @return Zero, one or more EventSummary instances, oldest ids first.
     */
    public ResponseHandle getEventSummariesByTimeBuckets(EventOwner eventOwner, EventQueryScope queryScope) throws ServerException;

    /**
     * Returns an array of EventSummary objects based on the supplied criteria.
     * The possible criteria are specified by the values of the EventQueryScope
     * object. The array may be limited when a maximum value is specified. If a limit is
     * not specified, the array is limited to the most recent
     * {@link IAgentConfigurationManager#getEventsToReturn} events.
     * 
     * NOTE: This method does a few things that make it slightly different than 
     * getEventSummaries:
     * 		1. It ingnores the permission checking.
     * 		2. It also ingnores hidden exceptions. 
     * So, use it just for and internal method. Even more, has no reason to be 
     * remoted. 
     *
     * @param queryScope The EventQueryScope object specifying the criteria for
     *                   returning EventSummary objects from this method.
     * @return Zero, one or more EventSummary instances, oldest ids first.
     */
    public Long[] getEventSummaryIdsNoAuth(EventQueryScope queryScope) throws ServerException;
    
    /**
     * Returns an array of EventSummary objects with their topology properties
     * based on the supplied criteria. The possible criteria are specified by
     * the values of the EventQueryScope object. The array may be limited when a
     * maximum value is specified. If a limit is not specified, the array is
     * limited to the most recent
     * {@link IAgentConfigurationManager#getEventsToReturn} events.
     *
     * @param queryScope The EventQueryScope object specifying the criteria for
     *                   returning EventSummary objects from this method.
     * @return Zero, one or more EventSummary instances, oldest ids first.
     */
    public EventSummary[] getEventSummariesWithProperties(EventQueryScope queryScope) throws ServerException;

    /**
     * Returns an EventDetails object based on the specified id.
     *
     * @param eventId The id of the desired EventDetails object.
     * @return An EventDetails instance corresponding to the specified id value.
     */
    public EventDetails getEventDetails(long eventId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
     * Returns an array of EventDetails objects based on the specified ids.
     *
     * @param eventIdArray The ids of the desired EventDetails objects.
     * @return An array of EventDetails objects corresponding to the input ids.
     */
    public EventDetails[] getEventDetailsInBatch(long[] eventIdArray, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException;

    public EventSummary getEventSummaryById(long eventId, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException;

    /**
     * Returns an array of EventSummary objects based on the specified ids.
     *
     * @param eventIdArray The ids of the desired EventSummary objects.
     * @return An array of EventSummary objects corresponding to the input ids.
     */
    public EventSummary[] getEventSummariesById(long[] eventIdArray, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException;

    /**
     * Returns an array of system notification(event type system=cros_app) id's based on the specified ids.
     *
     * @param eventIdArray, timeRangeSpecifier, userID
     * @return An array of unread event id's which are associated with user
     */
    public Long[] getUnreadSystemNotifications(long[] eventIdArray, TimeRangeSpecifier timeRangeSpecifier,Long userId,String systemSource) throws ServerException;

    /**
     * Returns an array of event count value based on severity type
     *
     * @param eventQueryScope
     * @return An array of event count value based on notification severity type
     */
    public int[] getEventCount(EventQueryScope eventQueryScope) throws ServerException;

    /**
     * Deletes the specified array of Event objects.
     *
     * @param eventIdArray The ids of the Events to be deleted.
     */
    public int deleteEvents(long[] eventIdArray, TimeRangeSpecifier timeRange)
            throws ServerException;

    /**
     * Adds a UserComment with the specified Event, given a valid Event id.
     * <b>Authorization</b> : Annotations : @AuthorizationCheck.
     *
     * @param eventId     The id of the Event to associate with the UserComment
     * @param userComment The UserComment to associate with the Event
     */
    public UserComment addEventComment(long eventId, UserComment userComment)
            throws ServerException;

    /**
     * Adds a UserComment to each of the Events specified by the list of
     * corresponding ids.
     *
     * @param eventIdArray The ids of the Events to add the UserComment to.
     * @param userComment  The UserComment that will be added to each Event.
     */
    public void addEventComments(long[] eventIdArray, UserComment userComment)
            throws ServerException;

    /**
     * Create an AccountEvent of EventType system and Source : CROS_APP.
     * <p/>
     *
     * @param accountId
     * @param eventSummary
     */
    @AS3CodeGen(exclude = true)
    public long createAccountEvent(Long accountId, EventSummary eventSummary) throws ServerException;

	/**
	 * Has exactly the same parameters and return type as createEventNoPermCheck below, and unlike
	 * it carries no AS3CodeGen exclusion.
	 */
	public long createEvent(EventOwner owner, EventSummary summary, EventDetails details) throws ServerException;

	/**
	 * Shares createEvent's signature, so swapping one call for the other compiles without any
	 * error or warning. Each call site has to be checked by name for which variant it needs.
	 */
	@AS3CodeGen(exclude = true)
	public long createEventNoPermCheck(EventOwner owner, EventSummary summary, EventDetails details) throws ServerException;

    /**
     * Sets the notification event status as read.
     *
     * @param comment
     * @param eventId
     */
    public void markNotificationEventRead(UserComment comment, long... eventId) throws ServerException;


}
