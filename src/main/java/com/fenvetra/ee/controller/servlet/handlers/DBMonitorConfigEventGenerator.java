package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class generates events triggered by DB monitoring configs being withheld from or returned to the running
 * configs. It generates events which will show up in the UI, and event notification policies can be used to trigger
 * notifications.
 *
 * The generator keeps the state of the previous call to {@link #generateEvents} per account, and only produces
 * events when the monitoring state of a config changes.
 *
 * This class is thread-safe.
 */
public class DBMonitorConfigEventGenerator {
    /**
     * Record of all configs seen in the previous iteration, per account. We need to keep a list so we can tell the
     * difference between a config which wasn't allowed to run this time compared to one which wasn't here in the
     * previous iteration.
     */
    private final Map<Long, Set<Long>> allConfigsByAccountId = new HashMap<Long, Set<Long>>();


    /**
     * Record of all configs which were monitored in previous iteration, per account.
     *
     * This is used to avoid generating a new event if a config is in the same state it was last time.
     */
    private final Map<Long, Set<Long>> sentConfigsByAccountId = new HashMap<Long, Set<Long>>();


    /**
     * Generate events for DB monitor config changes.
     *
     * @return The event ids which were created.
     */
    public Collection<Long> generateEvents(long accountId, Collection<DBMonitorConfig> allConfigs, Collection<DBMonitorConfig> sentConfigs, long dbmonApplicationId,
                                            IEventManagerInternal eventMgr)
            throws ServerException {

        // Only the state comparison runs under the lock. The events are created through the event
        // manager after the lock is released.
        List<OwnedEvent> ownedEvents = newEvents(accountId, allConfigs, sentConfigs, dbmonApplicationId);

        // Ids are in event order: per display name, the application event comes first, then the
        // account event.
        Collection<Long> resultIds = new ArrayList<Long>(ownedEvents.size());
        for (OwnedEvent ownedEvent : ownedEvents) {
            long eventId = eventMgr.createEventInternal(ownedEvent.owner, ownedEvent.event);
            resultIds.add(eventId);
        }

        return resultIds;
    }


    /**
     * Compares this call with the previous one for the account. On the first call, nothing counts
     * as previously withheld, so every withheld config gets a "not monitored" event and none gets
     * a "now monitored" event.
     */
    private synchronized List<OwnedEvent> newEvents(long accountId, Collection<DBMonitorConfig> allConfigs, Collection<DBMonitorConfig> sentConfigs,
                                                    long dbmonApplicationId) throws ServerException {

        // Get id sets of configs that were previously monitored and those that were not
        Set<Long> idsSentInPreviousIteration = sentConfigsByAccountId.get(accountId);
        if (idsSentInPreviousIteration == null) {
            idsSentInPreviousIteration = Collections.emptySet();
        }
        Set<Long> allIdsInPreviousIteration = allConfigsByAccountId.get(accountId);
        Set<Long> idsWithheldInPreviousIteration;
        if (allIdsInPreviousIteration == null) {
            idsWithheldInPreviousIteration = Collections.emptySet();

        } else {
            // This is the stored set itself. removeAll changes the state entry in place, and the
            // put below replaces that entry.
            idsWithheldInPreviousIteration = allIdsInPreviousIteration;
            idsWithheldInPreviousIteration.removeAll(idsSentInPreviousIteration);
        }

        // Convenient results from this iteration
        Map<Long, DBMonitorConfig> allConfigsInThisIterationById = new HashMap<Long, DBMonitorConfig>(allConfigs.size());
        for (DBMonitorConfig config : allConfigs) {
            allConfigsInThisIterationById.put(config.getId(), config);
        }
        Set<Long> idsSentInThisIteration = new HashSet<Long>(sentConfigs.size());
        for (DBMonitorConfig config : sentConfigs) {
            idsSentInThisIteration.add(config.getId());
        }
        Set<Long> allIdsInThisIteration = allConfigsInThisIterationById.keySet();
        // keep track of all withheld (not being run) configs
        Set<Long> idsWithheldInThisIteration = new HashSet<Long>(allIdsInThisIteration);
        idsWithheldInThisIteration.removeAll(idsSentInThisIteration);

        // keep only withheld configs not withheld before, and sent configs which were withheld before
        Set<Long> idsWithheldOnlyThisIteration = idsWithheldInThisIteration;
        idsWithheldOnlyThisIteration.removeAll(idsWithheldInPreviousIteration);
        Set<Long> idsSentOnlyThisIteration = new HashSet<Long>(idsSentInThisIteration);
        // Example: previous all {1,2,3} and sent {1,2} make {3} previously withheld. Now all
        // {1,3,4} and sent {1,3} make {4} newly withheld and {3} newly sent. Config 2 simply
        // disappearing produces no event.
        idsSentOnlyThisIteration.retainAll(idsWithheldInPreviousIteration);



        // Convert id sets to sorted lists of display names
        List<String> newlyWithheldDisplayNames = getConfigDisplayNamesFromIds(idsWithheldOnlyThisIteration, allConfigsInThisIterationById);
        List<String> newlySentDisplayNames = getConfigDisplayNamesFromIds(idsSentOnlyThisIteration, allConfigsInThisIterationById);


        // Create events for both app and account. Each will get its dedicated event, triggering separate event notification.
        int eventCount = (newlyWithheldDisplayNames.size() + newlySentDisplayNames.size()) * 2;
        List<OwnedEvent> events = new ArrayList<OwnedEvent>(eventCount);

        for (String displayName : newlyWithheldDisplayNames) {
            List<OwnedEvent> newEvents = newEvents("The database ["+displayName+"] is not being monitored as you have insufficient licenses.",
                    NotificationSeverity.WARN, EventType.LICENSE, "Insufficient Licenses Event", accountId, dbmonApplicationId);
            events.addAll(newEvents);
        }

        for (String name : newlySentDisplayNames) {
            List<OwnedEvent> newEvents = newEvents("The database ["+name+"] which was previously not being monitored is now being monitored.",
                    NotificationSeverity.INFO, EventType.AGENT_EVENT, null, accountId, dbmonApplicationId);
            events.addAll(newEvents);
        }


        // Update state
        allConfigsByAccountId.put(accountId, allIdsInThisIteration);
        sentConfigsByAccountId.put(accountId, idsSentInThisIteration);

        return events;
    }


    /**
     * Just get human readable list of configs Ids and names for events
     */
    private List<String> getConfigDisplayNamesFromIds(Set<Long> configIds, Map<Long, DBMonitorConfig> configsById) {
        // Sorting by id keeps event order stable between runs.
        List<Long> configIdsSorted = new ArrayList<Long>(configIds);
        Collections.sort(configIdsSorted);
        List<String> displayNames = new ArrayList<String>(configIdsSorted.size());
        for (Long id : configIdsSorted) {
            DBMonitorConfig config = configsById.get(id);
            // Example: name "orders" with id 12 gives "orders (id 12)".
            displayNames.add(String.format("%s (id %d)", config.getName(), id));
        }

        return displayNames;
    }


    /**
     * Always returns exactly two events: the application event first, then the account event.
     */
    private List<OwnedEvent> newEvents(String msg, NotificationSeverity severity, EventType eventType, String eventSubTypeStr,
                                       long accountId, long dbmonApplicationId) throws ServerException {
        // Create an event for both app and account. Each will get its dedicated event, triggering separate event
        // notification.
        List<OwnedEvent> events = new ArrayList<OwnedEvent>(2);

        OwnedEvent event = newEvent(msg, severity, eventType, eventSubTypeStr, EntityType.APPLICATION, dbmonApplicationId);
        events.add(event);

        event = newEvent(msg, severity, eventType, eventSubTypeStr, EntityType.ACCOUNT, accountId);
        events.add(event);

        return events;
    }


    private OwnedEvent newEvent(String msg, NotificationSeverity severity, EventType eventType, String eventSubTypeStr, EntityType entityType, long id) {
        EventInternal event = new EventInternal();
        event.setEventTime(ClockUtils.getCurrentTime());
        event.addAffectedEntity(entityType, id);
        event.setEventType(eventType);
        event.setEventSummary(msg);
        event.setSeverity(severity);
        // Only the withheld events pass a subtype. The "now monitored" events pass null and get no
        // subtype.
        if (eventSubTypeStr != null)
            event.setSubType(eventSubTypeStr);

        EventOwner owner = new EventOwner(entityType, id);

        OwnedEvent ownedEvent = new OwnedEvent(owner, event);
        return ownedEvent;
    }


    /**
     * Keeps an event paired with its owner until it is created through the event manager.
     */
    private static class OwnedEvent {
        private final EventOwner owner;
        private final EventInternal event;

        private OwnedEvent(EventOwner owner, EventInternal event) {
            this.owner = owner;
            this.event = event;
        }
    }
}
